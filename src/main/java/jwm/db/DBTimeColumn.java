package jwm.db;

import java.sql.ResultSet;
import java.sql.Time;

/**
 * The <code>DBTimeColumn</code> handles retrieving data
 * from and writing data to a column of type <code>time</code>
 *
 */
public class DBTimeColumn extends DBColumn
{
   public Time currentDBValue;

   public void setCurrentDBValue(Time aCurrentDBValue)
   {
      this.currentDBValue = aCurrentDBValue;
   }

   public Time getCurrentDBValue()
   {
      return currentDBValue;
   }

   public Time value = Time.valueOf("12:00:00");

   public void setValue(Time aValue)
   {
      this.value = aValue;
   }

   public Time getValue()
   {
      return value;
   }

   /**
    * Create new <code>DBTimeColumn</code> object.
    *
    * @param aDBData
    * @param aColumnName  Name of the column
    * @param aTableName   Name of the database table
    */
   public DBTimeColumn(DBData aDBData, String aColumnName, String aTableName)
   {
      super(aDBData, aColumnName, aTableName);
      this.currentDBValue = value;
   }

   public String buildCreateStatementStringPartA(String currCreateStatementA)
   {
      if (!currCreateStatementA.equals(""))
         return currCreateStatementA + ", " + columnName;
      else
         return currCreateStatementA + columnName;
   }

   public String buildCreateStatementStringPartB(String currCreateStatementB)
   {
      if (!currCreateStatementB.equals(""))
         return currCreateStatementB + ", '"
               + value.toString() + "'";
      else
         return currCreateStatementB + "'"
               + value.toString() + "'";
   }

    public String buildDeleteStatementString(String currDeleteStatement)
    {
       return buildUpdateStatementStringPartB(currDeleteStatement);
    }

    public String buildUpdateStatementStringPartA(String currUpdateStatementA)
   {
      if (!value.equals(storedValue()))
      {
         if (!currUpdateStatementA.equals(""))
            return currUpdateStatementA + ", " +
                  columnName + " = '" + value.toString()+ "'";
         else
            return currUpdateStatementA +
                  columnName + " = '" + value.toString()+ "'";
      }
      else
         return currUpdateStatementA;
   }

   public String buildUpdateStatementStringPartB(String currUpdateStatementB)
    {
       // A null currentDBValue (SQL NULL read) leaves this column out of the WHERE clause.
       if (currentDBValue == null)
          return currUpdateStatementB;
       if (!currUpdateStatementB.equals(""))
          return currUpdateStatementB + " AND " + columnName +
                " = '" + currentDBValue.toString() + "'";
       else
          return currUpdateStatementB + " " + columnName +
                " = '" + currentDBValue.toString() + "'";
    }

   public boolean populateFromResultSet(ResultSet resultSet)
   {
      try
      {
         this.value = resultSet.getTime(columnName);
         this.currentDBValue = value;
      }
      catch (Exception e)
      {
         dbData.getLog().logEvent(4,"DBTimeColumn() Exception -- column name: \"" + columnName + "\"");
         dbData.getLog().logEvent(4,e.toString());
         return false;
      }
      // SQL NULL: value takes a placeholder and currentDBValue stays null, as in DBDateColumn.
      if (value == null)
         value = Time.valueOf("00:00:00");
      return true;
   }

   public String toString()
   {
      String dbValueString;
      if (currentDBValue != null)
         dbValueString = currentDBValue.toString();
      else
         dbValueString = "<record doesn't exist in database>";

      return "Value: \"" + value.toString() + "\";  Current DB value: \"" +
            dbValueString + "\"";
   }

   public String toString1()
   {
      if (value == null)
         return ("0000-00-00");
      else
         return (value.toString());
   }

   public void updateCurrentDBValue()
   {
      // An unedited SQL NULL was not written, so currentDBValue stays null.
      if (!value.equals(storedValue()))
         currentDBValue = value;
   }

   public boolean isDbUpdateRequired()
   {
      log.logEvent(5000,"DBTimeColumn,isDbUpdateRequired(): " +
            ! value.equals(storedValue()) + " " + toString());
      return( ! value.equals(storedValue()));
   }

   /**
    * The time the row holds, with SQL NULL (a null currentDBValue) as the placeholder that value
    * takes for it, so an unedited NULL is not written over.
    */
   private Time storedValue()
   {
      return currentDBValue == null ? Time.valueOf("00:00:00") : currentDBValue;
   }

   public boolean populateFromString(String aString)
   {
      try
      {
         value = Time.valueOf(aString);
      }
      catch (Exception e)
      {
         value = Time.valueOf("00:00:00");
      }
      return true;
   }
}
