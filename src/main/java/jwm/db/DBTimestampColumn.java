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
      if (!value.equals(currentDBValue))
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
         this.value = resultSet.getTimestamp(columnName);
         this.currentDBValue = value;
      }
      catch (Exception e)
      {
         dbData.getLog().logEvent(4,"DBTimestampColumn() Exception -- column name: \"" +
               columnName + "\"");
         dbData.getLog().logEvent(4,e.toString());
      }
      return true;
   }

   public String toString()
   {
      return "Value: \"" + value.toString() + "\";  Current DB value: \"" +
            currentDBValue.toString() + "\"";
   }

   public String toString1()
   {
      return (value.toString());
   }

   public void updateCurrentDBValue()
   {
      this.currentDBValue = value;
   }

   public boolean isDbUpdateRequired()
   {
      try
      {
         log.logEvent(5000,"DBTimestampColumn,isDbUpdateRequired(): " +
               ! value.equals(currentDBValue) + " " + toString());
         return( ! value.equals(currentDBValue));
      }
      catch (Exception e)
      {
         log.logEvent(4,"DBTimestampColumn.isDbUpdateRequired(): " + e);
         return(true);
      }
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
         value = Timestamp.valueOf("1970-01-01 00:00:00");
      }
      return true;
   }

   public boolean populateFromParts(String year, String month, String day, String hour, String min, String ampm)
    {
       sysLogger.fine(year + "-" + month + "-" + day + " " + hour + ":" +
             min + ":00.0");
       int iHour = Integer.parseInt(hour);
       if (iHour == 12)
       {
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
