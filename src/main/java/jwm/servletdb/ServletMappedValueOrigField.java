/*
 * Lets a mapped value column sit among the servlet record columns while ignoring every form input.
 * All three populate methods return true and leave the column's current value as it is. reqParm
 * can be read and set through the accessors, but these methods never read it.
 */
package jwm.servletdb;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBMappedValueOrigField;

//##################################################################################
public class ServletMappedValueOrigField extends DBMappedValueOrigField implements ServletColumn {
  protected String reqParm;
  public void setReqParm( String aReqParm ) { reqParm = aReqParm; }
  public String getReqParm( ) { return reqParm; }
  //-----------------------------------------------------------------------------------------
  public ServletMappedValueOrigField (  DBData aDbData, String aColumnName, String aTableName, String aReqParm ) {
    // The data source, column and table go to the database column; only reqParm is kept here.
    super(  aDbData, aColumnName, aTableName );
    reqParm = aReqParm;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromRequestParms( HttpServletRequest request, String label ) { return true; }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromMultiPartForm( String parmValue, List items ) { return true; }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromHashTable ( Hashtable hashTable, String label ) { return true; }
}
