/*
 * Predicate for DBRecordList.filter: records are kept where isKeep returns true.
 */
package jwm.db;

public abstract class DBRecordListFilter
{

	public abstract boolean isKeep(DBRecord aDBRecord);
	
}
