/*
 * Builds a java.sql.Time column value from separate hour, minute and AM/PM form fields, each named
 * reqParm plus the part name plus the label. Both working populate paths convert the 12-hour hour
 * to 24-hour form, build an hh:mm:00 string and parse it with Time.valueOf. Any failure is logged
 * and leaves the value unchanged. The multipart path returns false.
 */
package jwm.servletdb;

import java.sql.Time;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBTimeColumn;

//##################################################################################
public class ServletTimeColumn extends DBTimeColumn implements ServletColumn {
  protected String reqParm;
  public void setReqParm( String aReqParm ) { reqParm = aReqParm; }
  public String getReqParm( ) { return reqParm; }
  //-----------------------------------------------------------------------------------------
  public ServletTimeColumn ( DBData aDbData, String aColumnName, String aTableName, String aReqParm ) {
    super( aDbData, aColumnName, aTableName );
    reqParm = aReqParm;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromMultiPartForm( String parmValue, List items ) { 
    log.logEvent ( 3,"Time field processing for multipart form is currently not supported ServletTimeCol.populateFromMultiPartForm()" );
    return false;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromRequestParms( HttpServletRequest request, String label ) { 
    // Fields put the part name before the label, so reqParm "start" with label "2" reads
    // startHour_2, startMinute_2 and startAMPM_2.
    if ( !label.equals( "" )) label = "_"+label;
    String composite = "";  // initialize for debug
    try {                   // catch handles possible null field...
      String hour   = request.getParameter(reqParm+"Hour"+label);
      String minute = request.getParameter(reqParm+"Minute"+label);
      String ampm   = request.getParameter(reqParm+"AMPM"+label);
      log.logEvent("hour "+request.getParameter(reqParm+"Hour"+label)+"  ["+reqParm+"Hour"+label+"]" );
      int iHour = Integer.parseInt(hour);
      // AMPM "1" means afternoon: 12 with "0" becomes 0, 3 with "1" becomes 15, and 12 with "1"
      // stays 12. Hour 3, minute "05" and AMPM "1" give 15:05:00.
      if ( iHour == 12 ) {
        if ( ampm.equals("0")) iHour = 0;
      } else {
        if ( ampm.equals("1")) iHour += 12;
      }
      hour = Integer.toString(iHour);
      composite = hour+":"+minute+":00";
      value = Time.valueOf(composite);
    } catch (Exception e) {
      // A missing or non-numeric field ends up here, leaving the previous value in place while the
      // method still returns true.
      log.logEvent( 8,"ServletTimeColumn exception on form parameter: "+reqParm+"..."+label+"; composite value: "+composite );
    }
    return true;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromHashTable ( Hashtable hashTable, String label ) { 
    // The hash-table path reads the same three names, built the same way, from the table.
    if ( !label.equals( "" )) label = "_"+label;
    String composite = "";  // initialize for debug
    try {                   // catch handles possible null field...
      String hour   = (String)hashTable.get(reqParm+"Hour"+label);
      String minute = (String)hashTable.get(reqParm+"Minute"+label);
      String ampm   = (String)hashTable.get(reqParm+"AMPM"+label);
      int iHour = Integer.parseInt(hour);
      if ( iHour == 12 ) {
        if ( ampm.equals("0")) iHour = 0;
      } else {
        if ( ampm.equals("1")) iHour += 12;
      }
      hour = Integer.toString(iHour);
      composite = hour+":"+minute+":00";
      value = Time.valueOf(composite);
    } catch (Exception e) {
      log.logEvent( 8,"ServletTimeColumn exception on hashTable parameter: "+reqParm+"..."+label+"; composite value: "+composite );
    }
    return true;
  }
}
