-- OMS core schema for MariaDB / MySQL (DbhMySql, dbType=mysql).
-- Load it into an empty database with bin/create-db.sh, which also creates the accounts.
--
-- Rules the core relies on:
--  * every table or view is a class of the model; its first column is the key (BIGINT, read as Long);
--  * ids come from oms_seq (obj_type 'TABLE', obj_name = table, obj_last_id = last id used);
--  * rows of oms_sch_class are seeded below for the core tables; oms_sch_property rows are
--    written by the core itself on the first model build; a table added later gets its
--    oms_sch_class row on the next build (after raising oms_sch_model.version).
--
-- Seed: model 'oms'; application user admin / admin (passwd = lower-case hex MD5, as
-- com.braretro.util.cipher.MD5 sends it); its employee, group and role 'holmes user';
-- a sample table t_customer.

SET NAMES utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Model metadata
-- ---------------------------------------------------------------------------------------------

CREATE TABLE oms_sch_model (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(64)  NOT NULL,
	label          VARCHAR(128) NULL,
	description_id BIGINT       NOT NULL DEFAULT 0,
	version        INT          NOT NULL DEFAULT 1,
	last_modified  DATETIME     NULL
) ENGINE=InnoDB;

CREATE TABLE oms_sch_class (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(64)  NOT NULL,
	type           VARCHAR(16)  NOT NULL DEFAULT 'TABLE',
	model_id       BIGINT       NOT NULL DEFAULT 0,
	description_id BIGINT       NOT NULL DEFAULT 0,
	visible        INT          NOT NULL DEFAULT 1,
	attachments    TINYINT(1)   NOT NULL DEFAULT 0,
	last_modified  DATETIME     NULL,
	UNIQUE KEY oms_sch_class_name (name)
) ENGINE=InnoDB;

-- sqltype holds a java.sql.Types number as text (read both with getInt and as a String)
CREATE TABLE oms_sch_property (
	id             BIGINT       NOT NULL PRIMARY KEY,
	class_id       BIGINT       NOT NULL,
	name           VARCHAR(64)  NOT NULL,
	ord            INT          NOT NULL DEFAULT 0,
	sqltype        VARCHAR(16)  NULL,
	type1          INT          NOT NULL DEFAULT 0,
	type2          VARCHAR(255) NULL,
	description_id BIGINT       NOT NULL DEFAULT 0,
	searchable     TINYINT(1)   NOT NULL DEFAULT 1,
	length         INT          NOT NULL DEFAULT 0,
	flags          INT          NOT NULL DEFAULT 0,
	aggregation_fn VARCHAR(64)  NULL,
	validation     VARCHAR(255) NULL,
	last_modified  DATETIME     NULL,
	KEY oms_sch_property_class (class_id, name)
) ENGINE=InnoDB;

-- rel_type: 1 O2O (primary), 2 O2O (foreign), 3 O2M, 4 M2O, 5 M2M through m2m_table
-- (id, rel_id, m2m_src_field, m2m_dest_field), 6 typed (focus_type/focus_id)
CREATE TABLE oms_sch_relation (
	id                  BIGINT       NOT NULL PRIMARY KEY,
	name                VARCHAR(255) NOT NULL,
	inv_name            VARCHAR(255) NULL,
	rel_type            INT          NOT NULL,
	description_id      BIGINT       NOT NULL DEFAULT 0,
	inv_description_id  BIGINT       NOT NULL DEFAULT 0,
	src_class_id        BIGINT       NOT NULL,
	src_field           VARCHAR(64)  NULL,
	dest_class_id       BIGINT       NOT NULL,
	dest_field          VARCHAR(64)  NULL,
	m2m_table           VARCHAR(64)  NULL,
	m2m_src_field       VARCHAR(64)  NULL,
	m2m_dest_field      VARCHAR(64)  NULL,
	m2m_src_role_field  VARCHAR(64)  NULL,
	m2m_dest_role_field VARCHAR(64)  NULL,
	flags               VARCHAR(255) NULL
) ENGINE=InnoDB;

CREATE TABLE oms_sch_role (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(64)  NOT NULL,
	description_id BIGINT       NOT NULL DEFAULT 0,
	direction      TINYINT(1)   NOT NULL DEFAULT 1,
	rel_id         BIGINT       NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- read by position: 1 id, 3 and 4 the joined column numbers
CREATE TABLE oms_sch_view_joins (
	id             BIGINT       NOT NULL PRIMARY KEY,
	view_id        BIGINT       NOT NULL,
	column1        INT          NOT NULL DEFAULT 0,
	column2        INT          NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- methods shown as buttons on an instance form; flags are |-delimited (|ALL_CLASSES|ICON|ACTION|),
-- args hold ICON=... and CLASS=...; class_id binds a method to one class
CREATE TABLE oms_sch_method (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(64)  NOT NULL,
	type           INT          NOT NULL DEFAULT 0,
	command        VARCHAR(255) NOT NULL DEFAULT '',
	flags          VARCHAR(255) NULL,
	args           VARCHAR(255) NULL,
	ord            INT          NOT NULL DEFAULT 0,
	class_id       BIGINT       NULL,
	space_id       BIGINT       NULL,
	description_id BIGINT       NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE oms_sch_method_arguments (
	id             BIGINT       NOT NULL PRIMARY KEY,
	method_id      BIGINT       NOT NULL,
	name           VARCHAR(64)  NOT NULL,
	type           INT          NOT NULL DEFAULT 0,
	type2          INT          NOT NULL DEFAULT 0,
	ord            INT          NOT NULL DEFAULT 0,
	value          VARCHAR(255) NULL,
	description_id BIGINT       NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- link table of the M2M relation class2module (rel_id = oms_sch_relation.id): the classes that
-- a module (oms_sch_model) lists first in the client's New and Select menus; with none, those
-- menus list every class
CREATE TABLE oms_sch_class2module (
	id             BIGINT       NOT NULL PRIMARY KEY,
	rel_id         BIGINT       NOT NULL,
	class_id       BIGINT       NOT NULL,
	model_id       BIGINT       NOT NULL,
	KEY oms_sch_class2module_model (model_id)
) ENGINE=InnoDB;

-- domain TABLE (name = class) or PROPERTY (name = class.property); one row per language,
-- rows of one description share description_id
CREATE TABLE oms_descriptions (
	id             BIGINT       NOT NULL PRIMARY KEY,
	description_id BIGINT       NOT NULL DEFAULT 0,
	name           VARCHAR(255) NULL,
	domain         VARCHAR(16)  NULL,
	lang           VARCHAR(8)   NULL,
	description    TEXT         NULL,
	short_desc     VARCHAR(255) NULL,
	comments       TEXT         NULL,
	last_modified  DATETIME     NULL,
	KEY oms_descriptions_descid (description_id, lang),
	KEY oms_descriptions_name (domain, name)
) ENGINE=InnoDB;

-- type: 1 constants of the class named in source, 2 server SQL in source (name, value columns),
-- 3 client SQL, other: elements in oms_list_elm
CREATE TABLE oms_list (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(64)  NOT NULL,
	value          VARCHAR(255) NULL,
	type           INT          NOT NULL DEFAULT 0,
	source         TEXT         NULL
) ENGINE=InnoDB;

CREATE TABLE oms_list_elm (
	id             BIGINT       NOT NULL PRIMARY KEY,
	list_id        BIGINT       NOT NULL,
	name           VARCHAR(128) NULL,
	value          VARCHAR(255) NULL,
	level          INT          NOT NULL DEFAULT 1,
	ord            INT          NOT NULL DEFAULT 0,
	child_list     INT          NOT NULL DEFAULT 0,
	KEY oms_list_elm_list (list_id, ord)
) ENGINE=InnoDB;

-- read by config_set/config_item, e.g. (GUIOM, DefaultModule), (AUTH, AuthType)
CREATE TABLE oms_config (
	id             BIGINT       NOT NULL PRIMARY KEY,
	config_set     VARCHAR(64)  NOT NULL,
	config_item    VARCHAR(64)  NOT NULL,
	value          VARCHAR(255) NULL
) ENGINE=InnoDB;

-- focus_type = oms_sch_class.id of the owner class, focus_id = id of the owner row
-- (the model cache is stored under focus_type of oms_sch_model, focus_id 1, per lang)
CREATE TABLE oms_attachment (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(255) NULL,
	focus_type     BIGINT       NOT NULL DEFAULT 0,
	focus_id       BIGINT       NOT NULL DEFAULT 0,
	lang           VARCHAR(8)   NULL,
	data           LONGBLOB     NULL,
	KEY oms_attachment_focus (focus_type, focus_id)
) ENGINE=InnoDB;

CREATE TABLE oms_file (
	id             BIGINT       NOT NULL PRIMARY KEY,
	filename       VARCHAR(255) NOT NULL
) ENGINE=InnoDB;

-- id sequences: obj_type 'TABLE', obj_name the table, obj_last_id the last id handed out
CREATE TABLE oms_seq (
	id             BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
	obj_type       VARCHAR(32)  NOT NULL,
	obj_name       VARCHAR(64)  NOT NULL,
	obj_last_id    BIGINT       NOT NULL DEFAULT 0,
	UNIQUE KEY oms_seq_obj (obj_type, obj_name)
) ENGINE=InnoDB;

-- document (mail) templates, looked up by name and lang
CREATE TABLE oms_doc (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(64)  NOT NULL,
	lang           VARCHAR(8)   NULL,
	subject        VARCHAR(255) NULL,
	body           TEXT         NULL,
	content_type   VARCHAR(32)  NOT NULL DEFAULT 'text/plain'
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Users, roles and permissions
-- ---------------------------------------------------------------------------------------------

-- passwd: lower-case hex MD5 of the password; login_fails: failed logins in a row (oms_login
-- refuses the account from 5 on; saving the user through Svc_save_oms_user resets it)
CREATE TABLE oms_user (
	id              BIGINT       NOT NULL PRIMARY KEY,
	username        VARCHAR(64)  NOT NULL,
	passwd          VARCHAR(64)  NOT NULL,
	is_system_admin INT          NOT NULL DEFAULT 0,
	login_fails     INT          NOT NULL DEFAULT 0,
	lang            VARCHAR(8)   NULL,
	UNIQUE KEY oms_user_username (username)
) ENGINE=InnoDB;

-- role2parent: id of the parent role (NULL at the top; the chain must not loop)
CREATE TABLE oms_rbac_roles (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(64)  NOT NULL,
	role2parent    BIGINT       NULL,
	status         INT          NOT NULL DEFAULT 1,
	UNIQUE KEY oms_rbac_roles_name (name)
) ENGINE=InnoDB;

-- mode SELECT|INSERT|UPDATE|DELETE|EXECUTE; obj_type CLASS|PROPERTY|METHOD; obj_name a regular
-- expression; allow > 0 allows, otherwise denies; when_expression JavaScript that sets ret;
-- within a role the rows apply in rank order, the last one that applies decides
CREATE TABLE oms_rbac_perms (
	id              BIGINT       NOT NULL PRIMARY KEY,
	name            VARCHAR(64)  NOT NULL,
	mode            VARCHAR(16)  NOT NULL,
	allow           INT          NOT NULL DEFAULT 1,
	obj_type        VARCHAR(16)  NOT NULL,
	obj_name        VARCHAR(255) NOT NULL,
	when_expression TEXT         NULL,
	rank            INT          NOT NULL DEFAULT 0,
	status          INT          NOT NULL DEFAULT 1
) ENGINE=InnoDB;

-- link tables of the M2M relations rbac_role2user and rbac_role2perm (rel_id = oms_sch_relation.id)
CREATE TABLE oms_rbac_role2user (
	id             BIGINT       NOT NULL PRIMARY KEY,
	rel_id         BIGINT       NOT NULL,
	role_id        BIGINT       NOT NULL,
	user_id        BIGINT       NOT NULL,
	KEY oms_rbac_role2user_user (user_id),
	KEY oms_rbac_role2user_role (role_id)
) ENGINE=InnoDB;

CREATE TABLE oms_rbac_role2perm (
	id             BIGINT       NOT NULL PRIMARY KEY,
	rel_id         BIGINT       NOT NULL,
	role_id        BIGINT       NOT NULL,
	perm_id        BIGINT       NOT NULL,
	KEY oms_rbac_role2perm_role (role_id),
	KEY oms_rbac_role2perm_perm (perm_id)
) ENGINE=InnoDB;

-- one row per permission of each role; the first column is the role id
CREATE VIEW omsv_rbac_roleperms AS
	SELECT r.id              AS id,
	       r.name            AS rolename,
	       p.name            AS permname,
	       p.mode            AS mode,
	       p.allow           AS allow,
	       p.obj_type        AS obj_type,
	       p.obj_name        AS obj_name,
	       p.when_expression AS when_expression,
	       p.rank            AS rank,
	       p.status          AS status
	FROM oms_rbac_roles r
	JOIN oms_rbac_role2perm rp ON rp.role_id = r.id
	JOIN oms_rbac_perms p ON p.id = rp.perm_id
	WHERE r.status = 1;

-- ---------------------------------------------------------------------------------------------
-- Employees and desktop (the GUI start reads these)
-- ---------------------------------------------------------------------------------------------

CREATE TABLE oms_employee_group (
	oid            BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(64)  NOT NULL
) ENGINE=InnoDB;

-- xlogin = oms_user.username; group_id = oms_employee_group.oid; space_id = oms_gui_space.id
CREATE TABLE oms_employee (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(128) NULL,
	xlogin         VARCHAR(64)  NOT NULL,
	email          VARCHAR(128) NULL,
	group_id       BIGINT       NOT NULL DEFAULT 0,
	space_id       BIGINT       NOT NULL DEFAULT 1,
	UNIQUE KEY oms_employee_xlogin (xlogin)
) ENGINE=InnoDB;

-- space 1 is shared by everybody
CREATE TABLE oms_gui_space (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(64)  NOT NULL
) ENGINE=InnoDB;

-- menus (type MENU) and their items (type MENUITEM); client_type bit 1 = Java client;
-- flags |ACTION|ICON|, args CLASS=... CMD=... ICON=...
CREATE TABLE oms_gui_control (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(64)  NOT NULL,
	type           VARCHAR(16)  NOT NULL,
	space_id       BIGINT       NOT NULL DEFAULT 1,
	ord            INT          NOT NULL DEFAULT 0,
	action         VARCHAR(255) NULL,
	args           VARCHAR(255) NULL,
	flags          VARCHAR(255) NULL,
	client_type    INT          NOT NULL DEFAULT 1,
	description_id BIGINT       NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- form handler per space, action and class (obj_name)
CREATE TABLE oms_gui_form (
	id                 BIGINT       NOT NULL PRIMARY KEY,
	space_id           BIGINT       NOT NULL DEFAULT 1,
	action             VARCHAR(64)  NOT NULL,
	obj_name           VARCHAR(64)  NOT NULL DEFAULT '',
	handler_class_name VARCHAR(255) NOT NULL
) ENGINE=InnoDB;

CREATE VIEW omsv_method_class_space AS
	SELECT m.id, m.name, m.type, m.command, m.flags, m.args, m.ord, m.class_id, m.space_id,
	       m.description_id, c.name AS class_name
	FROM oms_sch_method m
	JOIN oms_sch_class c ON c.id = m.class_id;

CREATE VIEW omsv_method_args AS
	SELECT a.id, a.method_id, a.name, a.type, a.type2, a.ord, a.value, a.description_id,
	       m.name AS method_name
	FROM oms_sch_method_arguments a
	JOIN oms_sch_method m ON m.id = a.method_id;

-- ---------------------------------------------------------------------------------------------
-- Sample data table
-- ---------------------------------------------------------------------------------------------

CREATE TABLE t_customer (
	id             BIGINT       NOT NULL PRIMARY KEY,
	name           VARCHAR(128) NOT NULL,
	email          VARCHAR(128) NULL
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Functions
-- ---------------------------------------------------------------------------------------------

DELIMITER //

-- 1 = user and password (MD5) match; 0 = unknown user or wrong password (counts a failure);
-- -1 = account locked after 5 failures in a row. A successful login clears the count.
CREATE FUNCTION oms_login(p_username VARCHAR(64), p_passwd VARCHAR(64)) RETURNS INT
	MODIFIES SQL DATA
BEGIN
	DECLARE v_id BIGINT DEFAULT NULL;
	DECLARE v_passwd VARCHAR(64);
	DECLARE v_fails INT;
	DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_id = NULL;
	SELECT id, passwd, login_fails INTO v_id, v_passwd, v_fails
		FROM oms_user WHERE username = p_username;
	IF v_id IS NULL THEN
		RETURN 0;
	END IF;
	IF v_fails >= 5 THEN
		RETURN -1;
	END IF;
	IF p_passwd IS NOT NULL AND v_passwd = p_passwd THEN
		UPDATE oms_user SET login_fails = 0 WHERE id = v_id;
		RETURN 1;
	END IF;
	UPDATE oms_user SET login_fails = login_fails + 1 WHERE id = v_id;
	RETURN 0;
END //

-- 1 = password changed (old password matched, account not locked); 0 otherwise.
-- Only oms_user changes; the user's database account keeps its password.
CREATE FUNCTION oms_chgpass(p_username VARCHAR(64), p_old VARCHAR(64), p_new VARCHAR(64)) RETURNS INT
	MODIFIES SQL DATA
BEGIN
	DECLARE v_n INT DEFAULT 0;
	IF p_new IS NULL OR p_new = '' THEN
		RETURN 0;
	END IF;
	SELECT COUNT(*) INTO v_n FROM oms_user
		WHERE username = p_username AND passwd = p_old AND login_fails < 5;
	IF v_n <> 1 THEN
		RETURN 0;
	END IF;
	UPDATE oms_user SET passwd = p_new, login_fails = 0 WHERE username = p_username;
	RETURN 1;
END //

DELIMITER ;

-- ---------------------------------------------------------------------------------------------
-- Seed rows
-- ---------------------------------------------------------------------------------------------

INSERT INTO oms_sch_model (id, name, label, description_id, version, last_modified)
	VALUES (1, 'oms', 'OMS', 0, 1, NOW());

-- the core classes (system classes hidden from the New/Select menus, t_customer shown)
INSERT INTO oms_sch_class (id, name, type, model_id, description_id, visible, attachments, last_modified) VALUES
	( 1, 'oms_sch_model',            'TABLE', 1, 0, 0, 0, NOW()),
	( 2, 'oms_sch_class',            'TABLE', 1, 0, 0, 0, NOW()),
	( 3, 'oms_sch_property',         'TABLE', 1, 0, 0, 0, NOW()),
	( 4, 'oms_sch_relation',         'TABLE', 1, 0, 0, 0, NOW()),
	( 5, 'oms_sch_role',             'TABLE', 1, 0, 0, 0, NOW()),
	( 6, 'oms_sch_view_joins',       'TABLE', 1, 0, 0, 0, NOW()),
	( 7, 'oms_sch_method',           'TABLE', 1, 0, 0, 0, NOW()),
	( 8, 'oms_sch_method_arguments', 'TABLE', 1, 0, 0, 0, NOW()),
	( 9, 'oms_descriptions',         'TABLE', 1, 0, 0, 0, NOW()),
	(10, 'oms_list',                 'TABLE', 1, 0, 0, 0, NOW()),
	(11, 'oms_list_elm',             'TABLE', 1, 0, 0, 0, NOW()),
	(12, 'oms_config',               'TABLE', 1, 0, 0, 0, NOW()),
	(13, 'oms_attachment',           'TABLE', 1, 0, 0, 0, NOW()),
	(14, 'oms_file',                 'TABLE', 1, 0, 0, 0, NOW()),
	(15, 'oms_seq',                  'TABLE', 1, 0, 0, 0, NOW()),
	(16, 'oms_doc',                  'TABLE', 1, 0, 0, 0, NOW()),
	(17, 'oms_user',                 'TABLE', 1, 0, 0, 0, NOW()),
	(18, 'oms_rbac_roles',           'TABLE', 1, 0, 0, 0, NOW()),
	(19, 'oms_rbac_perms',           'TABLE', 1, 0, 0, 0, NOW()),
	(20, 'oms_rbac_role2user',       'TABLE', 1, 0, 0, 0, NOW()),
	(21, 'oms_rbac_role2perm',       'TABLE', 1, 0, 0, 0, NOW()),
	(22, 'oms_employee',             'TABLE', 1, 0, 0, 0, NOW()),
	(23, 'oms_employee_group',       'TABLE', 1, 0, 0, 0, NOW()),
	(24, 'oms_gui_space',            'TABLE', 1, 0, 0, 0, NOW()),
	(25, 'oms_gui_control',          'TABLE', 1, 0, 0, 0, NOW()),
	(26, 'oms_gui_form',             'TABLE', 1, 0, 0, 0, NOW()),
	(27, 't_customer',               'TABLE', 1, 1, 1, 0, NOW()),
	(28, 'omsv_rbac_roleperms',      'VIEW',  1, 0, 0, 0, NOW()),
	(29, 'omsv_method_class_space',  'VIEW',  1, 0, 0, 0, NOW()),
	(30, 'omsv_method_args',         'VIEW',  1, 0, 0, 0, NOW()),
	(31, 'oms_sch_class2module',     'TABLE', 1, 0, 0, 0, NOW());

-- Session reads a user's roles through rbac_role2user (walked backwards from oms_user), the
-- client a module's classes through class2module (walked backwards from oms_sch_model)
INSERT INTO oms_sch_relation (id, name, inv_name, rel_type, description_id, inv_description_id,
		src_class_id, src_field, dest_class_id, dest_field,
		m2m_table, m2m_src_field, m2m_dest_field, m2m_src_role_field, m2m_dest_role_field, flags) VALUES
	(1, 'rbac_role2user', 'rbac_user2role', 5, 0, 0, 18, 'id', 17, 'id',
		'oms_rbac_role2user', 'role_id', 'user_id', NULL, NULL, NULL),
	(2, 'rbac_role2perm', 'rbac_perm2role', 5, 0, 0, 18, 'id', 19, 'id',
		'oms_rbac_role2perm', 'role_id', 'perm_id', NULL, NULL, NULL),
	(3, 'class2module', 'module2class', 5, 0, 0, 2, 'id', 1, 'id',
		'oms_sch_class2module', 'class_id', 'model_id', NULL, NULL, NULL);

-- administrator: admin / admin
INSERT INTO oms_user (id, username, passwd, is_system_admin, login_fails, lang)
	VALUES (1, 'admin', MD5('admin'), 1, 0, 'en');

INSERT INTO oms_rbac_roles (id, name, role2parent, status) VALUES (1, 'holmes user', NULL, 1);

-- without an EXECUTE permission every method button stays disabled
INSERT INTO oms_rbac_perms (id, name, mode, allow, obj_type, obj_name, when_expression, rank, status)
	VALUES (1, 'execute all methods', 'EXECUTE', 1, 'METHOD', '.*', NULL, 1, 1);

INSERT INTO oms_rbac_role2user (id, rel_id, role_id, user_id) VALUES (1, 1, 1, 1);
INSERT INTO oms_rbac_role2perm (id, rel_id, role_id, perm_id) VALUES (1, 2, 1, 1);

INSERT INTO oms_gui_space (id, name) VALUES (1, 'baseline');
INSERT INTO oms_employee_group (oid, name) VALUES (1, 'administrators');
INSERT INTO oms_employee (id, name, xlogin, email, group_id, space_id)
	VALUES (1, 'Administrator', 'admin', 'admin@localhost', 1, 1);

-- label of t_customer (description_id 1, language en)
INSERT INTO oms_descriptions (id, description_id, name, domain, lang, description, short_desc, comments, last_modified)
	VALUES (1, 1, 't_customer', 'TABLE', 'en', 'Customers', 'Customer', 'Sample customer table', NOW());

INSERT INTO t_customer (id, name, email) VALUES
	(1, 'First Customer', 'first@example.com'),
	(2, 'Second Customer', 'second@example.com');

-- last id used per table (new rows take obj_last_id + 1)
INSERT INTO oms_seq (id, obj_type, obj_name, obj_last_id) VALUES
	( 1, 'TABLE', 'oms_sch_model',             1),
	( 2, 'TABLE', 'oms_sch_class',            31),
	( 3, 'TABLE', 'oms_sch_property',          0),
	( 4, 'TABLE', 'oms_sch_relation',          3),
	( 5, 'TABLE', 'oms_sch_role',              0),
	( 6, 'TABLE', 'oms_sch_view_joins',        0),
	( 7, 'TABLE', 'oms_sch_method',            0),
	( 8, 'TABLE', 'oms_sch_method_arguments',  0),
	( 9, 'TABLE', 'oms_descriptions',          1),
	(10, 'TABLE', 'oms_list',                  0),
	(11, 'TABLE', 'oms_list_elm',              0),
	(12, 'TABLE', 'oms_config',                0),
	(13, 'TABLE', 'oms_attachment',            0),
	(14, 'TABLE', 'oms_file',                  0),
	(15, 'TABLE', 'oms_seq',                  28),
	(16, 'TABLE', 'oms_doc',                   0),
	(17, 'TABLE', 'oms_user',                  1),
	(18, 'TABLE', 'oms_rbac_roles',            1),
	(19, 'TABLE', 'oms_rbac_perms',            1),
	(20, 'TABLE', 'oms_rbac_role2user',        1),
	(21, 'TABLE', 'oms_rbac_role2perm',        1),
	(22, 'TABLE', 'oms_employee',              1),
	(23, 'TABLE', 'oms_employee_group',        1),
	(24, 'TABLE', 'oms_gui_space',             1),
	(25, 'TABLE', 'oms_gui_control',           0),
	(26, 'TABLE', 'oms_gui_form',              0),
	(27, 'TABLE', 't_customer',                2),
	(28, 'TABLE', 'oms_sch_class2module',      0);
