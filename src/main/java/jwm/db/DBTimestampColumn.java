/*
 * Maps one timestamp column between a ResultSet row and SQL fragments, keeping the edited value
 * apart from currentDBValue, the value the row is known to hold. Callers pass a running string
 * through the build methods, each of which appends this column's part: part A of create gives the
 * column name and part B the quoted value, part A of update gives a SET pair only when the value
 * changed, and part B of update (reused for delete) gives a WHERE match on the stored value. After
 * a write succeeds, updateCurrentDBValue moves the edit into currentDBValue, so later updates
 * match the new row.
 */
package jwm.db;

import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * The <code>DBTimestampColumn</code> handles retrieving data
 * from and writing data to a column of type <code>timestamp</code>
 *
 */
public class DBTimestampColumn extends DBColumn
{
   public Timestamp currentDBValue;

   public void setCurrentDBValue(Timestamp aCurrentDBValue)
   {
      this.currentDBValue = aCurrentDBValue;
   }

   public Timestamp getCurrentDBValue()
   {
      return currentDBValue;
   }

   public Timestamp value = new Timestamp(0);

   public void setValue(Timestamp aValue)
   {
      this.value = aValue;
   }

   public Timestamp getValue()
   {
      return value;
   }

   /**
    * Create new <code>DBTimestampColumn</code> object.
    *
    * @param aDBData
    * @param aColumnName  Name of the column
    * @param aTableName   Name of the database table
    */
   public DBTimestampColumn(DBData aDBData, String aColumnName,
         String aTableName)
   {
      super(aDBData, aColumnName, aTableName);
      // Starting both fields from the same Timestamp(0) makes a fresh column report no update
      // until value is changed.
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
      // Comparing against storedValue() means a NULL read from the database, which value shows as
      // the placeholder, produces no SET pair unless the caller edits it.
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
      // A NULL stored value adds no condition at all, not an "is null" test, so the row is matched
      // by the other columns only.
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
         // getTimestamp returns null for SQL NULL, so currentDBValue becomes null here, and value
         // is swapped to the placeholder after the try block.
         this.value = resultSet.getTimestamp(columnName);
         this.currentDBValue = value;
      }
      catch (Exception e)
      {
         dbData.getLog().logEvent(4,"DBTimestampColumn() Exception -- column name: \"" +
               columnName + "\"");
         dbData.getLog().logEvent(4,e.toString());
         // On failure both fields keep whatever they held before this call.
         return false;
      }
      // SQL NULL: value takes a placeholder and currentDBValue stays null, as in DBDateColumn.
      if (value == null)
         value = Timestamp.valueOf("1970-01-01 00:00:00");
      return true;
   }

   public String toString()
   {
      return "Value: \"" + value.toString() + "\";  Current DB value: \"" +
            String.valueOf(currentDBValue) + "\"";
   }

   public String toString1()
   {
      return (value.toString());
   }

   public void updateCurrentDBValue()
   {
      // An unedited SQL NULL was not written, so currentDBValue stays null.
      if (!value.equals(storedValue()))
         this.currentDBValue = value;
   }

   public boolean isDbUpdateRequired()
   {
      try
      {
         log.logEvent(5000,"DBTimestampColumn,isDbUpdateRequired(): " +
               ! value.equals(storedValue()) + " " + toString());
         return( ! value.equals(storedValue()));
      }
      catch (Exception e)
      {
         log.logEvent(4,"DBTimestampColumn.isDbUpdateRequired(): " + e);
         // An exception, such as a null value set through setValue, is treated as a change so the
         // caller still writes.
         return(true);
      }
   }

   /**
    * The timestamp the row holds, with SQL NULL (a null currentDBValue) as the placeholder that
    * value takes for it, so an unedited NULL is not written over.
    */
   private Timestamp storedValue()
   {
      return currentDBValue == null ? Timestamp.valueOf("1970-01-01 00:00:00") : currentDBValue;
   }

   public boolean populateFromString(String aString)
   {
      sysLogger.fine(aString);
      try
      {
         value = Timestamp.valueOf(aString);
      }
      catch (Exception e)
      {
         // Unparseable text falls back to the placeholder; against a stored NULL this means no
         // update is sent.
         value = Timestamp.valueOf("1970-01-01 00:00:00");
      }
      return true;
   }

   public boolean populateFromParts(String year, String month, String day, String hour, String min, String ampm)
    {
       sysLogger.fine(year + "-" + month + "-" + day + " " + hour + ":" +
             min + ":00.0");
       // A non-numeric hour throws here, outside populateFromString's catch.
       int iHour = Integer.parseInt(hour);
       if (iHour == 12)
       {
          // ampm "0" is morning and "1" afternoon: hour "12" with "0" gives 0, hour "3" with "1"
          // gives 15, and hour "12" with "1" stays 12.
          if (ampm.equals("0"))
             iHour = 0;
       }
       else
       {
          if (ampm.equals("1"))
             iHour +=12;
       }
       hour = Integer.toString(iHour);
       return populateFromString(year + "-" + month + "-" + day + " " + hour +
          ":" + min + ":00.0");
    }
}
