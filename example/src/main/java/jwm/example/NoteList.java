/*
 * Loads every NOTE row, with no where clause and ordered by ID, as Note objects; the two factory
 * methods let the base list build a Note array, so its elements can be cast to Note.
 */
package jwm.example;

import java.sql.ResultSet;

import jwm.db.DBData;
import jwm.db.DBRecord;
import jwm.servletdb.ServletRecordList;

public class NoteList extends ServletRecordList
{
  public NoteList(DBData aDBData)
  {
    super(aDBData);
    buildList(Note.TABLE, "", "ID");
  }

  protected DBRecord[] getListInstance(int size) { return new Note[size]; }

  protected DBRecord getRecordInstance(DBData aDBData, ResultSet rs) { return new Note(aDBData, rs); }
}
