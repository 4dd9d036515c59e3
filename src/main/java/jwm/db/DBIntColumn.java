package jwm.db;

import java.sql.ResultSet;

/**
 * Keeps the edited value and the last known DB value. Updates write only when they differ, and
 * WHERE clauses use the DB value.
 */
public class DBIntColumn extends DBColumn {

	// db value that we keep, used for updates where field is changed
	public int currentDBValue;
	public void setCurrentDBValue(int aCurrentDBValue) { currentDBValue = aCurrentDBValue; }
	public int getCurrentDBValue() { return currentDBValue; }
	
	// field value that we keep
	public int value = -1;
	public void setValue(int aValue) { value = aValue;}
	public int getValue() { return value; }
	
	/**
	 * constructor
	 */
	public DBIntColumn(DBData aDBData, String aColumnName, String aTableName) {
		super(aDBData, aColumnName, aTableName);
		// Both start at -1, so a fresh column reports no pending update.
		currentDBValue = value;
	}

	/**
	 * takes a string buffer and puts the create statement string for this field into 
	 * it
	 * @param currCreateStatementA
	 * @return
	 */
	public String buildCreateStatementStringPartA(String currCreateStatementA) {
		
		if (!currCreateStatementA.equals("")) {
			return  currCreateStatementA  
			        + ", "
			        + columnName; 
		} else {
			return  currCreateStatementA
		            + columnName;  
		}
	}
	public String buildCreateStatementStringPartB(String currCreateStatementB) {
		if (!currCreateStatementB.equals("")) {
			return  currCreateStatementB 
			        + ", "
			        + Integer.toString(value);
		} else {
			return  currCreateStatementB + Integer.toString(value);
	     }
	}

	public String buildDeleteStatementString(String currDeleteStatement) {
		return buildUpdateStatementStringPartB(currDeleteStatement);
		
	}

	public String buildUpdateStatementStringPartA(String currUpdateStatementA) {
		
		// An unchanged value adds nothing to the SET list.
		if (value != currentDBValue) {
			if (!currUpdateStatementA.equals("")) {
				return currUpdateStatementA 
					+ ", " 
					+ columnName 
				    + " = " 
				    + Integer.toString(value); 
			} else {
				return currUpdateStatementA 
		           + columnName 
		           + " = " 
		           + Integer.toString(value);
			}
		} else {
			return currUpdateStatementA;
		}
	}

	public String buildUpdateStatementStringPartB(String currUpdateStatementB) {
		
		if (!currUpdateStatementB.equals("")) {
			return currUpdateStatementB 
			       + " AND " 
			       + columnName 
			       + " = " 
			       + Integer.toString(currentDBValue);
		} else {
			// The first clause gets a leading space, e.g. " ID = 5"; later clauses are " AND ID =
			// 5".
			return currUpdateStatementB 
			       + " " 
			       + columnName 
			       + " = " 
			       + Integer.toString(currentDBValue);
		}
	}
	
	/**
	 * reads the value of this column from the result set
	 * 
	 * @param resultSet
	 * @return
	 */
	public boolean populateFromResultSet(ResultSet resultSet) {
		
		
		// If reading the value fails, value and currentDBValue stay equal, so no update is
		// flagged.
		currentDBValue = value;
		
		try {
			value = resultSet.getInt(columnName);
			currentDBValue = value;
		
		} catch (Exception e) {
			dbData.getLog().logEvent(4, "DBIntField() Exception -- column name: \"" + columnName + '"');
			dbData.getLog().logEvent(4, e.toString());
			return false;
		}	
		return true;
	}


	public String toString() {
		return "Value: \"" + Integer.toString(value) + "\";  Current DB value: \"" + Integer.toString(currentDBValue) + '"';
	}


	public String toString1() {
		return Integer.toString(value);
	}

	/**
	 * updates the value of fields such that they mirror the db value, 
	 * useful after updates to the db have been applied
	 */
	public void updateCurrentDBValue() {
		currentDBValue = value;
	}

	public boolean isDbUpdateRequired() {
		log.logEvent(5000, "DBIntColumn,isDbUpdateRequired(): " +
				(value != currentDBValue) + " " + 
				toString());
		return (value != currentDBValue);
	}

	public boolean populateFromString(String aString) {
		// Empty input maps to -1. Non-numeric input throws NumberFormatException. currentDBValue
		// is left alone, so a new value shows as a pending update.
		if (aString.equals("")) {
			aString = "-1";
		}
		value = Integer.parseInt(aString);
		return true;
	}
	
	
}
