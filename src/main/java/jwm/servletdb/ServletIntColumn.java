/*
 * Parses an int column value from a form parameter, a hash table entry or a multipart value. The
 * name looked up is reqParm, or reqParm_label when the label is non-empty. When parsing fails, the
 * event is logged at level 8 and value keeps what it held before. The populate methods always
 * return true, so callers cannot detect a rejected entry from the result.
 */
package jwm.servletdb;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBIntColumn;

/**
 * ServletIntColumn populates an int column value from a request parameter,
 * hash table entry or multipart form value.
 */
public class ServletIntColumn extends DBIntColumn
implements ServletColumn
{
  protected String reqParm;
  public void setReqParm(String aReqParm)
  {
    reqParm = aReqParm;
  }
  public String getReqParm() { return reqParm; }


  public ServletIntColumn(DBData aDbData, String aColumnName, String aTableName, String aReqParm)
  {
    super(aDbData,aColumnName,aTableName);
    reqParm = aReqParm;
  }

  public boolean populateFromMultiPartForm(String newValue,List items) {
    try {
      // An empty or absent field fails here: both "" and null make parseInt throw
      // NumberFormatException.
      value = Integer.parseInt(newValue);
    }
    catch(Exception e){
      log.logEvent(8,"parseInt exception - value: " + newValue);
    }
    return true;
  }

  public boolean populateFromRequestParms(HttpServletRequest request,String label)
  {
    String parmName = reqParm;
    // For example, reqParm "qty" with label "row1" reads qty_row1, while an empty label reads qty.
    if(!label.equals("")) parmName += "_" + label;
    try {
      value = Integer.parseInt(request.getParameter(parmName));
    }
    catch(Exception e){
      log.logEvent(8,"parseInt exception on parameter: " + parmName +
        "; value: " + request.getParameter(parmName));
    }
    return true;
  }

  public boolean populateFromHashTable(Hashtable hashTable,String label)
  {
    String parmName = reqParm;
    if(!label.equals("")) parmName += "_" + label;
    try {
      // A hash table entry that is not a String fails the cast and is logged like any other parse
      // failure.
      value = Integer.parseInt((String)hashTable.get(parmName));
    }
    catch(Exception e) {
      log.logEvent(8,"parseInt exception on parameter: " + parmName +
        "; value: " + hashTable.get(parmName));
    }
    return true;
  }
}
