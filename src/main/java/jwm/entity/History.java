package jwm.entity;

import jwm.db.DBColumn;
import jwm.db.DBData;
import jwm.db.DBIntColumn;
import jwm.db.DBLongStringColumn;
import jwm.db.DBRecord;
import jwm.db.DBStringColumn;

/**
 * One row of the audit trail. Constructing it inserts the row into the given history table,
 * without recording that insert itself. The table's schema is History.sql beside this class.
 */
public class History extends DBRecord
{
  /**
   * @param action 100 insert, 101 update, 102 delete
   */
  public History(DBData aDBData, String aUserName, int aOwnerType, int aOwnerId, int action,
      String sql, String aTableName, String historyTable)
  {
    super(aDBData);
    DBStringColumn userName = new DBStringColumn(aDBData, "USER_NAME", historyTable);
    DBIntColumn ownerType = new DBIntColumn(aDBData, "OWNER_TYPE", historyTable);
    DBIntColumn ownerId = new DBIntColumn(aDBData, "OWNER_ID", historyTable);
    DBIntColumn actionCode = new DBIntColumn(aDBData, "ACTION", historyTable);
    DBLongStringColumn sqlText = new DBLongStringColumn(aDBData, "SQL_TEXT", historyTable);
    DBStringColumn tableName = new DBStringColumn(aDBData, "TABLE_NAME", historyTable);
    dbColumns = new DBColumn[] { userName, ownerType, ownerId, actionCode, sqlText, tableName };

    userName.setValue(aUserName);
    ownerType.setValue(aOwnerType);
    ownerId.setValue(aOwnerId);
    actionCode.setValue(action);
    sqlText.setValue(sql);
    tableName.setValue(aTableName);
    createRecord(historyTable, false, "");
  }
} //History
