package jwm.db;

import java.math.BigDecimal;
import java.sql.ResultSet;

/**
 * Same value/currentDBValue scheme as the date column, using BigDecimal.
 */
public class DBDecimalColumn extends DBColumn
{
  public BigDecimal currentDBValue;
  public void setCurrentDBValue(BigDecimal aCurrentDBValue) { currentDBValue = aCurrentDBValue; }
  public BigDecimal getCurrentDBValue() { return currentDBValue; }


  /**
   * Starts at 0 and is copied into currentDBValue, so a fresh column is not dirty.
   */
  public BigDecimal value = new BigDecimal(0);
  public void setValue(BigDecimal aValue) { value = aValue; }
  public BigDecimal getValue() { return value; }


  public DBDecimalColumn(DBData aDBData, String aColumnName, String aTableName)
  {
    super(aDBData, aColumnName, aTableName);
    currentDBValue = value;
  }


  /**
   * ...for inserting a row.
   */
  public String buildCreateStatementStringPartA(String currCreateStatementA)
  {
    if (!currCreateStatementA.equals(""))
      return currCreateStatementA + ", " + columnName;
    else
      return currCreateStatementA + columnName;
  }

  /**
   * ...for inserting a row.
   */
  public String buildCreateStatementStringPartB(String currCreateStatementB)
  {
    // Inserted as a quoted literal, e.g. '12.50', but compared unquoted in WHERE.
    if (!currCreateStatementB.equals(""))
      return currCreateStatementB + ", '" + value.toString() + "'";
    else
      return currCreateStatementB + "'" + value.toString() + "'";
  }


  public String buildDeleteStatementString(String currDeleteStatement){
    return buildUpdateStatementStringPartB(currDeleteStatement);
  }


  public String buildUpdateStatementStringPartA(String currUpdateStatementA)
  {
    // BigDecimal.equals() also compares scale, so 2.5 and 2.50 count as changed and enter the SET
    // list.
    if (!value.equals(storedValue()))
    {
      if (!currUpdateStatementA.equals(""))
        return currUpdateStatementA + ", " + columnName + " = '" + value.toString() + "'";
      else
        return currUpdateStatementA + columnName + " = '" + value.toString() + "'";
    }
    else
      return currUpdateStatementA;
  }


  public String buildUpdateStatementStringPartB(String currUpdateStatementB)
  {
    // A null currentDBValue (SQL NULL read) leaves this column out of the WHERE clause.
    if( currentDBValue == null )
      return currUpdateStatementB;

    if (!currUpdateStatementB.equals(""))
      return currUpdateStatementB + " AND " + columnName + " = " + currentDBValue.toString();
    else
      return currUpdateStatementB + " " + columnName + " = " + currentDBValue.toString();
  }


  public boolean populateFromResultSet(ResultSet resultSet)
  {
    try
    {
      // Read as a string to keep exact digits and scale. SQL NULL gives the placeholder 0 with a
      // null currentDBValue, as in DBDateColumn.
      String strDecimal = resultSet.getString(columnName);
      value = strDecimal == null ? new BigDecimal(0) : new BigDecimal(strDecimal);
      currentDBValue = strDecimal == null ? null : value;
    }
    catch (Exception e)
    {
      dbData.getLog().logEvent(4, "DBDecimalColumn() Exception -- column name: \"" + columnName + "\"");
      dbData.getLog().logEvent(4, e.toString() );
      return false;
    }

    return true;
  } //populateFromResultSet(ResultSet resultSet)


  public String toString() {
    return "Value: \"" + value.toString() + "\";  Current DB value: \"" + String.valueOf(currentDBValue) + "\"";
  }

  public String toString1() {
    return value.toString();
  }

  public void updateCurrentDBValue() {
    // An unedited SQL NULL was not written, so currentDBValue stays null.
    if (!value.equals(storedValue()))
      currentDBValue = value;
  }

  public boolean isDbUpdateRequired() {
    log.logEvent(5000, "DBDecimalColumn,isDbUpdateRequired(): " + !value.equals(storedValue()) + " " + toString());
    return !value.equals(storedValue());
  }

  /**
   * The decimal the row holds, with SQL NULL (a null currentDBValue) as the placeholder that value
   * takes for it, so an unedited NULL is not written over.
   */
  private BigDecimal storedValue() {
    return currentDBValue == null ? new BigDecimal(0) : currentDBValue;
  }

  public boolean populateFromString(String aString)
  {
    // "12" gives 12 and "12.5" gives 12.5; text that is not a number throws NumberFormatException
    // to the caller.
    value = new BigDecimal(aString);
    return true;
  }

} //DBDecimalColumn
