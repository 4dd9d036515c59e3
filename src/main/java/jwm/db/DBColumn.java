/*
 * Serves as the abstract base for one database column bound to a table: it holds the column's
 * name, table, 1-based result position and shared DBData, while subclasses load values and emit
 * SQL fragments. Each build method takes the statement text built so far and returns it extended,
 * so a caller can thread one string through every column in turn. getString reads this column by
 * name from a result set. setColumnNumber locates the column's position from result-set metadata.
 */
package jwm.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public abstract class DBColumn extends DBTableObject
{
  protected String tableName;
  protected String columnName;
  /**
   * 1-based JDBC column position; setColumnNumber leaves -1 when no match is found.
   */
  protected int columnNumber;

  protected DBData dbData;


  public void setTableName(String aTableName) { tableName = aTableName; }
  public String getTableName() { return tableName; }

  public void setColumnName(String aColumnName) { columnName = aColumnName; }
  public String getColumnName() { return columnName; }

  public void setColumnNumber(int aColumnNumber) { columnNumber = aColumnNumber; }
  public int getColumnNumber() { return columnNumber; }


  public void setDbData(DBData aDbData) { dbData = aDbData; }
  public DBData getDbData() { return dbData; }


  public abstract boolean populateFromResultSet(ResultSet resultSet);
  public abstract boolean populateFromString(String aString);
  public abstract boolean isDbUpdateRequired();

  /**
   * ...for inserting a row.
   */
  public abstract String buildCreateStatementStringPartA(String currCreateStatementA);

  /**
   * ...for inserting a row.
   */
  public abstract String buildCreateStatementStringPartB(String currCreateStatementB);

  /**
   * Like the create methods, these return their argument extended; the empty string marks the
   * first fragment.
   */
  public abstract String buildDeleteStatementString(String currDeleteStatementString);
  public abstract String buildUpdateStatementStringPartA(String currUpdateStatementStringPartA);
  public abstract String buildUpdateStatementStringPartB(String currUpdateStatementStringPartB);

  public DBColumn(DBData aDBData, String aColumnName, String aTableName)
  {
    super(aDBData);
    dbData     = aDBData;
    columnName = aColumnName;
    tableName = aTableName;
  } //DBColumn(DBData aDBData, String aColumnName, String aTableName)


  /**
   * Equivalent to: <code>getString(<i>results</i>, true)</code>.
   *
   * @param results
   * @return
   */
  protected String getString(ResultSet results)
  {
    return getString(results, true);
  } //getString(...)


  /**
   * Performs <code>trim()</code> operation only if value is'nt <code>null</code>.
   *
   * @param results
   * @param trimFlag If <code>false</code>, don't perform <code>trim()</code> operation.
   * @return
   */
  protected String getString(ResultSet results, boolean trimFlag)
  {
    String value = null;

    try {
      // On an exception value stays null, so callers get null both for SQL NULL and for a failed
      // read.
      value = results.getString(columnName);
      if( value != null && trimFlag ) {
        value = value.trim();
      }
    }
    catch (Exception e) {
      dbData.getLog().logEvent(
          4, "DBColumn.getString() Exception -- column name: \"" + columnName + "\"");
      dbData.getLog().logEvent(4, e.toString() );
      dbData.getLog().logEvent(4, results.toString() );
    }

    return value;
  } //getString(...)


  /**
   * No-op by default; the date and decimal subclasses override it to record an edited value as the
   * stored one.
   */
  public void updateCurrentDBValue()
  {
  }


  public String toString1()
  {
    return "abstract method...";
  }


  public void setColumnNumber(ResultSet results) {
    // Reset first so a miss, or an exception mid-search, leaves -1 rather than an earlier
    // position.
    columnNumber = -1;

    try {
      ResultSetMetaData rsmd = results.getMetaData();

      int numberOfColumns = rsmd.getColumnCount();
      // Metadata indexes run from 1 to the column count inclusive, e.g. 1..5 for five columns.
      for (int i = 1; i < numberOfColumns+1; i++) {
        // An empty table name counts as a match, so only the column name decides; with a join, the
        // first same-named column wins.
        if ( ( rsmd.getTableName(i).equals(tableName)
              || rsmd.getTableName(i).equals("") //"" for DB2 -- <sigh>!
              )
          && rsmd.getColumnName(i).equals(columnName) ) {
          columnNumber = i;

          // Logged only when the driver reported a real table name.
          if( !rsmd.getTableName(i).equals("") ) {
            sysLogger.severe(tableName + " " + columnName + " " + i + " "
                + rsmd.getTableName(i) + " " + rsmd.getColumnName(i));
          }

          break;
        }
      }

      if( columnNumber == -1 ) {
        sysLogger.severe("**** Column number not found: "
            + tableName + " " + columnName);
      }
    }
    catch (Exception e) {
      sysLogger.severe(e.toString());
    }

    return;
  } //setColumnNumber(ResultSet)

} //DBColumn
