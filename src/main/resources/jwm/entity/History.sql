-- The audit trail that jwm.entity.History writes (MariaDB/MySQL).
CREATE TABLE IF NOT EXISTS HISTORY (
  USER_NAME  VARCHAR(64),
  OWNER_TYPE INT,
  OWNER_ID   INT,
  ACTION     INT,
  SQL_TEXT   TEXT,
  TABLE_NAME VARCHAR(64)
);
