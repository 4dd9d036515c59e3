/*
 * Shared fixtures for the jwm.db tests. It holds connection settings that the jwm.db.url,
 * jwm.db.user and jwm.db.password system properties override, and a two-entry color mapper. Its
 * plain-JDBC helpers set up and read tables without going through DBRecord, so the checks don't
 * rest on the code they test.
 */
package jwm.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import jwm.servletlogger.BufferLog;
import jwm.servletlogger.BufferLogExceptionHandler;

/** The test database's settings, and plain JDBC for setting up and checking tables. */
public class DBTestSupport {
  public static final String DRIVER = "org.mariadb.jdbc.Driver";
  public static final String URL = System.getProperty("jwm.db.url", "jdbc:mariadb://localhost:3306/jwmtest");
  public static final String USER = System.getProperty("jwm.db.user", "jwm");
  public static final String PASSWORD = System.getProperty("jwm.db.password", "jwm");

  /** 1 is "red", 2 is "blue". */
  public static final DBMapper COLORS = new DBMapper() {
    // Index 0 holds "" so that a list index equals an id: an unknown id gives "", an unknown name
    // gives -1 from indexOf, and "" maps to 0.
    final List<String> names = Arrays.asList("", "red", "blue");
    public String valueFromId(int id) { return id > 0 && id < names.size() ? names.get(id) : ""; }
    public int idFromValue(String value) { return names.indexOf(value); }
    public Vector getOptionList() { return new Vector(names); }
  };

  public static DBData connect(BufferLog log) {
    // The DBData sends handled exceptions into the same log as its events.
    DBData dbData = new DBData(DRIVER, URL, USER, PASSWORD, log, new BufferLogExceptionHandler(log));
    dbData.initialize();
    return dbData;
  }

  /** Runs each statement; a script's statements are split at ';'. */
  public static void sql(DBData dbData, String... statements) throws SQLException {
    // Each piece is cut at every ';', including one inside a quoted literal, and blank pieces such
    // as the one after a trailing ';' are skipped; only the statement is closed, and the
    // connection stays open.
    try (Statement statement = dbData.getConnection().createStatement()) {
      for (String script : statements)
        for (String one : script.split(";"))
          if (!one.trim().isEmpty()) statement.execute(one);
    }
  }

  /** The rows of a query, columns joined by '|', one row a line. */
  public static String query(DBData dbData, String query) throws SQLException {
    StringBuilder rows = new StringBuilder();
    try (Statement statement = dbData.getConnection().createStatement();
         ResultSet rs = statement.executeQuery(query)) {
      int columns = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        // An SQL NULL is appended as the word null, which the null checks in DBRecordTest rely on;
        // a query with no rows gives "".
        for (int i = 1; i <= columns; i++) rows.append(i > 1 ? "|" : "").append(rs.getString(i));
        rows.append('\n');
      }
    }
    return rows.toString();
  }

  public static String resource(String path) throws Exception {
    // The path is absolute on the classpath; a missing resource makes in null, and readAllBytes
    // then throws.
    try (InputStream in = DBTestSupport.class.getResourceAsStream(path)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
