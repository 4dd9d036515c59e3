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
    if (!value.equals(currentDBValue))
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
    // currentDBValue must be non-null here. Unlike the date column, there is no null check.
    if (!currUpdateStatementB.equals(""))
      return currUpdateStatementB + " AND " + columnName + " = " + currentDBValue.toString();
    else
      return currUpdateStatementB + " " + columnName + " = " + currentDBValue.toString();
  }


  public boolean populateFromResultSet(ResultSet resultSet)
  {
    try
    {
      // Read as a string to keep exact digits and scale. For SQL NULL, new BigDecimal(null)
      // throws, and value and currentDBValue keep their previous values.
      String strDecimal = resultSet.getString(columnName);
      value = new BigDecimal(strDecimal);
      currentDBValue = value;
    }
    catch (Exception e)
    {
      dbData.getLog().logEvent(4, "DBDecimalColumn() Exception -- column name: \"" + columnName + "\"");
      dbData.getLog().logEvent(4, e.toString() );
    }

    return true;
  } //populateFromResultSet(ResultSet resultSet)


  public String toString() {
    // Needs currentDBValue non-null.
    return "Value: \"" + value.toString() + "\";  Current DB value: \"" + currentDBValue.toString() + "\"";
  }

  public String toString1() {
    return value.toString();
  }

  public void updateCurrentDBValue() {
    currentDBValue = value;
  }

  public boolean isDbUpdateRequired() {
    log.logEvent(5000, "DBDecimalColumn,isDbUpdateRequired(): " + !value.equals(currentDBValue) + " " + toString());
    return !value.equals(currentDBValue);
  }

  public boolean populateFromString(String aString)
  {
    // Accepts whole numbers only. "12" gives 12, while "12.5" throws NumberFormatException to the
    // caller.
    value =
        (BigDecimal.valueOf(new Long(aString).longValue()));
    return true;
  }

} //DBDecimalColumn
