package jwm.db;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Logger;

import jwm.logger.ExceptionHandler;
import jwm.logger.Log;

/**
 * <code>DBTableObject</code> is a parent class of
 * a number of classes providing methods for the creation of the
 * simple SQL query statements they will need.
 *
 */
public class DBTableObject
{
   protected DBData dbData;
   protected ExceptionHandler exceptionHandler;

   public DBData getDbData()
   {
      return dbData;
   }

   public void setDbData(DBData aDbData)
   {
      this.dbData = aDbData;
   }

   protected Logger sysLogger = null;
   protected Log log;

   public void setSysLogger(Logger aSysLogger)
   {
      this.sysLogger = aSysLogger;
   }

   public Logger getSysLogger()
   {
      return sysLogger;
   }

   public void setLog(Log aLog)
   {
      this.log = aLog;
   }

   public Log getLog()
   {
      return log;
   }

   /**
    * Creates a <code>DBTableObject</code> object.
    * @param aDBData
    */
   public DBTableObject(DBData aDBData)
   {
      this.dbData =  aDBData;
      this.log = aDBData.getLog();
      this.exceptionHandler = aDBData.getExceptionHandler();
       sysLogger = log.getSysLogger(this);
      init();
   }

   protected void init()
   {}

   /**
    * Execute the specified query and return the <code>ResultSet</code>.  The
    * specified table will be searched on all criteria.
    *
    * @param table Name of the database table to be queried
    */
   public ResultSet executeQuery(String table)
   {
      return executeQuery(table, "", "");
   }

   /**
    * Execute the specified query and return the <code>ResultSet</code>.  The
    * specified table will be searched using the specified
    * criteria string    .
    *
    * @param table           Name of the database table to be queried
    * @param criteriaString  Criteria to be used in the query WHERE clause
    */
   public ResultSet executeQuery(String table, String criteriaString)
   {
      return executeQuery(table, criteriaString, "");
   }

   /**
    * Execute the specified query and return the <code>ResultSet</code>.  The
    * specified table will be searched using the specified criteria string.  The
    * query results will be ordered using the specified order string.
    *
    * @param table           Name of the database table to be queried
    * @param criteriaString  Criteria to be used in the query WHERE clause
    * @param orderString     Ordering to be used in the query ORDER_BY clause
    */
   public ResultSet executeQuery(String table, String criteriaString,
         String orderString)
   {
      String queryString = "SELECT * FROM " +
            table + " WHERE (1=1) ";

      if (!criteriaString.equals(""))
         queryString = queryString +
               " AND ( " + criteriaString + " )";
      if (!orderString.equals(""))
         queryString = queryString + " ORDER BY " + orderString;

      return processQuery(queryString);
   }

   protected void handleException(Exception e)
   {
      exceptionHandler.handleException(e);
   }

   public ResultSet processQuery(String queryString)
   {
      Statement statement;
      ResultSet results = null;

      log.logEvent(10, queryString);
      try
{
   if (dbData.getConnection() == null)
      log.logEvent(4, "DBTableObject.processQuery(): Connection object reference in dbData is null.");
   else
   {
   statement = dbData.getConnection().createStatement();

         log.logEvent("DBTableObject.executeQuery() - " + queryString);
         results = statement.executeQuery(queryString);
         log.logEvent(1000, "DBTableObject.executeQuery() done");
   }
      }
      catch (Exception e)
      {
         // handle Exception
         log.logEvent(4, "DBTableObject.processQuery(): Exception: " +
               e.toString());
         log.logEvent(4, "queryString: " + queryString);
      }
      catch (Error err)
      {
         //handle Error
         log.logEvent(4, "DBTableObject.processQuery(): Error: " +
               err.toString());
      }

      return (results);
   }

   /**
    * Combines the elements of an array of Strings into a single string.
    *
    * @param queryArray Array of strings to be combined
    * @param logic      Logical operator to be used
    */
   public static String combineQueries(String[] queryArray, String logic)
   {
      String queryString = "";

      for (int i = 0; i < queryArray.length; i++)
      {
         if (!queryArray[i].equals(""))
         {
            if (!queryString.equals(""))
               queryString = queryString + logic;

            queryString = queryString + queryArray[i];
         }
      }

      return (queryString);
   }

   public static String prepareStringField(String inputString,
         boolean quoteFlag)
   {
      StringBuffer outputString = new StringBuffer("");
      if (inputString != null)
      {
         for (int i = 0; i < inputString.length(); i ++)
         {
            char currentChar = inputString.charAt(i);
            if (currentChar == '\'')
               outputString.append('\'');
            if (currentChar == '\\')
               outputString.append('\\');
            outputString.append(currentChar);
         }

         if (quoteFlag)
            return ("'" + outputString.toString() + "'");
         else
            return (outputString.toString());
      }
      return "null";
   }

   public static String prepareStringField(String inputString)
   {
      return prepareStringField(inputString, true);
   }

    public String commaSeparator(String input)
    {
       if (!input.equals(""))
          return ",";
       else
          return "";
    }

   /**
    * Creates a stack trace and returns it in a string.
    */
   public String getStackTrace()
   {
      try
      {
         throw new Exception("GetStackTrace");
      }
      catch (Exception e)
      {
         Writer result = new StringWriter();
         PrintWriter printWriter = new PrintWriter(result);
         e.printStackTrace(printWriter);
         return (result.toString());
      }
   }

   public String iString(int i)
    {
        return Integer.toString(i);
    }

   public String bString(boolean b)
   {
      return Boolean.toString(b);
   }
}
