/*
 * Maps one NOTE row to five servlet-aware columns, so the same object can be filled from a
 * ResultSet, from request parameters, or left empty and inserted. It can also render itself as one
 * CSV line. The column array set in the constructor is the list of columns the base record works
 * on.
 */
package jwm.example;

import java.sql.ResultSet;

import jwm.db.DBColumn;
import jwm.db.DBData;
import jwm.servletdb.ServletBoolIntColumn;
import jwm.servletdb.ServletDateColumn;
import jwm.servletdb.ServletGeneratedIntColumn;
import jwm.servletdb.ServletRecord;
import jwm.servletdb.ServletStringColumn;

/**
 * One row of NOTE, filled from a form: "title", the checkbox "done", the date "dueComposite" (or
 * dueYear/dueMonth/dueDay) and the file field "attachment".
 */
public class Note extends ServletRecord
{
  public static final String TABLE = "NOTE";

  ServletGeneratedIntColumn id = new ServletGeneratedIntColumn(dbData, "ID", TABLE, "id");
  ServletStringColumn title = new ServletStringColumn(dbData, "TITLE", TABLE, "title");
  ServletBoolIntColumn done = new ServletBoolIntColumn(dbData, "DONE", TABLE, "done");
  ServletDateColumn due = new ServletDateColumn(dbData, "DUE", TABLE, "due");
  ServletStringColumn attachment = new ServletStringColumn(dbData, "ATTACHMENT", TABLE, "attachment");

  public Note(DBData aDBData, ResultSet rs)
  {
    // Java runs the field initializers above only after this super call returns, so they see
    // whatever dbData the base constructor set up.
    super(aDBData);
    dbColumns = new DBColumn[] { id, title, done, due, attachment };
    // A null ResultSet leaves the columns empty, which is how NoteServlet starts a note before
    // filling it from the request.
    if (rs != null)
      populateObject(rs);
  }

  public String toCSV()
  {
    // Each value passes through CSVCell on its own, and the cells follow the order of the header
    // line NoteServlet writes; changing one order without the other shifts the columns.
    return CSVCell(id.getValue()) + "," + CSVCell(title.getValue()) + "," + CSVCell(done.getValue()) + ","
        + CSVCell(due.getValue()) + "," + CSVCell(attachment.getValue());
  }
}
