/*
 * Base for records that fill their columns from an HTTP request and write them back through the
 * inherited database record logic. populateObject handles two kinds of request. For a multipart
 * body, parsed with Commons FileUpload, uploaded files are written to disk and replaced by their
 * stored paths. Otherwise it reads plain request parameters. Either way each column is cast to
 * ServletColumn and asked to populate itself with the same label. executeModify wraps that with a
 * conditional update, buildFieldQuery turns request parameters into search conditions, and the
 * CSVCell overloads format values for comma-separated output.
 */
package jwm.servletdb;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;
import jwm.db.DBQuery;
import jwm.db.DBRecord;
import jwm.servletlogger.FileLog;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

//##################################################################################
public abstract class ServletRecord extends DBRecord {
  public ServletRecord( DBData aDbData ) { super( aDbData); }
  //-----------------------------------------------------------------------------------------
  public boolean executeModify( HttpServletRequest request, String table, String label ) {
    // The update check runs only after the columns are populated. When no update is required it
    // returns true without touching the table; otherwise it returns updateRecord's result.
    populateObject( request, label );
    if ( isDbUpdateRequired() ) {
      return updateRecord( table );
    } else return true;
  }
  //-----------------------------------------------------------------------------------------
  public void populateObject( HttpServletRequest request, String label ) {
    // Column objects are refreshed before any column is populated, and local variables are
    // refreshed only after every column is done.
    refreshColumnObjects();
    String encType = request.getHeader("content-type");
    if (encType == null) encType = "";
    // A substring test is used because the header also carries a boundary parameter after the
    // media type.
    if (encType.indexOf("multipart/form-data") != -1) {
      //Doing multipart form...
      try {
        //see if a list was already parsed
        FileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);
        // The parsed item list is cached on the request because the body can be parsed only once.
        // A later call, for another record or label, reuses it.
        List items = (List) request.getAttribute("multipartFormParameterList");
        if ( items == null ) {
          items = upload.parseRequest(request);
          request.setAttribute("multipartFormParameterList",items);
        } 
        Hashtable formParameterHashTable = new Hashtable();
        // A fresh table of field values is put on the request on every call, replacing any earlier
        // one.
        request.setAttribute("formParameterHashTable",formParameterHashTable);
        
        // pre-process file name overrides...
        String folder = "";
        String subfolder = "";
        String absolutePath = "";
        // The first pass reads folder, subfolder and absolutePath before any file is written, so
        // they apply wherever they appear in the form.
        Iterator iter = items.iterator();
        while(iter.hasNext()) {
          FileItem item = (FileItem)iter.next();
          if(item.isFormField()) {
            if ( item.getFieldName().equals("folder")) folder = item.getString();
            if ( item.getFieldName().equals("subfolder")) subfolder = item.getString();
            if ( item.getFieldName().equals("absolutePath")) absolutePath = item.getString();
          }
        }
        // A subfolder is appended with a slash, so folder "docs" with subfolder "img" gives
        // "docs/img". A subfolder with no folder gives "/img".
        if ( !subfolder.equals("")) folder += "/"+subfolder;
        
        iter = items.iterator();
        while(iter.hasNext()) {
          FileItem item = (FileItem)iter.next();
          if(item.isFormField()) {
            formParameterHashTable.put(item.getFieldName(),item.getString());
            log.logEvent("from multipart form list: "+item.getFieldName()+" = "+item.getString());
          } else {
            String fileName = item.getName();
            if (!fileName.equals("") ) {
              if (fileName != null) fileName = FilenameUtils.getName(fileName);
              String contextRoot = ((ServletDBData)dbData).getContextRoot();
              // data/ is created even when a folder or absolutePath later redirects the file.
              String uploadPath = contextRoot+"data/";
              // the path the record stores: the URL of data/ or of a folder beside the web application, or the absolute path as given
              String storedPath = request.getContextPath()+"/data/";
              File uploadDir = new File(uploadPath);
              uploadDir.mkdirs();
              // A folder moves the file beside the application directory. For example, folder
              // "docs" writes to contextRoot+"../docs/" and stores "/docs/". The target must
              // resolve inside contextRoot+"../", or keepInside throws and the catch below rejects
              // the form.
              if ( !folder.equals("")) {
                uploadPath = contextRoot+"../"+folder+"/";
                storedPath = "/"+folder+"/";
                uploadDir = new File(uploadPath);
                keepInside( contextRoot+"../", uploadPath+fileName );
                uploadDir.mkdirs();
              }
              // absolutePath overrides any folder, is joined to the file name with no separator
              // added, and is stored as given. It is held to the same parent-directory bound.
              if ( !absolutePath.equals("")) {
                uploadPath = absolutePath;
                storedPath = absolutePath;
                uploadDir = new File(uploadPath);
                keepInside( contextRoot+"../", uploadPath+fileName );
                uploadDir.mkdirs();
              }
              File uploadedFile = new File(uploadPath+fileName);
              String prefix = "";
              // Numbered prefixes avoid overwriting. If report.pdf and 1_report.pdf both exist,
              // the file is saved as 2_report.pdf, and that prefixed name is what gets stored.
              for ( int i=1;  (uploadedFile.exists()); i++) {
                prefix = i+"_";
                uploadedFile = new File(uploadPath+prefix+fileName);
              }
              log.logEvent("writing uploaded file to "+uploadedFile.getAbsolutePath());
              item.write(uploadedFile);
              // The file field's entry holds the stored path, not the bare name. fileAbsolutePath
              // holds the disk location; with several files it ends up holding the last one
              // written.
              formParameterHashTable.put(item.getFieldName(),storedPath+prefix+fileName);
              formParameterHashTable.put("fileAbsolutePath",uploadedFile.getAbsolutePath());
            }
          }
        }
        // Columns read from the table built above, including the entries for uploaded files.
        for (int i=0; i<dbColumns.length; i++ ) {
          ((ServletColumn)dbColumns[i]).populateFromHashTable( formParameterHashTable, label);
        }
      } catch ( Exception e ) {
        log.logEvent("Error in ServletRecord.populateObject() processing multipart form: "+e);
        // Any parse, write or path failure is logged and rethrown as IllegalStateException, so
        // refreshLocalVariables is not reached.
        throw new IllegalStateException("multipart form not processed", e);
      }
    } else {
      for (int i=0; i<dbColumns.length; i++ ) {
        ((ServletColumn)dbColumns[i]).populateFromRequestParms( request, label );
        log.logEvent("Populating from request...: "+dbColumns[i].getColumnName()+" = "+dbColumns[i].toString());
      }
    }
    refreshLocalVariables();
  }
  //-----------------------------------------------------------------------------------------
  // a folder or absolutePath upload stays inside the folder that holds the web application
  private static void keepInside( String base, String path ) throws IOException {
    // Compares canonical paths, so ".." segments are resolved before the prefix check. Throws
    // IOException when path does not lie under base.
    if ( !new File(path).getCanonicalFile().toPath().startsWith(new File(base).getCanonicalFile().toPath()) )
      throw new IOException("upload path outside "+base+": "+path);
  }
  //-----------------------------------------------------------------------------------------
  protected static void buildFieldQuery( String tableName, DBQuery dBQuery, HttpServletRequest request, String reqParm, String label ) {
    // Each % in label is replaced by the loop index to probe numbered parameters until the first
    // missing one; without % only one pass is made. With reqParm "name" and label "r%" it checks
    // name_r0, name_r1 and so on. An empty label checks plain "name".
    for (int i=0;;i++) {
      String instanceLabel = label.replaceAll("%",Integer.toString(i));
      if ( !instanceLabel.equals("") ) instanceLabel = "_"+instanceLabel;
      FileLog.getSysLogger( "ServletRecord", false ).fine("ServletRecord.buildFieldQuery(): checking for parm: "+reqParm+instanceLabel);
      if ( request.getParameter(reqParm+instanceLabel) == null ) break;
      FileLog.getSysLogger( "ServletRecord", false ).fine("ServletRecord.buildFieldQuery(): "+reqParm+instanceLabel+" "+request.getParameter(reqParm+instanceLabel));
      // An empty value adds no condition. A value of two quote characters asks for an empty
      // column. Otherwise the match is a substring LIKE, unless requirefullyspecified is present,
      // which switches to equality. The column name in the condition is reqParm itself.
      if ( !request.getParameter(reqParm+instanceLabel).equals("") ) {
        if ( request.getParameter(reqParm+instanceLabel).equals("\"\"")) 
             dBQuery.add( tableName, reqParm+" = ''" );  // empty field
        else if ( request.getParameter("requirefullyspecified") == null )
             dBQuery.add( tableName, reqParm+" LIKE '%"+prepareStringField(request.getParameter(reqParm+instanceLabel),false)+"%'");  // not null...
        else dBQuery.add( tableName, reqParm+" = '"+prepareStringField(request.getParameter(reqParm+instanceLabel),false)+"'");  // not null...
      }
      if ( label.indexOf("%")==-1 ) break;
    }
  }
  //-----------------------------------------------------------------------------------------
  public void showFormData( HttpServletRequest request ) {
    // Show form data...
    Vector parms = new Vector();
    for ( Enumeration e = request.getAttributeNames() ; e.hasMoreElements(); ) {
      String parmName = (String)e.nextElement();
      parms.add ( "--- Attribute: "+parmName+"    = \""+request.getAttribute(parmName)+"\"" );
    }
    for ( Enumeration e = request.getParameterNames() ; e.hasMoreElements(); ) {
      String parmName = (String)e.nextElement();
      parms.add ( "--- Form Data: "+parmName+"    = \""+request.getParameter(parmName)+"\"");
      String[] allValues = request.getParameterValues(parmName);
      // Index 0 is already logged through getParameter, which returns the first value, so only the
      // extra values are listed, starting from 1.
      for (int i=1; i<allValues.length; i++ ) {
        parms.add ( "--- Form Data: "+parmName+"["+i+"] = \""+allValues[i]+"\"");
      }
    }
    log.logEvent(9,"Form Data:"+request.getQueryString());
    Object[] parmArray = parms.toArray();
    // Sorting puts attribute lines ahead of form data lines and orders each group by name.
    Arrays.sort( parmArray );
    for ( int i=0; i<parmArray.length; i++ ) {
      log.logEvent(9, (String) parmArray[i] );
    }
  }
  //-----------------------------------------------------------------------------------------
  public void showClientData( HttpServletRequest request ) {
    // Show client data...
    for ( Enumeration e = request.getHeaderNames() ; e.hasMoreElements(); ) {
      String headerName = (String)e.nextElement();
      log.logEvent(8,"Header: "+headerName+" = "+request.getHeader(headerName) );
    }
    log.logEvent(8,"Client: "+request.getRemoteAddr() );
  }
  //-----------------------------------------------------------------------------------------
  public void populateObject( Hashtable hashTable, String label ) {
    // Same sequence as the plain-request path of the other populateObject, but each column reads
    // its value from the given table.
    refreshColumnObjects();
    for (int i=0; i<dbColumns.length; i++ ) {
      ((ServletColumn)dbColumns[i]).populateFromHashTable( hashTable, label );
      log.logEvent(5000,"Populating from hashTable: "+dbColumns[i].toString() );
    }
    refreshLocalVariables();
  }
  //-----------------------------------------------------------------------------------------
  public String CSVCell( String data ) {
    // Null gives a single space, as does an empty string, so no cell is left empty. Line breaks
    // and form feeds become underscores, and quotes are doubled before the quoting test, so a,"b"
    // becomes "a,""b""".
    if ( data==null ) return( " " );
    data = data.replace('\r','_');
    data = data.replace('\n','_');
    data = data.replace('\f','_');
    data = data.replaceAll("\"","\"\"");
    if ( data.indexOf(",")>-1 || data.indexOf("\"")>-1 )
         return( "\""+data+"\"" );
    else if ( data.equals("") )
         return( " " );
    else return( data );
  }
  //-----------------------------------------------------------------------------------------
  public String CSVCell( BigDecimal data ) {
    if ( data==null ) return( " " );
    // Rounded to two decimals, half up, so 1.005 becomes 1.01 and 7 becomes 7.00.
    data = data.setScale(2,BigDecimal.ROUND_HALF_UP);
    return( data.toString() );
  }
  //-----------------------------------------------------------------------------------------
  public String CSVCell( int data ) {
    return( Integer.toString(data) );
  }
  //-----------------------------------------------------------------------------------------
  public String CSVCell( Date data ) {
    if ( data==null ) return( " " );
    return( data.toString() );
  }
  //-----------------------------------------------------------------------------------------
  public String CSVCell( Timestamp data ) {
    if ( data==null ) return( " " );
    return( data.toString() );
  }
}
