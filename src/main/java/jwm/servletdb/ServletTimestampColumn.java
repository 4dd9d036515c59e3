/*
 * Builds a java.sql.Timestamp column value from form input. The hash-table path assembles year,
 * month, day, hour, minute and AM/PM fields into a timestamp string. The request path first takes
 * a ready-made reqParm+Composite field and builds from parts only when it is absent. If parsing
 * fails there, it falls back to a temporary ServletDateColumn. Failures are logged and leave the
 * value unchanged, and the multipart path returns false.
 */
package jwm.servletdb;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBTimestampColumn;

//##################################################################################
public class ServletTimestampColumn extends DBTimestampColumn implements ServletColumn {
  protected String reqParm;
  public String getReqParm( ) { return reqParm; }
  public void setReqParm( String aReqParm ) { reqParm = aReqParm; }
  //-----------------------------------------------------------------------------------------
  public ServletTimestampColumn ( DBData aDbData, String aColumnName, String aTableName, String aReqParm ) {
    super( aDbData, aColumnName, aTableName );
    reqParm = aReqParm;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromHashTable ( Hashtable hashTable, String label ) {
    // The label gets an underscore, so names follow reqParm plus part plus _label, as in the time
    // column.
    if ( !label.equals( "" )) label = "_"+label;
    String composite = ""; // initialize for debug
    try {                  // catch handles possible null field...
      String month  = (String)hashTable.get(reqParm+"Month"+label);
      String day    = (String)hashTable.get(reqParm+"Day"+label);
      String year   = (String)hashTable.get(reqParm+"Year"+label);
      String hour   = (String)hashTable.get(reqParm+"Hour"+label);
      String minute = (String)hashTable.get(reqParm+"Minute"+label);
      String ampm   = (String)hashTable.get(reqParm+"AMPM"+label);
      int iHour = Integer.parseInt(hour);
      // Same 12-hour conversion as the time column: 12 with AMPM "0" becomes 0, and other hours
      // with "1" gain 12.
      if ( iHour == 12 ) {
        if ( ampm.equals("0")) iHour = 0;
      } else {
        if ( ampm.equals("1")) iHour += 12;
      }
      hour = Integer.toString(iHour);
      // Parts are joined as year-month-day hour:minute:00.0, the layout Timestamp.valueOf parses.
      // A bad part makes it throw, and the catch keeps the old value.
      composite = year+"-"+month+"-"+day+" "+hour+":"+minute+":00.0";
      value = Timestamp.valueOf(composite);
    } catch (Exception e) {
      log.logEvent( 8,"ServletTimestampColumn exception on hashtable parameter: "+reqParm+"..."+label+"; composite value: "+composite );
    }
    return true;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromMultiPartForm( String parmValue, List items ) { 
    log.logEvent ( 3,"TimeStamp field processing for multipart form is currently not supported ServletTimestampCol.populateFromMultiPartForm()" );
    return false;
  }
  //-----------------------------------------------------------------------------------------
  public boolean populateFromRequestParms( HttpServletRequest request, String label ) { 
    if ( !label.equals( "" )) label = "_"+label;
    // A composite field, when sent, takes precedence over the separate part fields.
    String composite = request.getParameter(reqParm+"Composite"+label); // initialize for debug
    try {                   // catch handles possible null field...
      if ( composite != null ) {
        // A composite with no colon is taken as date only and gets midnight appended, so
        // year-month-day becomes year-month-day 00:00:00.0.
        if ( composite.indexOf(":")==-1 ) composite += " 00:00:00.0";
      } else {
        String month  = request.getParameter(reqParm+"Month"+label);
        String day    = request.getParameter(reqParm+"Day"+label);
        String year   = request.getParameter(reqParm+"Year"+label);
        String hour   = request.getParameter(reqParm+"Hour"+label);
        String minute = request.getParameter(reqParm+"Minute"+label);
        String ampm   = request.getParameter(reqParm+"AMPM"+label);
        int iHour = Integer.parseInt(hour);
        if ( iHour == 12 ) {
          if ( ampm.equals("0")) iHour = 0;
        } else {
          if ( ampm.equals("1")) iHour += 12;
        }
        hour = Integer.toString(iHour);
        composite = year+"-"+month+"-"+day+" "+hour+":"+minute+":00.0";
      }
      value = Timestamp.valueOf(composite);
    } catch (Exception e) {
      log.logEvent( 8,"ServletTimestampColumn exception on form parameter: "+reqParm+"..."+label+"; composite value: "+composite );
      // When the timestamp cannot be built, the date fields alone are tried through a
      // ServletDateColumn, and its date value becomes the timestamp.
      try {
        ServletDateColumn dateCol = new ServletDateColumn( dbData, "", "", reqParm);
        // The underscore added above is stripped, so the date column receives the label in the
        // form this method was given.
        dateCol.populateFromRequestParms( request, label.equals("") ? "" : label.substring(1) );
        value = new Timestamp( dateCol.getValue().getTime() );
      } catch ( Exception e1 ) {
        // If that also fails, the value stays as it was and the method still returns true.
        log.logEvent( 8,"ServletTimestampColumn exception trying to use Date col to build Timestamp" );
      }
    }
    return true;
  }
}
