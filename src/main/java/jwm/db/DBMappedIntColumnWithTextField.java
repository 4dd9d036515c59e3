/*
 * Builds a mapped int column that, on insert, also fills a companion column named with a _T suffix
 * with the mapped text. Updates and reads still use only the int column, as inherited.
 */
package jwm.db;

public class DBMappedIntColumnWithTextField extends DBMappedIntColumn {

	/**
	 * constructor
	 * 
	 * @param aDBData
	 * @param aColumnName
	 * @param aTableName
	 */
	public DBMappedIntColumnWithTextField(DBData aDBData, String aColumnName, String aTableName) {

		super(aDBData, aColumnName, aTableName);
	}

	/*
	 (non-Javadoc)
	 * @see jwm.db.DBIntColumn#buildCreateStatementStringPartA(java.lang.String)
	 */
	public String buildCreateStatementStringPartA(String currCreateStatementA) {
		if (!currCreateStatementA.equals("")) {
			return currCreateStatementA + ", " + columnName + ", " + columnName + "_T";
		} else {
			return currCreateStatementA + columnName + ", " + columnName + "_T";
		}
	}

	/*
	 (non-Javadoc)
	 * @see jwm.db.DBIntColumn#buildCreateStatementStringPartB(java.lang.String)
	 */
	public String buildCreateStatementStringPartB(String currCreateStatementB) {
		// Values follow the column order from part A, the id and then the mapped text, so id 3
		// mapped to "Red" adds 3 and the prepared "Red".
		if (!currCreateStatementB.equals("")) {
			return currCreateStatementB + ", " + Integer.toString(value) + ", " + prepareStringField(mappedValue);
		} else {
			return currCreateStatementB + Integer.toString(value) + "," + prepareStringField(mappedValue);
		}
	}

}
