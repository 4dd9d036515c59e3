-- Stand-in for DB2's catalog view SYSIBM.SYSCOLUMNS, which DBRecordList.toSQLCreateStatements
-- reads. DB2 can't be had here: this gives MariaDB a database SYSIBM with a view over
-- information_schema.COLUMNS for the querying session's current database, with the columns the
-- code reads (NAME, COLTYPE, LENGTH, by TBNAME) and DB2's type names where the code tests them.
CREATE DATABASE IF NOT EXISTS SYSIBM;
CREATE OR REPLACE VIEW SYSIBM.SYSCOLUMNS AS
  SELECT COLUMN_NAME AS NAME,
         TABLE_NAME AS TBNAME,
         CASE WHEN DATA_TYPE = 'char' THEN 'CHAR'
              WHEN DATA_TYPE LIKE '%text' THEN 'LONGVAR'
              ELSE UPPER(DATA_TYPE) END AS COLTYPE,
         COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, 0) AS LENGTH
  FROM information_schema.COLUMNS
  WHERE TABLE_SCHEMA = DATABASE()
  ORDER BY TABLE_NAME, ORDINAL_POSITION;
