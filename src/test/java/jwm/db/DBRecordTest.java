/*
 * Integration checks for DBRecord and DBRecordList on a WIDGET table that is recreated, together
 * with HISTORY, before each test. One Widget round trip covers the SQL of each column kind, SQL
 * NULLs, mapped values and the extra BORN_DATE and BORN_META columns the fuzzy date writes. Other
 * tests cover the audit rows written while SQL history is on, and lists being built, merged,
 * filtered and saved in bulk. The last dumps the table as CREATE and INSERT statements.
 */
package jwm.db;

import static jwm.db.DBTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jwm.servletlogger.BufferLog;

class DBRecordTest {
  static final String TABLE = "WIDGET";

  /** A record with every jwm.db column class. */
  static class Widget extends DBRecord {
    DBGeneratedIntColumn id = new DBGeneratedIntColumn(dbData, "ID", TABLE);
    DBStringColumn name = new DBStringColumn(dbData, "NAME", TABLE);
    DBLongStringColumn notes = new DBLongStringColumn(dbData, "NOTES", TABLE);
    DBIntColumn qty = new DBIntColumn(dbData, "QTY", TABLE);
    DBDecimalColumn price = new DBDecimalColumn(dbData, "PRICE", TABLE);
    DBDateColumn made = new DBDateColumn(dbData, "MADE", TABLE);
    DBTimeColumn atTime = new DBTimeColumn(dbData, "AT_TIME", TABLE);
    DBTimestampColumn stamp = new DBTimestampColumn(dbData, "STAMP", TABLE);
    DBMappedIntColumn kind = new DBMappedIntColumn(dbData, "KIND", TABLE);
    DBMappedIntColumnWithTextField color = new DBMappedIntColumnWithTextField(dbData, "COLOR", TABLE);
    DBMappedValueOrigField colorText = new DBMappedValueOrigField(dbData, "COLOR_T", TABLE);
    DBEnhDateColumn born = new DBEnhDateColumn(dbData, "BORN", TABLE);

    /**
     * The mappers must be set before the mapped columns are used. BORN is preset to 2001, so a new
     * Widget that is given no BORN value saves that fuzzy date.
     */
    Widget(DBData aDBData, ResultSet rs) {
      super(aDBData);
      kind.setMapper(COLORS);
      color.setMapper(COLORS);
      born.populateFromString("2001");
      // The array order is the column order of the INSERT statement, as the history test's "INSERT
      // INTO WIDGET ( ID, NAME," shows.
      dbColumns = new DBColumn[] { id, name, notes, qty, price, made, atTime, stamp, kind, color, colorText, born };
      if (rs != null) populateObject(rs);
    }
  }

  static class Widgets extends DBRecordList {
    Widgets(DBData aDBData) { super(aDBData); }
    protected DBRecord[] getListInstance(int size) { return new Widget[size]; }
    protected DBRecord getRecordInstance(DBData aDBData, ResultSet rs) { return new Widget(aDBData, rs); }
    /**
     * Orders records by name; the lists test shows removeDuplicates() without an argument
     * collapsing the rows that share a name and leaving them in this order.
     */
    public int compare(Object a, Object b) { return ((Widget) a).name.getValue().compareTo(((Widget) b).name.getValue()); }
  }

  BufferLog log = new BufferLog(3);
  DBData dbData;

  /**
   * Both tables are dropped and recreated, so each test starts empty and generated IDs start again
   * at 1.
   */
  @BeforeEach
  void createTables() throws Exception {
    dbData = connect(log);
    sql(dbData, "DROP TABLE IF EXISTS WIDGET", "DROP TABLE IF EXISTS HISTORY", resource("/jwm/entity/History.sql"),
        "CREATE TABLE WIDGET (ID INT, NAME VARCHAR(100), NOTES TEXT, QTY INT, PRICE DECIMAL(10,2), MADE DATE,"
        + " AT_TIME TIME, STAMP DATETIME, KIND INT, COLOR INT, COLOR_T CHAR(10), BORN VARCHAR(40), BORN_DATE DATE, BORN_META INT)");
  }

  /**
   * Asserts the insert succeeded, so later steps can rely on the row existing.
   */
  Widget insert(String name, int qty) {
    Widget w = new Widget(dbData, null);
    w.name.setValue(name);
    w.qty.setValue(qty);
    assertTrue(w.createRecord(TABLE));
    return w;
  }

  Widget read(int id) {
    Widget w = new Widget(dbData, null);
    w.populateObject(TABLE, "ID", id);
    return w;
  }

  @Test
  void insertReadUpdateDelete() throws Exception {
    Widget w = new Widget(dbData, null);
    // A quote and a backslash in the name check that both survive the round trip through the
    // generated SQL.
    w.name.setValue("O'Brien \\ co");
    w.notes.setValue("draft");
    w.qty.setValue(3);
    w.price.setValue(new BigDecimal("12.50"));
    w.made.populateFromString("2020-02-03");
    w.atTime.populateFromString("13:14:15");
    w.stamp.populateFromString("2020-02-03 04:05:06");
    w.kind.setValue(1);
    // COLOR stores the id of blue, 2 in COLORS, and COLOR_T receives the text, as the query below
    // shows.
    w.color.setMappedValue("blue");
    w.born.populateFromString("03/15/2001");
    assertTrue(w.createRecord(TABLE));
    // After the insert the generated ID is written back into the column: 1 for the first row, 2
    // for the second.
    assertEquals(1, w.id.getValue());
    w.notes.setValue("long");
    assertTrue(w.updateRecord(TABLE));
    Widget second = insert("second", 0);
    assertEquals(2, second.id.getValue());
    // BORN_META is 0 for a complete date, the same flags ColumnTest expects for 03/15/2001.
    assertEquals("2|blue|03/15/2001|2001-03-15|0\n", query(dbData, "SELECT COLOR, COLOR_T, BORN, BORN_DATE, BORN_META FROM WIDGET WHERE ID = 1"));

    Widget r = read(1);
    assertTrue(r.isRecordFound());
    assertEquals("O'Brien \\ co", r.name.getValue());
    assertEquals("long", r.notes.getValue());
    assertEquals(new BigDecimal("12.50"), r.price.getValue());
    assertEquals("2020-02-03|13:14:15|2020-02-03 04:05:06.0", r.made.getValue() + "|" + r.atTime.getValue() + "|" + r.stamp.getValue());
    assertEquals("red|blue|blue|03/15/2001", r.kind.getMappedValue() + "|" + r.color.getMappedValue() + "|" + r.colorText.getValue() + "|" + r.born);
    // A freshly read record has nothing to update until a column is set.
    assertFalse(r.isDbUpdateRequired());

    r.qty.setValue(7);
    assertTrue(r.isDbUpdateRequired());
    // The UPDATE lists the changed QTY and also BORN, which goes into it although it was not
    // changed.
    assertTrue(r.getUpdateStatement(TABLE).startsWith("UPDATE WIDGET SET QTY = 7, BORN = '03/15/2001'"));
    // For a record read from the table this saves the change, after which nothing is pending.
    assertTrue(r.createOrUpdateRecord(TABLE));
    assertFalse(r.isDbUpdateRequired());
    assertEquals("7|O'Brien \\ co\n", query(dbData, "SELECT QTY, NAME FROM WIDGET WHERE ID = 1"));

    Widget other = new Widget(dbData, null);
    // Filled through a where clause; one that matches nothing, as in the next line, leaves the
    // record not found without an error.
    other.populateObject(TABLE, "NAME LIKE 'sec%'", "ID");
    assertEquals(2, other.id.getValue());
    new Widget(dbData, null).populateObject(TABLE, "ID = 99", "");
    assertFalse(read(99).isRecordFound());

    // Removing also resets isRecordFound, leaving only row 2.
    assertTrue(r.removeRecord(TABLE));
    assertFalse(r.isRecordFound());
    assertEquals("2\n", query(dbData, "SELECT ID FROM WIDGET"));

    // Free text in the fuzzy date is saved with meta flags 32, as ColumnTest expects for "next
    // spring".
    second.born.populateFromString("sometime");
    assertTrue(second.updateRecord(TABLE));
    second.name.setValue("2nd");
    assertTrue(second.updateRecord(TABLE));
    assertEquals("2nd|sometime|32\n", query(dbData, "SELECT NAME, BORN, BORN_META FROM WIDGET"));
    assertTrue(second.removeRecord(TABLE));
    assertEquals("", query(dbData, "SELECT ID FROM WIDGET"));
  }

  @Test
  void sqlNullsStayNull() throws Exception {
    // Columns set to SQL NULL outside the record must stay NULL when another column is updated,
    // and take a value again once one is set.
    insert("nulls", 1);
    sql(dbData, "UPDATE WIDGET SET PRICE = NULL, MADE = NULL, AT_TIME = NULL, STAMP = NULL");
    Widget r = read(1);
    assertFalse(r.isDbUpdateRequired());
    r.name.setValue("renamed");
    assertTrue(r.updateRecord(TABLE));
    assertEquals("renamed|null|null|null|null\n", query(dbData, "SELECT NAME, PRICE, MADE, AT_TIME, STAMP FROM WIDGET"));
    r.price.setValue(new BigDecimal("1.50"));
    assertTrue(r.updateRecord(TABLE));
    assertEquals("1.50\n", query(dbData, "SELECT PRICE FROM WIDGET"));
    assertTrue(r.removeRecord(TABLE));
    assertEquals("", query(dbData, "SELECT ID FROM WIDGET"));
  }

  @Test
  void historyRowForEachChange() throws Exception {
    // While history is on, each insert, update and delete that runs adds a HISTORY row with the
    // current user name and action 100, 101 or 102.
    dbData.setSqlHistory(true);
    dbData.setCurrUserName("ann");
    insert("a", 1);
    Widget r = read(1);
    r.qty.setValue(5);
    assertTrue(r.updateRecord(TABLE));
    assertTrue(r.updateRecord(TABLE)); // nothing changed: no UPDATE, no row
    assertTrue(r.removeRecord(TABLE));
    // With history off again, the insert of b adds no row, so exactly three rows are expected.
    dbData.setSqlHistory(false);
    insert("b", 2);
    assertEquals("ann|0|0|100|WIDGET\nann|0|0|101|WIDGET\nann|0|0|102|WIDGET\n",
        query(dbData, "SELECT USER_NAME, OWNER_TYPE, OWNER_ID, ACTION, TABLE_NAME FROM HISTORY"));
    String sql = query(dbData, "SELECT SQL_TEXT FROM HISTORY");
    assertTrue(sql.startsWith("INSERT INTO WIDGET ( ID, NAME,"), sql);
    assertTrue(sql.contains("UPDATE WIDGET SET QTY = 5") && sql.contains("DELETE FROM WIDGET WHERE  ID = 1"), sql);

    // Passing true writes a history row although history is off, bringing the count to four.
    assertTrue(read(2).createRecord(TABLE, true, ""));
    assertEquals("4\n", query(dbData, "SELECT COUNT(*) FROM HISTORY"));
  }

  @Test
  void lists() throws Exception {
    // IDs 1 to 4 get the names b, a, b, c; c has QTY 0, so the QTY > 0 list holds 3, 2, 1.
    for (String name : new String[] { "b", "a", "b", "c" }) insert(name, name.equals("c") ? 0 : 1);
    Widgets list = new Widgets(dbData);
    list.buildList(TABLE, "QTY > 0", "ID DESC");
    assertEquals("3 2 1", ids(list));
    Widgets firstTwo = new Widgets(dbData);
    // The SQL form with a count loads at most 2 rows, here IDs 1 and 2.
    firstTwo.buildList("SELECT * FROM WIDGET ORDER BY ID", 2);
    // One "ID = value" per record of firstTwo, joined with OR.
    assertEquals("ID = 1 OR ID = 2", list.getQueryString(firstTwo, "ID", 0));
    // merge appends without dropping repeats, giving five entries.
    list.merge(firstTwo);
    assertEquals("3 2 1 1 2", ids(list));
    // Keyed on ID, the repeats 1 and 2 go, leaving three records.
    list.removeDuplicates(0);
    assertEquals(3, list.getRecordList().length);
    // Now records are judged by compare, so the two b rows collapse and the list comes out as a,
    // b.
    list.removeDuplicates();
    assertEquals("a|b", ((Widget) list.getRecordList()[0]).name.getValue() + "|" + ((Widget) list.getRecordList()[1]).name.getValue());

    // Only records for which isKeep returns true stay, here the single b.
    list.filter(new DBRecordListFilter() {
      public boolean isKeep(DBRecord aDBRecord) { return ((Widget) aDBRecord).name.getValue().equals("b"); }
    });
    Widget b = (Widget) list.getRecordList()[0];
    // matchOrAddRecord returns the record already holding the given ID, and otherwise adds a new
    // record carrying that ID.
    assertSame(b, list.matchOrAddRecord(0, b.id.getValue()));
    assertSame(b, list.getOrAddRecord(0));
    Widget added = (Widget) list.matchOrAddRecord(0, 42);
    assertEquals(42, added.id.getValue());
    added.name.setValue("new");
    added.born.populateFromString("1999");
    b.qty.setValue(9);
    // One pending change in any record makes the whole list need an update.
    assertTrue(list.isDbUpdateRequired());
    // The list now holds b, the record for 42, an empty Widget and firstTwo's rows 1 and 2;
    // removeRecord below drops the empty one from the list only.
    list.add(new Widget(dbData, null));
    list.addRecords(firstTwo);
    assertEquals(5, list.getRecordList().length);
    assertTrue(list.toString().startsWith("0 jwm.db.DBRecordTest$Widget@"));
    list.removeRecord(list.getRecordList()[2]);
    assertTrue(list.createOrUpdateRecords(TABLE));
    // The record added for 42 is inserted with the next generated ID, 5, and its unset QTY is
    // saved as -1; firstTwo's copy of row 1 has no pending change, so it doesn't undo QTY 9.
    assertEquals("1|b|9\n2|a|1\n3|b|1\n4|c|0\n5|new|-1\n", query(dbData, "SELECT ID, NAME, QTY FROM WIDGET ORDER BY ID"));
    // Counts the rows of the given query, not the list's entries.
    assertEquals(5, list.getTotalRecordCount("SELECT * FROM WIDGET"));

    Widgets all = new Widgets(dbData);
    all.buildList(TABLE);
    // read(1) is a second object for a row already in the list; removeRecords still succeeds and
    // empties the table.
    all.add(new Widget[] { read(1) });
    assertTrue(all.removeRecords(TABLE));
    assertEquals("", query(dbData, "SELECT * FROM WIDGET"));
  }

  @Test
  void tableDumpedAsSQL() throws Exception {
    // The stub script is loaded before the dump, whose column types differ from the CREATE above,
    // for example NOTES as LONG VARCHAR instead of TEXT.
    sql(dbData, Files.readString(Path.of("stubs/db2-syscolumns.sql")));
    insert("x", 1);
    insert("y", 2);
    Widgets list = new Widgets(dbData);
    list.buildList(TABLE);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    list.toSQLCreateStatements(TABLE, new PrintStream(out, true));
    String dump = out.toString();
    assertTrue(dump.contains("CREATE TABLE WIDGET (  ID INT,  NAME VARCHAR(100),  NOTES LONG VARCHAR,  QTY INT,"), dump);
    assertTrue(dump.contains("COLOR_T CHAR(10),  BORN VARCHAR(40),  BORN_DATE DATE,  BORN_META INT );"), dump);
    // One INSERT per row: splitting at the INSERT prefix gives one more piece than there are
    // matches.
    assertEquals(2, dump.split("INSERT INTO WIDGET \\( ID, NAME, NOTES").length - 1);
  }

  /**
   * The IDs in list order, separated by spaces, for compact comparisons.
   */
  static String ids(DBRecordList list) {
    StringBuilder ids = new StringBuilder();
    for (DBRecord r : list.getRecordList()) ids.append(ids.length() > 0 ? " " : "").append(((Widget) r).id.getValue());
    return ids.toString();
  }
}
