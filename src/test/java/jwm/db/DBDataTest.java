/*
 * Checks DBData against the test database: connecting, closing and reconnecting, wrapping an
 * existing Connection, and sending failures to the exception handler. It also covers the
 * SQL-building helpers of DBTableObject and DBQuery, and LargeTextHandler storing text in a BLOB
 * table. The handlers write stack traces into the shared level-3 BufferLog at level 3, so the
 * tests look for "[3]" to see whether an exception was handled.
 */
package jwm.db;

import static jwm.db.DBTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import jwm.servletlogger.BufferLog;
import jwm.servletlogger.BufferLogExceptionHandler;

class DBDataTest {
  BufferLog log = new BufferLog(3);

  @Test
  void connectReopenAndClose() throws Exception {
    DBData dbData = connect(log);
    Connection first = dbData.getConnection();
    assertTrue(first.isValid(2));
    // terminate closes the connection, yet a later getConnection opens a new one, so the DBData
    // stays usable.
    dbData.terminate();
    assertTrue(first.isClosed());
    Connection reopened = dbData.getConnection();
    assertNotSame(first, reopened);
    assertTrue(reopened.isValid(2));
    // A MariaDB URL is typed DBTYPE_OTHER; a jdbc:db2 URL gives DBTYPE_DB2, as the next test
    // checks.
    assertEquals(DBData.DBTYPE_OTHER, dbData.getDBType());

    Connection given = DriverManager.getConnection(URL, USER, PASSWORD);
    DBData fromConnection = new DBData(given, log, new BufferLogExceptionHandler(log));
    // Built from a Connection, initialize keeps that very connection, and setConnection swaps it
    // for another.
    fromConnection.initialize();
    assertSame(given, fromConnection.getConnection());
    fromConnection.setConnection(reopened);
    ResultSet rs = new DBTableObject(fromConnection).processQuery("SELECT 6 * 7");
    assertTrue(rs.next());
    assertEquals(42, rs.getInt(1));
    // No step so far may have reached the exception handler.
    assertFalse(log.toString().contains("[3]"), log.toString());
    // getInstanceFromString creates an object from a class name and returns null for an unknown
    // name rather than throwing.
    assertTrue(DBData.getInstanceFromString("java.util.Vector") instanceof java.util.Vector);
    assertNull(DBData.getInstanceFromString("no.such.Class"));
  }

  @Test
  void failuresGoToTheExceptionHandler() {
    // An unknown JDBC scheme fails inside initialize; the SQLException goes to the handler and is
    // logged at level 3, and later queries return null instead of throwing.
    DBData bad = new DBData(DRIVER, "jdbc:nosuch:x", USER, PASSWORD, log, new BufferLogExceptionHandler(log));
    bad.initialize();
    assertNull(bad.getConnection());
    assertTrue(log.toString().contains("[3] java.sql.SQLException: No suitable driver"), log.toString());
    assertNull(new DBTableObject(bad).executeQuery("WIDGET"));
    assertEquals(DBData.DBTYPE_DB2, new DBData(DRIVER, "jdbc:db2://host/db", USER, PASSWORD, log, null).getDBType());
  }

  @Test
  void queryText() {
    DBTableObject table = new DBTableObject(connect(log));
    // Empty parts are dropped before joining, so no dangling OR appears.
    assertEquals("A = 1 OR B = 2", DBTableObject.combineQueries(new String[] { "", "A = 1", "", "B = 2" }, " OR "));
    // Single quotes and backslashes are both doubled inside the quoted literal; a null value with
    // false gives the unquoted word null.
    assertEquals("'it''s \\\\'", DBTableObject.prepareStringField("it's \\"));
    assertEquals("null", DBTableObject.prepareStringField(null, false));
    // A query on a missing table returns null; one on an existing table returns a ResultSet.
    assertNull(table.executeQuery("NO_SUCH_TABLE", "A = 1", "A"));
    assertTrue(table.executeQuery("information_schema.TABLES", "TABLE_NAME = 'TABLES'", "TABLE_NAME") != null);
  }

  @Test
  void nestedWhereClauses() {
    // Clauses get their table name or alias as a prefix, while the form with true keeps the clause
    // as written; the empty nested AND adds nothing to the output.
    DBQuery or = new DBQuery(DBQuery.OR);
    or.add("ORDERS", "o", "QTY > 1");
    or.add("ITEMS", "ITEMS.ID = ORDERS.ITEM", true);
    DBQuery and = new DBQuery(DBQuery.AND);
    and.add("ORDERS", "STATE = 'open'");
    and.add(or);
    and.add(new DBQuery(DBQuery.AND));
    assertEquals("( ORDERS.STATE = 'open' AND ( o.QTY > 1 OR ITEMS.ID = ORDERS.ITEM ) )", and.toString());
    assertTrue(and.usesTable("ORDERS o") && and.usesTable("ITEMS") && !and.usesTable("o"));
    // The order of the table list isn't fixed, so it is sorted before comparing.
    assertEquals("ITEMS, ORDERS, ORDERS o", String.join(", ", new java.util.TreeSet<>(java.util.List.of(and.getTableNameString().split(", ")))));
    assertEquals("", new DBQuery(DBQuery.OR).toString());
    assertTrue(new DBQuery(DBQuery.OR).isNull() && !or.isNull());
  }

  @Test
  void largeText() throws Exception {
    DBData dbData = connect(log);
    // createLargeText returns the new row's ID, 1 and then 2; reading a missing ID returns an
    // error text instead of null, and an oversized text fails with -1.
    sql(dbData, "DROP TABLE IF EXISTS TEXTS", "CREATE TABLE TEXTS (ID INT, DATA BLOB)");
    LargeTextHandler handler = new LargeTextHandler(dbData);
    String text = "x".repeat(5000);
    assertEquals(1, handler.createLargeText("TEXTS", text));
    assertEquals(2, handler.createLargeText("TEXTS", "two"));
    assertEquals(text, handler.readLargeText("TEXTS", 1));
    assertTrue(handler.updateLargeText("TEXTS", 1, "changed"));
    assertEquals("changed", handler.readLargeText("TEXTS", 1));
    assertEquals("read error on LargeTextHandler", handler.readLargeText("TEXTS", 3));
    assertEquals(-1, handler.createLargeText("TEXTS", "x".repeat(70000))); // longer than a BLOB holds
  }
}
