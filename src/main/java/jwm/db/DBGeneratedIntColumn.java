/*
 * Builds an integer column whose value is one more than the largest value already stored in the
 * table's column. Inserts always draw a new value, updates draw one only while the value is 0, and
 * everything else is inherited from DBIntColumn.
 */
package jwm.db;

import java.sql.ResultSet;

public class DBGeneratedIntColumn extends DBIntColumn {

	/**
	 * constructor
	 */							
	public DBGeneratedIntColumn(DBData aDBData, String aColumnName, String aTableName) {
		super(aDBData, aColumnName, aTableName);
	}

	/*
	 (non-Javadoc)
	 * @see jwm.db.DBIntColumn#buildCreateStatementStringPartB(java.lang.String)
	 */
	public String buildCreateStatementStringPartB(String currCreateStatementB) {
		String retVal = currCreateStatementB;
		if (!currCreateStatementB.equals("")) {
			retVal += ",";
		}		
		retVal += Integer.toString(setNewGeneratedValue());
		// Marks the generated value as already stored, so a later update does not resend it and
		// its WHERE part matches on it.
		currentDBValue = value;
		return retVal;
	}

	/*
	 (non-Javadoc)
	 * @see jwm.db.DBIntColumn#buildUpdateStatementStringPartA(java.lang.String)
	 */
	public String buildUpdateStatementStringPartA(String currUpdateStatementA) {
		sysLogger.fine("generatedInt value: " + value);
		if (value == 0) { // set new value
			setNewGeneratedValue();
		}
		return super.buildUpdateStatementStringPartA(currUpdateStatementA); 
	}
	
	/**
	 * sets the value to one more than the column's current maximum and returns it
	 * 
	 * @return
	 */	
	private int setNewGeneratedValue() {
		ResultSet results = processQuery("SELECT max(" + columnName + ") FROM " + tableName);

		int generatedValue = 0;
		
		try {
			if (results.next()) {
				// SQL max over an empty table is NULL, which getInt reads as 0, so the first value
				// is 1; a max of 41 gives 42.
				generatedValue = results.getInt(1)+1;
				value = generatedValue;
			}

		} catch (Exception e) {
			dbData.getLog().logEvent(4, "DBGeneratedIntField() Exception -- column name: \"" + columnName + '"');
			dbData.getLog().logEvent(4, e.toString());
		}	
		
				
		return generatedValue;
	}
	 

}
