package jwm.servletdb;

import java.io.FileInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import jwm.db.DBData;
import jwm.logger.ExceptionHandler;
import jwm.logger.Log;
import jwm.servletlogger.BufferLog;
import jwm.servletlogger.BufferLogExceptionHandler;
import jwm.servletlogger.FileLog;
import jwm.servletlogger.FileLogExceptionHandler;

/**
 * The <b>ServletDBData</b> class is a wrapper for the JDBC access for use
 * from J2EE servlets.  It holds the connection information
 * and supplies a variety of utility methods.
 * <br><br>
 * In addition, the code also includes an internal log instance so
 * information, and exceptions, can be logged.
 *
 * The <b>ServletDBData<b/> implements Serializable so that the class can be persisted to disk if
 * the class is stored in the servlet session.
 */
public class ServletDBData extends DBData implements Serializable
{
  /**
   * Only the DataSource constructor sets this, so instances built from JDBC driver settings cannot
   * reconnect in open().
   */
  DataSource dataSource;

  // The context root stores the real path of the web application's root
  // directory.
  protected String contextRoot = "*** Context root has not been set ***";
  public void setContextRoot(String aContextRoot)
  {
    contextRoot = aContextRoot;
  }
  public String getContextRoot()
  {
    return contextRoot;
  }

  public ServletDBData(
    String aJDBCDriver,
    String aDBUrl,
    String aDBUserId,
    String aDBPassword,
    Log aLog,
    ExceptionHandler aExceptionHandler)
  {
    super(aJDBCDriver, aDBUrl, aDBUserId, aDBPassword, aLog, aExceptionHandler);
  }

  public ServletDBData(
    Connection connection, DataSource ds, Log aLog, ExceptionHandler aExceptionHandler)
  {
    super(connection, aLog, aExceptionHandler);
    dataSource = ds;
  }

  /*
   * Get instance methods used to either access data from the db.properties file
   * or the database handles defined via the container within the application context.
   *
   * The ServletContext versions log to a context-level file log; the HttpSession
   * versions log per session (and request, when given).
   */

  public static ServletDBData getInstance(HttpSession session,String dataSource) {
    // Passes a null request, so the log carries session details only.
    return ServletDBData.getInstance(session, dataSource, null);
  }

  public  static  ServletDBData getInstance(HttpServletRequest request,String dataSource)
  {
    // getSession() creates a session if there is none. Unauthenticated callers are recorded as
    // "Guest".
    ServletDBData dbData = ServletDBData.getInstance(request.getSession(),dataSource,request);
    String theUserId = "Guest";
    if(request.getUserPrincipal()!=null) {
      theUserId = request.getUserPrincipal().getName();
    }
    if (dbData != null) dbData.setCurrUserName(theUserId);
    return dbData;
  }

  public  static ServletDBData getInstance(
    HttpSession session, String dataSourceName, HttpServletRequest request)
  {
    // Logs to a per-session file log at level 500.
    FileLog aLog = new FileLog(session, 500, request);
    aLog.setRequest(request);
    ExceptionHandler exceptionHandler = new FileLogExceptionHandler(aLog);
    return ServletDBData.getInstance(session, dataSourceName, aLog, exceptionHandler);
  }

  /**
   * The boolean only selects this overload and its value is never read. Logging goes to an
   * in-memory BufferLog at level 3 instead of a file.
   */
  public  static ServletDBData getInstance(HttpServletRequest request, String dataSourceName, boolean signatureFlag) {
    Log aLog = new BufferLog(3);
    ExceptionHandler exceptionHandler = new BufferLogExceptionHandler(aLog);
    return ServletDBData.getInstance(request.getSession(), dataSourceName, aLog, exceptionHandler);
  }

  /**
   * Returns null if the lookup or the connection fails. The exception is logged at level 3 and
   * printed.
   */
  public static ServletDBData getInstance(HttpSession session,String dataSourceName,Log aLog,ExceptionHandler exceptionHandler) {
    ServletDBData dbData = null;
    try {
      // Open database conenction, with the added "java:/comp/env" prefix before the DB name.
      Context initContext = new InitialContext();
      // Names are resolved under java:/comp/env, so callers pass the bare resource name, such as
      // "jdbc/app".
      Context envContext = (Context) initContext.lookup("java:/comp/env");
      DataSource ds = (DataSource) envContext.lookup(dataSourceName);
      // The connection stays open until close() is called.
      Connection conn = ds.getConnection();

      dbData = new ServletDBData(conn,ds,aLog,exceptionHandler);
      dbData.setContextRoot(session.getServletContext().getRealPath("/"));
    }
    catch (Exception e) {
      aLog.logEvent(3,e.toString());
      e.printStackTrace(System.err);
    }
    return dbData;
  }
  /**
   * Defaults to a log file name with the full date and time.
   */
  public  static ServletDBData getInstance(ServletContext context, String dataSource) {
    return getInstance(context,dataSource,true);
  }

  /**
   * Returns null on failure, and the error is written only to the file log.
   */
  public  static ServletDBData getInstance(ServletContext context, String dataSource, boolean useFullDateTimeLogName) {
    Log aLog = new FileLog(context, 500, useFullDateTimeLogName);
    ExceptionHandler exceptionHandler = new FileLogExceptionHandler(aLog);
    ServletDBData dbData = null;
    try {
      // Open database conenction, with the added "java:/comp/env" prefix before the DB name.
      Context initContext = new InitialContext();
      Context envContext = (Context) initContext.lookup("java:/comp/env");
      DataSource ds = (DataSource) envContext.lookup(dataSource);
      Connection conn = ds.getConnection();

      dbData = new ServletDBData(conn,ds,aLog,exceptionHandler);
      dbData.setContextRoot(context.getRealPath("/"));
    }
    catch (Exception e) {
      aLog.logEvent(3,e.toString());
    }
    return dbData;
  }

  public  static ServletDBData getInstance(HttpSession session) {
    // If the file is missing, a message is printed and the properties stay empty, so the
    // constructor receives null settings.
    String propFile = session.getServletContext().getRealPath("/")+"/WEB-INF/db.properties";
    Properties properties = new Properties();
    try (FileInputStream propStream = new FileInputStream(propFile)) {
      properties.load(propStream);
    }
    catch (Exception e) {
       System.err.println(propFile + " does not exist.");
    }

    Log aLog = new FileLog(session, 500);
    ExceptionHandler exceptionHandler = new FileLogExceptionHandler(aLog);
    ServletDBData dbData = new ServletDBData(
       properties.getProperty("jdbcDriver"),
       properties.getProperty("dbUrl"),
       properties.getProperty("dbUserId"),
       properties.getProperty("dbPassword"),
       aLog,
       exceptionHandler );

    dbData.setContextRoot(session.getServletContext().getRealPath("/"));
    dbData.initialize();
    return dbData;
  }

  /*
   * Returns the named request parameter as an int, or -1 if it is missing
   * or not a number.
   */
  public static int getIntParameter(HttpServletRequest request,String parmName) {
    // Both a missing value and a non-numeric value give -1, so a real "-1" parameter cannot be
    // told apart from them.
    int retValue = -1;
    try{
      retValue = Integer.parseInt(request.getParameter(parmName));
    }
    catch(Exception e){}
    return retValue;
  }

  /**
   * Reacquires a connection from the DataSource if none is open.
   *
   * The open/close events are logged at trace level (1000), so they are not
   * written at the default log level of 500.
   */
  public void open()
  {
    try {
      log.logEvent(1000,"ServletDBData.open(): " + connection);
      // close() sets connection to null, and that is what lets this method get a new one.
      if(connection==null) {
        connection = dataSource.getConnection();
      }
    }
    catch (Exception e) {
      log.logEvent(3,"ServletDBData.close(): " + e.toString());
    }
  }

  /**
   * Attempts to close the JDBC connection (if there is a connection).
   */
  public void close()
  {
    try {
      log.logEvent(1000,"ServletDBData.close(): " + connection);
      if (connection != null) {
        connection.close();
      }
      // Nulling the field makes a later open() fetch a fresh connection. This step is skipped if
      // close() throws.
      connection = null;
    }
    catch (Exception e) {
      log.logEvent(3,"ServletDBData.close(): " + e.toString());
    }
  }
}
