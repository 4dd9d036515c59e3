package jwm.servletdb;

import java.sql.Date;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBDateColumn;

/**
 * ServletDateColumn... processes a Date (w/o time) value from the three request
 * parameters.
 *
 * In terms of the relation between request parameters and the Date value, the
 * default behavior is that a single hidden parameter, aReqParm + "Composite" + label),
 * is evaluated and used instead of (i.e., no validation against) the input date
 * selected from Date / Year dropdown fields...(aReqParm + "Month" + label),
 * (aReqParm + "Day" + label), (and aReqParm + "Year" + label).
 *
 */
public class ServletDateColumn extends DBDateColumn implements ServletColumn
{
  protected String reqParm;
  public String getReqParm() { return reqParm; }
  public void setReqParm(String aReqParm) { reqParm = aReqParm; }

  public ServletDateColumn(DBData aDbData, String aColumnName, String aTableName, String aReqParm)
  {
    super(aDbData,aColumnName,aTableName);
    reqParm = aReqParm;
  }

  /**
   * This is the only populate method here that returns false.
   */
  public boolean populateFromMultiPartForm(String parmValue,List items)
  {
    log.logEvent(3,"Date field processing for multipart form is currently not " +
      "supported ServletDateCol.populateFromMultiPartForm()");
    return false;
  }

  /**
   * An "_US" entry takes priority over the Year/Month/Day entries. Its MM/DD/YYYY parts are
   * reordered to the YYYY-MM-DD form that Date.valueOf requires.
   */
  public boolean populateFromHashTable(Hashtable hashTable,String label)
  {
    String composite = "";
    if(!label.equals("")) label = "_" + label;
    try {
      // A "_US" entry holds the date as MM/DD/YYYY
      if(hashTable.containsKey(reqParm + "_US" + label)) {
        String tmp = (String)hashTable.get(reqParm + "_US" + label);
        String[] components = tmp.split("/");
        // Input with fewer than three parts throws here and takes the fallback below.
        composite = components[2] +"-"+ components[0] +"-"+ components[1];
      }
      else
        composite =
          (String)hashTable.get(reqParm + "Year" + label) + "-" +
          (String)hashTable.get(reqParm + "Month" + label) + "-" +
          (String)hashTable.get(reqParm + "Day" + label);
      // A missing Year, Month or Day entry becomes the text "null" in the composite, so
      // Date.valueOf rejects it.
      value = Date.valueOf(composite);
    }
    catch(Exception e) {
      log.logEvent(8,"ServletDateColumn exception on hashTable " +
        "parameter: " + reqParm + "..." + label + "; composite value: " + composite);
      // On any failure the value is set to the fixed epoch date. The request path instead leaves
      // the value unchanged.
      value = Date.valueOf("1970-01-01");
    }
    return true;
  }

  /**
   * populateFromRequestParms... processes a Date (w/o time) value from the three
   * request parameters.
   *
   * The behavior is that a single hidden parameter,
   * aReqParm + "Composite" + label), is evaluated and used instead of (i.e., no validation
   * against)
   * the input date selected from Date / Year dropdown fields...(aReqParm + "Month" +
   * label),
   * (aReqParm + "Day" + label), and (aReqParm + "Year" + label).
   *
   */
  public boolean populateFromRequestParms(HttpServletRequest request,String label)
  {
    // The Composite name is read before the underscore is added. With reqParm "start" and label
    // "2", the names are "startComposite2" but "startYear_2".
    String composite =  request.getParameter( reqParm + "Composite" + label );
    if(!label.equals("")) label = "_" + label;
    try {
      if(composite == null)
        composite =
          request.getParameter(reqParm + "Year" + label) + "-" +
          request.getParameter(reqParm + "Month" + label) + "-" +
          request.getParameter(reqParm + "Day" + label);
      value = Date.valueOf(composite);
    }
    catch(Exception e) {
      // On failure the value stays as it was, and true is still returned.
      log.logEvent(8,"ServletDateColumn exception on form " +
        "parameter: " + reqParm + "..." + label + "; composite value: " + composite);
    }
    return true;
  }
}
