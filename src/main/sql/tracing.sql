-- The fiscal journal (JET) of one account: the build runs this file into the asset
-- tracing.sqlite, which _MainTracingManager copies on first use (TracingDatabaseManager).
CREATE TABLE nf525_events (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  code INTEGER,
  description TEXT,
  operateur TEXT,
  horodatage TEXT,
  SERVICE_DATE TEXT,
  terminal TEXT,
  synchronized INTEGER,
  signature TEXT,
  PREVIOUS_SIGNATURE TEXT,
  FIRST_SIGNATURE TEXT
);
