/*
 * Binds a mapped integer column to a form parameter. The submitted text is kept as mappedValue and
 * turned into the stored id through the inherited mapper. Each of the three populate paths reads
 * the text from a different source, then applies the same change check.
 */
package jwm.servletdb;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBMappedIntColumnWithTextField;

//##################################################################################
public class ServletMappedIntColumnWithTextField extends DBMappedIntColumnWithTextField implements ServletColumn {
  /**
   * Base form parameter name. A non-empty label is appended after an underscore, so reqParm "item"
   * with label "3" reads "item_3".
   */
  protected String reqParm;
  public void setReqParm( String aReqParm ) { reqParm = aReqParm; }
  public String getReqParm( ) { return reqParm; }
  //-----------------------------------------------------------------------------------------
  public ServletMappedIntColumnWithTextField ( DBData aDbData, String aColumnName, String aTableName, String aReqParm ) {
    super( aDbData, aColumnName, aTableName );
    reqParm = aReqParm;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromMultiPartForm( String parmValue, List items ) {
    // The id is looked up only when the text differs from mappedValue, so resubmitting the same
    // text keeps the current id without calling the mapper. The value is dereferenced, so it must
    // be present.
    if ( !parmValue.equals( mappedValue )) {
      mappedValue = parmValue;
      value = mapper.idFromValue( mappedValue );
    }
    return true;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromRequestParms( HttpServletRequest request, String label ) {
    String parmName = reqParm;
    if ( !label.equals( "" )) parmName += "_"+label;
    String parmValue = request.getParameter(parmName);
    if ( !parmValue.equals( mappedValue )) {
      mappedValue = parmValue;
      value = mapper.idFromValue( mappedValue );
    }
    return true;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromHashTable ( Hashtable hashTable, String label ) {
    String parmName = reqParm;
    if ( !label.equals( "" )) parmName += "_"+label;
    String parmValue = (String)hashTable.get(parmName);
    if ( !parmValue.equals( mappedValue )) {
      mappedValue = parmValue;
      value = mapper.idFromValue( mappedValue );
    }
    return true;
  }
}
