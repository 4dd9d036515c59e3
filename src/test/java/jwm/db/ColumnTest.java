/*
 * Checks how single columns parse text without touching a table. It covers the fuzzy
 * DBEnhDateColumn (display form, meta flags and next occurrence), its SQL fragments for a plain
 * and a DB2 URL, and the int, decimal, date, time, timestamp and string columns. Each check builds
 * a fresh column on a DBData whose initialize() is never called here, logging at level 3 into a
 * BufferLog.
 */
package jwm.db;

import static jwm.db.DBTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import jwm.servletlogger.BufferLog;
import jwm.servletlogger.BufferLogExceptionHandler;

class ColumnTest {
  BufferLog log = new BufferLog(3);
  /**
   * The URL sets the database type the query-string helpers go by; this one is the MariaDB URL,
   * unlike the DB2 one built in dateQueryStrings.
   */
  DBData dbData = new DBData(DRIVER, URL, USER, PASSWORD, log, new BufferLogExceptionHandler(log));

  /**
   * A fresh column for each parse, so no state carries over from one case to the next.
   */
  DBEnhDateColumn date(String text) {
    DBEnhDateColumn column = new DBEnhDateColumn(dbData, "D", "T");
    column.populateFromString(text);
    return column;
  }

  @Test
  void fuzzyDates() {
    // Each row holds the input, the expected display form and the expected meta flags. Partial
    // dates are padded with ??, separators and a leading comparison or ~ are normalized, and text
    // that can't be parsed is kept as typed. An empty string counts as a fully unknown date, like
    // ????.
    String[][] cases = {
        { "03/15/2001", "03/15/2001", "0" }, { "3-15-2001", "03/15/2001", "0" },
        { "03/??/2001", "03/??/2001", "2" }, { "??/15/2001", "??/15/2001", "1" }, { "03/15/????", "03/15/????", "4" },
        { "03/2001", "03/??/2001", "2" }, { "2001", "??/??/2001", "3" }, { "????", "??/??/????", "7" },
        { "> 03/15/2001", "> 03/15/2001", "8" }, { "<2001", "< ??/??/2001", "19" }, { "~1999", "~ ??/??/1999", "67" },
        { "next spring", "next spring", "32" }, { "", "??/??/????", "7" } };
    for (String[] c : cases) {
      DBEnhDateColumn column = date(c[0]);
      // The input is the failure message, so a mismatch names its case.
      assertEquals(c[1] + " " + c[2], column + " " + column.getMetaFlags(), c[0]);
    }
    // Free text yields no Date at all; toStringLong shows the quoted text, the SQL date and the
    // display form.
    assertNull(date("next spring").getDateObj());
    assertEquals("\"03/15/2001\" 2001-03-15 03/15/2001", date("03/15/2001").toStringLong());
    assertTrue(date("03/15/2001").isCompleteDate() && !date("03/2001").isCompleteDate());
  }

  @Test
  void nextOccurrenceOfAFuzzyDate() {
    // A past complete date, a partial date with a known year, and free text all give no next
    // occurrence.
    assertNull(date("03/15/2001").getNextDate());
    assertNull(date("03/??/2001").getNextDate());
    assertNull(date("next spring").getNextDate());
    // A complete date one year ahead is still to come, so its next occurrence is the date itself.
    Date future = new Date(DBEnhDateColumn.yearAdjust(1).getTime());
    DBEnhDateColumn later = new DBEnhDateColumn(dbData, "D", "T");
    later.populateFromString(new java.text.SimpleDateFormat("MM/dd/yyyy").format(future));
    assertEquals(later.getDateObj(), later.getNextDate());

    // With ???? as the year, 03/15 recurs yearly, so the result must lie between yesterday and a
    // year from now; ??/15 recurs monthly, so it must come within 32 days.
    Date yesterday = DBEnhDateColumn.dayAdjust(DBEnhDateColumn.getToday(), -1);
    Date next = date("03/15/????").getNextDate();
    assertTrue(next.toString().endsWith("-03-15") && next.after(yesterday) && next.before(DBEnhDateColumn.yearAdjust(1)), next.toString());
    Date monthly = date("??/15/2001").getNextDate();
    assertTrue(monthly.toString().endsWith("-15") && monthly.after(yesterday) && monthly.before(DBEnhDateColumn.dayAdjust(32)), monthly.toString());

    // dayAdjust counts calendar days across month ends: 15 March plus 30 days is 14 April;
    // yearAdjust(-2) moves today back two years, and getYear counts from 1900.
    assertEquals(Date.valueOf("2001-04-14"), DBEnhDateColumn.dayAdjust(Date.valueOf("2001-03-15"), 30));
    assertEquals(new GregorianCalendar().get(Calendar.YEAR) - 2, 1900 + DBEnhDateColumn.yearAdjust(-2).getYear());
  }

  @Test
  void dateQueryStrings() {
    Date day = Date.valueOf("2001-03-15");
    // On a non-DB2 URL the column is matched as text directly; for DB2 it is first cast to
    // char(10), and the year pattern gets a leading % as well.
    assertEquals("D like '%03-15' ", DBEnhDateColumn.getMMDDQueryString(dbData, "D", day));
    assertEquals("D like '2001%' ", DBEnhDateColumn.getYYYYQueryString(dbData, "D", day));
    DBData db2 = new DBData(DRIVER, "jdbc:db2://h/x", USER, PASSWORD, log, null);
    assertEquals(" cast( D as char(10)) like '%03-15' ", DBEnhDateColumn.getMMDDQueryString(db2, "D", day));
    assertEquals(" cast( D as char(10)) like '%2001%' ", DBEnhDateColumn.getYYYYQueryString(db2, "D", day));
  }

  @Test
  void columnsFromStrings() {
    // An int column marks itself for update when filled; empty text gives -1, and non-numeric text
    // throws instead of being logged.
    DBIntColumn number = new DBIntColumn(dbData, "N", "T");
    number.populateFromString("12");
    assertTrue(number.isDbUpdateRequired());
    assertEquals(12, number.getValue());
    number.populateFromString("");
    assertEquals(-1, number.getValue());
    assertThrows(NumberFormatException.class, () -> number.populateFromString("x"));

    DBDecimalColumn decimal = new DBDecimalColumn(dbData, "P", "T");
    decimal.populateFromString("12");
    assertEquals(new BigDecimal(12), decimal.getValue());
    decimal.populateFromString("12.5");
    assertEquals(new BigDecimal("12.5"), decimal.getValue());
    assertThrows(NumberFormatException.class, () -> decimal.populateFromString("x"));

    // Date, time and timestamp columns don't throw on junk: they fall back to the epoch date or to
    // midnight.
    DBDateColumn day = new DBDateColumn(dbData, "D", "T");
    day.populateFromString("2020-2-3");
    assertEquals("2020-02-03", day.toString1());
    day.populateFromString("junk");
    assertEquals("1970-01-01", day.toString1());

    DBTimeColumn time = new DBTimeColumn(dbData, "M", "T");
    time.populateFromString("13:14:15");
    assertEquals("13:14:15", time.toString1());
    time.populateFromString("junk");
    assertEquals("00:00:00", time.toString1());

    DBTimestampColumn stamp = new DBTimestampColumn(dbData, "S", "T");
    stamp.populateFromString("junk");
    assertEquals("1970-01-01 00:00:00.0", stamp.toString1());
    // The last part switches the hour: with 0, hour 12 becomes 00; with 1, 12 stays 12 and 1
    // becomes 13.
    stamp.populateFromParts("2020", "02", "03", "12", "30", "0");
    assertEquals("2020-02-03 00:30:00.0", stamp.toString1());
    stamp.populateFromParts("2020", "02", "03", "12", "30", "1");
    assertEquals("2020-02-03 12:30:00.0", stamp.toString1());
    stamp.populateFromParts("2020", "02", "03", "1", "05", "1");
    assertEquals("2020-02-03 13:05:00.0", stamp.toString1());

    DBStringColumn text = new DBStringColumn(dbData, "S", "T");
    text.populateFromString("abc");
    assertEquals("abc", text.getValue());
    assertTrue(text.isDbUpdateRequired());
  }
}
