/*
 * Exercises ServletRecord and its column types against an ITEM table that is recreated before each
 * test, along with HISTORY. Each test body runs inside a "/run" request. Item and Tagged map table
 * columns to form field names, and a record is filled either from the request or from a Hashtable,
 * with or without a field suffix. Other tests check records written back with createRecord and
 * executeModify, file uploads, search clauses from buildFieldQuery, and lists built from indexed
 * fields. The last test covers the CSV helpers and the form and client dumps.
 */
package jwm.servletdb;

import static jwm.db.DBTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jwm.db.DBColumn;
import jwm.db.DBData;
import jwm.db.DBQuery;
import jwm.db.DBRecord;
import jwm.servletlogger.BufferLog;

class ServletRecordTest extends ContainerTest {
  static final String TABLE = "ITEM";

  static class Item extends ServletRecord {
    /**
     * Each column's fourth argument is its form field name; the date and time columns also read
     * fields derived from it, such as "atHour" or "stampYear_2".
     */
    ServletGeneratedIntColumn id = new ServletGeneratedIntColumn(dbData, "ID", TABLE, "id");
    ServletStringColumn name = new ServletStringColumn(dbData, "NAME", TABLE, "name");
    ServletLongStringColumn notes = new ServletLongStringColumn(dbData, "NOTES", TABLE, "notes");
    ServletIntColumn qty = new ServletIntColumn(dbData, "QTY", TABLE, "qty");
    ServletBoolIntColumn active = new ServletBoolIntColumn(dbData, "ACTIVE", TABLE, "active");
    ServletDecimalColumn price = new ServletDecimalColumn(dbData, "PRICE", TABLE, "price");
    ServletDateColumn made = new ServletDateColumn(dbData, "MADE", TABLE, "made");
    ServletTimeColumn at = new ServletTimeColumn(dbData, "AT_TIME", TABLE, "at");
    ServletTimestampColumn stamp = new ServletTimestampColumn(dbData, "STAMP", TABLE, "stamp");
    ServletStringColumn file = new ServletStringColumn(dbData, "FILE", TABLE, "file");

    Item(DBData aDBData, ResultSet rs) {
      super(aDBData);
      dbColumns = new DBColumn[] { id, name, notes, qty, active, price, made, at, stamp, file };
      // ResultSet is null when a test fills the record from a form, and non-null when Items builds
      // records from a query.
      if (rs != null) populateObject(rs);
    }

    /**
     * file is left out, so uploads are checked separately through the FILE column.
     */
    String values() {
      return id.getValue() + "|" + name.getValue() + "|" + notes.getValue() + "|" + qty.getValue() + "|" + active.getValue() + "|"
          + price.getValue() + "|" + made.getValue() + "|" + at.getValue() + "|" + stamp.getValue();
    }
  }

  /** The columns whose form fields must be present. */
  static class Tagged extends ServletRecord {
    ServletMappedIntColumn kind = new ServletMappedIntColumn(dbData, "KIND", TABLE, "kind");
    ServletMappedIntColumnWithTextField color = new ServletMappedIntColumnWithTextField(dbData, "COLOR", TABLE, "color");
    ServletMappedValueOrigField colorText = new ServletMappedValueOrigField(dbData, "COLOR_T", TABLE, "colorText");
    ServletEnhDateColumn born = new ServletEnhDateColumn(dbData, "BORN", TABLE, "born");

    Tagged(DBData aDBData) {
      super(aDBData);
      // COLORS comes from DBTestSupport. In these tests "red" maps to 1 and "blue" maps to 2.
      kind.setMapper(COLORS);
      color.setMapper(COLORS);
      dbColumns = new DBColumn[] { kind, color, colorText, born };
    }
  }

  static class Items extends ServletRecordList {
    Items(DBData aDBData) { super(aDBData); }
    Items(DBData aDBData, HttpServletRequest request, String label, String parmName) { super(aDBData, request, label, parmName); }
    /**
     * The base list uses these two factories to create its array and one Item per row.
     */
    protected DBRecord[] getListInstance(int size) { return new Item[size]; }
    protected DBRecord getRecordInstance(DBData aDBData, ResultSet rs) { return new Item(aDBData, rs); }

    /**
     * Each record contributes its id followed directly by its name, with spaces between records;
     * for example, "1a 5c".
     */
    String names() {
      StringBuilder names = new StringBuilder();
      for (DBRecord r : getRecordList()) names.append(((Item) r).id.getValue()).append(((Item) r).name.getValue()).append(' ');
      return names.toString().trim();
    }
  }

  static DBData dbData(HttpServletRequest request) {
    // Passing true gives each request its own BufferLog rather than a file log.
    return ServletDBData.getInstance(request, "jdbc/test", true);
  }

  @BeforeEach
  void createTables() throws Exception {
    // History.sql recreates HISTORY, so history rows from earlier tests cannot leak into
    // modifyUpdatesOnlyWhatChanged.
    sql(connect(new BufferLog(3)), "DROP TABLE IF EXISTS ITEM", "DROP TABLE IF EXISTS HISTORY", resource("/jwm/entity/History.sql"),
        "CREATE TABLE ITEM (ID INT, NAME VARCHAR(100), NOTES TEXT, QTY INT, ACTIVE INT, PRICE DECIMAL(10,2), MADE DATE,"
        + " AT_TIME TIME, STAMP DATETIME, FILE VARCHAR(200))");
  }

  @Test
  void formFillsEveryColumn() throws Exception {
    // Field by field: an empty notes value overwrites "old", qty=x leaves the 4 set before, and an
    // empty active counts as 1. atHour=12 with atAMPM=0 gives 00:30, and the stamp parts without a
    // suffix give midnight on 2021-04-05.
    run("id=7&name=Ann&notes=&qty=x&active=&price=2.50&madeComposite=2020-02-03&atHour=12&atMinute=30&atAMPM=0"
        + "&stampYear=2021&stampMonth=4&stampDay=5&stampYear_3=2026&stampMonth_3=1&stampDay_3=15&kind=blue&color=red&born=03/%3F%3F/2001", request -> {
      Item item = new Item(dbData(request), null);
      item.notes.setValue("old");
      item.qty.setValue(4);
      item.populateObject(request, "");
      assertEquals("7|Ann||4|1|2.50|2020-02-03|00:30:00|2021-04-05 00:00:00.0", item.values());
      // Suffix "3" reads only the "_3" stamp fields, so the stamp becomes 2026-01-15.
      item.stamp.populateFromRequestParms(request, "3");
      assertEquals("2026-01-15 00:00:00.0", item.stamp.getValue().toString());
      Tagged tagged = new Tagged(item.getDbData());
      tagged.populateObject(request, "");
      // The URL-decoded "??" day is kept as given, and the text field keeps the mapped name "red"
      // next to the code 1.
      assertEquals("2 1 red 03/??/2001", tagged.kind.getValue() + " " + tagged.color.getValue() + " " + tagged.color.getMappedValue() + " " + tagged.born);
      tagged.populateObject(table("kind=red&color=blue&born=1999"), "");
      // A Hashtable can stand in for the request; "1999" alone gives ??/??/1999.
      assertEquals("1 2 ??/??/1999", tagged.kind.getValue() + " " + tagged.color.getValue() + " " + tagged.born);
      return "";
    });
    // With suffix "2", fields without "_2" are ignored. name keeps "kept", but active drops from 1
    // to 0 because active_2 is absent, and price_2=bad leaves price at 0. 12:15 PM stays 12:15,
    // and 1:05 PM becomes 13:05.
    run("madeYear_2=2019&madeMonth_2=12&madeDay_2=24&atHour_2=12&atMinute_2=15&atAMPM_2=1&qty_2=8&price_2=bad"
        + "&stampYear_2=2022&stampMonth_2=01&stampDay_2=02&stampHour_2=1&stampMinute_2=05&stampAMPM_2=1", request -> {
      Item item = new Item(dbData(request), null);
      item.name.setValue("kept");
      item.active.setValue(1);
      item.populateObject(request, "2");
      assertEquals("-1|kept||8|0|0|2019-12-24|12:15:00|2022-01-02 13:05:00.0", item.values());
      return "";
    });
  }

  @Test
  void modifyUpdatesOnlyWhatChanged() throws Exception {
    String form = "active=on&stampComposite=2021-04-05&madeComposite=2020-02-03&name=";
    // This creates row ID 1, the row the next two runs load and modify.
    run(form + "first", request -> {
      Item item = new Item(dbData(request), null);
      item.populateObject(request, "");
      assertTrue(item.createRecord(TABLE));
      return "";
    });
    // Both runs post the same name. The first changes NAME, while the second finds nothing to
    // change yet still returns true.
    for (String name : new String[] { "second", "second" })
      run(form + name, request -> {
        DBData dbData = dbData(request);
        dbData.setSqlHistory(true);
        Item item = new Item(dbData, null);
        // Loads the row whose ID is 1 before the request's values are compared with it.
        item.populateObject(TABLE, "ID", 1);
        assertTrue(item.executeModify(request, TABLE, ""));
        return "";
      });
    DBData dbData = connect(new BufferLog(3));
    assertEquals("1|second|1|2021-04-05 00:00:00\n", query(dbData, "SELECT ID, NAME, ACTIVE, STAMP FROM ITEM"));
    // History is switched on in both runs, yet there is only one row, so the modify that changed
    // nothing wrote no history.
    assertEquals("101\n", query(dbData, "SELECT ACTION FROM HISTORY"));
  }

  static String upload(String fileName, String... fields) throws Exception {
    return run("multipart/form-data; boundary=XyZ", multipart(fileName, "hello " + fileName, fields), request -> {
      Item item = new Item(dbData(request), null);
      item.populateObject(request, "");
      assertTrue(item.createRecord(TABLE));
      // Apart from the FILE column value, the handler returns the absolute path of the saved file,
      // taken from the Hashtable that the populate step left in the request attribute
      // "formParameterHashTable".
      return item.file.getValue() + " " + ((Hashtable) request.getAttribute("formParameterHashTable")).get("fileAbsolutePath");
    });
  }

  @Test
  void uploadSavesTheFile() throws Exception {
    String data = root.resolve("data") + "/";
    // By default the file goes to the "data" directory under the context root, and FILE stores it
    // as the URL "/app/data/a.txt".
    assertEquals("/app/data/a.txt " + data + "a.txt", upload("a.txt", "name", "first"));
    // The name is already taken, so the second a.txt is saved as "1_a.txt".
    assertEquals("/app/data/1_a.txt " + data + "1_a.txt", upload("a.txt"));
    assertEquals("hello a.txt", Files.readString(Path.of(data + "1_a.txt")));
    // folder and subfolder resolve beside the context root, under the temp directory, and FILE
    // stores "/up/sub/a.txt" without the context path.
    assertEquals("/up/sub/a.txt " + root + "/../up/sub/a.txt", upload("a.txt", "folder", "up", "subfolder", "sub"));
    assertTrue(Files.exists(dir.resolve("up/sub/a.txt")));
    Path absolute = dir.resolve("abs");
    // An absolutePath field is used as is, both for saving the file and for the FILE value.
    assertEquals(absolute + "/b.txt " + absolute + "/b.txt", upload("b.txt", "absolutePath", absolute + "/"));
    assertEquals("hello b.txt", Files.readString(absolute.resolve("b.txt")));
    // Only the first upload sent a name; IDs 1 and 2 were generated in upload order.
    assertEquals("1|first|/app/data/a.txt\n2||/app/data/1_a.txt\n", query(connect(new BufferLog(3)), "SELECT ID, NAME, FILE FROM ITEM WHERE ID < 3"));
    String unfinished = multipart("c.txt", "cut", "name", "lost");
    // Cutting the last 10 characters leaves only the "\r" of the closing "\r\n--XyZ--\r\n", so the
    // body never ends. executeModify then throws IllegalStateException.
    run("multipart/form-data; boundary=XyZ", unfinished.substring(0, unfinished.length() - 10), request -> {
      Item item = new Item(dbData(request), null);
      assertThrows(IllegalStateException.class, () -> item.executeModify(request, TABLE, ""));
      return "";
    });

    run("", request -> {
      Item item = new Item(dbData(request), null);
      // made_US takes month/day/year, 3:04 PM becomes 15:04, and 12:00 AM becomes 00:00.
      item.populateObject(table("name_1=H&made_US_1=12/25/2020&atHour_1=3&atMinute_1=04&atAMPM_1=1&stampYear_1=2020"
          + "&stampMonth_1=1&stampDay_1=2&stampHour_1=12&stampMinute_1=00&stampAMPM_1=0"), "1");
      assertEquals("-1|H||-1|0|0|2020-12-25|15:04:00|2020-01-02 00:00:00.0", item.values());
      // A made_US value without a day sets the date to 1970-01-01.
      item.populateObject(table("made_US=12/2020"), "");
      assertEquals(Date.valueOf("1970-01-01"), item.made.getValue());
      return "";
    });
  }

  static String fieldQuery(String form, String label, int logic) throws Exception {
    return run(form, request -> {
      DBQuery query = new DBQuery(logic);
      // The clause is added only from request field "NAME" or its indexed forms, under the column
      // ITEM.NAME.
      ServletRecord.buildFieldQuery(TABLE, query, request, "NAME", label);
      return query.toString();
    });
  }

  @Test
  void searchFormToQuery() throws Exception {
    // By default the value is matched anywhere with LIKE, and a single quote is doubled.
    assertEquals("( ITEM.NAME LIKE '%O''B%' )", fieldQuery("NAME=O'B", "", DBQuery.AND));
    // requirefullyspecified switches the match to equality.
    assertEquals("( ITEM.NAME = 'O''B' )", fieldQuery("NAME=O'B&requirefullyspecified=1", "", DBQuery.AND));
    // A quoted empty value (%22%22) asks for an exact empty string, while a plain empty value adds
    // no clause at all.
    assertEquals("( ITEM.NAME = '' )", fieldQuery("NAME=%22%22", "", DBQuery.AND));
    assertEquals("", fieldQuery("NAME=", "", DBQuery.AND));
    // The label "%" reads NAME_0, NAME_1 and so on. The gap at NAME_2 stops the scan, so "c" is
    // never read, and the DBQuery.OR logic joins the clauses with OR.
    assertEquals("( ITEM.NAME LIKE '%a%' OR ITEM.NAME LIKE '%b%' )", fieldQuery("NAME_0=a&NAME_1=b&NAME_3=c", "%", DBQuery.OR));
  }

  @Test
  void listsFromIndexedFields() throws Exception {
    // Index 1 has an empty id, so it produces no record in either list.
    run("id_0=1&name_0=a&id_1=&name_1=skip&id_2=5&name_2=c", request -> {
      // The label "2" reads only the fields with suffix "_2".
      assertEquals("5c", new Items(dbData(request), request, "2", "id").names());
      Items items = new Items(dbData(request), request, "%", "id");
      assertEquals("1a 5c", items.names());
      // Records are matched on the "id" field. The Hashtable's id 5 renames the existing record,
      // and id 7 adds a new one.
      items.populateObjects(table("id_0=5&name_0=C&id_1=7&name_1=new"), "%", 0, "id");
      assertEquals("1a 5C 7new", items.names());
      // Reading the request again restores "c" for id 5 and keeps record 7, which the request does
      // not mention.
      items.populateObjects(request, "%", 0, "id");
      assertEquals("1a 5c 7new", items.names());
      return "";
    });
  }

  @Test
  void csvCellsAndDumps() throws Exception {
    String log = run("name=Ann&x=1&x=2", request -> {
      Item item = new Item(dbData(request), null);
      // Cells containing a comma or a quote are quoted, with inner quotes doubled. CR, LF and FF
      // become "_", null or empty cells become a space, 2.005 rounds to 2.01, and a date prints as
      // yyyy-MM-dd.
      assertEquals("\"a,b\"|\"say \"\"hi\"\"\"|l_i_n_e| | |2.01|5|2020-01-02| ", String.join("|", item.CSVCell("a,b"),
          item.CSVCell("say \"hi\""), item.CSVCell("l\ri\nn\fe"), item.CSVCell((String) null), item.CSVCell(""),
          item.CSVCell(new BigDecimal("2.005")), item.CSVCell(5), item.CSVCell(Date.valueOf("2020-01-02")), item.CSVCell((java.sql.Timestamp) null)));
      // Level 9 lets the form, header and client dumps into the buffer; the test expects them in
      // the returned log text.
      item.getLog().setLogLevel(9);
      item.showFormData(request);
      item.showClientData(request);
      return item.getLog().toString();
    });
    // A repeated field is dumped once per value with its index, so x's second value appears as
    // "x[1]".
    assertTrue(log.contains("] --- Form Data: name    = \"Ann\"\n") && log.contains("] --- Form Data: x[1] = \"2\"\n"), log);
    assertTrue(log.contains("] Header: content-type = application/x-www-form-urlencoded\n") && log.contains("] Client: "), log);
  }

  /**
   * Values are not URL-decoded. A field without "=" throws ArrayIndexOutOfBoundsException, and
   * when a name repeats the later value wins.
   */
  static Hashtable<String, String> table(String form) {
    Hashtable<String, String> table = new Hashtable<>();
    for (String field : form.split("&")) table.put(field.split("=")[0], field.split("=")[1]);
    return table;
  }
}
