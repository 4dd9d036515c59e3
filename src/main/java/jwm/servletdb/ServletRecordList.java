/*
 * Base for record lists built from numbered request or table parameters. A label containing % is
 * expanded with 0, 1, 2 and so on, and each expansion names one record through parmName. The loop
 * stops at the first missing name, and a label without % gives a single pass. The constructor
 * creates a new record for each non-empty entry. populateObjects instead finds or adds the record
 * matching the entry's integer value.
 */
package jwm.servletdb;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBRecordList;

//##################################################################################
public abstract class ServletRecordList extends DBRecordList {

  public ServletRecordList( DBData aDbData ) { super( aDbData ); }
  public ServletRecordList( DBData aDbData, HttpServletRequest request, String label, String parmName ) {
    super( aDbData );
    Vector listV = new Vector();
    for (int i=0;;i++) {
      String instanceLabel = label.replaceAll("%",Integer.toString(i));
      // An underscore joins parmName and the label unless the label already starts with one.
      // parmName "id" with label "row%" gives id_row0, id_row1 and so on; an empty label gives
      // "id_".
      String recordId = parmName; if ( !instanceLabel.startsWith("_") ) recordId += "_";
      recordId += instanceLabel;
      log.logEvent(instanceLabel+" "+recordId+" "+request.getParameter(recordId));
      if ( request.getParameter(recordId) == null ) break;
      // An empty value skips this index without ending the scan, so later indices are still read.
      if ( !request.getParameter(recordId).equals("") ) {
        ServletRecord servletRecord = (ServletRecord) getRecordInstance( aDbData );
        servletRecord.populateObject( request, instanceLabel );
        listV.add( servletRecord );
      } else {
        log.logEvent("ServletRecordList constructor: not creating record "+i+"... parm: "+recordId+" is empty string.");
      }
      if ( label.indexOf("%")==-1 ) break;
    }
    createRecordList( listV );
  }
  //-----------------------------------------------------------------------------------------
  public void populateObjects( HttpServletRequest request, String label, int colNum, String parmName ) {
    for (int i=0;;i++) {
      String instanceLabel = label.replaceAll("%",Integer.toString(i));
      String recordId = parmName; if ( !instanceLabel.startsWith("_") ) recordId += "_";
      recordId += instanceLabel;
      log.logEvent(instanceLabel+" "+recordId+" "+request.getParameter(recordId));
      if ( request.getParameter(recordId) == null ) break;
      if ( !request.getParameter(recordId).equals("") ) {
        // The entry's value must parse as an integer, since it is passed with colNum to
        // matchOrAddRecord. The record returned then populates from the same request using the
        // expanded label.
        ServletRecord aRecord = (ServletRecord) matchOrAddRecord( colNum, Integer.parseInt(request.getParameter(recordId)) );
        aRecord.populateObject( request, instanceLabel );
      } else {
        log.logEvent("ServletRecordList constructor: not creating record "+i+"... parm: "+recordId+" is empty string.");
      }
      if ( label.indexOf("%")==-1 ) break;
    }
  }
  //-----------------------------------------------------------------------------------------
  public void populateObjects( Hashtable hashTable, String label, int colNum, String parmName ) {
    for (int i=0;;i++) {
      String instanceLabel = label.replaceAll("%",Integer.toString(i));
      String recordId = parmName; if ( !instanceLabel.startsWith("_") ) recordId += "_";
      recordId += instanceLabel;
      log.logEvent("populateObjects() check for recordId: "+recordId);
      if ( !hashTable.containsKey(recordId) ) {
        log.logEvent("   ...not found");
        break;
      }
      if ( !((String)hashTable.get(recordId)).equals("") ) {
        ServletRecord aRecord = (ServletRecord) matchOrAddRecord( colNum, Integer.parseInt((String)hashTable.get(recordId)) );
        aRecord.populateObject( hashTable, instanceLabel );
      } else {
        log.logEvent("ServletRecordList constructor: not creating record "+i+"... parm: "+recordId+" is empty string.");
      }
      if ( label.indexOf("%")==-1 ) break;
    }
  }
}
