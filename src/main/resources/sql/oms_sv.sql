-- OMS "sv" data (the beans of com.braretro.sv.faces.mgdbeans, used by REST resources): a user is
-- an oms_user row with its t_person (person2user) and its t_pos (person2pos); the view v_user shows
-- the three as one row, keyed by the user id. bin/create-db.sh loads it after oms_crm.sql
-- (t_person is that file's). Class ids 151.. belong to this file.
-- t_pos: the user's point of sale / profile; name is the user name (UserMB looks it up by it),
-- type is "user" for those that UserMB makes.

SET NAMES utf8mb4;

CREATE TABLE t_pos (
	oid   BIGINT      NOT NULL PRIMARY KEY,
	name  VARCHAR(64) NULL,
	type  VARCHAR(32) NULL
) ENGINE=InnoDB;

ALTER TABLE t_person ADD COLUMN IF NOT EXISTS person2pos BIGINT NULL;
ALTER TABLE t_person ADD COLUMN IF NOT EXISTS date_of_birth DATE NULL;
ALTER TABLE t_person ADD CONSTRAINT t_person_person2pos FOREIGN KEY (person2pos) REFERENCES t_pos (oid);

-- first column: the key (oms_user.id); oid is the person's; pos_oid and person_oid are both the
-- t_pos row's key (UserMB.setInstance reads pos_oid, UserMB.load(oid) person_oid)
CREATE VIEW v_user AS
	SELECT u.id, u.username, u.passwd, u.is_system_admin, u.login_fails, u.lang,
	       p.oid, p.title, p.firstname, p.lastname, p.email, p.person2user, p.person2campaign,
	       p.person2pos, p.date_of_birth, s.oid AS pos_oid, s.oid AS person_oid, s.name, s.type
	FROM oms_user u
	JOIN t_person p ON p.person2user = u.id
	LEFT JOIN t_pos s ON s.oid = p.person2pos;

INSERT INTO oms_sch_class (id, name, type, model_id, description_id, visible, attachments, last_modified) VALUES
	(151, 't_pos', 'TABLE', 1, 0, 1, 0, NOW()),
	(152, 'v_user', 'VIEW', 1, 0, 0, 0, NOW());

INSERT INTO oms_seq (obj_type, obj_name, obj_last_id) VALUES ('TABLE', 't_pos', 0);
UPDATE oms_seq SET obj_last_id = GREATEST(obj_last_id, 152) WHERE obj_type = 'TABLE' AND obj_name = 'oms_sch_class';

-- the model changed: clients rebuild their cached copy
UPDATE oms_sch_model SET version = version + 1, last_modified = NOW() WHERE id = 1;
