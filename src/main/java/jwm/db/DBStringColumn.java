package jwm.db;

import java.sql.ResultSet;

import jwm.util.EnhString;

/**
 * The <code>DBStringColumn</code> handles retrieving data
 * from and writing data to a column of type
 * <code>varchar</code>
 *
 */
public class DBStringColumn extends DBColumn
{
   public String getCurrentDBValue()
   {
      return currentDBValue;
   }

   protected String currentDBValue = "";

   public void setCurrentDBValue(String aCurrentDBValue)
   {
      this.currentDBValue = aCurrentDBValue;
   }

   public String getValue()
   {
      return this.value;
   }

   public void setValue(String aValue)
   {
      this.value = aValue;
   }

   protected String value = "";

   /**
    * Create new <code>DBStringColumn</code> object.
    *
    * @param aDBData
    * @param aColumnName  Name of the column
    * @param aTableName   Name of the database table
    */
   public DBStringColumn(DBData aDBData, String aColumnName,
         String aTableName)
   {
      super(aDBData, aColumnName, aTableName);
   }

   /**
    * Required by the parent class
    * @param currCreateStatementA
    * @return
    */
   public String buildCreateStatementStringPartA(String currCreateStatementA)
   {
      if (!currCreateStatementA.equals(""))
         return currCreateStatementA + ", " + columnName;
      else
         return currCreateStatementA + columnName;
   }

   /**
    * Required by the parent class
    * @param currCreateStatementB
    * @return
    */
   public String buildCreateStatementStringPartB(String currCreateStatementB)
   {
      if (!currCreateStatementB.equals(""))
         return currCreateStatementB + ", " + DBTableObject.prepareStringField(value);
      else
         return currCreateStatementB + DBTableObject.prepareStringField(value);
   }

   /**
    * Required by the parent class
    * @param currDeleteStatement
    * @return
    */
   public String buildDeleteStatementString(String currDeleteStatement)
   {
      return buildUpdateStatementStringPartB(currDeleteStatement);
   }

   /**
    * Required by the parent class
    * @param currUpdateStatementA
    * @return
    */
   public String buildUpdateStatementStringPartA(String currUpdateStatementA)
   {
      if (value == null)
      {
         if (currentDBValue != null)
         {
            if (!currUpdateStatementA.equals(""))
               return currUpdateStatementA + ", " + columnName +
                     " = null";
            else
               return currUpdateStatementA + columnName + " = null";
         }
         else
            return currUpdateStatementA;
      }
      else if (!value.equals(currentDBValue))
      {
         if (!currUpdateStatementA.equals(""))
            return currUpdateStatementA + ", " + columnName +
                  " = " + DBTableObject.prepareStringField(value);
         else
            return currUpdateStatementA + columnName + " = " +
                  DBTableObject.prepareStringField(value);
      }
      else
         return currUpdateStatementA;
   }

   /**
    * Required by the parent class
    * @param currUpdateStatementB
    * @return
    */
   public String buildUpdateStatementStringPartB(String currUpdateStatementB)
   {
      String setter ="";
      if (currentDBValue == null)
      {
         setter = " is null ";
      }
      else
      {
         setter = " = " +  DBTableObject.prepareStringField(currentDBValue);
         if (currentDBValue.length() > 300)
            return currUpdateStatementB;
      }
      if (!currUpdateStatementB.equals(""))
         return currUpdateStatementB + " AND " + columnName +
               setter;
      else
         return currUpdateStatementB + " " + columnName +
               setter;
   }

   /**
    * Required by the parent class
    * @param resultSet
    * @return
    */
   public boolean populateFromResultSet(ResultSet resultSet)
   {
      value = getString(resultSet, false);
      // remove any trailing blanks
      if (value != null)
         value = EnhString.trimTrailing(value);
      currentDBValue = value;
      return true;
   }

   public String toString()
   {
      return "Value: \"" + value + "\";  Current DB value: \"" +
            currentDBValue + "\"";
   }

   public String toString1()
   {
      return (value).toString();
   }

   public void updateCurrentDBValue()
   {
      this.currentDBValue = value;
   }

   public boolean isDbUpdateRequired()
   {
    // check for the special case where the current value is null
    if (value == null)
    {
         if (currentDBValue == null)
             return false;
         else
             return true;
    }

      // check for the normal case
      return ! value.equals(currentDBValue);
   }

   public boolean populateFromString(String aString)
   {
      value = aString;
      return true;
   }
}
