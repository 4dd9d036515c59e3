package jwm.db;

import java.sql.ResultSet;

/**
 * An int id paired with its mapped display value, kept in step through the mapper.
 */
public class DBMappedIntColumn extends DBIntColumn {

	protected String mappedValue = "";
	protected DBMapper mapper;

	/**
	 * use to set the mapped value and the id stored for it
	 * 
	 * @param aMappedValue
	 */
	public void setMappedValue(String aMappedValue) { 
		// Both setters need the mapper set first; with a null mapper they throw
		// NullPointerException.
		mappedValue = aMappedValue; 
		value = mapper.idFromValue(aMappedValue);
	}
	/**
	 * use to get mapped value
	 * 
	 * @return
	 */
	public String getMappedValue() { 
		return mappedValue; 
	}
	
	/**
	 * use to set the value stored as the id
	 * 
	 * @param aValue
	 */
	public void setValue(int aValue) { 
		super.setValue(aValue);
		// The id is stored first, then the display value is derived from it.
		mappedValue = mapper.valueFromId(aValue);
	}
	
	/**
	 * use to set the mapper
	 * 
	 * @param aMapper
	 */
	public void setMapper(DBMapper aMapper) { 
		mapper = aMapper; 
	}
	
	/**
	 * use to get the mapper
	 * 
	 * @return
	 */
	public DBMapper getMapper() { 
		return mapper; 
	}
	
	/**
	 * constructor
	 */
	public DBMappedIntColumn(DBData aDBData, String aColumnName, String aTableName) {
		super(aDBData, aColumnName, aTableName);
	}

	public boolean populateFromResultSet(ResultSet resultSet) {
		// first of all get value, currentDBValue etc from db
		boolean rc = super.populateFromResultSet(resultSet);
		
		if (!rc) {
			return false;
		}
		
		// mapper should exist (failure if doesn't)
		if (mapper == null) {
			dbData.getLog().logEvent(4, "DBMappedIntColumn.populateFromResultSet() Mapper object is null -- column name: \"" + columnName + '"');
			return false;
		}
		
		// make value that we need
		mappedValue = mapper.valueFromId(value);
		return true;
	}



	/*
	  (non-Javadoc)
	 * 
	 * @see jwm.db.DBIntColumn#toString()
	 */
	public String toString() {
		return super.toString() + " Mapped Value: \"" + mappedValue + '"';
	}



	/*
	 (non-Javadoc)
	 * @see jwm.db.DBIntColumn#toString1()
	 */
	public String toString1() {
		// Shows the mapped text rather than the numeric id.
		return mappedValue;
	}

	
	/**
	 * updates the value of fields such that they mirror the db value, 
	 * useful after updates to the db have been applied
	 */
	public void updateCurrentDBValue() {
		currentDBValue = value;
	}

	/*
	 (non-Javadoc)
	 * @see jwm.db.DBIntColumn#isDbUpdateRequired()
	 */
	public boolean isDbUpdateRequired() {
		log.logEvent(5000, "DBMappedIntColumn.isDbUpdateRequired(): " +
				(value != currentDBValue) + " " + 
				toString());
		return (value != currentDBValue);
	}

}
