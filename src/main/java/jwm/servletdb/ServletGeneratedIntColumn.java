/*
 * Fills a generated int column value by parsing text with Integer.parseInt. The text comes from a
 * form parameter, a hash table entry or a multipart value, named reqParm, or reqParm_label for a
 * non-empty label. Any parse failure, including a missing value, is logged at level 8 and keeps
 * the previous value. Every populate method returns true.
 */
package jwm.servletdb;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBGeneratedIntColumn;

/**
 * ServletGeneratedIntColumn populates a generated int column value from a
 * request parameter, hash table entry or multipart form value.
 */
public class ServletGeneratedIntColumn extends DBGeneratedIntColumn
implements ServletColumn
{
  protected String reqParm;
  public void setReqParm(String aReqParm)
  {
    reqParm = aReqParm;
  }
  public String getReqParm() { return reqParm; }


  public ServletGeneratedIntColumn(DBData aDbData, String aColumnName, String aTableName, String aReqParm)
  {
    super(aDbData,aColumnName,aTableName);
    reqParm = aReqParm;
  }

  public boolean populateFromMultiPartForm(String newValue,List items) {
    try {
      // parseInt rejects null, surrounding spaces and numbers outside the int range; for example
      // "2147483648" throws and is only logged.
      value = Integer.parseInt(newValue);
    }
    catch(Exception e){
      log.logEvent(8,"ServletGeneratedIntColumn exception on form " +
        "parameter: value: " + newValue);
    }
    return true;
  }

  public boolean populateFromRequestParms(HttpServletRequest request,String label)
  {
    String parmName = reqParm;
    // With reqParm "id" and label "3" this reads the parameter id_3.
    if(!label.equals("")) parmName += "_" + label;
    try {
      value = Integer.parseInt(request.getParameter(parmName));
    }
    catch(Exception e){
      log.logEvent(8,"ServletGeneratedIntColumn exception on form " +
        "parameter: " + parmName + "; value: " + request.getParameter(parmName));
    }
    return true;
  }

  public boolean populateFromHashTable(Hashtable hashTable,String label)
  {
    String parmName = reqParm;
    if(!label.equals("")) parmName += "_" + label;
    try {
      // The cast expects a String entry; any other type throws ClassCastException, which the catch
      // also logs.
      value = Integer.parseInt((String)hashTable.get(parmName));
    }
    catch(Exception e) {
      log.logEvent(8,"ServletGeneratedIntColumn exception on hashTable " +
        "parameter: " + parmName + "; value: " + hashTable.get(parmName));
    }
    return true;
  }
}
