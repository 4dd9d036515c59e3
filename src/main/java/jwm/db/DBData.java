package jwm.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.logging.Logger;

import jwm.logger.ExceptionHandler;
import jwm.logger.Log;
import jwm.servletlogger.FileLog;

/**
 * Abstraction for the database to be used.
 */
public class DBData
{
  /**
   * Values returned by getDBType().
   */
  public static final int DBTYPE_DB2 = 1;
  public static final int DBTYPE_OTHER = 2;

  /**
   * If this connection was created via an external mechanism, it is initialized
   * here.
   * The program will always use this connection if it is non-<code>null</code>.
   * <p>
   * If this connection is <code>null</code>, one will be created based on values
   * set via the other members of this class.
   */
  protected Connection connection;

  /**
   * Versioning handler for this application, or <code>null</code> if none.
   */
  protected DataVersionHandler versionHandler;

  private String dbPassword;

  private String jdbcDriver;

  private String dbUrl;

  private String dbUserId;

  protected ExceptionHandler exceptionHandler;

  protected Log log;

  protected Logger sysLogger;


  /**
   * Opens lazily. The result can still be null, because open() only logs a failure and passes it
   * to the exception handler.
   */
  public Connection getConnection() {
    if( connection == null )
      open();

    return connection;
  }
  /**
   * A connection set here is kept. initialize() will not replace it.
   */
  public void setConnection(Connection aConnection)
  {
    connection = aConnection;
  }

  public void setVersionHandler(DataVersionHandler aVersionHandler) { versionHandler = aVersionHandler; }
  public DataVersionHandler getVersionHandler(){ return versionHandler; }

  public String getDbPassword() { return dbPassword; }
  public void setDbPassword(String aDbPassword) { dbPassword = aDbPassword; }

  public void setJdbcDriver(String aJdbcDriver) { jdbcDriver = aJdbcDriver; }
  public String getJdbcDriver() { return jdbcDriver; }

  public String getDbUrl() { return dbUrl; }
  public void setDbUrl(String aDbUrl) { dbUrl = aDbUrl; }

  public String getDbUserId() { return dbUserId; }
  public void setDbUserId(String aDbUserId) { dbUserId = aDbUserId; }

  public ExceptionHandler getExceptionHandler() { return exceptionHandler; }
  public void setExceptionHandler(ExceptionHandler aExceptionHandler) { exceptionHandler = aExceptionHandler; }

  public Log getLog() { return log; }
  public void setLog(Log aLog) { log = aLog; }


  /**
   * Stays "---" until a user name is set.
   */
  protected String currUserName = "---";
  /**
   * For auditing.
   */
  public void setCurrUserName(String aCurrUserName) { currUserName = aCurrUserName; }
  public String getCurrUserName() { return currUserName; }


  /**
   * Log SQL statements
   */
  protected boolean sqlHistory = false;

  /**
   * Set sqlHistory...
   */
  public void setSqlHistory(boolean aSqlHistory) { sqlHistory = aSqlHistory; }
  public boolean getSqlHistory(){ return sqlHistory; }


  /**
   * Leaves log, exceptionHandler and sysLogger null. open() and initialize() call log directly, so
   * set them before use.
   */
  public DBData()
  {
  } //DBData()

  public DBData(String aJDBCDriver, String aDBUrl, String aDBUserId, String aDBPassword, Log aLog, ExceptionHandler aExceptionHandler)
  {
    jdbcDriver        = aJDBCDriver;
    dbUrl             = aDBUrl;
    dbUserId          = aDBUserId;
    dbPassword        = aDBPassword;
    log               = aLog;
    exceptionHandler  = aExceptionHandler;
    // aLog must be non-null, because its sys logger is fetched here.
    sysLogger = log.getSysLogger(this);
  } // DBData()


  /**
   * Driver, URL and credentials stay null here. getDBType() calls dbUrl.indexOf(), so it needs
   * dbUrl set first.
   */
  public DBData(Connection aConnection, Log aLog, ExceptionHandler aExceptionHandler )
  {
    connection = aConnection;
    log               = aLog;
    exceptionHandler  = aExceptionHandler;
    sysLogger = log.getSysLogger(this);
  }


  /**
   * Database types supported:
   * <li> DB2
   * <li> Other
   *
   * (See constant declarations in this class.
   */
  public int getDBType()
  {
    //Uff.  Yeah, quick-'n'-dirty; sue me.
    if( dbUrl.indexOf("db2") != -1 )
      return DBTYPE_DB2;
    else
      return DBTYPE_OTHER;
  } //getDBType()


  /**
   * Loads the JDBC driver and connects, unless a connection already exists.
   */
  public void initialize()
  {
    // An existing connection, whether set externally or already opened, is left untouched.
    if (connection == null) {

      try {

        // Loading the driver class lets DriverManager find it. The created instance itself is
        // discarded.
        Class.forName(this.jdbcDriver).newInstance();
        log.logEvent("Connecting to database: \"" + dbUrl + "\"");

        connection = DriverManager.getConnection(dbUrl, dbUserId, dbPassword);

        // Only logged. Connection stays null, so the next getConnection() calls open().
        if (connection == null) {
          log.logEvent(4, "Null db2 connection");
        }
      } //try
      catch (Exception e) {
        log.logEvent(4, "DBData.initialize(): " + e);
        exceptionHandler.handleException(e);
      } //catch

    } //if (connection == null)

    return;
  } //initialize()


  /**
   * Unlike initialize(), this neither loads the driver class nor checks for an existing
   * connection.
   */
  public void open() {
    try {
      log.logEvent("DBData.open() " + this.dbUrl + " " + dbUserId);
      connection = DriverManager.getConnection(dbUrl, dbUserId, dbPassword);

      log.logEvent("after DBData.open() " + connection);

    } catch (Exception e) {
      log.logEvent(4, "DBData.initialize(): " + e);
      exceptionHandler.handleException(e);
    } //catch

    return;
  }


  public void terminate()
  {
    try {
      // Connection becomes null only if close succeeds. A later getConnection() then reopens it.
      connection.close();
      connection = null;
    } //try
    catch (Exception e) {
      exceptionHandler.handleException(e);
    } //catch
  } //terminate()


  /**
   * @param className
   * @return
   */
  public static Object getInstanceFromString(String className)
  {
    // Returns null when the class can't be loaded or instantiated. Being static, it logs through
    // FileLog rather than the instance log.
    Object instance = null;
    try
    {
      Class classObject = Class.forName(className);
      instance = classObject.newInstance();
    }
    catch (Exception e)
    {
      FileLog.getSysLogger("DBData", false).severe(e.toString());
    }
    return instance;
  } //getInstanceFromString(String className)


} //DBData
