/*
 * Turns a submitted display value into its int id through the inherited mapper. Each populate
 * method compares the new text with mappedValue. Only when they differ does it store the text and
 * look up value with mapper.idFromValue, so resubmitting the current display value avoids a
 * lookup. All methods return true.
 */
package jwm.servletdb;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBMappedIntColumn;

/**
 * ServletMappedIntColumn takes the submitted display value and maps it to
 * its id when it differs from the current mapped value.
 */
public class ServletMappedIntColumn extends DBMappedIntColumn
implements ServletColumn
{
  protected String reqParm;
  public void setReqParm(String aReqParm)
  {
    reqParm = aReqParm;
  }
  public String getReqParm() { return reqParm; }


  public ServletMappedIntColumn(DBData aDbData, String aColumnName, String aTableName, String aReqParm)
  {
    super(aDbData,aColumnName,aTableName);
    reqParm = aReqParm;
  }

  public boolean populateFromMultiPartForm(String newValue,List items) {
    // newValue must be non-null because equals is called on it; a null mappedValue makes any text
    // count as a change.
    if(!newValue.equals(mappedValue)) {
      mappedValue = newValue;
      value = mapper.idFromValue(mappedValue);
    }
    return true;
  }

  public boolean populateFromRequestParms(HttpServletRequest request,String label) {
    String parmName = reqParm;
    // For example, reqParm "status" with label "a" reads status_a.
    if(!label.equals("")) parmName += "_" + label;
    String newValue = request.getParameter(parmName);
    if(!newValue.equals(mappedValue)) {
      mappedValue = newValue;
      value = mapper.idFromValue(mappedValue);
    }
    return true;
  }

  public boolean populateFromHashTable(Hashtable hashTable,String label)
  {
    String parmName = reqParm;
    if(!label.equals("")) parmName += "_" + label;
    String newValue = (String)hashTable.get(parmName);
    if(!newValue.equals(mappedValue)) {
      mappedValue = newValue;
      value = mapper.idFromValue(mappedValue);
    }
    return true;
  }
}
