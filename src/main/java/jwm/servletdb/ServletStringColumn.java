/*
 * Binds a string column to a form parameter named reqParm, or reqParm_label when a label is given.
 * Each populate method copies the found value into the column and returns true.
 */
package jwm.servletdb;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBStringColumn;

//##################################################################################
public class ServletStringColumn extends DBStringColumn implements ServletColumn {
  protected String reqParm;
  public void setReqParm( String aReqParm ) { reqParm = aReqParm; }
  public String getReqParm( ) { return reqParm; }
  //-----------------------------------------------------------------------------------------
  public ServletStringColumn ( DBData aDbData, String aColumnName, String aTableName, String aReqParm ) {
    super(  aDbData, aColumnName, aTableName );
    reqParm = aReqParm;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromMultiPartForm( String newValue, List items ) { 
    // Here the caller supplies the value directly, so no name is built from reqParm.
    if ( newValue != null ) {
      value = newValue;
    } else {
      log.logEvent( 8,"String form parameter was not found" );
    }
    return true;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromRequestParms( HttpServletRequest request, String label ) { 
    String parmName = reqParm;
    if ( !label.equals( "" )) parmName += "_"+label;
    String newValue = request.getParameter(parmName);
    // A missing parameter leaves the current value and only logs at level 8. An empty string is
    // present, so it does replace the value.
    if ( newValue != null ) {
      value = newValue;
    } else {
      log.logEvent( 8,"String form parameter was not found: "+parmName );
    }
    return true;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromHashTable ( Hashtable hashTable, String label ) { 
    String parmName = reqParm;
    if ( !label.equals( "" )) parmName += "_"+label;
    String newValue = (String)hashTable.get(parmName);
    if ( newValue != null ) {
      value = newValue;
      log.logEvent ( 8,"From hash: "+parmName+" = "+value );
    } else {
      log.logEvent( 8,"String hashTable parameter was not found: "+parmName );
    }
    return true;
  }
}
