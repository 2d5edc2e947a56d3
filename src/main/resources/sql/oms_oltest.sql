-- What OLTest (com.braretro.oms.olapi.OLTest, the first commit's test program) works on: the
-- tables and rows its QueryTree and QuerySave tests read and write. bin/create-db.sh loads it
-- last (t_person is oms_crm.sql's, oms_gui_space oms_schema.sql's).
--   testQueryTreeOMS:   t_employee xlogin 'sa' and the queues it is related to through the named
--                       M2M relation employee2queue, with the roles of oms_sch_role;
--   testQueryTreeDB:    t_contact oid 2 and its t_person (relation t_contact.person_id@t_person.oid);
--   testQueryTreeAdHoc: t_employee.space_id --> oms_gui_space.id and back, then employee2queue;
--   testQuerySave:      t_employee_group 'call center' and oms_gui_space 'test'; it adds employees
--                       (login oltest_employee<n>), a queue and a group on every run.
-- Employee, group, queue and contact tables have the key oid. "a.b@c.d" relations come from the
-- FOREIGN KEYs. Class ids, relation ids and role ids 161.. belong to this file.

SET NAMES utf8mb4;

CREATE TABLE t_employee_group (
	oid    BIGINT      NOT NULL PRIMARY KEY,
	name   VARCHAR(64) NOT NULL,
	status INT         NOT NULL DEFAULT 1
) ENGINE=InnoDB;

-- login: the employee's name in OLTest's rows; xlogin: the oms_user.username it logs in as
CREATE TABLE t_employee (
	oid      BIGINT      NOT NULL PRIMARY KEY,
	login    VARCHAR(64) NULL,
	xlogin   VARCHAR(64) NULL,
	status   INT         NOT NULL DEFAULT 1,
	group_id BIGINT      NULL,
	space_id BIGINT      NULL,
	CONSTRAINT t_employee_group_id FOREIGN KEY (group_id) REFERENCES t_employee_group (oid),
	CONSTRAINT t_employee_space_id FOREIGN KEY (space_id) REFERENCES oms_gui_space (id)
) ENGINE=InnoDB;

CREATE TABLE t_queue (
	oid    BIGINT      NOT NULL PRIMARY KEY,
	name   VARCHAR(64) NOT NULL,
	status INT         NOT NULL DEFAULT 1
) ENGINE=InnoDB;

CREATE TABLE t_contact (
	oid       BIGINT NOT NULL PRIMARY KEY,
	person_id BIGINT NULL,
	CONSTRAINT t_contact_person_id FOREIGN KEY (person_id) REFERENCES t_person (oid)
) ENGINE=InnoDB;

-- link table of employee2queue: employee_role and queue_role hold oms_sch_role ids (the role of
-- the employee and the role of the queue in that link)
CREATE TABLE mtm_employee_queue (
	id            BIGINT NOT NULL PRIMARY KEY,
	rel_id        BIGINT NOT NULL,
	employee_id   BIGINT NOT NULL,
	queue_id      BIGINT NOT NULL,
	employee_role BIGINT NULL,
	queue_role    BIGINT NULL,
	KEY mtm_employee_queue_2 (queue_id, rel_id)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Model rows: classes, the named relation and its roles
-- ---------------------------------------------------------------------------------------------

INSERT INTO oms_sch_class (id, name, type, model_id, description_id, visible, attachments, last_modified) VALUES
	(161, 't_employee', 'TABLE', 1, 0, 1, 0, NOW()),
	(162, 't_employee_group', 'TABLE', 1, 0, 1, 0, NOW()),
	(163, 't_queue', 'TABLE', 1, 0, 1, 0, NOW()),
	(164, 't_contact', 'TABLE', 1, 0, 1, 0, NOW()),
	(165, 'mtm_employee_queue', 'TABLE', 1, 0, 0, 0, NOW());

-- rel_type 5: M2M through m2m_table (id, rel_id, src, dest, src role, dest role)
INSERT INTO oms_sch_relation (id, name, inv_name, rel_type, description_id, inv_description_id,
		src_class_id, src_field, dest_class_id, dest_field,
		m2m_table, m2m_src_field, m2m_dest_field, m2m_src_role_field, m2m_dest_role_field, flags) VALUES
	(161, 'employee2queue', 'queue2employee', 5, 0, 0, 161, 'oid', 163, 'oid',
		'mtm_employee_queue', 'employee_id', 'queue_id', 'employee_role', 'queue_role', NULL);

-- direction 1: a role of the source side (the employee), read from employee_role;
-- direction 0: a role of the destination side (the queue), read from queue_role
INSERT INTO oms_sch_role (id, name, description_id, direction, rel_id) VALUES
	(161, 'queue_administrator', 0, 1, 161),
	(162, 'queue_member', 0, 1, 161),
	(163, 'queue', 0, 0, 161),
	(164, 'queue_admin', 0, 1, 161);

-- ---------------------------------------------------------------------------------------------
-- Seed rows
-- ---------------------------------------------------------------------------------------------

INSERT INTO oms_gui_space (id, name) VALUES (161, 'test');

INSERT INTO t_employee_group (oid, name, status) VALUES (1, 'call center', 1);

INSERT INTO t_employee (oid, login, xlogin, status, group_id, space_id) VALUES
	(1, 'sa', 'sa', 1, 1, 161),
	(2, 'agent', 'agent', 1, 1, 161);

INSERT INTO t_queue (oid, name, status) VALUES (1, 'first line', 1), (2, 'second line', 1);

-- sa administers queue 1 and is a member of queue 2; agent is admin of queue 2
INSERT INTO mtm_employee_queue (id, rel_id, employee_id, queue_id, employee_role, queue_role) VALUES
	(1, 161, 1, 1, 161, 163),
	(2, 161, 1, 2, 162, 163),
	(3, 161, 2, 2, 164, 163);

INSERT INTO t_person (oid, title, firstname, lastname, email) VALUES
	(161, 'Ms', 'Olga', 'Test', 'olga.test@example.com');

INSERT INTO t_contact (oid, person_id) VALUES (2, 161);

-- sequences: one row per new table; the shared tables go past the ids used here
INSERT INTO oms_seq (obj_type, obj_name, obj_last_id) VALUES
	('TABLE', 't_employee_group', 1),
	('TABLE', 't_employee', 2),
	('TABLE', 't_queue', 2),
	('TABLE', 't_contact', 2),
	('TABLE', 'mtm_employee_queue', 3);
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 165) WHERE obj_type = 'TABLE' AND obj_name = 'oms_sch_class';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 161) WHERE obj_type = 'TABLE' AND obj_name = 'oms_sch_relation';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 164) WHERE obj_type = 'TABLE' AND obj_name = 'oms_sch_role';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 161) WHERE obj_type = 'TABLE' AND obj_name = 'oms_gui_space';
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 161) WHERE obj_type = 'TABLE' AND obj_name = 't_person';
-- the model changed: clients rebuild their cached copy
UPDATE oms_sch_model SET version = version + 1, last_modified = NOW() WHERE id = 1;
