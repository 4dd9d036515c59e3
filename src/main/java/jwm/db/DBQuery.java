/*
 * Builds a nested SQL condition as a tree. Each node holds condition strings and child nodes, all
 * joined by the one connective fixed at construction. toString renders the node's own conditions
 * first, then each non-empty child, and wraps the result in parentheses. Each add records its
 * table in a name set. getTableNameString first pulls every descendant's names into this node's
 * set, then joins them with commas. isNull, mergeTableNames and usesTable all recurse through the
 * children.
 */
package jwm.db;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DBQuery implements Serializable
{
	public static final int AND = 0;
	public static final int OR = 1;

	/**
	 * Indexes logicText, so it must be AND (0) or OR (1); it is read only when a second term is
	 * joined.
	 */
	private int logic;
	private static final String[] logicText = { " AND ", " OR " };

	private Vector queryStrings;
	private Vector subDBQueries;
	/**
	 * Used as a set: every value is "*", so adding the same table, or the same name with alias,
	 * twice leaves one key.
	 */
	private Hashtable tableNames;

	public DBQuery(int theLogic)
	{
		queryStrings  = new Vector();
		subDBQueries  = new Vector();
		tableNames    = new Hashtable();
		logic         = theLogic;
	}

	public void add(DBQuery aDBQuery)
	{
		subDBQueries.add(aDBQuery);
	}

	// add a query string with parms
	public void add(String aTableName, String aQueryString)
	{
		// Example: add("EMP", "ID = 5") records EMP and stores "EMP.ID = 5".
		tableNames.put(aTableName, "*");
		this.queryStrings.add(aTableName+"."+aQueryString);
	}

	// add a query string with parms including table alias
	public void add(String aTableName, String aTableAlias, String aQueryString)
	{
		// The key "EMP E" lists the alias in the comma list, and the condition is prefixed with
		// the alias rather than the table.
		tableNames.put(aTableName+" "+aTableAlias, "*");
		this.queryStrings.add(aTableAlias+"."+aQueryString);
	}

	// add a pre-formatted query string, used as given without a table prefix
	public void add(String aTableName, String aQueryString, boolean dummy)
	{
		tableNames.put(aTableName, "*");
		this.queryStrings.add(aQueryString);
	}


	public String getTableNameString()
	{
		// Children's names are copied into this node's own set and stay there; repeating the call
		// adds nothing new. The join order follows Hashtable enumeration, not the order of
		// insertion.
		mergeTableNames(tableNames);

		String tableNameString = "";
		Enumeration keys = tableNames.keys();
		while(keys.hasMoreElements())
		{
			if(!tableNameString.equals(""))
				tableNameString += ", ";
			tableNameString += keys.nextElement();
		}

		return tableNameString;
	}


	public boolean isNull()
	{
		// Table names alone don't count: a node is empty only when neither it nor any descendant
		// holds a condition.
		if(!queryStrings.isEmpty())
			return false;

		for(int i=0; i<subDBQueries.size(); i++)
		{
			DBQuery subDBQuery = (DBQuery)subDBQueries.get(i);
			if(!subDBQuery.isNull())
				return false;
		}

		return true;
	}


	public void mergeTableNames(Hashtable parentTableNames)
	{
		for(int i=0; i<subDBQueries.size(); i++)
		{
			DBQuery subDBQuery = (DBQuery)subDBQueries.get(i);
			subDBQuery.mergeTableNames(parentTableNames);
		}

		Enumeration keys = tableNames.keys();
		while(keys.hasMoreElements())
			parentTableNames.put(keys.nextElement(), "*");
	}


	public String toString()
	{
		if(this.isNull())
			return "";

		String queryString = "";

		// Example: an OR node with "A.X=1" and "A.Y=2" plus an AND child holding "B.Z=3" gives "(
		// A.X=1 OR A.Y=2 OR ( B.Z=3 ) )".
		for(int i=0; i<queryStrings.size(); i++)
		{
			if(!queryString.equals(""))
				queryString += logicText[logic];
			queryString += queryStrings.get(i);
		}

		for(int i=0; i<subDBQueries.size(); i++)
		{
			DBQuery subDBQuery = (DBQuery)subDBQueries.get(i);
			// Empty children are skipped, so no dangling connective and no "(  )" appear.
			if(!subDBQuery.isNull())
			{
				if(!queryString.equals(""))
					queryString += logicText[logic];
				queryString += subDBQuery.toString();
			}
		}

		return "( " + queryString + " )";
	}


	public boolean usesTable(String aTableName)
	{
		for(int i=0; i<subDBQueries.size(); i++)
		{
			DBQuery subDBQuery = (DBQuery)subDBQueries.get(i);
			if(subDBQuery.usesTable(aTableName))
				return true;
		}

		Enumeration keys = tableNames.keys();
		while(keys.hasMoreElements())
		{
			String thisTableName = (String)keys.nextElement();
			// Exact key match, so a table added with an alias ("EMP E") does not match "EMP".
			if(thisTableName.equals(aTableName))
				return true;
		}

		return false;
	}

}
