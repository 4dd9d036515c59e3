/*
 * Builds a text column that is written only when its value has changed and never used to pick out
 * a row. Its update part B returns the statement unchanged, and delete reuses that part B, so
 * neither gets a condition from it.
 */
package jwm.db;

/**
 * the class will represent a long string field (a text field.)
 */
public class DBLongStringColumn extends DBStringColumn {

							
	/**
	 * constructor
	 */
	public DBLongStringColumn(DBData aDBData, String aColumnName, String aTableName) {
		super(aDBData, aColumnName, aTableName);
	}

	/*
	 (non-Javadoc)
	 * @see jwm.db.DBStringColumn#buildDeleteStatementString(java.lang.String)
	 */
	public String buildDeleteStatementString(String currDeleteStatement) {
		
		return buildUpdateStatementStringPartB(currDeleteStatement);
	}

	/*
	 (non-Javadoc)
	 * @see jwm.db.DBStringColumn#buildUpdateStatementStringPartA(java.lang.String)
	 */
	public String buildUpdateStatementStringPartA(String currUpdateStatementA) {
		
		// The SET clause gets this column only when the value differs from the one last stored;
		// otherwise the statement passes through untouched.
		if (!(value.equals(currentDBValue))) {
			if (!currUpdateStatementA.equals("")) {
				return currUpdateStatementA 
				       + ", " 
				       + columnName 
				       + " = " 
				       + prepareStringField(value);
			} else {
				return currUpdateStatementA 
				       + columnName 
				       + " = " 
				       + prepareStringField(value);
			}
		} else {
			return currUpdateStatementA;
		}
	}
	
  /*
   (non-Javadoc)
   * @see jwm.db.DBStringColumn#buildUpdateStatementStringPartB(java.lang.String)
   */
  
  public String buildUpdateStatementStringPartB(String currUpdateStatementB) {
		return currUpdateStatementB;
  }	

}
