/*
 * Holds a typed array of DBRecord. Subclasses supply the array (getListInstance) and each record
 * built from a ResultSet row (getRecordInstance). A list is loaded by running a query and turning
 * each row into a record. Most changes build a Vector or a larger array and then replace
 * recordList rather than resizing in place. Bulk database work is passed to each record's create,
 * update or remove method. The list is its own Comparator for removeDuplicates, and the base
 * compare makes every element distinct.
 */
package jwm.db;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public abstract class DBRecordList extends DBTableObject implements Comparator
{
	/**
	 * Several methods read recordList.length without a null check, so a list must be loaded or set
	 * before addRecord, removeRecord, merge or deepPopulate.
	 */
	protected DBRecord[] recordList;

	protected abstract DBRecord[] getListInstance(int size);
	protected abstract DBRecord getRecordInstance(DBData aDBData, ResultSet rs);

	public DBRecord[] getRecordList() {
		return recordList;
	}

	public void setRecordList(DBRecord[] aRecordList) {
		recordList = aRecordList;
	}


	public DBRecordList(DBData aDBData)
	{
		super(aDBData);
	}


	public void add(DBRecord aDBRecord)
	{
		// Rebuilding through createRecordList keeps the array's element type that getListInstance
		// chooses.
		Vector v = convertToVector();
		v.add(aDBRecord);
		createRecordList(v);
	}


	// ---------------------------------------------------------------
	// convert the record list to a Vector
	// ---------------------------------------------------------------
	public Vector convertToVector()
	{
		Vector v = new Vector();

		if(recordList != null)
			for(int i=0; i<getRecordList().length; i++)
				v.add(getRecordList()[i]);

		return v;
	}


	public void add(Vector v)
	{
		// The caller's Vector is modified, and existing records go after its contents. Example:
		// list [A] plus v=[B] gives [B, A].
		if(recordList != null)
			for(int i=0; i<getRecordList().length; i++)
				v.add(getRecordList()[i]);

		createRecordList(v);
	}


	public void add(DBRecord[] aRecordList)
	{
		Vector v = new Vector();

		for(int i=0; i<aRecordList.length; i++)
			v.add(aRecordList[i]);

		add(v);
	}


	public void merge(DBRecordList aDBRecordList)
	{
		Vector v = new Vector();

		// This list's records come first, then the other's; both arrays must be non-null.
		for(int i=0; i<getRecordList().length; i++)
			v.add(getRecordList()[i]);

		for(int i=0; i<aDBRecordList.getRecordList().length; i++)
			v.add(aDBRecordList.getRecordList()[i]);

		createRecordList(v);
	}


	public DBRecord addRecord(int colNum, int val)
	{
		DBRecord aDbRecord = addRecord();
		((DBIntColumn)aDbRecord.dbColumns[colNum]).setValue(val);
		aDbRecord.refreshLocalVariables();
		log.logEvent("addRecord " + colNum + " " + val);
		return aDbRecord;
	}


	public DBRecord addRecord()
	{
		DBRecord[] newList = new DBRecord[recordList.length + 1];

		for(int i=0; i<recordList.length; i++)
			newList[i] = recordList[i];

		// The new record is built with no ResultSet and appended at the end.
		DBRecord newRecord = getRecordInstance(dbData);
		newList[recordList.length] = newRecord;

		recordList = newList;

		return newRecord;
	}


	public void removeRecord(DBRecord aDbRecord)
	{
		// The record must appear exactly once, matched by reference. The new array is one shorter,
		// so an absent record overruns it and a duplicate leaves a null at the end.
		DBRecord[] newList = new DBRecord[recordList.length - 1];

		int j = 0;
		for(int i=0; i<recordList.length; i++)
		{
			if(recordList[i] != aDbRecord)
				newList[j++] = recordList[i];
		}

		recordList = newList;
	}


	public void addRecords(DBRecordList aRecordList)
	{
		if(aRecordList != null)
		{
			DBRecord[] newList = new DBRecord[recordList.length + aRecordList.getRecordList().length];

			for(int i=0; i<recordList.length; i++)
				newList[i] = recordList[i];

			for(int i=0; i<aRecordList.getRecordList().length; i++)
				newList[recordList.length + i] = aRecordList.getRecordList()[i];

			recordList = newList;
		}
	}


	protected void buildList(String queryString, int listMax)
	{
		ResultSet rs = processQuery(queryString);
		// listMax caps how many rows become records.
		processResultSet(rs, listMax);
	}


	protected void buildList(String tableName)
	{
		buildList(tableName, "", "");
	}

	protected void buildList(String tableName, String queryString)
	{
		buildList(tableName, queryString, "");
	}

	protected void buildList(String tableName, String queryString, String orderString)
	{
		ResultSet rs = executeQuery(tableName, queryString, orderString);
		processResultSet(rs);
	}


	// comparator
	public int compare(Object a, Object b)
	{
		// Every pair compares as -1. A TreeSet built on this never finds two elements equal, and
		// each new element sorts before the ones already in it.
		return -1;
	}

	public boolean createOrUpdateRecords(String tableName)
	{
		for(int i=0; i<getRecordList().length; i++)
			recordList[i].createOrUpdateRecord(tableName);

		return true;
	}


	protected void createRecordList(Vector v)
	{
		recordList = getListInstance(v.size());
		for(int i=0; i<v.size(); i++)
			recordList[i] = (DBRecord)v.elementAt(i);
	}


	public void deepPopulate()
	{
		for(int i=0; i<recordList.length; i++)
			recordList[i].deepPopulate();
	}

	public void deepPopulate(boolean brief)
	{
		for(int i=0; i<recordList.length; i++)
			recordList[i].deepPopulate(brief);
	}


	public boolean equals(Object a, Object b)
	{
		return false;
	}


	public void filter(DBRecordListFilter theFilter)
	{
		Vector v = new Vector();
		for(int i=0; i<getRecordList().length; i++)
		{
			DBRecord aDBRecord = getRecordList()[i];
			// Keeps the records for which isKeep returns true, in their original order.
			if(theFilter.isKeep(aDBRecord))
				v.add(aDBRecord);
		}

		createRecordList(v);
	}


	public DBRecord getOrAddRecord(int ndx)
	{
		// An index past the end adds one record at the end, not at ndx. Example: length 2 and ndx
		// 5 give a new record at index 2.
		if(recordList.length > ndx)
			return recordList[ndx];
		else
			return addRecord();
	}


	public String getQueryString(DBRecordList aRecordList, String pName, int colNum)
	{
		String retString = "";

		for(int i=0; i<aRecordList.getRecordList().length; i++)
		{
			// Example: values 3 and 8 with pName "DEPT" give "DEPT = 3 OR DEPT = 8", without
			// parentheses. An empty list gives "".
			int matchNum = ((DBIntColumn)aRecordList.getRecordList()[i].getDbColumns()[colNum]).getValue();
			if(i > 0)
				retString += " OR ";
			retString += pName + " = " + Integer.toString(matchNum);
		}

		return retString;
	}

	protected DBRecord getRecordInstance(DBData aDBData)
	{
		// Creates an empty record from the list's dbData, with no ResultSet.
		return getRecordInstance(dbData, null);
	}


	public boolean isDbUpdateRequired()
	{
		for(int i=0; i<getRecordList().length; i++)
		{
			if(getRecordList()[i].isDbUpdateRequired())
				return true;
		}

		return false;
	}


	public DBRecord matchOrAddRecord(int colNum, int val)
	{
		log.logEvent("matchOrAddRecord " + colNum + " " + val);

		// if -1 then we just want to use the first record, or add a new if list empty
		if(val == -1)
		{
			if(recordList.length > 0)
				return recordList[0];
			else
				return addRecord(colNum, val);
		}


		// Linear scan returning the first record whose int column equals val; if none matches, a
		// new record with that value is added.
		for(int i=0; i<getRecordList().length; i++)
		{
			DBRecord aDbRecord = recordList[i];
			int thisVal = ((DBIntColumn)aDbRecord.dbColumns[colNum]).getValue();
			if(thisVal == val)
				return aDbRecord;
		}

		return addRecord(colNum, val);
	}


	protected void processResultSet(ResultSet rs)
	{
		// 9999999 is passed as a cap so high it does not limit the rows in practice.
		processResultSet(rs, 9999999);
	}


	protected void processResultSet(ResultSet rs, int listMax)
	{
		Vector v = new Vector();
		if(rs != null)
		{
			try
			{
				int count = 0;
				// rs.next() runs before the count test. Example: with listMax 2, rows 1 and 2 are
				// kept, and the third next() is called, but 2 < 2 fails, so the loop stops.
				while(rs.next() && count++ < listMax)
				{
				    processResultSetEntry(v, rs);
				}
				log.logEvent(9, Integer.toString(v.size()) + " records found.");
				// If a row throws, this is skipped and the previous recordList stays in place.
				createRecordList(v);
			}
			catch(Exception e)
			{
				this.handleException(e);
			}
		}
		else
		{
			log.logEvent(4, "DBRecordList.processResultSet(): Result Set is null.");
			// A null result set leaves an empty list, not a null one.
			recordList = getListInstance(0);
		}
	}


	protected void processResultSetEntry(Vector v, ResultSet rs)
	{
		v.add(getRecordInstance(dbData, rs));
	}


	public void removeDuplicates() {
		
		TreeSet nodupes = new TreeSet(this);
		
		
        // add all to the set, ordered and de-duplicated by compare()
        for ( int i = getRecordList().length - 1; i >= 0 ; i-- )
            nodupes.add( getRecordList()[i] );
        
        recordList = getListInstance(nodupes.size());

        int i=0;
        Iterator iter = nodupes.iterator();
        while(iter.hasNext())
        {
        	recordList[i] = (DBRecord)iter.next();
        	i++;
        }
    
	}
	
	
	public void removeDuplicates(int key)
	{
		Hashtable hash = new Hashtable();
		
		// Walks from last to first, so for a repeated key the record at the lowest index is put
		// last and wins. The output follows Hashtable order, not the original order.
		for(int i=getRecordList().length - 1; i>=0; i--)
			hash.put(new Integer(((DBIntColumn)getRecordList()[i].getDbColumns()[key]).getValue()), getRecordList()[i]);
		
	    recordList = getListInstance(hash.size());
	    
	    int i=0;
	    Enumeration keys = hash.keys();
	    while(keys.hasMoreElements())
	    {
	    	recordList[i++] = (DBRecord)hash.get(keys.nextElement());
	    }
		
	}
	
	
	public boolean removeRecords(String tableName)
	{
		for(int i=0; i<getRecordList().length; i++)
		{
			if(!getRecordList()[i].removeRecord(tableName))
				return false;
		}

		return true;
	}


	public void toSQLCreateStatements(String tableName, PrintStream ps)
	{
		try
		{
			ps.println("");
			ps.println("--------------------------------------");
			ps.println("");

			// table name is embedded in a string literal, so quotes are doubled
			String queryString = "SELECT * FROM SYSIBM.SYSCOLUMNS WHERE TBNAME = '" + (tableName == null ? null : tableName.replace("'", "''")) + "'";
			// Reads the column definitions from the system catalog table SYSIBM.SYSCOLUMNS to
			// print a CREATE TABLE statement.
			ResultSet rs = processQuery(queryString);
			ps.print("CREATE TABLE " + tableName + " ( ");

			// build create table columns
			int count = 0;
			while(rs.next())
			{
				if(count++ > 0)
					ps.print(", ");

				ps.print(" " + rs.getString("NAME").trim() + " ");
				String colType = rs.getString("COLTYPE").trim();
				// LONGVAR is printed as LONG VARCHAR, and only CHAR and VARCHAR get a length
				// suffix.
				if(colType.equals("LONGVAR"))
					ps.print("LONG VARCHAR");
				else
					ps.print(colType);

				if(colType.equals("CHAR") || colType.equals("VARCHAR"))
				{
					ps.print("(" + rs.getString("LENGTH").trim() + ")");
				}
			}

			ps.println(" );");
			ps.println("");
		}
		catch(Exception e)
		{
			// Even after a failure part-way through the CREATE text, the INSERT statements below
			// are still printed.
			handleException(e);
		}

		// insert statements
		for(int i=0; i<getRecordList().length; i++)
		{
			DBRecord aDBRecord = getRecordList()[i];
			// Each record's INSERT, as built by getCreateStatement, is ended with a semicolon.
			ps.println(aDBRecord.getCreateStatement(tableName) + ";");

		}
	}


	public String toString(String indent)
	{
		String retString = "";

		for(int i=0; i<getRecordList().length; i++)
			retString += i + " " + getRecordList()[i].toString(indent);

		return retString;
	}


	@Override
	public String toString()
	{
		return toString("");
	}


	public int getTotalRecordCount(String queryString)
	{
		log.logEvent(9, "getTotalRecordCount()");

		ResultSet rs = processQuery(queryString);
		int count = 0;

		if(rs != null)
		{
			try
			{
				while(rs.next() && count++ < 100000);
				log.logEvent(9, count + " records found.");
			}
			catch(Exception e)
			{
				this.handleException(e);
			}
		}
		else
		{
			log.logEvent(4, "DBRecordList.processResultSet(): Result Set is null.");
		}

		return count;
	}

}
