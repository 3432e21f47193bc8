-- The per-login database: the build runs this file into the asset DATABASE_20, which
-- _MainDatabaseHelper copies on first use. It holds the tables of the helpers that do not
-- create their own; the other helpers add theirs (CREATE TABLE in their constructors).

-- datas.SaleMethodHelper (JSON: the server's object, read back with new SaleMethod(JSONObject))
CREATE TABLE sale_methods (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  N_SALE_METHOD TEXT,
  ARCHIVE INTEGER,
  ENABLE_NOTE INTEGER,
  ENABLE_ORDER INTEGER,
  ENABLE_CLOSING_DAY INTEGER,
  KEYBOARD_INFO INTEGER,
  KITCHEN_LEVEL INTEGER,
  JSON TEXT
);

-- datas.TvaRateHelper
CREATE TABLE tva_rates (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  NAME TEXT,
  RATE REAL
);

-- datas.TaxGroupingSQLHelper (tax groupings: up to two rates and an additional tax)
CREATE TABLE tva_codes (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  NAME TEXT,
  ID_TVA_1 INTEGER,
  ID_TVA_2 INTEGER,
  ID_ADDITIONAL_TAX INTEGER,
  PERCENT_TVA_1 REAL,
  PERCENT_TVA_2 REAL,
  ARCHIVE INTEGER
);

-- datas.RubricHelper
CREATE TABLE rubrics (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  ID_PARENT INTEGER,
  N_RUBRIC TEXT,
  A_RUBRIC TEXT,
  ARCHIVE INTEGER,
  DECIMALS INTEGER,
  EXCLUDED INTEGER,
  HEXA_COLOR TEXT,
  ID_TVA_CODE INTEGER,
  ID_KITCHEN_LEVEL INTEGER,
  FAVORITE INTEGER
);

CREATE TABLE rubrics_tax_groupings (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID_RUBRIC INTEGER,
  ID_SALE_METHOD INTEGER,
  ID_TAX_GROUPING INTEGER
);

-- KitchenLevelHelper
CREATE TABLE kitchen_levels_v2 (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  NAME TEXT,
  COLOR TEXT,
  POSITION INTEGER
);

-- ProductGalleryHelper
CREATE TABLE product_gallery (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID_PRODUCT INTEGER,
  IMAGE_LINK TEXT,
  IS_DEFAULT INTEGER
);

-- ProductFavoriteHelper (ProductHelper joins it on ID)
CREATE TABLE products_favorites (
  ID INTEGER PRIMARY KEY,
  FAVORITE INTEGER
);

-- BarCodeHelper (JSON: the server's barcode object)
CREATE TABLE barcodes (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  ID_PRODUCT INTEGER,
  REFERENCE TEXT,
  JSON TEXT
);
CREATE INDEX index_barcode_reference ON barcodes(REFERENCE);

-- shared_tickets.NoteTVAHelper (VAT lines of a closed ticket)
CREATE TABLE nf_notes_tva (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID_NOTE INTEGER,
  N_LINE INTEGER,
  CODE TEXT,
  ID_TVA INTEGER,
  N_TVA TEXT,
  RATE REAL,
  TOTAL_HT REAL,
  TOTAL_TVA REAL,
  TOTAL_TTC REAL,
  TOTAL_DISCOUNT REAL
);
CREATE INDEX index_note_tva ON nf_notes_tva(ID_NOTE);

-- datas.PricePeriodHelper
CREATE TABLE price_periods (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  NAME TEXT,
  DATE_FROM TEXT,
  DATE_TO TEXT,
  HOUR_FROM TEXT,
  HOUR_TO TEXT
);

-- datas.ProfileHelper (operator profiles)
CREATE TABLE profiles (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  NAME TEXT,
  IS_DEFAULT INTEGER,
  ASK_PASSWORD INTEGER,
  PERMISSIONS TEXT
);

-- ClientGroupHelper
CREATE TABLE client_groups (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  NAME TEXT,
  DISCOUNT REAL,
  CREDIT_EXCESS REAL,
  ARCHIVE INTEGER,
  JSON TEXT
);

-- datas.ClientAttributesValuesHelper
CREATE TABLE client_attributes_values (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  ID_CLIENT_ATTRIBUTE INTEGER,
  VALUE TEXT
);

-- AccountantBankHelper
CREATE TABLE accountant_banks (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  NAME TEXT
);

-- AssetSettingHelper (one row: the server's settings object)
CREATE TABLE asset_settings (
  JSON_VALUE TEXT
);

-- AdvancePaymentHelper (one row per payment of an advance payment, ID_PAYMENT = nf_payments._id)
CREATE TABLE advance_payments (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID_ADVANCE_PAYMENT INTEGER,
  UUID TEXT,
  ID_CLIENT INTEGER,
  AMOUNT REAL,
  DATE TEXT,
  ID_PAYMENT INTEGER
);

-- CashFundHelper (each change of a payment mean's fund, with the balance after it)
CREATE TABLE cash_fund (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID_PAYMENT_MEAN INTEGER,
  COMMENT TEXT,
  ADD_VALUE REAL,
  VALUE REAL,
  DATE TEXT
);

-- ServiceCashflowHelper (cash flow of each closed service, sent to /period_cashflow)
CREATE TABLE service_cashflows (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID_SERVICE INTEGER,
  SERVICE_DATE TEXT,
  NUMBER INTEGER,
  DATE_OPEN TEXT,
  DATE_CLOSE TEXT,
  CASHFLOW_BEGIN REAL,
  CASHFLOW_END REAL,
  SYNCHRONIZED INTEGER DEFAULT 0
);

-- TotalPeriodHelper (signed daily, monthly and yearly totals) and the perpetual grand totals
CREATE TABLE total_periods (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  CODE_EVENT INTEGER,
  PERIOD TEXT,
  DATE TEXT,
  DATE_PERIOD TEXT,
  COUNT INTEGER,
  TOTAL REAL,
  TOTAL_HT REAL,
  TOTAL_ABSOLUTE REAL,
  CUMUL_TOTAL REAL,
  CUMUL_TOTAL_PERPETUAL REAL,
  TAXES TEXT,
  SIGNATURE TEXT,
  LAST_SIGNATURE TEXT,
  FIRST_SIGNATURE TEXT,
  ID_ARCHIVE INTEGER DEFAULT -1,
  SYNCHRONIZED INTEGER DEFAULT 0
);

CREATE TABLE grand_totals (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  SIREN TEXT,
  TOTAL REAL DEFAULT 0,
  TOTAL_ABSOLUTE REAL DEFAULT 0,
  DATE TEXT
);

-- TimeSlotHelper (web-shop time slots)
CREATE TABLE time_slots (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID INTEGER,
  NAME TEXT,
  START_HOUR TEXT,
  END_HOUR TEXT
);

-- WebshopOrderHelper (how many times each web-shop order was printed)
CREATE TABLE webshop_orders (
  ID INTEGER PRIMARY KEY,
  N_PRINT INTEGER DEFAULT -1,
  DATE TEXT
);

-- KitchenDisplayHistoryHelper (notes sent to the kitchen display)
CREATE TABLE kitchen_display_history (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ID_NOTE INTEGER,
  R_NOTE TEXT,
  DATE TEXT,
  JSON TEXT,
  SYNCHRONIZED INTEGER DEFAULT 0
);
