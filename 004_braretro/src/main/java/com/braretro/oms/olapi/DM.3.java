package com.braretro.oms.olapi;

/**
 * Names of the data model's tables, views and fields, and the status codes.
 *
 */
public interface DM {

    //generic db objects' types
    public static final String TYPE_TABLE="TABLE";
    /**
     * Both type names are upper case, matching the TABLE_TYPE values that JDBC DatabaseMetaData
     * reports for tables and views. All members here are compile-time constants, so Java inlines
     * them into the classes that use them: changing a value only takes effect once those classes
     * are recompiled.
     */
    public static final String TYPE_VIEW="VIEW";

    //Static tables
    public static final String TABLE_MODEL      = "oms_sch_model";
    /**
     * Schema tables share the oms_sch_ prefix and the other system tables use oms_ or pm_. None of
     * these clash with the t_ and v_ prefixes that user tables and views use below.
     */
    public static final String TABLE_CLASS      = "oms_sch_class";
    public static final String TABLE_METHOD     = "oms_sch_method";
    public static final String TABLE_METHOD_ARGUMENTS = "oms_sch_method_arguments";
    public static final String TABLE_PROPERTY   = "oms_sch_property";
    public static final String TABLE_RELATIONS   = "oms_sch_relation";
    public static final String TABLE_ROLES   = "oms_sch_role";
    /**
     * This is the table of view definitions, not a database view. Its join rows live in
     * oms_sch_view_joins.
     */
    public static final String TABLE_VIEW = "oms_sch_view";
    public static final String TABLE_VIEW_JOIN = "oms_sch_view_joins";
    public static final String TABLE_CONFIG     = "oms_config";
    public static final String TABLE_DESCRIPTIONS = "oms_descriptions";

    public static final String TABLE_LIST = "oms_list";
    public static final String TABLE_LIST_ELM = "oms_list_elm";

    public static final String TABLE_SEQ = "oms_seq";
    public static final String TABLE_QUERY = "oms_query";

    public static final String TABLE_EMPLOYEE = "oms_employee";
    public static final String TABLE_EMPLOYEE_GROUP = "oms_employee_group";

    public static final String TABLE_USER = "oms_user";

    public static final String TABLE_ATTACHMENT = "oms_attachment";

    public static final String TABLE_FILE = "oms_file";

    public static final String TABLE_OMS_GUI_FORM = "oms_gui_form";
    public static final String TABLE_OMS_GUI_COMP_MAP = "oms_gui_comp_map";
    public static final String TABLE_OMS_GUI_CONTROL = "oms_gui_control";
    public static final String TABLE_OMS_GUI_SPACE = "oms_gui_space";

    public static final String TABLE_OMS_DOC = "oms_doc";

    public static final String TABLE_OMS_ACTION = "oms_action";
    public static final String TABLE_OMS_ACTION_ITEM = "oms_action_item";
    public static final String TABLE_OMS_ACTION_ITEM_ARG = "oms_action_item_arg";

    public static final String TABLE_OMS_ALERT = "oms_alert";
    public static final String TABLE_OMS_ESCALATION_MATRIX = "oms_escalation_matrix";
    public static final String TABLE_OMS_ESCALATION_MATRIX_ROW = "oms_escalation_matrix_row";

    /**
     * The process tables use the pm_ prefix, not oms_. Code matching system tables by the oms_
     * prefix will not find them.
     */
    public static final String TABLE_PM_GROUP = "pm_group";
    public static final String TABLE_PM_GROUP_INST = "pm_group_inst";
    public static final String TABLE_PM_PROCESS = "pm_process";
    public static final String TABLE_PM_PROC_INST = "pm_proc_inst";
    public static final String TABLE_PM_PARAM_DEF = "pm_param_def";
    public static final String TABLE_PM_PARAM_VALUE = "pm_param_value";

    public static final String TABLE_RBAC_ROLES = "oms_rbac_roles";
    public static final String TABLE_RBAC_PERMS = "oms_rbac_perms";

    /* views */
    public static final String VIEW_METHOD_CLASS_SPACE = "omsv_method_class_space";
    /**
     * Views use the omsv_ prefix. It differs from the tables' oms_ at its fourth character, so a
     * test for oms_ does not match views.
     */
    public static final String VIEW_METHOD_ARGS = "omsv_method_args";
    public static final String VIEW_RBAC_ROLEPERM = "omsv_rbac_roleperms";

    /**
     * Each FIELD_ value is a column name. The constant name does not always match the column, so
     * check the string before writing SQL by hand. For example, FIELD_LOGIN is xlogin and
     * FIELD_USER is username.
     */
    public static final String FIELD_ACTION  = "action";
    public static final String FIELD_ACTION_ID  = "action_id";
    public static final String FIELD_ACTION_ITEM_ID  = "action_item_id";
    public static final String FIELD_ACTIVATION_DATE = "activation_date";
    public static final String FIELD_ACTIVATION_TIME = "activation_time";
    public static final String FIELD_AGGREGATION_FN = "aggregation_fn";
    public static final String FIELD_ALLOW = "allow";
    public static final String FIELD_ARGS  = "args";
    public static final String FIELD_ATTACHMENTS = "attachments";
    public static final String FIELD_CHILD_LIST  = "child_list";
    public static final String FIELD_CLASS_ID = "class_id";
    public static final String FIELD_CLIENT_TYPE = "client_type";
    public static final String FIELD_CLASS_NAME  = "class_name";
    public static final String FIELD_COMMAND  = "command";
    public static final String FIELD_COMMENTS  = "comments";
    public static final String FIELD_COMP_ALT_CONDITION = "alt_condition";
    public static final String FIELD_COMP_CLASS = "comp_class";
    public static final String FIELD_COMP_CLASS_ALT = "alt_comp_class";
    public static final String FIELD_COMP_DIMENSION = "comp_dimensions";
    public static final String FIELD_CONTENT_TYPE = "content_type";
    public static final String FIELD_COST_CENTER = "cost_center";
    public static final String FIELD_CREATOR = "creator";
    /**
     * This names the same column, creator, as FIELD_CREATOR, so the two are interchangeable in
     * queries.
     */
    public static final String FIELD_CREATOR_ = "creator";
    public static final String FIELD_CREATION_TIME = "creation_time";
    public static final String FIELD_DATA = "data";
    public static final String FIELD_DEACTIVATION_TIME = "deactivation_time";
    /**
     * The column name default is an SQL reserved word, so SQL text that uses it must quote it as
     * an identifier.
     */
    public static final String FIELD_DEFAULT = "default";
    public static final String FIELD_DESCID = "description_id";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_DEST_CLS_ID = "dest_class_id";
    public static final String FIELD_DEST_FIELD = "dest_field";
    public static final String FIELD_DOMAIN = "domain";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_EMP_ID = "emp_id";
    public static final String FIELD_EMPLOYEE = "employee";
    public static final String FIELD_EMPLOYEE_GROUP = "employee_group";
    public static final String FIELD_EMP_EXT_ID = "emp_ext_id";
    public static final String FIELD_ENABLED = "enabled";
    public static final String FIELD_END_TIME = "end_time";
    public static final String FIELD_ENTRY_TIME = "entry_time";
    public static final String FIELD_ESCALATION_LEVEL = "escalation_level";
    public static final String FIELD_ESCALATION_TIME = "escalation_time";
    public static final String FIELD_EXPIRATION_DATE = "expiration_date";
    public static final String FIELD_FLAGS = "flags";
    public static final String FIELD_FOCUS = "focus";
    public static final String FIELD_FOCUS_ID = "focus_id";
    public static final String FIELD_FOCUS_TYPE = "focus_type";
    public static final String FIELD_HANDLER_CLASSNAME = "handler_class_name";
    public static final String FIELD_ID = "id";
    public static final String FIELD_ID_TYPE = "id_type";
    public static final String FIELD_ID_NUMBER = "id_number";
    public static final String FIELD_INV_NAME = "inv_name";
    public static final String FIELD_IS_SYSTEM_ADMIN = "is_system_admin";
    public static final String FIELD_INV_DESCID = "inv_description_id";
    public static final String FIELD_LAT = "lat";
    public static final String FIELD_LANG = "lang";
    public static final String FIELD_LABEL = "label";
    public static final String FIELD_LAST_MODIFIED = "last_modified";
    public static final String FIELD_LAST_MODIFIED_BY = "last_modified_by";

    public static final String FIELD_LEVEL = "level";
    public static final String FIELD_LENGTH = "length";
    public static final String FIELD_LIST_ID = "list_id";
    public static final String FIELD_LNG = "lng";

    /**
     * The column is xlogin, not login.
     */
    public static final String FIELD_LOGIN = "xlogin";
    public static final String FIELD_M2M_TABLE  = "m2m_table";
    public static final String FIELD_M2M_SRC_FIELD   = "m2m_src_field";
    public static final String FIELD_M2M_DEST_FIELD   = "m2m_dest_field";

    public static final String FIELD_M2M_SRC_ROLE_FIELD   = "m2m_src_role_field";
    public static final String FIELD_M2M_DST_ROLE_FIELD   = "m2m_dest_role_field";

    public static final String FIELD_METHOD_ID  = "method_id";
    public static final String FIELD_MODE  = "mode";
    public static final String FIELD_MODEL_ID  = "model_id";
    public static final String FIELD_NAME  = "name";
    public static final String FIELD_NOTES  = "notes";
    public static final String FIELD_OBJ_TYPE  = "obj_type";
    public static final String FIELD_OBJ_NAME  = "obj_name";
    public static final String FIELD_OBJ_LAST_ID  = "obj_last_id";
    public static final String FIELD_OID  = "oid";
    public static final String FIELD_ORD = "ord";
    public static final String FIELD_OWNER = "owner";
    /**
     * The column is passwd, not password.
     */
    public static final String FIELD_PASSWORD = "passwd";
    public static final String FIELD_PERMNAME = "permname";
    public static final String FIELD_POS = "pos";
    public static final String FIELD_POS_OID = "pos_oid";
    public static final String FIELD_PROCESS_COUNT = "process_count";
    public static final String FIELD_RANK = "rank";
    public static final String FIELD_REF = "ref";
    /**
     * The constant carries a REL_ prefix, but the column is plain direction.
     */
    public static final String FIELD_REL_DIRECTION = "direction";
    public static final String FIELD_REL_ID = "rel_id";
    public static final String FIELD_REL_TYPE = "rel_type";
    public static final String FIELD_ROLENAME = "rolename";
    public static final String FIELD_ROLE2PARENT = "role2parent";
    public static final String FIELD_SEARCHABLE = "searchable";
    public static final String FIELD_SHORT_DESC = "short_desc";
    public static final String FIELD_SIZE = "size";
    public static final String FIELD_SOURCE = "source";
    public static final String FIELD_SQLTYPE = "sqltype";
    public static final String FIELD_SPACE_ID = "space_id";
    public static final String FIELD_SRC_CLS_ID = "src_class_id";
    public static final String FIELD_SRC_FIELD  = "src_field";
    public static final String FIELD_START_TIME = "start_time";
    public static final String FIELD_STATUS  = "status";
    public static final String FIELD_STATE  = "state";
    public static final String FIELD_STATUS_REASON  = "status_reason";
    public static final String FIELD_SURNAME1 = "surname1";
    public static final String FIELD_SURNAME2 = "surname2";
    public static final String FIELD_TAX_ID  = "tax_id";
    /**
     * This names the same column, last_modified, as FIELD_LAST_MODIFIED. Renaming the column means
     * updating both constants.
     */
    public static final String FIELD_TIMESTAMP  = "last_modified";
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_TYPE  = "type";
    public static final String FIELD_TYPE1  = "type1";
    public static final String FIELD_TYPE2  = "type2";
    public static final String FIELD_TYPE3  = "type3";
    public static final String FIELD_TYPE4  = "type4";
    /**
     * The column is username, while FIELD_USER_ID is user_id.
     */
    public static final String FIELD_USER  = "username";
    public static final String FIELD_USER_ID  = "user_id";
    public static final String FIELD_VALIDATION     = "validation";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_VISIBLE = "visible";
    public static final String FIELD_VIEW_ID = "view_id";
    public static final String FIELD_WHEN_EXPRESSION    = "when_expression";

    public static final String FIELD_CLOSED_BY = "closed_by";
    public static final String FIELD_CLOSE_TIME = "close_time";

    public static final String FIELD_TEXT = "text";
        public static final String FIELD_TITLE = "title";
    public static final String FIELD_SUBJECT = "subject";
    public static final String FIELD_BODY = "body";
    /**
     * The hyphen makes text-content invalid as an unquoted SQL identifier, so it has to be quoted
     * wherever it appears in SQL.
     */
    public static final String FIELD_TEXTCONTENT = "text-content";

    /**
     * These are relation names, not tables or columns.
     */
    public static final String REL_RBAC_ROLE2PERM = "rbac_role2perm";
    public static final String REL_RBAC_ROLE2USER = "rbac_role2user";

    /**
     * These are name prefixes for user-defined tables and views. They keep user objects apart from
     * the oms_, omsv_ and pm_ system names.
     */
    public static final String USER_TABLE_PREFIX = "t_";
    public static final String USER_VIEW_PREFIX = "v_";

    /**
     * Status values are plain ints stored in status columns. Renumbering one changes the meaning
     * of rows already saved. Deleted is the only negative code, and new ones count up from 0.
     */
    public static final int STATUS_DELETED = -1;
    public static final int STATUS_NEW  = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_PENDING_APPROVAL = 2;
    public static final int STATUS_APPROVED = 3;
    public static final int STATUS_REJECTED = 4;
    public static final int STATUS_ARCHIVED = 5;

    public static final String DESCRIPTION_VO  = "DescriptionVO";
}
