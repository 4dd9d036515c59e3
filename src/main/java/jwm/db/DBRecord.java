/*
 * Maps one table row onto the DBColumn array held in dbColumns. INSERT, UPDATE and DELETE text is
 * built by passing an accumulating string through every column in turn. Each statement runs on
 * dbData's connection and can be logged as a History entry first. After a successful create or
 * update, every column takes its current value as the stored one, so isDbUpdateRequired reports no
 * change until something is edited. recordFound, set by the populate and create methods, decides
 * whether createOrUpdateRecord inserts or updates. Subclass hooks run before SQL is built
 * (refreshColumnObjects) and after values change (refreshLocalVariables).
 */
package jwm.db;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import jwm.entity.History;

public abstract class DBRecord extends DBTableObject
{
	/**
	 * Caller codes for resetOrdinalIndex; only POPULATE_FROM_DB and POPULATE_FROM_REQPARMS start a
	 * fresh origValues.
	 */
	public static final int POPULATE_FROM_DB = 1;
	public static final int BUILD_CREATE_STATEMENT = 2;
	public static final int BUILD_DELETE_STATEMENT = 3;
	public static final int BUILD_UPDATE_STATEMENT = 4;
	public static final int POPULATE_FROM_REQPARMS = 5;

	/**
	 * Scratch fields that each getXStatement call clears and refills, so they hold the parts of
	 * the last statement built.
	 */
	protected String createStatementA;
	protected String createStatementB;
	protected String deleteStatement;
	protected String updateStatementA;
	protected String updateStatementB;

	protected String dbTableName;
	protected Vector origValues;
	/**
	 * True once a load finds a row or an insert succeeds, false after a delete or a load that
	 * finds no row.
	 */
	protected boolean recordFound;
	protected int ordinalIndex;
	protected DBColumn[] dbColumns;


	public String getDbTableName() {
		return dbTableName;
	}

	public void setDbTableName(String aDbTableName) {
		dbTableName = aDbTableName;
	}

	public void setRecordFound(boolean aRecordFound) {
		recordFound = aRecordFound;
	}

	public boolean isRecordFound() {
		return recordFound;
	}

	public DBColumn[] getDbColumns() {
		return dbColumns;
	}


	public DBRecord(DBData aDBData)
	{
		super(aDBData);
	}


	// -----------------------------------------------------------------------------------
	/**
	@param tableName - name of table in DB to insert record into.
	@returns boolean indicating success.
	**/
	// -----------------------------------------------------------------------------------
	public boolean createRecord(String tableName)
	{
		// The history flag defaults to dbData.getSqlHistory().
		return createRecord(tableName, dbData.getSqlHistory(), "");
	}


	// -----------------------------------------------------------------------------------
	/**
	@param tableName - name of table in DB to insert record into.
	@param histInd - indicates whether this SQL should be recorded to the history table.
	@returns boolean indicating success.
	**/
	// -----------------------------------------------------------------------------------
	public boolean createRecord(String tableName, boolean histInd, String comment)
	{
		// Runs first so the columns reflect the subclass's current fields before the INSERT text
		// is built.
		refreshColumnObjects();

		// Set before the insert runs, so it keeps the new name even if the insert fails.
		dbTableName = tableName;
		String createStatement;
		try (Statement dbStatement = dbData.getConnection().createStatement())
		{
			createStatement = getCreateStatement(tableName);
			log.logEvent(6, createStatement);
			// The History object is constructed before the statement executes.
			if(histInd) new History(dbData, dbData.getCurrUserName(), 0, 0, 100, createStatement, tableName, "HISTORY");
			dbStatement.execute(createStatement);
			log.logEvent(9, "DBRecord.createRecord() success.");
			recordFound = true;

			// Reached only when execute did not throw; on failure the columns keep their old
			// stored values and the method returns false.
			for(int i=0; i<dbColumns.length; i++)
				dbColumns[i].updateCurrentDBValue();
		}
		catch(Exception e)
		{
			log.logEvent(4, "DBRecord.createRecord(): " + e.toString());
			return false;
		}

		refreshLocalVariables();

		return true;
	}


	public boolean createOrUpdateRecord(String tableName)
	{
		log.logEvent("CreateOrUpdateRecord( " + tableName + ")");

		// A loaded record that has not changed returns true without touching the database.
		if(recordFound)
		{
			if(this.isDbUpdateRequired())
			{
				log.logEvent(9, "DBRecord.createOrUpdateRecord(): updateRequired - " + tableName);
				return updateRecord(tableName);
			}
			else
				return true;
		}
		else
			return createRecord(tableName);
	}


	public boolean createOrUpdateRecord(String tableName, boolean histInd, String comment)
	{
		log.logEvent("CreateOrUpdateRecord( " + tableName + ")");

		if(recordFound)
		{
			if(this.isDbUpdateRequired())
			{
				log.logEvent(9, "DBRecord.createOrUpdateRecord(): updateRequired - " + tableName);
				return updateRecord(tableName, histInd, "");
			}
			else
				return true;
		}
		else
			return createRecord(tableName, histInd, "");
	}


	/**
	 * Each column receives the text built so far and returns it extended, for both the column list
	 * and the value list. The table name is upper-cased here, but not in getDeleteStatement.
	 */
	public String getCreateStatement(String tableName)
	{
	    // build columns names and values
	    // assemble create statement components
	    createStatementA = "";
	    createStatementB = "";
	    for(int i=0; i<dbColumns.length; i++)
	    {
	    	createStatementA = dbColumns[i].buildCreateStatementStringPartA(createStatementA);
	    	createStatementB = dbColumns[i].buildCreateStatementStringPartB(createStatementB);
	    }

		return "INSERT INTO " + tableName.toUpperCase() + " ( " + createStatementA + " ) VALUES ( " + createStatementB + " )";
	}


	protected String getDeleteStatement(String tableName)
	{
	    // assemble delete statement criteria from the columns
	    deleteStatement = "";
	    for(int i=0; i<dbColumns.length; i++)
	    	deleteStatement = dbColumns[i].buildDeleteStatementString(deleteStatement);

		// The WHERE criteria come entirely from the columns' buildDeleteStatementString.
		String ret = "DELETE FROM " + tableName + " WHERE " + deleteStatement;
	    log.logEvent(9, "DBRecord.getDeleteStatement(): " + ret);
		return ret;
	}


	protected String getUpdateStatement(String tableName)
	{
	   // build columns names and values
	   // assemble update statement components
	   updateStatementA = "";
	   updateStatementB = "";
	   for(int i=0; i<dbColumns.length; i++)
	   {
	     updateStatementA = dbColumns[i].buildUpdateStatementStringPartA(updateStatementA);
	     updateStatementB = dbColumns[i].buildUpdateStatementStringPartB(updateStatementB);
	     log.logEvent(i + " " + updateStatementB);
	   }

	   // Part A becomes the SET list and part B the WHERE criteria, both built from the same
	   // column pass.
	   return "UPDATE " + tableName.toUpperCase() + " SET " + updateStatementA + " WHERE " + updateStatementB;
	}


	public void populateObject(ResultSet rs)
	{
	      // populate object instance columns from result set
	      for(int i=0; i<dbColumns.length; i++)
	      {
	    	  // The caller must already have positioned rs on a row. recordFound is set inside the
	    	  // loop, so an empty column array leaves it unchanged.
	    	  dbColumns[i].populateFromResultSet(rs);
	    	  recordFound = true;
	      }

	      refreshLocalVariables();
	}


	// override in subclass if needed
	protected void refreshLocalVariables()
	{
	}


	// override in subclass if needed
	protected void refreshColumnObjects()
	{
	}


	public void populateObject(String dbTable, String criteriaString, String orderString)
	{
		try
		{
			log.logEvent("populateObject() -- " + criteriaString);

			ResultSet rs = executeQuery(dbTable, criteriaString, orderString);


			if(rs == null)
			{
				System.out.println("DBRecord.populateObject() - results = null for table: " + dbTable + " query: " + criteriaString);
				return;
			}

			if(log == null)
				sysLogger.severe("Log is null!");


			// Only the first row is used; any further rows are ignored.
			if(rs.next())
			{
				recordFound  = true;
				log.logEvent(9, "recordFound=true");

				populateObject(rs);

				// populateObject(rs) has already called this hook, so it runs twice per successful
				// load and must tolerate repeated calls.
				refreshLocalVariables();
			}
			else
			{
				log.logEvent(9, "recordFound=false");
				// No matching row: the flag turns false, but the column values are left as they
				// were.
				recordFound  = false;
			}
		}
		catch(Exception e)
		{
			// On an exception recordFound keeps its previous value.
			e.printStackTrace(System.out);
			sysLogger.severe(e.toString());
			handleException(e);
		}
	}


	public void populateObject(String dbTable, String key, int keyVal)
	{
		populateObject(dbTable, key, keyVal, "");
	}


	public void populateObject(String dbTable, String key, int keyVal, String orderString)
	{
		String criteriaString = "";

		// Example: key "EMP_ID" and keyVal 7 give "EMP_ID = 7 ". An empty key yields empty
		// criteria.
		if(!key.equals(""))
			criteriaString += key + " = " + Integer.toString(keyVal) + " ";

		populateObject(dbTable, criteriaString, orderString);

	}


	public boolean removeRecord(String tableName)
	{
		return removeRecord(tableName, dbData.getSqlHistory(), "");
	}

	public boolean removeRecord(String tableName, boolean histInd, String comment)
	{
		refreshColumnObjects();

		String deleteStatement;
		try (Statement dbStatement = dbData.getConnection().createStatement())
		{
			deleteStatement = getDeleteStatement(tableName);
			log.logEvent(7, deleteStatement);
			if(histInd) new History(dbData, dbData.getCurrUserName(), 0, 0, 102, deleteStatement, tableName, "HISTORY");
			dbStatement.execute(deleteStatement);
			// Cleared so a later createOrUpdateRecord inserts the row again instead of updating
			// it.
			recordFound = false;
			log.logEvent(9, "DBRecord.removeRecord() success.");
			return true;
		}
		catch(Exception e)
		{
			log.logEvent(9, "DBRecord.removeRecord(): " + e.toString());
			return false;
		}
	}

	protected void resetOrdinalIndex(int caller)
	{
		// Always restarts the counter at 0. Only the two populate callers also replace origValues,
		// dropping earlier originals.
		ordinalIndex = 0;

	    if(caller == POPULATE_FROM_REQPARMS || caller == POPULATE_FROM_DB)
	    	origValues = new Vector();
	}


	public boolean updateRecord(String tableName)
	{
		return updateRecord(tableName, dbData.getSqlHistory(), "");
	}


	public boolean updateRecord(String tableName, boolean histInd, String comment)
	{
		// When no column has changed, nothing runs and the result is true.
		if(isDbUpdateRequired())
		{
			String updateStatement = "";
			try
			{
				// Checked explicitly so the logged message names which object was null.
				if(dbData == null)
					throw new Exception("DBData is null");

				if(dbData.getConnection() == null)
					throw new Exception("dbData.Connection is null");

				Statement dbStatement = dbData.getConnection().createStatement();
				updateStatement = getUpdateStatement(tableName);
				log.logEvent(5, updateStatement);

				if(histInd) new History(dbData, dbData.getCurrUserName(), 0, 0, 101, updateStatement, tableName, "HISTORY");

				int updateCount = dbStatement.executeUpdate(updateStatement);
				dbStatement.close();
				// Zero affected rows is only logged; the columns are still synced and the method
				// returns true.
				if(updateCount == 0)
					log.logEvent(4, "no records updated in table");
				else
					log.logEvent(9, "DBRecord.updateRecord() success.");

				for(int i=0; i<dbColumns.length; i++)
					dbColumns[i].updateCurrentDBValue();
			}
			catch(Exception e)
			{
				e.printStackTrace(System.out);
				log.logEvent(4, "DBRecord.updateRecord(): " + e.toString() + " updateStatement: " + updateStatement);
				sysLogger.severe(e.toString());
				return false;
			}

			refreshLocalVariables();
		}

		return true;
	}

	public boolean isDbUpdateRequired()
	{
		// Refreshes first so the comparison sees the subclass's current fields; returns at the
		// first column that differs.
		refreshColumnObjects();

	    // check columns for differences
	    for(int i=0; i<dbColumns.length; i++)
	    {
		  if(dbColumns[i].isDbUpdateRequired())
		  {
			  return true;
		  }
	    }

	    log.logEvent(9, "DBRecord.isUpdateRequired(): false");
	    return false;
	}


	public boolean isValidDbCreate()
	{
		// override in subclass if needed
		return true;
	}


	public String toString(String indent)
	{
		// The indent is ignored here; it only matters in subclasses that override this method.
		return this.toString();
	}

	public void deepPopulate()
	{
		// override in subclass if needed
	}

	public void deepPopulate(boolean brief)
	{
		// override in subclass if needed
	}

}
