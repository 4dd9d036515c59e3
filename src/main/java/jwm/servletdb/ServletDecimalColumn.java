/*
 * Fills a BigDecimal column value from a form parameter, a hash table entry or a multipart value,
 * found by the name reqParm or reqParm_label. Each populate method returns true whatever happens.
 * A value that is missing or is not a decimal is logged at level 8 and leaves the previous value
 * unchanged.
 */
package jwm.servletdb;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBDecimalColumn;

/**
 * ServletDecimalColumn populates a decimal column value from a request
 * parameter, hash table entry or multipart form value.
 */
public class ServletDecimalColumn extends DBDecimalColumn implements ServletColumn {
  protected String reqParm;
  public void setReqParm(String aReqParm)
  {
    reqParm = aReqParm;
  }
  @Override
  public String getReqParm() { return reqParm; }

  public ServletDecimalColumn(DBData aDbData, String aColumnName, String aTableName,
    String aReqParm)
  {
    super(aDbData, aColumnName, aTableName);
    reqParm = aReqParm;
  }

  @Override
  public boolean populateFromRequestParms(HttpServletRequest request,String label)
  {
    // With reqParm "price" and label "2" the name is price_2; an empty label uses price alone.
    String parmName = reqParm;
    if(!label.equals("")) parmName += "_" + label;
    String newValue = request.getParameter(parmName);
    // A null parameter makes the BigDecimal constructor throw, so a missing field is handled like
    // bad text such as "12,50": the exception is logged and the value is kept.
    try {
      value = new BigDecimal(newValue);
    }
    catch(Exception e) {
      log.logEvent(8,"ServletDecimalColumn exception on form " +
        "parameter: " + parmName + "; value: " + request.getParameter(parmName));
    }
    return true;
  }

  @Override
  public boolean populateFromMultiPartForm(String newValue,List items) {
    try {
      value = new BigDecimal(newValue);
    }
    catch(Exception e) {
      log.logEvent(8,"ServletDecimalColumn exception on form " +
        "parameter: value: " + newValue);
    }
    return true;
  }

  @Override
  public boolean populateFromHashTable(Hashtable hashTable,String label)
  {
    String parmName = reqParm;
    if(!label.equals("")) parmName += "_" + label;
    String newValue = (String)hashTable.get(parmName);
    try {
      value = new BigDecimal(newValue);
    }
    catch(Exception e) {
      log.logEvent(8,"ServletDecimalColumn exception on hashTable " +
        "parameter: " + parmName + "; value: " + hashTable.get(parmName));
    }
    return true;
  }
}
