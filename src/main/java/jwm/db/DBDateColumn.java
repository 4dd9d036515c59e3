package jwm.db;

import java.sql.Date;
import java.sql.ResultSet;

/**
 * value holds the edited date. currentDBValue holds the one last read or written, and it drives
 * change detection and row matching in WHERE.
 */
public class DBDateColumn extends DBColumn
{
  public Date currentDBValue; // use java.sql.Date so we don't have to deal with hours, minutes, etc.
  public void setCurrentDBValue(Date aCurrentDBValue) { currentDBValue = aCurrentDBValue; }
  public Date getCurrentDBValue() { return currentDBValue; }


  /**
   * Defaults to the date at construction. The constructor copies it into currentDBValue, so a
   * fresh column reports no update needed.
   */
  public Date value = new Date(new java.util.Date().getTime());
  public void setValue(Date aValue) { value = aValue; }
  public Date getValue() { return value; }


  public DBDateColumn(DBData aDBData, String aColumnName, String aTableName)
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
    // java.sql.Date.toString() gives yyyy-mm-dd, which is placed inside single quotes.
    if (!currCreateStatementB.equals(""))
      return currCreateStatementB + ", '" + value.toString() + "'";
    else
      return currCreateStatementB + "'" + value.toString() + "'";
  }


  /**
   * Delete uses the same WHERE fragment as update, matching on currentDBValue.
   */
  public String buildDeleteStatementString(String currDeleteStatement){
    return buildUpdateStatementStringPartB(currDeleteStatement);
  }


  public String buildUpdateStatementStringPartA(String currUpdateStatementA)
  {
    // Only a changed column enters the SET list. For example, "a = 1" becomes "a = 1, d = '...'";
    // otherwise the input is returned unchanged.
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

    // The first condition gets a leading space, and later ones get " AND ".
    if (!currUpdateStatementB.equals(""))
      return currUpdateStatementB + " AND " + columnName + " = '" + currentDBValue.toString() + "'";
    else
      return currUpdateStatementB + " " + columnName + " = '" + currentDBValue.toString() + "'";
  }


  public boolean populateFromResultSet(ResultSet resultSet)
  {
    try
    {
      // getDate() returns null for SQL NULL. currentDBValue then stays null while value is
      // replaced below, and storedValue() reads that null as the same placeholder.
      value = resultSet.getDate(columnName);
      currentDBValue = value;
    }
    catch (Exception e)
    {
      dbData.getLog().logEvent(4, "DBDateColumn() Exception -- column name: \"" + columnName + "\"");
      dbData.getLog().logEvent(4, e.toString() );
      return false;
    }

    // Keeps value non-null for toString(), equals() and the build methods.
    if( value==null )
        value = Date.valueOf("1970-01-01");


    return true;
  } //populateFromResultSet(ResultSet resultSet)


  public String toString() {
    String dbValueString;
    if (currentDBValue != null)
      dbValueString = currentDBValue.toString();
    else
      dbValueString = "<record doesn't exist in database>";

    return "Value: \"" + value.toString() + "\";  Current DB value: \"" + dbValueString + "\"";
  }

  public String toString1() {
    if (value == null)
      return "0000-00-00";
    else
      return value.toString();
  }

  public void updateCurrentDBValue() {
    // An unedited SQL NULL was not written, so currentDBValue stays null.
    if (!value.equals(storedValue()))
      currentDBValue = value;
  }


  public boolean isDbUpdateRequired() {
    log.logEvent(5000, "DBDateColumn,isDbUpdateRequired(): " + !value.equals(storedValue()) + " " + toString());
    return !value.equals(storedValue());
  }

  /**
   * The date the row holds, with SQL NULL (a null currentDBValue) as the placeholder that value
   * takes for it, so an unedited NULL is not written over.
   */
  private Date storedValue() {
    return currentDBValue == null ? Date.valueOf("1970-01-01") : currentDBValue;
  }

  public boolean populateFromString(String aString)
  {
    try {
      // Expects yyyy-[m]m-[d]d.
      this.value = Date.valueOf(aString);
    }
    catch (Exception e) {
      this.value = Date.valueOf("1970-01-01");
    }

    return true;
  }


} //DBDateColumn
