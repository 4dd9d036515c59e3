/*
 * Supplies the DataAccessServlet base with the JNDI name that ExampleServer registers, a CSV
 * content type and a version handler, and builds the response text in getResponseData.
 */
package jwm.example;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jwm.db.DBData;
import jwm.db.DBRecord;
import jwm.db.DataVersionHandler;
import jwm.servletdb.DataAccessServlet;
import jwm.servletdb.DefaultDataVersionHandler;

/**
 * A POST (a plain form or a multipart upload) adds a note; every request answers all notes as CSV.
 */
public class NoteServlet extends DataAccessServlet
{
  public String getJNDIContext() { return ExampleServer.JNDI_NAME; }

  public String getContentType() { return "text/csv"; }

  public DataVersionHandler getVersionHandler(HttpServletRequest request)
  {
    return new DefaultDataVersionHandler(request);
  }

  public String getResponseData(DBData dbData, HttpServletRequest request, HttpServletResponse response)
  {
    // Any other method, such as GET, skips the insert and only lists the notes.
    if (request.getMethod().equals("POST")) {
      Note note = new Note(dbData, null);
      note.populateObject(request, "");
      note.createRecord(Note.TABLE);
    }
    // The list is read after the insert, so the answer to a POST already contains the new note;
    // the header order matches Note.toCSV.
    StringBuilder csv = new StringBuilder("ID,TITLE,DONE,DUE,ATTACHMENT\n");
    for (DBRecord note : new NoteList(dbData).getRecordList())
      csv.append(((Note) note).toCSV()).append('\n');
    return csv.toString();
  }
}
