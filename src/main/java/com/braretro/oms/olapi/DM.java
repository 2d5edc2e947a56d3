/*
 * Holds the database names shared by the data-access code: table and view names, column names,
 * relation names, name prefixes and integer status codes. Every field is a compile-time constant,
 * since interface fields are implicitly public static final, so classes read them as DM.NAME or by
 * implementing DM. Their values are inlined where used, so changing a value needs recompiling the
 * classes that use it.
 */
package com.braretro.oms.olapi;

public interface DM {

	/**
	 * Object type values, upper case unlike the lower-case table and column names below.
	 */
	String TYPE_TABLE = "TABLE";
	String TYPE_VIEW = "VIEW";

	// schema tables
	String TABLE_MODEL = "oms_sch_model";
	/**
	 * Tables that hold the schema definition share the oms_sch_ prefix; the view-join table uses
	 * the plural oms_sch_view_joins.
	 */
	String TABLE_CLASS = "oms_sch_class";
	String TABLE_METHOD = "oms_sch_method";
	String TABLE_METHOD_ARGUMENTS = "oms_sch_method_arguments";
	String TABLE_PROPERTY = "oms_sch_property";
	String TABLE_RELATIONS = "oms_sch_relation";
	String TABLE_ROLES = "oms_sch_role";
	String TABLE_VIEW = "oms_sch_view";
	String TABLE_VIEW_JOIN = "oms_sch_view_joins";

	// internal tables
	String TABLE_CONFIG = "oms_config";
	/**
	 * Internal tables use the oms_ prefix; a test for names starting with "oms_" also matches
	 * every oms_sch_ table, while the omsv_ views below do not match it.
	 */
	String TABLE_DESCRIPTIONS = "oms_descriptions";
	String TABLE_LIST = "oms_list";
	String TABLE_LIST_ELM = "oms_list_elm";
	String TABLE_SEQ = "oms_seq";
	String TABLE_QUERY = "oms_query";

	String TABLE_EMPLOYEE = "oms_employee";
	String TABLE_EMPLOYEE_GROUP = "oms_employee_group";

	String TABLE_USER = "oms_user";
	String TABLE_ATTACHMENT = "oms_attachment";
	String TABLE_FILE = "oms_file";
	String TABLE_OMS_GUI_FORM = "oms_gui_form";
	String TABLE_OMS_GUI_CONTROL = "oms_gui_control";
	String TABLE_OMS_GUI_SPACE = "oms_gui_space";

	String TABLE_RBAC_ROLES = "oms_rbac_roles";
	String TABLE_RBAC_PERMS = "oms_rbac_perms";

	// system views
	String VIEW_METHOD_CLASS_SPACE = "omsv_method_class_space";
	/**
	 * System views use the omsv_ prefix.
	 */
	String VIEW_METHOD_ARGS = "omsv_method_args";

	/**
	 * The constant name is singular but its value ends in "roleperms"; code must use the value as
	 * it stands, not rebuild it from the constant's name.
	 */
	String VIEW_RBAC_ROLEPERM = "omsv_rbac_roleperms";

	// field names
	String FIELD_ACTION = "action";
	String FIELD_ALLOW = "allow";
	String FIELD_ARGS = "args";
	String FIELD_ATTACHMENTS = "attachments";
	String FIELD_CHILD_LIST = "child_list";
	String FIELD_CLASS_ID = "class_id";
	String FIELD_CLASS_NAME = "class_name";
	String FIELD_COMMAND = "command";
	String FIELD_COMMENTS = "comments";
	String FIELD_DATA = "data";
	/**
	 * FIELD_INV_DESCID below adds inv_ to this value, just as FIELD_INV_NAME adds it to "name".
	 */
	String FIELD_DESCID = "description_id";
	String FIELD_DESCRIPTION = "description";
	String FIELD_DEST_CLS_ID = "dest_class_id";
	String FIELD_DEST_FIELD = "dest_field";
	String FIELD_DOMAIN = "domain";
	String FIELD_ENTRY_TIME = "entry_time";
	String FIELD_FLAGS = "flags";
	String FIELD_FOCUS = "focus";
	String FIELD_FOCUS_ID = "focus_id";
	String FIELD_FOCUS_TYPE = "focus_type";
	String FIELD_HANDLER_CLASSNAME = "handler_class_name";
	String FIELD_ID = "id";
	String FIELD_INV_NAME = "inv_name";
	String FIELD_INV_DESCID = "inv_description_id";
	String FIELD_LANG = "lang";
	String FIELD_LABEL = "label";
	String FIELD_LEVEL = "level";
	String FIELD_LENGTH = "length";
	String FIELD_LIST_ID = "list_id";
	/**
	 * The value xlogin does not match the constant's name, so search the code by constant, not by
	 * column text.
	 */
	String FIELD_LOGIN = "xlogin";
	// used for m2m relations only
	String FIELD_M2M_TABLE = "m2m_table";
	/**
	 * All five m2m names start with m2m_; FIELD_M2M_DST_ROLE_FIELD abbreviates DST in its name,
	 * but its value spells dest.
	 */
	String FIELD_M2M_SRC_FIELD = "m2m_src_field";
	String FIELD_M2M_DEST_FIELD = "m2m_dest_field";
	String FIELD_M2M_SRC_ROLE_FIELD = "m2m_src_role_field";
	String FIELD_M2M_DST_ROLE_FIELD = "m2m_dest_role_field";

	String FIELD_METHOD_ID = "method_id";
	String FIELD_MODE = "mode";
	String FIELD_MODEL_ID = "model_id";
	String FIELD_NAME = "name";
	String FIELD_NOTES = "notes";
	String FIELD_OBJ_TYPE = "obj_type";
	String FIELD_OBJ_NAME = "obj_name";
	String FIELD_OBJ_LAST_ID = "obj_last_id";
	String FIELD_OID = "oid";
	String FIELD_ORD = "ord";
	String FIELD_OWNER = "owner";
	/**
	 * The value is "passwd", not "password".
	 */
	String FIELD_PASSWORD = "passwd";
	String FIELD_PERMNAME = "permname";	
	String FIELD_RANK = "rank";	
	String FIELD_REF = "ref";
	/**
	 * Unlike FIELD_REL_ID and FIELD_REL_TYPE, this value carries no rel_ prefix.
	 */
	String FIELD_REL_DIRECTION = "direction";
	String FIELD_REL_ID = "rel_id";
	String FIELD_REL_TYPE = "rel_type";
	String FIELD_ROLENAME = "rolename";
	String FIELD_ROLE2PARENT = "role2parent";

	String FIELD_SHORT_DESC = "short_desc";
	String FIELD_SIZE = "size";
	String FIELD_SOURCE = "source";
	String FIELD_SQLTYPE = "sqltype";
	String FIELD_SPACE_ID = "space_id";
	String FIELD_SRC_CLS_ID = "src_class_id";
	String FIELD_SRC_FIELD = "src_field";
	String FIELD_STATUS = "status";
	/**
	 * FIELD_LAST_MODIFIED further down has the same value "last_modified", so both name one
	 * column; changing one alone would split them.
	 */
	String FIELD_TIMESTAMP = "last_modified";
	String FIELD_TYPE = "type";
	/**
	 * Numbered type columns type1 to type4 sit beside the plain "type" of FIELD_TYPE.
	 */
	String FIELD_TYPE1 = "type1";
	String FIELD_TYPE2 = "type2";
	String FIELD_TYPE3 = "type3";

	String FIELD_TYPE4 = "type4";

	/**
	 * FIELD_USER is "username" while FIELD_USER_ID is "user_id"; the two do not share a stem.
	 */
	String FIELD_USER = "username";

	String FIELD_USER_ID = "user_id";
	String FIELD_VALUE = "value";
	String FIELD_VERSION = "version";
	String FIELD_VISIBLE = "visible";
	String FIELD_VIEW_ID = "view_id";
	String FIELD_WHEN_EXPRESSION = "when_expression";

	String REL_RBAC_ROLE2PERM = "rbac_role2perm";
	String REL_RBAC_ROLE2USER = "rbac_role2user";
	/**
	 * A name formed with this prefix, such as "t_orders", cannot collide with the oms_, omsv_ or
	 * pm_ names here, and neither can one formed with "v_".
	 */
	String USER_TABLE_PREFIX = "t_";

	String USER_VIEW_PREFIX = "v_";

    /**
     * From here fields carry explicit public static final, which for interface fields means the
     * same as the bare declarations above.
     */
    public static final String TABLE_OMS_GUI_COMP_MAP = "oms_gui_comp_map";
    public static final String TABLE_OMS_DOC = "oms_doc";
    public static final String TABLE_OMS_ACTION = "oms_action";
    public static final String TABLE_OMS_ACTION_ITEM = "oms_action_item";
    public static final String TABLE_OMS_ACTION_ITEM_ARG = "oms_action_item_arg";
    public static final String TABLE_OMS_ALERT = "oms_alert";
    public static final String TABLE_OMS_ESCALATION_MATRIX = "oms_escalation_matrix";
    public static final String TABLE_OMS_ESCALATION_MATRIX_ROW = "oms_escalation_matrix_row";
    /**
     * The pm_ tables are the only tables here without an oms_ prefix, so a test for "oms_" skips
     * them.
     */
    public static final String TABLE_PM_GROUP = "pm_group";
    public static final String TABLE_PM_GROUP_INST = "pm_group_inst";
    public static final String TABLE_PM_PROCESS = "pm_process";
    public static final String TABLE_PM_PROC_INST = "pm_proc_inst";
    public static final String TABLE_PM_PARAM_DEF = "pm_param_def";
    public static final String TABLE_PM_PARAM_VALUE = "pm_param_value";
    public static final String FIELD_ACTION_ID  = "action_id";
    public static final String FIELD_ACTION_ITEM_ID  = "action_item_id";
    public static final String FIELD_ACTIVATION_DATE = "activation_date";
    public static final String FIELD_ACTIVATION_TIME = "activation_time";
    public static final String FIELD_AGGREGATION_FN = "aggregation_fn";
    public static final String FIELD_CLIENT_TYPE = "client_type";
    public static final String FIELD_COMP_ALT_CONDITION = "alt_condition";
    public static final String FIELD_COMP_CLASS = "comp_class";
    public static final String FIELD_COMP_CLASS_ALT = "alt_comp_class";
    public static final String FIELD_COMP_DIMENSION = "comp_dimensions";
    public static final String FIELD_CONTENT_TYPE = "content_type";
    public static final String FIELD_COST_CENTER = "cost_center";
    public static final String FIELD_CREATOR = "creator";
    /**
     * Same value as FIELD_CREATOR; both constants name the one "creator" column.
     */
    public static final String FIELD_CREATOR_ = "creator";
    public static final String FIELD_CREATION_TIME = "creation_time";
    public static final String FIELD_DEACTIVATION_TIME = "deactivation_time";
    /**
     * "default" is an SQL reserved word, so as a column name in SQL text it needs quoting.
     */
    public static final String FIELD_DEFAULT = "default";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_EMP_ID = "emp_id";
    public static final String FIELD_EMPLOYEE = "employee";
    public static final String FIELD_EMPLOYEE_GROUP = "employee_group";
    public static final String FIELD_EMP_EXT_ID = "emp_ext_id";
    public static final String FIELD_ENABLED = "enabled";
    public static final String FIELD_END_TIME = "end_time";
    public static final String FIELD_ESCALATION_LEVEL = "escalation_level";
    public static final String FIELD_ESCALATION_TIME = "escalation_time";
    public static final String FIELD_EXPIRATION_DATE = "expiration_date";
    public static final String FIELD_ID_TYPE = "id_type";
    public static final String FIELD_ID_NUMBER = "id_number";
    public static final String FIELD_IS_SYSTEM_ADMIN = "is_system_admin";
    public static final String FIELD_LAT = "lat";
    public static final String FIELD_LAST_MODIFIED = "last_modified";
    public static final String FIELD_LAST_MODIFIED_BY = "last_modified_by";
    public static final String FIELD_LNG = "lng";
    public static final String FIELD_POS = "pos";
    public static final String FIELD_POS_OID = "pos_oid";
    public static final String FIELD_PROCESS_COUNT = "process_count";
    public static final String FIELD_SEARCHABLE = "searchable";
    public static final String FIELD_START_TIME = "start_time";
    public static final String FIELD_STATE  = "state";
    public static final String FIELD_STATUS_REASON  = "status_reason";
    public static final String FIELD_SURNAME1 = "surname1";
    public static final String FIELD_SURNAME2 = "surname2";
    public static final String FIELD_TAX_ID  = "tax_id";
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_VALIDATION     = "validation";
    public static final String FIELD_CLOSED_BY = "closed_by";
    public static final String FIELD_CLOSE_TIME = "close_time";
    public static final String FIELD_TEXT = "text";
        public static final String FIELD_TITLE = "title";
    public static final String FIELD_SUBJECT = "subject";
    public static final String FIELD_BODY = "body";
    /**
     * The hyphen in "text-content" sets it apart from every other field name; as an SQL identifier
     * it needs quoting.
     */
    public static final String FIELD_TEXTCONTENT = "text-content";
    /**
     * Status codes run from -1 to 5 and are all distinct; deleted is the only negative one, so
     * status >= 0 excludes exactly the deleted status among these.
     */
    public static final int STATUS_DELETED = -1;
    public static final int STATUS_NEW  = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_PENDING_APPROVAL = 2;
    public static final int STATUS_APPROVED = 3;
    public static final int STATUS_REJECTED = 4;
    public static final int STATUS_ARCHIVED = 5;
    /**
     * Unlike the table and column names, this value matches the simple name of the DescriptionVO
     * bean class.
     */
    public static final String DESCRIPTION_VO  = "DescriptionVO";
}
