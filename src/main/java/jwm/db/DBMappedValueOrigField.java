/*
 * Builds a string field that never appears in insert or update statements. Each builder returns
 * the text it was given, so the column list, values, SET clause and WHERE conditions all leave it
 * out.
 */
package jwm.db;

public class DBMappedValueOrigField extends DBStringColumn {

	/**
	 * constructor
     */
	
	public DBMappedValueOrigField(DBData aDBData, String aColumnName, String aTableName) {
		super(aDBData, aColumnName, aTableName);
	}

	/*
	 (non-Javadoc)
	 * @see jwm.db.DBStringColumn#buildCreateStatementStringPartA(java.lang.String)
	 */
	public String buildCreateStatementStringPartA(String currCreateStatementA) {
		// Leaving both create parts empty keeps the column list and value list aligned, since
		// neither gets an entry.
		return currCreateStatementA;
	}
	/*
	 (non-Javadoc)
	 * @see jwm.db.DBStringColumn#buildCreateStatementStringPartB(java.lang.String)
	 */
	public String buildCreateStatementStringPartB(String currCreateStatementB) {
		return currCreateStatementB;
	}

	/*
	 (non-Javadoc)
	 * @see jwm.db.DBStringColumn#buildUpdateStatementStringPartA(java.lang.String)
	 */
	public String buildUpdateStatementStringPartA(String currUpdateStatementA) {
		return currUpdateStatementA;		
	}


	/*
	 (non-Javadoc)
	 * @see jwm.db.DBStringColumn#buildUpdateStatementStringPartB(java.lang.String)
	 */
	public String buildUpdateStatementStringPartB(String currUpdateStatementB) {
		return currUpdateStatementB;
	}

}
