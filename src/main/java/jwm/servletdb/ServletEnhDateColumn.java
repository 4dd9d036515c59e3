/*
 * Fills a date column from submitted text. The text goes to populateFromString only when it
 * differs from the column's current toString() form, so resubmitting the displayed value leaves
 * the stored date untouched. The parameter name is reqParm, or reqParm_label when the label is
 * non-empty, and all three populate methods return true. The two static helpers pass their
 * arguments straight to the DBEnhDateColumn query builders.
 */
package jwm.servletdb;

import java.sql.Date;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBEnhDateColumn;

/**
 * ServletEnhDateColumn re-parses its value only when the submitted text
 * differs from the current string form.
 */
public class ServletEnhDateColumn extends DBEnhDateColumn
implements ServletColumn
{
  protected String reqParm;
  public void setReqParm(String aReqParm)
  {
    reqParm = aReqParm;
  }
  public String getReqParm() { return reqParm; }


  public ServletEnhDateColumn(DBData aDbData, String aColumnName, String aTableName, String aReqParm)
  {
    super(aDbData,aColumnName,aTableName);
    reqParm = aReqParm;
  }

  public boolean populateFromMultiPartForm(String newValue,List items) {
    // Precondition: newValue is non-null, since equals is called on it before any comparison.
    if(!newValue.equals(this.toString()))
      populateFromString(newValue);
    return true;
  }

  public boolean populateFromRequestParms(HttpServletRequest request,String label)
  {
    // The name is reqParm, or reqParm_label when label is non-empty, as for the other columns.
    String newValue = request.getParameter(label.equals("") ? reqParm : reqParm+"_"+label);
    // request.getParameter returns null for an absent field, so the field must be present in the
    // request for equals to be called safely.
    if(!newValue.equals(this.toString()))
      populateFromString(newValue);
    return true;
  }

  public boolean populateFromHashTable(Hashtable hashTable,String label)
  {
    String newValue = (String)hashTable.get(label.equals("") ? reqParm : reqParm+"_"+label);
    if(!newValue.equals(this.toString()))
      populateFromString(newValue);
    return true;
  }

  public static String getMMDDQueryString(DBData aDbData,String colName,Date aDate)
  {
    return DBEnhDateColumn.getMMDDQueryString(aDbData,colName,aDate);
  }

  public static String getYYYYQueryString(DBData aDbData,String colName,Date aDate)
  {
    return DBEnhDateColumn.getYYYYQueryString(aDbData,colName,aDate);
  }

}
