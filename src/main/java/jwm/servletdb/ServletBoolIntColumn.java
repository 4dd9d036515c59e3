package jwm.servletdb;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;

/**
 * 
 * <b>ServletBoolIntColumn</b> works with a checkbox on the HTML form.  When
 * the form is submitted, the populateFrom...() methods can determine when the checkbox
 * is checked by the presence or absence of the request parameter.  When the
 * parameter is present the value is set to 1, otherwise to 0.
 * <br><br>
 * All the default behavior and attributes of the <code>ServletIntColumn</code>
 * class is preserved; reqParm is the name of the checkbox request parameter
 * that is sent from an HTML form.
 * <br><br>
 * 
 */
public class ServletBoolIntColumn extends ServletIntColumn
  implements ServletColumn
{

  public ServletBoolIntColumn(
    DBData aDbData,
    String aColumnName,
    String aTableName,
    String aReqParm )
  {
    super(aDbData, aColumnName, aTableName, aReqParm);
  }

  /*
   * Populate - from request parameters
   *
   */
  public boolean populateFromRequestParms(HttpServletRequest request,String label)
  {
    // The parameter name is reqParm, or reqParm_label when label is non-empty; "active" with label
    // "3" gives "active_3".
    String parmName = reqParm;
    if(!label.equals("")) {
      parmName += "_" + label;
    }
    // An unchecked checkbox sends no parameter, so absence means 0 and any present value, even an
    // empty one, means 1.
    if (request.getParameter(parmName) == null)
    {
      value = 0;
    }
    else
    {
      value = 1;
    }
    return true;
  }

  /**
   * Any non-null value counts as checked.
   */
  public boolean populateFromMultiPartForm(String newValue,List items) {
    if (newValue == null)
    {
      value = 0;
    }
    else
    {
      value = 1;
    }
    return true;
  }

  public boolean populateFromHashTable(Hashtable hashTable, String label)
  {
    String parmName = reqParm;
    if(!label.equals("")) {
      parmName += "_" + label;
    }
    // Uses the same presence rule as request parameters.
    if (hashTable.get(parmName) == null)
    {
      value = 0;
    }
    else
    {
      value = 1;
    }
    return true;
  }
}
