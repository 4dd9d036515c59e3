-- The example's table (MariaDB/MySQL).
CREATE TABLE IF NOT EXISTS NOTE (
  ID         INT,
  TITLE      VARCHAR(200),
  DONE       INT,
  DUE        DATE,
  ATTACHMENT VARCHAR(300)
);
