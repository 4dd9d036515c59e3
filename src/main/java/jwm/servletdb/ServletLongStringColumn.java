/*
 * Copies text straight into a long string column value with no parsing. When the source has no
 * value for reqParm (or reqParm_label), the current value is kept and a level 8 event is logged.
 * An empty string counts as present and overwrites the value. Every populate method returns true.
 */
package jwm.servletdb;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBLongStringColumn;

/**
 * ServletLongStringColumn populates a long string column value from a
 * request parameter, hash table entry or multipart form value.
 */
public class ServletLongStringColumn extends DBLongStringColumn
implements ServletColumn
{
  protected String reqParm;
  public void setReqParm(String aReqParm)
  {
    reqParm = aReqParm;
  }
  public String getReqParm() { return reqParm; }


  public ServletLongStringColumn(DBData aDbData, String aColumnName, String aTableName, String aReqParm)
  {
    super(aDbData,aColumnName,aTableName);
    reqParm = aReqParm;
  }

  public boolean populateFromMultiPartForm(String newValue,List items) {
    // Only newValue is used; the items list is not consulted.
    if(newValue!=null)
      value = newValue;
    else
      log.logEvent(8,"String form parameter was not found");
    return true;
  }

  public boolean populateFromRequestParms(HttpServletRequest request,String label) {
    String parmName = reqParm;
    if(!label.equals("")) parmName += "_" + label;
    String newValue = request.getParameter(parmName);
    // getParameter gives null only for an absent field; a blank submitted field gives "" and
    // clears the stored text.
    if(newValue!=null)
      value = newValue;
    else
      log.logEvent(8,"String form parameter was not found: " + parmName);
    return true;
  }

  public boolean populateFromHashTable(Hashtable hashTable,String label)
  {
    String parmName = reqParm;
    if(!label.equals("")) parmName += "_" + label;
    String newValue = (String)hashTable.get(parmName);
    if(newValue!=null)
      value = newValue;
    else
      log.logEvent(8,"String hashTable parameter was not found: " + parmName);
    return true;
  }
}
