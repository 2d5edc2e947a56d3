-- OMS CRM data model (business services, ActionPoller, SLA manager, batch programs, process
-- manager). bin/create-db.sh loads it after oms_schema.sql. Column names and types are those the
-- code reads: ids and links BIGINT, status/levels INT, prices and quantities FLOAT, times DATETIME.
-- Workflow and other t_ tables have the key oid; oms_ and pm_ tables the key id.
-- "a.b@c.d" relations come from the FOREIGN KEYs; the named ones (case2queue, user2folder, ...)
-- are rows of oms_sch_relation. Class ids 101.. and relation ids 101.. belong to this file.
-- Left out on purpose: t_order.condition / t_quote.condition (CONDITION is reserved in MariaDB and
-- the core writes column names unquoted; OrderBO/QuoteBO only set it, and a missing column is
-- ignored by setValue).

SET NAMES utf8mb4;

ALTER TABLE oms_employee ADD COLUMN IF NOT EXISTS lang VARCHAR(8) NULL DEFAULT 'en';

-- ---------------------------------------------------------------------------------------------
-- Folders, queues, notes, activities
-- ---------------------------------------------------------------------------------------------

CREATE TABLE t_m_queue (
	oid BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(64) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE t_m_folder (
	oid BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	level BIGINT NOT NULL DEFAULT 1,
	owner BIGINT NULL,
	CONSTRAINT t_m_folder_owner FOREIGN KEY (owner) REFERENCES oms_user (id)
) ENGINE=InnoDB;

CREATE TABLE t_notes (
	oid BIGINT NOT NULL PRIMARY KEY,
	text TEXT NULL
) ENGINE=InnoDB;

CREATE TABLE t_activity (
	oid            BIGINT       NOT NULL PRIMARY KEY,
	last_modified  DATETIME     NULL,
	username       VARCHAR(64)  NULL,
	action         VARCHAR(64)  NULL,
	focus          VARCHAR(255) NULL,
	focus_type     BIGINT       NULL,
	focus_id       BIGINT       NULL,
	text           TEXT         NULL,
	user_id        BIGINT       NULL,
	CONSTRAINT t_activity_user_id FOREIGN KEY (user_id) REFERENCES oms_user (id)
) ENGINE=InnoDB;

-- one row per saved workflow object (focus_type = oms_sch_class.id, type = class name)

CREATE TABLE oms_wfo (
	id BIGINT NOT NULL PRIMARY KEY,
	focus_type BIGINT NOT NULL,
	focus_id BIGINT NOT NULL,
	user_id BIGINT NULL,
	type VARCHAR(64) NULL,
	KEY oms_wfo_focus (focus_type, focus_id)
) ENGINE=InnoDB;

-- link tables of the named M2M relations <x>2queue, <x>2folder (id1 = object, id2 = queue/folder)

CREATE TABLE mtm_wfo_queue (
	id BIGINT NOT NULL PRIMARY KEY,
	rel_id BIGINT NOT NULL,
	id1 BIGINT NOT NULL,
	id2 BIGINT NOT NULL,
	KEY mtm_wfo_queue_2 (id2, rel_id)
) ENGINE=InnoDB;

CREATE TABLE mtm_wfo_folder (
	id BIGINT NOT NULL PRIMARY KEY,
	rel_id BIGINT NOT NULL,
	id1 BIGINT NOT NULL,
	id2 BIGINT NOT NULL,
	KEY mtm_wfo_folder_2 (id2, rel_id)
) ENGINE=InnoDB;

CREATE TABLE mtm_case_notes (
	id BIGINT NOT NULL PRIMARY KEY,
	rel_id BIGINT NOT NULL,
	case_id BIGINT NOT NULL,
	notes_id BIGINT NOT NULL
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Escalation (SvcSlaManager): the matrix marked default = 1 is used when an object names none;
-- rows give per escalation_level the minutes to the next escalation and, through
-- escalation_level2manager, the employees (email, lang) who get the mail and the oms_alert.
-- ---------------------------------------------------------------------------------------------

CREATE TABLE oms_escalation_matrix (
	oid BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	`default` INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE oms_escalation_matrix_row (
	oid BIGINT NOT NULL PRIMARY KEY,
	row2matrix BIGINT NOT NULL,
	escalation_level INT NOT NULL DEFAULT 0,
	duration INT NOT NULL DEFAULT 60,
	CONSTRAINT oms_escalation_matrix_row_row2matrix FOREIGN KEY (row2matrix) REFERENCES oms_escalation_matrix (oid)
) ENGINE=InnoDB;

CREATE TABLE mtm_escalation_manager (
	id BIGINT NOT NULL PRIMARY KEY,
	rel_id BIGINT NOT NULL,
	row_id BIGINT NOT NULL,
	employee_id BIGINT NOT NULL
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Accounts, sites, addresses, products, campaigns
-- ---------------------------------------------------------------------------------------------

CREATE TABLE t_address (
	oid BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(128) NULL,
	street VARCHAR(255) NULL,
	zip VARCHAR(16) NULL,
	city VARCHAR(64) NULL,
	country VARCHAR(64) NULL
) ENGINE=InnoDB;

CREATE TABLE t_account (
	oid BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(128) NOT NULL,
	bill2address BIGINT NULL,
	CONSTRAINT t_account_bill2address FOREIGN KEY (bill2address) REFERENCES t_address (oid)
) ENGINE=InnoDB;

CREATE TABLE t_site (
	oid BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(128) NOT NULL,
	site2ship_address BIGINT NULL,
	CONSTRAINT t_site_site2ship_address FOREIGN KEY (site2ship_address) REFERENCES t_address (oid)
) ENGINE=InnoDB;

CREATE TABLE t_m_product (
	oid BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(128) NOT NULL,
	density FLOAT NULL
) ENGINE=InnoDB;

CREATE TABLE t_campaign (
	oid BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(128) NOT NULL,
	email_doc VARCHAR(64) NULL,
	status INT NOT NULL DEFAULT 1
) ENGINE=InnoDB;

CREATE TABLE t_person (
	oid              BIGINT       NOT NULL PRIMARY KEY,
	title            VARCHAR(32)  NULL,
	firstname        VARCHAR(64)  NULL,
	lastname         VARCHAR(64)  NULL,
	email            VARCHAR(128) NULL,
	person2user      BIGINT       NULL,
	person2campaign  BIGINT       NULL,
	CONSTRAINT t_person_person2user FOREIGN KEY (person2user) REFERENCES oms_user (id),
	CONSTRAINT t_person_person2campaign FOREIGN KEY (person2campaign) REFERENCES t_campaign (oid)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Workflow objects (Svc_save_wfotypes and the workflow buttons); status: list wfo_status
-- ---------------------------------------------------------------------------------------------

CREATE TABLE t_case (
	oid                   BIGINT       NOT NULL PRIMARY KEY,
	ref                   VARCHAR(64)  NULL,
	title                 VARCHAR(255) NULL,
	description           TEXT         NULL,
	status                INT          NOT NULL DEFAULT 1,
	owner                 BIGINT       NULL,
	creator               BIGINT       NULL,
	creation_time         DATETIME     NULL,
	last_modified_by      BIGINT       NULL,
	escalation_level      INT          NOT NULL DEFAULT 0,
	escalation_time       DATETIME     NULL,
	wfo2escalation_matrix BIGINT       NULL,
	closed_by             BIGINT       NULL,
	close_time            DATETIME     NULL,
	CONSTRAINT t_case_owner FOREIGN KEY (owner) REFERENCES oms_user (id)
) ENGINE=InnoDB;

CREATE TABLE t_opportunity (
	oid                   BIGINT       NOT NULL PRIMARY KEY,
	ref                   VARCHAR(64)  NULL,
	title                 VARCHAR(255) NULL,
	description           TEXT         NULL,
	status                INT          NOT NULL DEFAULT 1,
	owner                 BIGINT       NULL,
	creator               BIGINT       NULL,
	creation_time         DATETIME     NULL,
	last_modified_by      BIGINT       NULL,
	escalation_level      INT          NOT NULL DEFAULT 0,
	escalation_time       DATETIME     NULL,
	wfo2escalation_matrix BIGINT       NULL,
	closed_by             BIGINT       NULL,
	close_time            DATETIME     NULL,
	CONSTRAINT t_opportunity_owner FOREIGN KEY (owner) REFERENCES oms_user (id)
) ENGINE=InnoDB;

CREATE TABLE t_solution (
	oid                   BIGINT       NOT NULL PRIMARY KEY,
	ref                   VARCHAR(64)  NULL,
	title                 VARCHAR(255) NULL,
	description           TEXT         NULL,
	status                INT          NOT NULL DEFAULT 1,
	owner                 BIGINT       NULL,
	creator               BIGINT       NULL,
	creation_time         DATETIME     NULL,
	last_modified_by      BIGINT       NULL,
	escalation_level      INT          NOT NULL DEFAULT 0,
	escalation_time       DATETIME     NULL,
	wfo2escalation_matrix BIGINT       NULL,
	closed_by             BIGINT       NULL,
	close_time            DATETIME     NULL,
	CONSTRAINT t_solution_owner FOREIGN KEY (owner) REFERENCES oms_user (id)
) ENGINE=InnoDB;

CREATE TABLE t_task (
	oid                   BIGINT       NOT NULL PRIMARY KEY,
	ref                   VARCHAR(64)  NULL,
	title                 VARCHAR(255) NULL,
	description           TEXT         NULL,
	status                INT          NOT NULL DEFAULT 1,
	owner                 BIGINT       NULL,
	creator               BIGINT       NULL,
	creation_time         DATETIME     NULL,
	last_modified_by      BIGINT       NULL,
	escalation_level      INT          NOT NULL DEFAULT 0,
	escalation_time       DATETIME     NULL,
	wfo2escalation_matrix BIGINT       NULL,
	closed_by             BIGINT       NULL,
	close_time            DATETIME     NULL,
	date_due              DATETIME     NULL,
	CONSTRAINT t_task_owner FOREIGN KEY (owner) REFERENCES oms_user (id)
) ENGINE=InnoDB;

CREATE TABLE t_project (
	oid                   BIGINT       NOT NULL PRIMARY KEY,
	ref                   VARCHAR(64)  NULL,
	title                 VARCHAR(255) NULL,
	description           TEXT         NULL,
	status                INT          NOT NULL DEFAULT 1,
	owner                 BIGINT       NULL,
	creator               BIGINT       NULL,
	creation_time         DATETIME     NULL,
	last_modified_by      BIGINT       NULL,
	escalation_level      INT          NOT NULL DEFAULT 0,
	escalation_time       DATETIME     NULL,
	wfo2escalation_matrix BIGINT       NULL,
	closed_by             BIGINT       NULL,
	close_time            DATETIME     NULL,
	name                  VARCHAR(128) NULL,
	project_condition     VARCHAR(255) NULL,
	project2account       BIGINT       NULL,
	project2site          BIGINT       NULL,
	CONSTRAINT t_project_owner FOREIGN KEY (owner) REFERENCES oms_user (id),
	CONSTRAINT t_project_project2account FOREIGN KEY (project2account) REFERENCES t_account (oid),
	CONSTRAINT t_project_project2site FOREIGN KEY (project2site) REFERENCES t_site (oid)
) ENGINE=InnoDB;

CREATE TABLE t_quote (
	oid                   BIGINT       NOT NULL PRIMARY KEY,
	ref                   VARCHAR(64)  NULL,
	title                 VARCHAR(255) NULL,
	description           TEXT         NULL,
	status                INT          NOT NULL DEFAULT 1,
	owner                 BIGINT       NULL,
	creator               BIGINT       NULL,
	creation_time         DATETIME     NULL,
	last_modified_by      BIGINT       NULL,
	escalation_level      INT          NOT NULL DEFAULT 0,
	escalation_time       DATETIME     NULL,
	wfo2escalation_matrix BIGINT       NULL,
	closed_by             BIGINT       NULL,
	close_time            DATETIME     NULL,
	name                  VARCHAR(128) NULL,
	quote2project         BIGINT       NULL,
	to2address            BIGINT       NULL,
	bill2address          BIGINT       NULL,
	ship2address          BIGINT       NULL,
	CONSTRAINT t_quote_owner FOREIGN KEY (owner) REFERENCES oms_user (id),
	CONSTRAINT t_quote_quote2project FOREIGN KEY (quote2project) REFERENCES t_project (oid),
	CONSTRAINT t_quote_to2address FOREIGN KEY (to2address) REFERENCES t_address (oid),
	CONSTRAINT t_quote_bill2address FOREIGN KEY (bill2address) REFERENCES t_address (oid),
	CONSTRAINT t_quote_ship2address FOREIGN KEY (ship2address) REFERENCES t_address (oid)
) ENGINE=InnoDB;

CREATE TABLE t_order (
	oid                   BIGINT       NOT NULL PRIMARY KEY,
	ref                   VARCHAR(64)  NULL,
	title                 VARCHAR(255) NULL,
	description           TEXT         NULL,
	status                INT          NOT NULL DEFAULT 1,
	owner                 BIGINT       NULL,
	creator               BIGINT       NULL,
	creation_time         DATETIME     NULL,
	last_modified_by      BIGINT       NULL,
	escalation_level      INT          NOT NULL DEFAULT 0,
	escalation_time       DATETIME     NULL,
	wfo2escalation_matrix BIGINT       NULL,
	closed_by             BIGINT       NULL,
	close_time            DATETIME     NULL,
	name                  VARCHAR(128) NULL,
	order2project         BIGINT       NULL,
	to2address            BIGINT       NULL,
	bill2address          BIGINT       NULL,
	ship2address          BIGINT       NULL,
	CONSTRAINT t_order_owner FOREIGN KEY (owner) REFERENCES oms_user (id),
	CONSTRAINT t_order_order2project FOREIGN KEY (order2project) REFERENCES t_project (oid),
	CONSTRAINT t_order_to2address FOREIGN KEY (to2address) REFERENCES t_address (oid),
	CONSTRAINT t_order_bill2address FOREIGN KEY (bill2address) REFERENCES t_address (oid),
	CONSTRAINT t_order_ship2address FOREIGN KEY (ship2address) REFERENCES t_address (oid)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Project documents (ProjectBO, QuoteBO, OrderBO, InvoiceBO)
-- ---------------------------------------------------------------------------------------------

CREATE TABLE t_financial_detail (
	oid                  BIGINT       NOT NULL PRIMARY KEY,
	detail2project       BIGINT       NULL,
	product              VARCHAR(128) NULL,
	detail2product       BIGINT       NULL,
	product_density      FLOAT        NULL,
	sales_incoterm       VARCHAR(16)  NULL,
	sales_unit_price     FLOAT        NULL,
	sales_unit_qty       FLOAT        NULL,
	sales_amount         FLOAT        NULL,
	sales_currency       VARCHAR(8)   NULL,
	sales_metric_unit    VARCHAR(16)  NULL,
	purchase_incoterm    VARCHAR(16)  NULL,
	purchase_unit_price  FLOAT        NULL,
	purchase_unit_qty    FLOAT        NULL,
	purchase_amount      FLOAT        NULL,
	purchase_currency    VARCHAR(8)   NULL,
	purchase_metric_unit VARCHAR(16)  NULL,
	CONSTRAINT t_financial_detail_detail2product FOREIGN KEY (detail2product) REFERENCES t_m_product (oid)
) ENGINE=InnoDB;

CREATE TABLE t_line_item (
	oid            BIGINT       NOT NULL PRIMARY KEY,
	line           VARCHAR(255) NULL,
	incoterm       VARCHAR(16)  NULL,
	unit_price     FLOAT        NULL,
	unit_qty       FLOAT        NULL,
	amount_value   FLOAT        NULL,
	currency       VARCHAR(8)   NULL,
	vat_rate       FLOAT        NULL,
	vat_value      FLOAT        NULL,
	total_value    FLOAT        NULL,
	metric_unit    VARCHAR(16)  NULL
) ENGINE=InnoDB;

CREATE TABLE mtm_line_item (
	id BIGINT NOT NULL PRIMARY KEY,
	rel_id BIGINT NOT NULL,
	line_id BIGINT NOT NULL,
	doc_id BIGINT NOT NULL
) ENGINE=InnoDB;

CREATE TABLE mtm_project_product (
	id BIGINT NOT NULL PRIMARY KEY,
	rel_id BIGINT NOT NULL,
	project_id BIGINT NOT NULL,
	product_id BIGINT NOT NULL
) ENGINE=InnoDB;

CREATE TABLE t_invoice (
	oid            BIGINT       NOT NULL PRIMARY KEY,
	amount         FLOAT        NULL,
	total_amount   FLOAT        NULL,
	invoice2account BIGINT      NULL,
	invoice2site   BIGINT       NULL,
	invoice2project BIGINT      NULL,
	to2address     BIGINT       NULL,
	billto2address BIGINT       NULL,
	shipto2address BIGINT       NULL,
	CONSTRAINT t_invoice_invoice2account FOREIGN KEY (invoice2account) REFERENCES t_account (oid),
	CONSTRAINT t_invoice_invoice2site FOREIGN KEY (invoice2site) REFERENCES t_site (oid),
	CONSTRAINT t_invoice_invoice2project FOREIGN KEY (invoice2project) REFERENCES t_project (oid),
	CONSTRAINT t_invoice_to2address FOREIGN KEY (to2address) REFERENCES t_address (oid),
	CONSTRAINT t_invoice_billto2address FOREIGN KEY (billto2address) REFERENCES t_address (oid),
	CONSTRAINT t_invoice_shipto2address FOREIGN KEY (shipto2address) REFERENCES t_address (oid)
) ENGINE=InnoDB;

CREATE TABLE t_invoice_detail (
	oid            BIGINT       NOT NULL PRIMARY KEY,
	invoice_id     BIGINT       NULL,
	description    VARCHAR(255) NULL,
	incoterm       VARCHAR(16)  NULL,
	unit_cost      FLOAT        NULL,
	quantity       FLOAT        NULL,
	amount         FLOAT        NULL,
	currency_code  VARCHAR(8)   NULL,
	vat_rate       FLOAT        NULL,
	vat_value      FLOAT        NULL,
	total_amount   FLOAT        NULL,
	metric_unit    VARCHAR(16)  NULL,
	CONSTRAINT t_invoice_detail_invoice_id FOREIGN KEY (invoice_id) REFERENCES t_invoice (oid)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Action queue (ActionPoller) and alerts. oms_action_item.status: 0 new, 1 processing,
-- 2 done, 3 to process again, 5 failed; it runs while activation_date <= now < expiration_date.
-- ---------------------------------------------------------------------------------------------

CREATE TABLE oms_action (
	id BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	handler_class_name VARCHAR(255) NULL,
	UNIQUE KEY oms_action_name (name)
) ENGINE=InnoDB;

CREATE TABLE oms_action_item (
	id              BIGINT       NOT NULL PRIMARY KEY,
	action_id       BIGINT       NOT NULL,
	activation_date DATETIME     NULL,
	expiration_date DATETIME     NULL,
	status          INT          NOT NULL DEFAULT 0,
	status_reason   TEXT         NULL,
	last_modified   DATETIME     NULL,
	process_count   INT          NOT NULL DEFAULT 0,
	focus_type      BIGINT       NULL,
	focus_id        BIGINT       NULL,
	owner           BIGINT       NULL,
	CONSTRAINT oms_action_item_action_id FOREIGN KEY (action_id) REFERENCES oms_action (id)
) ENGINE=InnoDB;

CREATE TABLE oms_action_item_arg (
	id BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	value TEXT NULL,
	action_item_id BIGINT NOT NULL,
	CONSTRAINT oms_action_item_arg_action_item_id FOREIGN KEY (action_item_id) REFERENCES oms_action_item (id)
) ENGINE=InnoDB;

CREATE TABLE oms_alert (
	id                BIGINT   NOT NULL PRIMARY KEY,
	employee          BIGINT   NOT NULL DEFAULT 0,
	employee_group    BIGINT   NOT NULL DEFAULT 0,
	activation_time   DATETIME NULL,
	deactivation_time DATETIME NULL,
	text              TEXT     NULL,
	focus_type        BIGINT   NULL,
	focus_id          BIGINT   NULL,
	status            INT      NOT NULL DEFAULT 1
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Process manager (pm.daemon.ProcessManager). pm_group.type: 1 leaf, 2 serial, 3 parallel (pm.GroupTypes);
-- pm_proc_inst.status / pm_group_inst.status: the pm.Status bit flags.
-- ---------------------------------------------------------------------------------------------

CREATE TABLE pm_process (
	id BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	focus_type BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE pm_group (
	id BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	type INT NULL,
	group2process BIGINT NULL,
	group2parent BIGINT NULL,
	ord INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE pm_proc_inst (
	id BIGINT NOT NULL PRIMARY KEY,
	start_time DATETIME NULL,
	status INT NOT NULL DEFAULT 0,
	focus_type BIGINT NULL,
	focus_id BIGINT NULL,
	pi2process BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE pm_group_inst (
	id BIGINT NOT NULL PRIMARY KEY,
	start_time DATETIME NULL,
	status INT NOT NULL DEFAULT 0,
	gi2group BIGINT NULL,
	gi2proc_inst BIGINT NULL,
	gi2parent_group_inst BIGINT NULL
) ENGINE=InnoDB;

-- saved queries of the CRM console (DirectoryPanel): id is the tree path ("folder/name"),
-- owner the user id (1: public), source the SQL text
CREATE TABLE oms_query (
	id     VARCHAR(255) NOT NULL PRIMARY KEY,
	owner  BIGINT       NOT NULL DEFAULT 1,
	source TEXT         NULL
) ENGINE=InnoDB;

-- meetings (CLJInternalFrame{New,Open}InstanceMeeting split date_start into year ... minute)
CREATE TABLE t_meeting (
	oid        BIGINT       NOT NULL PRIMARY KEY,
	title      VARCHAR(255) NULL,
	date_start DATETIME     NULL,
	year       INT          NULL,
	month      INT          NULL,
	day        INT          NULL,
	hour       INT          NULL,
	minute     INT          NULL
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Views: all workflow objects (BrowserHelper, Console), contacts (QueryView)
-- ---------------------------------------------------------------------------------------------

-- v_wfo: one row per saved workflow object (its oms_wfo row): id = oms_wfo.id, unique over all
-- types (CustomController opens the row of that id as its class "type" and "oid"); owner is the
-- owner's username (DirectoryPanel filters owner = the desk's user). v_wfo_<x>: one type each.
CREATE VIEW v_wfo AS
	SELECT w.id, o.oid, o.type, o.ref, o.title, o.status, u.username AS owner, o.creation_time,
	       o.escalation_level, o.escalation_time
	FROM oms_wfo w
	JOIN (
		SELECT oid, 't_case' AS type, ref, title, status, owner, creation_time, escalation_level, escalation_time FROM t_case
		UNION ALL
		SELECT oid, 't_opportunity' AS type, ref, title, status, owner, creation_time, escalation_level, escalation_time FROM t_opportunity
		UNION ALL
		SELECT oid, 't_solution' AS type, ref, title, status, owner, creation_time, escalation_level, escalation_time FROM t_solution
		UNION ALL
		SELECT oid, 't_task' AS type, ref, title, status, owner, creation_time, escalation_level, escalation_time FROM t_task
		UNION ALL
		SELECT oid, 't_project' AS type, ref, title, status, owner, creation_time, escalation_level, escalation_time FROM t_project
		UNION ALL
		SELECT oid, 't_quote' AS type, ref, title, status, owner, creation_time, escalation_level, escalation_time FROM t_quote
		UNION ALL
		SELECT oid, 't_order' AS type, ref, title, status, owner, creation_time, escalation_level, escalation_time FROM t_order
	) o ON o.oid = w.focus_id AND o.type = w.type
	LEFT JOIN oms_user u ON u.id = o.owner;

CREATE VIEW v_wfo_case AS SELECT * FROM v_wfo WHERE type = 't_case';
CREATE VIEW v_wfo_opportunity AS SELECT * FROM v_wfo WHERE type = 't_opportunity';
CREATE VIEW v_wfo_solution AS SELECT * FROM v_wfo WHERE type = 't_solution';
CREATE VIEW v_wfo_task AS SELECT * FROM v_wfo WHERE type = 't_task';
CREATE VIEW v_wfo_project AS SELECT * FROM v_wfo WHERE type = 't_project';
CREATE VIEW v_wfo_quote AS SELECT * FROM v_wfo WHERE type = 't_quote';
CREATE VIEW v_wfo_order AS SELECT * FROM v_wfo WHERE type = 't_order';

CREATE VIEW v_contact AS
	SELECT oid, firstname, lastname, email FROM t_person;

-- ---------------------------------------------------------------------------------------------
-- Model rows: classes and named relations
-- ---------------------------------------------------------------------------------------------

INSERT INTO oms_sch_class (id, name, type, model_id, description_id, visible, attachments, last_modified) VALUES
	(101, 't_m_queue', 'TABLE', 1, 0, 1, 0, NOW()),
	(102, 't_m_folder', 'TABLE', 1, 0, 1, 0, NOW()),
	(103, 't_notes', 'TABLE', 1, 0, 1, 0, NOW()),
	(104, 't_activity', 'TABLE', 1, 0, 1, 0, NOW()),
	(105, 'oms_wfo', 'TABLE', 1, 0, 0, 0, NOW()),
	(106, 'mtm_wfo_queue', 'TABLE', 1, 0, 0, 0, NOW()),
	(107, 'mtm_wfo_folder', 'TABLE', 1, 0, 0, 0, NOW()),
	(108, 'mtm_case_notes', 'TABLE', 1, 0, 0, 0, NOW()),
	(109, 'oms_escalation_matrix', 'TABLE', 1, 0, 0, 0, NOW()),
	(110, 'oms_escalation_matrix_row', 'TABLE', 1, 0, 0, 0, NOW()),
	(111, 'mtm_escalation_manager', 'TABLE', 1, 0, 0, 0, NOW()),
	(112, 't_address', 'TABLE', 1, 0, 1, 0, NOW()),
	(113, 't_account', 'TABLE', 1, 0, 1, 0, NOW()),
	(114, 't_site', 'TABLE', 1, 0, 1, 0, NOW()),
	(115, 't_m_product', 'TABLE', 1, 0, 1, 0, NOW()),
	(116, 't_campaign', 'TABLE', 1, 0, 1, 0, NOW()),
	(117, 't_person', 'TABLE', 1, 0, 1, 0, NOW()),
	(118, 't_case', 'TABLE', 1, 0, 1, 0, NOW()),
	(119, 't_opportunity', 'TABLE', 1, 0, 1, 0, NOW()),
	(120, 't_solution', 'TABLE', 1, 0, 1, 0, NOW()),
	(121, 't_task', 'TABLE', 1, 0, 1, 0, NOW()),
	(122, 't_project', 'TABLE', 1, 0, 1, 0, NOW()),
	(123, 't_quote', 'TABLE', 1, 0, 1, 0, NOW()),
	(124, 't_order', 'TABLE', 1, 0, 1, 0, NOW()),
	(125, 't_financial_detail', 'TABLE', 1, 0, 1, 0, NOW()),
	(126, 't_line_item', 'TABLE', 1, 0, 1, 0, NOW()),
	(127, 'mtm_line_item', 'TABLE', 1, 0, 0, 0, NOW()),
	(128, 'mtm_project_product', 'TABLE', 1, 0, 0, 0, NOW()),
	(129, 't_invoice', 'TABLE', 1, 0, 1, 0, NOW()),
	(130, 't_invoice_detail', 'TABLE', 1, 0, 1, 0, NOW()),
	(131, 'oms_action', 'TABLE', 1, 0, 0, 0, NOW()),
	(132, 'oms_action_item', 'TABLE', 1, 0, 0, 0, NOW()),
	(133, 'oms_action_item_arg', 'TABLE', 1, 0, 0, 0, NOW()),
	(134, 'oms_alert', 'TABLE', 1, 0, 0, 0, NOW()),
	(135, 'pm_process', 'TABLE', 1, 0, 0, 0, NOW()),
	(136, 'pm_group', 'TABLE', 1, 0, 0, 0, NOW()),
	(137, 'pm_proc_inst', 'TABLE', 1, 0, 0, 0, NOW()),
	(138, 'pm_group_inst', 'TABLE', 1, 0, 0, 0, NOW()),
	(139, 'v_wfo', 'VIEW', 1, 0, 0, 0, NOW()),
	(140, 'v_contact', 'VIEW', 1, 0, 0, 0, NOW()),
	(141, 'v_wfo_case', 'VIEW', 1, 0, 0, 0, NOW()),
	(142, 'v_wfo_opportunity', 'VIEW', 1, 0, 0, 0, NOW()),
	(143, 'v_wfo_solution', 'VIEW', 1, 0, 0, 0, NOW()),
	(144, 'v_wfo_task', 'VIEW', 1, 0, 0, 0, NOW()),
	(145, 'v_wfo_project', 'VIEW', 1, 0, 0, 0, NOW()),
	(146, 'v_wfo_quote', 'VIEW', 1, 0, 0, 0, NOW()),
	(147, 'v_wfo_order', 'VIEW', 1, 0, 0, 0, NOW()),
	(148, 't_meeting', 'TABLE', 1, 0, 1, 0, NOW()),
	(149, 'oms_query', 'TABLE', 1, 0, 0, 0, NOW());

-- rel_type 3 O2M, 4 M2O, 5 M2M through m2m_table (id, rel_id, src, dest)
INSERT INTO oms_sch_relation (id, name, inv_name, rel_type, description_id, inv_description_id,
		src_class_id, src_field, dest_class_id, dest_field,
		m2m_table, m2m_src_field, m2m_dest_field, m2m_src_role_field, m2m_dest_role_field, flags) VALUES
	(101, 'case2queue', 'queue2case', 5, 0, 0, 118, 'oid', 101, 'oid', 'mtm_wfo_queue', 'id1', 'id2', NULL, NULL, NULL),
	(102, 'case2folder', 'folder2case', 5, 0, 0, 118, 'oid', 102, 'oid', 'mtm_wfo_folder', 'id1', 'id2', NULL, NULL, NULL),
	(103, 'case2owner', 'owner2case', 4, 0, 0, 118, 'owner', 17, 'id', NULL, NULL, NULL, NULL, NULL, NULL),
	(104, 'opportunity2queue', 'queue2opportunity', 5, 0, 0, 119, 'oid', 101, 'oid', 'mtm_wfo_queue', 'id1', 'id2', NULL, NULL, NULL),
	(105, 'opportunity2folder', 'folder2opportunity', 5, 0, 0, 119, 'oid', 102, 'oid', 'mtm_wfo_folder', 'id1', 'id2', NULL, NULL, NULL),
	(106, 'opportunity2owner', 'owner2opportunity', 4, 0, 0, 119, 'owner', 17, 'id', NULL, NULL, NULL, NULL, NULL, NULL),
	(107, 'solution2queue', 'queue2solution', 5, 0, 0, 120, 'oid', 101, 'oid', 'mtm_wfo_queue', 'id1', 'id2', NULL, NULL, NULL),
	(108, 'solution2folder', 'folder2solution', 5, 0, 0, 120, 'oid', 102, 'oid', 'mtm_wfo_folder', 'id1', 'id2', NULL, NULL, NULL),
	(109, 'solution2owner', 'owner2solution', 4, 0, 0, 120, 'owner', 17, 'id', NULL, NULL, NULL, NULL, NULL, NULL),
	(110, 'task2queue', 'queue2task', 5, 0, 0, 121, 'oid', 101, 'oid', 'mtm_wfo_queue', 'id1', 'id2', NULL, NULL, NULL),
	(111, 'task2folder', 'folder2task', 5, 0, 0, 121, 'oid', 102, 'oid', 'mtm_wfo_folder', 'id1', 'id2', NULL, NULL, NULL),
	(112, 'task2owner', 'owner2task', 4, 0, 0, 121, 'owner', 17, 'id', NULL, NULL, NULL, NULL, NULL, NULL),
	(113, 'project2queue', 'queue2project', 5, 0, 0, 122, 'oid', 101, 'oid', 'mtm_wfo_queue', 'id1', 'id2', NULL, NULL, NULL),
	(114, 'project2folder', 'folder2project', 5, 0, 0, 122, 'oid', 102, 'oid', 'mtm_wfo_folder', 'id1', 'id2', NULL, NULL, NULL),
	(115, 'project2owner', 'owner2project', 4, 0, 0, 122, 'owner', 17, 'id', NULL, NULL, NULL, NULL, NULL, NULL),
	(116, 'quote2queue', 'queue2quote', 5, 0, 0, 123, 'oid', 101, 'oid', 'mtm_wfo_queue', 'id1', 'id2', NULL, NULL, NULL),
	(117, 'quote2folder', 'folder2quote', 5, 0, 0, 123, 'oid', 102, 'oid', 'mtm_wfo_folder', 'id1', 'id2', NULL, NULL, NULL),
	(118, 'quote2owner', 'owner2quote', 4, 0, 0, 123, 'owner', 17, 'id', NULL, NULL, NULL, NULL, NULL, NULL),
	(119, 'order2queue', 'queue2order', 5, 0, 0, 124, 'oid', 101, 'oid', 'mtm_wfo_queue', 'id1', 'id2', NULL, NULL, NULL),
	(120, 'order2folder', 'folder2order', 5, 0, 0, 124, 'oid', 102, 'oid', 'mtm_wfo_folder', 'id1', 'id2', NULL, NULL, NULL),
	(121, 'order2owner', 'owner2order', 4, 0, 0, 124, 'owner', 17, 'id', NULL, NULL, NULL, NULL, NULL, NULL),
	(122, 'case2notes', 'notes2case', 5, 0, 0, 118, 'oid', 103, 'oid', 'mtm_case_notes', 'case_id', 'notes_id', NULL, NULL, NULL),
	(123, 'user2folder', 'folder2user', 3, 0, 0, 17, 'id', 102, 'owner', NULL, NULL, NULL, NULL, NULL, NULL),
	(124, 'escalation_level2manager', 'manager2escalation_level', 5, 0, 0, 110, 'oid', 22, 'id', 'mtm_escalation_manager', 'row_id', 'employee_id', NULL, NULL, NULL),
	(125, 'project2financial_detail', 'financial_detail2project', 3, 0, 0, 122, 'oid', 125, 'detail2project', NULL, NULL, NULL, NULL, NULL, NULL),
	(126, 'project2product', 'product2project', 5, 0, 0, 122, 'oid', 115, 'oid', 'mtm_project_product', 'project_id', 'product_id', NULL, NULL, NULL),
	(127, 'line2order', 'order2line', 5, 0, 0, 126, 'oid', 124, 'oid', 'mtm_line_item', 'line_id', 'doc_id', NULL, NULL, NULL),
	(128, 'line2quote', 'quote2line', 5, 0, 0, 126, 'oid', 123, 'oid', 'mtm_line_item', 'line_id', 'doc_id', NULL, NULL, NULL),
	(129, 'pm_process2pm_group', 'pm_group2pm_process', 3, 0, 0, 135, 'id', 136, 'group2process', NULL, NULL, NULL, NULL, NULL, NULL),
	(130, 'pm_group2children', 'pm_group2parent', 3, 0, 0, 136, 'id', 136, 'group2parent', NULL, NULL, NULL, NULL, NULL, NULL),
	(131, 'pm_proc_inst2pm_process', 'pm_process2pm_proc_inst', 4, 0, 0, 137, 'pi2process', 135, 'id', NULL, NULL, NULL, NULL, NULL, NULL),
	(132, 'pm_group_inst2pm_group', 'pm_group2pm_group_inst', 4, 0, 0, 138, 'gi2group', 136, 'id', NULL, NULL, NULL, NULL, NULL, NULL),
	(133, 'pm_group_inst2pm_proc_inst', 'pm_proc_inst2pm_group_inst', 4, 0, 0, 138, 'gi2proc_inst', 137, 'id', NULL, NULL, NULL, NULL, NULL, NULL),
	(134, 'pm_group_inst2parent', 'pm_group_inst2children', 4, 0, 0, 138, 'gi2parent_group_inst', 138, 'id', NULL, NULL, NULL, NULL, NULL, NULL);

-- ---------------------------------------------------------------------------------------------
-- Seed rows
-- ---------------------------------------------------------------------------------------------

-- background services run by ActionPoller (handler_class_name is instantiated per item)
INSERT INTO oms_action (id, name, handler_class_name) VALUES
	(1, 'sendmail',    'com.braretro.oms.blapi.SvcSendMail'),
	(2, 'sendmaildoc', 'com.braretro.oms.blapi.SvcSendMail'),
	(3, 'slamanager',  'com.braretro.oms.blapi.SvcSlaManager');

-- mail template of SvcSlaManager; <name> placeholders are replaced by SvcSendMail
INSERT INTO oms_doc (id, name, lang, subject, body, content_type) VALUES
	(101, 'escalation', 'en', 'Escalation: <classname> #<id> <title>',
	 'The <classname> #<id> "<title>" was due at <escalation_time> and is now at escalation level <escalation_level>.\nOwner: <owner>\n\n<description>\n\n<WebContextPath>',
	 'text/plain');

INSERT INTO oms_config (id, config_set, config_item, value) VALUES
	(101, 'GUIOM', 'WebContextPath', 'http://127.0.0.1:8080/oms'),
	(102, 'OLAPI', 'WFOTypes', 't_case|t_opportunity|t_solution|t_task|t_project|t_quote|t_order');

-- the CRM controller (opens a v_wfo* row as its own class); the GUIOM/GuiController row is
-- oms_gui.sql's, so this file must be loaded after oms_gui.sql
UPDATE oms_config SET value = 'com.braretro.omcrm.gui.control.CustomController'
	WHERE config_set = 'GUIOM' AND config_item = 'GuiController';

-- CRM forms (FormMapper: space 1 = baseline)
INSERT INTO oms_gui_form (id, space_id, action, obj_name, handler_class_name) VALUES
	(101, 1, 'new',       't_financial_detail', 'com.braretro.oms.guiom.iframe.CLJInternalFrameNewInstanceFinDetail'),
	(102, 1, 'open',      't_financial_detail', 'com.braretro.oms.guiom.iframe.CLJInternalFrameOpenInstanceFinDetail'),
	(103, 1, 'new',       't_meeting',          'com.braretro.oms.guiom.iframe.CLJInternalFrameNewInstanceMeeting'),
	(104, 1, 'open',      't_meeting',          'com.braretro.oms.guiom.iframe.CLJInternalFrameOpenInstanceMeeting'),
	(105, 1, 'new',       't_m_folder',         'com.braretro.omcrm.gui.NewFolder'),
	(106, 1, 'newRelate', 't_m_folder',         'com.braretro.omcrm.gui.NewFolder'),
	(107, 1, 'select',    't_m_folder',         'com.braretro.omcrm.gui.SelectFolder'),
	(108, 1, 'open',      't_person',           'com.braretro.omcrm.gui.EditContact'),
	(109, 1, 'newRelate', 't_notes',            'com.braretro.omcrm.gui.AddNoteIFrame');

-- CRM menu items (menuItemAction: the first "|" token of args is the frame class)
INSERT INTO oms_gui_control (id, name, type, space_id, ord, action, args, flags, client_type, description_id) VALUES
	(101, 'View/CRM Console',    'MENUITEM', 1, 150, 'menuItemAction', 'com.braretro.omcrm.gui.Console|', NULL, 1, 0),
	(102, 'Tools/Control Panel', 'MENUITEM', 1, 260, 'menuItemAction', 'com.braretro.omcrm.gui.ControlPanel|', NULL, 1, 0);

-- workflow status (Status.WFOSTATUS_*)
INSERT INTO oms_list (id, name, value, type, source) VALUES (101, 'wfo_status', NULL, 0, NULL);
INSERT INTO oms_list_elm (id, list_id, name, value, level, ord, child_list) VALUES
	(101, 101, 'draft',           '1', 1, 1, 0),
	(102, 101, 'open-assigned',   '2', 1, 2, 0),
	(103, 101, 'open-dispatched', '3', 1, 3, 0),
	(104, 101, 'open-rejected',   '4', 1, 4, 0),
	(105, 101, 'open-finished',   '5', 1, 5, 0),
	(106, 101, 'closed',          '6', 1, 6, 0);

INSERT INTO t_m_queue (oid, name) VALUES (1, 'Support'), (2, 'Sales');

-- default escalation matrix: level 0 -> 60 minutes, 1 -> 120, 2 and above -> 240; manager: admin
INSERT INTO oms_escalation_matrix (oid, name, `default`) VALUES (1, 'default', 1);
INSERT INTO oms_escalation_matrix_row (oid, row2matrix, escalation_level, duration) VALUES
	(1, 1, 0, 60), (2, 1, 1, 120), (3, 1, 2, 240);

INSERT INTO mtm_escalation_manager (id, rel_id, row_id, employee_id) VALUES
	(1, 124, 1, 1), (2, 124, 2, 1), (3, 124, 3, 1);

-- workflow buttons (type 3: the command is the service action, Svc_<command>[_<class>])

INSERT INTO oms_sch_method (id, name, type, command, flags, args, ord, class_id, space_id, description_id) VALUES
	(101, 'accept', 3, 'accept', NULL, NULL, 1, 118, 1, 0),
	(102, 'yank', 3, 'yank', NULL, NULL, 2, 118, 1, 0),
	(103, 'dispatch', 3, 'dispatch', NULL, NULL, 3, 118, 1, 0),
	(104, 'forward', 3, 'forward', NULL, NULL, 4, 118, 1, 0),
	(105, 'reject', 3, 'reject', NULL, NULL, 5, 118, 1, 0),
	(106, 'close', 3, 'close', NULL, NULL, 6, 118, 1, 0),
	(107, 'accept', 3, 'accept', NULL, NULL, 1, 119, 1, 0),
	(108, 'yank', 3, 'yank', NULL, NULL, 2, 119, 1, 0),
	(109, 'dispatch', 3, 'dispatch', NULL, NULL, 3, 119, 1, 0),
	(110, 'forward', 3, 'forward', NULL, NULL, 4, 119, 1, 0),
	(111, 'close', 3, 'close', NULL, NULL, 6, 119, 1, 0),
	(112, 'accept', 3, 'accept', NULL, NULL, 1, 120, 1, 0),
	(113, 'yank', 3, 'yank', NULL, NULL, 2, 120, 1, 0),
	(114, 'dispatch', 3, 'dispatch', NULL, NULL, 3, 120, 1, 0),
	(115, 'forward', 3, 'forward', NULL, NULL, 4, 120, 1, 0),
	(116, 'close', 3, 'close', NULL, NULL, 6, 120, 1, 0),
	(117, 'accept', 3, 'accept', NULL, NULL, 1, 121, 1, 0),
	(118, 'yank', 3, 'yank', NULL, NULL, 2, 121, 1, 0),
	(119, 'dispatch', 3, 'dispatch', NULL, NULL, 3, 121, 1, 0),
	(120, 'forward', 3, 'forward', NULL, NULL, 4, 121, 1, 0),
	(121, 'close', 3, 'close', NULL, NULL, 6, 121, 1, 0),
	(122, 'accept', 3, 'accept', NULL, NULL, 1, 122, 1, 0),
	(123, 'yank', 3, 'yank', NULL, NULL, 2, 122, 1, 0),
	(124, 'dispatch', 3, 'dispatch', NULL, NULL, 3, 122, 1, 0),
	(125, 'forward', 3, 'forward', NULL, NULL, 4, 122, 1, 0),
	(126, 'close', 3, 'close', NULL, NULL, 6, 122, 1, 0),
	(127, 'accept', 3, 'accept', NULL, NULL, 1, 123, 1, 0),
	(128, 'yank', 3, 'yank', NULL, NULL, 2, 123, 1, 0),
	(129, 'dispatch', 3, 'dispatch', NULL, NULL, 3, 123, 1, 0),
	(130, 'forward', 3, 'forward', NULL, NULL, 4, 123, 1, 0),
	(131, 'close', 3, 'close', NULL, NULL, 6, 123, 1, 0),
	(132, 'accept', 3, 'accept', NULL, NULL, 1, 124, 1, 0),
	(133, 'yank', 3, 'yank', NULL, NULL, 2, 124, 1, 0),
	(134, 'dispatch', 3, 'dispatch', NULL, NULL, 3, 124, 1, 0),
	(135, 'forward', 3, 'forward', NULL, NULL, 4, 124, 1, 0),
	(136, 'close', 3, 'close', NULL, NULL, 6, 124, 1, 0),
	-- project documents (Svc_<command>_t_project) and the campaign launch (Svc_launch_t_campaign)
	(137, 'validate', 3, 'validate', NULL, NULL, 7, 122, 1, 0),
	(138, 'clone', 3, 'clone', NULL, NULL, 8, 122, 1, 0),
	(139, 'project2quote', 3, 'project2quote', NULL, NULL, 9, 122, 1, 0),
	(140, 'project2order', 3, 'project2order', NULL, NULL, 10, 122, 1, 0),
	(141, 'project2invoice', 3, 'project2invoice', NULL, NULL, 11, 122, 1, 0),
	(142, 'launch', 3, 'launch', NULL, NULL, 1, 116, 1, 0);

-- dispatch/forward: the target queue (ARG_queue), asked from the user (type 2 user input,
-- type2 1 list) among the elements of the list named by type3 (MethodActionHelper.setMethodArguments
-- reads omsv_method_args.type3)
ALTER TABLE oms_sch_method_arguments ADD COLUMN IF NOT EXISTS type3 VARCHAR(255) NULL;
CREATE OR REPLACE VIEW omsv_method_args AS
	SELECT a.id, a.method_id, a.name, a.type, a.type2, a.type3, a.ord, a.value, a.description_id,
	       m.name AS method_name
	FROM oms_sch_method_arguments a
	JOIN oms_sch_method m ON m.id = a.method_id;
INSERT INTO oms_list (id, name, value, type, source) VALUES (102, 'queue', NULL, 0, NULL);
INSERT INTO oms_list_elm (id, list_id, name, value, level, ord, child_list) VALUES
	(107, 102, 'Support', 'Support', 1, 1, 0),
	(108, 102, 'Sales',   'Sales',   1, 2, 0);

INSERT INTO oms_sch_method_arguments (id, method_id, name, type, type2, type3, ord, value, description_id) VALUES
	(101, 103, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(102, 104, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(103, 109, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(104, 110, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(105, 114, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(106, 115, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(107, 119, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(108, 120, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(109, 124, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(110, 125, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(111, 129, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(112, 130, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(113, 134, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0),
	(114, 135, 'queue', 2, 1, 'LIST_NAME=queue', 1, 'Support', 0);

-- sample processes for t_case (class 118): a serial root group with two steps, and a
-- parallel root group with two branches
INSERT INTO pm_process (id, name, focus_type) VALUES (1, 'sample case process', 118),
	(2, 'sample parallel case process', 118);
INSERT INTO pm_group (id, name, type, group2process, group2parent, ord) VALUES
	(1, 'root', 2, 1, NULL, 0),
	(2, 'step 1', 1, NULL, 1, 1),
	(3, 'step 2', 1, NULL, 1, 2),
	(4, 'parallel root', 3, 2, NULL, 0),
	(5, 'branch 1', 1, NULL, 4, 1),
	(6, 'branch 2', 1, NULL, 4, 2);

-- sequences: one row per new table; the shared tables go past the ids used here
INSERT INTO oms_seq (obj_type, obj_name, obj_last_id) VALUES
	('TABLE', 't_m_queue', 2),
	('TABLE', 't_m_folder', 0),
	('TABLE', 't_notes', 0),
	('TABLE', 't_activity', 0),
	('TABLE', 'oms_wfo', 0),
	('TABLE', 'mtm_wfo_queue', 0),
	('TABLE', 'mtm_wfo_folder', 0),
	('TABLE', 'mtm_case_notes', 0),
	('TABLE', 'oms_escalation_matrix', 1),
	('TABLE', 'oms_escalation_matrix_row', 3),
	('TABLE', 'mtm_escalation_manager', 3),
	('TABLE', 't_address', 0),
	('TABLE', 't_account', 0),
	('TABLE', 't_site', 0),
	('TABLE', 't_m_product', 0),
	('TABLE', 't_campaign', 0),
	('TABLE', 't_person', 0),
	('TABLE', 't_case', 0),
	('TABLE', 't_opportunity', 0),
	('TABLE', 't_solution', 0),
	('TABLE', 't_task', 0),
	('TABLE', 't_project', 0),
	('TABLE', 't_quote', 0),
	('TABLE', 't_order', 0),
	('TABLE', 't_financial_detail', 0),
	('TABLE', 't_line_item', 0),
	('TABLE', 'mtm_line_item', 0),
	('TABLE', 'mtm_project_product', 0),
	('TABLE', 't_invoice', 0),
	('TABLE', 't_invoice_detail', 0),
	('TABLE', 'oms_action', 3),
	('TABLE', 'oms_action_item', 0),
	('TABLE', 'oms_action_item_arg', 0),
	('TABLE', 'oms_alert', 0),
	('TABLE', 'pm_process', 2),
	('TABLE', 'pm_group', 6),
	('TABLE', 'pm_proc_inst', 0),
	('TABLE', 'pm_group_inst', 0),
	('TABLE', 't_meeting', 0);
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 149) WHERE obj_type = 'TABLE' AND obj_name = 'oms_sch_class';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 134) WHERE obj_type = 'TABLE' AND obj_name = 'oms_sch_relation';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 101) WHERE obj_type = 'TABLE' AND obj_name = 'oms_doc';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 102) WHERE obj_type = 'TABLE' AND obj_name = 'oms_config';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 109) WHERE obj_type = 'TABLE' AND obj_name = 'oms_gui_form';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 102) WHERE obj_type = 'TABLE' AND obj_name = 'oms_gui_control';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 102) WHERE obj_type = 'TABLE' AND obj_name = 'oms_list';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 108) WHERE obj_type = 'TABLE' AND obj_name = 'oms_list_elm';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 142) WHERE obj_type = 'TABLE' AND obj_name = 'oms_sch_method';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 114) WHERE obj_type = 'TABLE' AND obj_name = 'oms_sch_method_arguments';
-- the model changed: clients rebuild their cached copy
UPDATE oms_sch_model SET version = version + 1, last_modified = NOW() WHERE id = 1;
