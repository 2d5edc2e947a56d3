package com.braretro.oms.olapi;

/**
 * Shared names for the database objects and columns the OMS layer reads and writes. Changing a
 * value here changes the SQL name used everywhere the constant is referenced, not only the Java
 * name.
 */
public interface DM {

	/**
	 * Values for an object type, telling a table apart from a view.
	 */
	public static final String TYPE_TABLE = "TABLE";
    public static final String TYPE_VIEW = "VIEW";
    
	/**
	 * Tables that store the data model itself: models, classes, methods with their arguments,
	 * properties, relations and roles.
	 */
	public static final String TABLE_MODEL = "oms_sch_model"; 
	public static final String TABLE_CLASS = "oms_sch_class";
	public static final String TABLE_METHOD = "oms_sch_method";
	public static final String TABLE_METHOD_ARGUMENTS = "oms_sch_method_arguments";
	public static final String TABLE_PROPERTY = "oms_sch_property";
	public static final String TABLE_RELATIONS = "oms_sch_relation";
	public static final String TABLE_ROLES = "oms_sch_role";
	
	/**
	 * View definitions and their joins are stored apart from the class tables.
	 */
	public static final String TABLE_VIEW = "oms_sch_view";
	public static final String TABLE_VIEW_JOIN = "oms_sch_view_joins";
		
	/**
	 * Framework tables for configuration, descriptions, lists, sequences, queries, users, files
	 * and GUI layout.
	 */
	public static final String TABLE_CONFIG = "oms_config";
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
	
	/*Security*/
	public static final String TABLE_RBAC_ROLES = "oms_rbac_roles";
	/**
	 * Roles and permissions are also read combined through VIEW_RBAC_ROLEPERM.
	 */
	public static final String TABLE_RBAC_PERMS = "oms_rbac_perms";
	
	/*View Collection*/
	public static final String VIEW_METHOD_CLASS_SPACE = "omsv_method_class_space";
	public static final String VIEW_METHOD_ARGS = "omsv_method_args";
	public static final String VIEW_RBAC_ROLEPERM = "omsv_rbac_roleperms"; 
	
	/*Fields Collection*/
	public static final String FIELD_ACTION = "action";
	public static final String FIELD_ALLOW = "allow";
	public static final String FIELD_ARGS = "args";
	public static final String FIELD_ATTACHMENTS = "attachments";
	public static final String FIELD_CHILD_LIST = "child_list";
	public static final String FIELD_CLASS_ID = "class_id";
	public static final String FIELD_CLASS_NAME = "class_name";
	public static final String FIELD_COMMAND = "command";
	
	public static final String FIELD_COMMENTS = "comments";
	public static final String FIELD_COMP_ALT_CONDITION = "alt_condition";
	public static final String FIELD_COMP_CLASS = "comp_class";
	public static final String FIELD_COMP_CLASS_ALT = "alt_comp_class";
	public static final String FIELD_COMP_DIMENSION = "comp_dimensions";	
	
	public static final String FIELD_DATA = "data";
	public static final String FIELD_DESCID = "description_id";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_DEST_CLS_ID = "dest_class_id";
	public static final String FIELD_DEST_FIELD = "dest_field";
	public static final String FIELD_DOMAIN = "domain";
	
	public static final String FIELD_ENTRY_TIME = "entry_time";
	public static final String FIELD_FLAGS = "flags";	
	public static final String FIELD_FOCUS = "focus";
	public static final String FIELD_FOCUS_ID = "focus_id";
	public static final String FIELD_FOCUS_TYPE = "focus_type";
	
	public static final String FIELD_HANDLER_CLASSNAME = "handler_class_name";
	public static final String FIELD_ID = "id";
	public static final String FIELD_INV_NAME = "inv_name";
	public static final String FIELD_INV_DESCID = "inv_description_id";
	
	public static final String FIELD_LANG = "lang";
	public static final String FIELD_LABEL = "label";
	public static final String FIELD_LEVEL = "level";
	public static final String FIELD_LENGTH = "length";
	public static final String FIELD_LIST_ID = "list_id";
	/**
	 * The column is "xlogin", not "login"; the constant name does not match the stored name.
	 */
	public static final String FIELD_LOGIN = "xlogin";
	
	public static final String FIELD_M2M_TABLE = "m2m_table";
	public static final String FIELD_M2M_SRC_FIELD = "m2m_src_field";
	public static final String FIELD_M2M_DEST_FIELD = "m2m_dest_field";
	public static final String FIELD_M2M_SRC_ROLE_FIELD = "m2m_src_role_field";
	/**
	 * The constant says DST, but the column spells out "dest".
	 */
	public static final String FIELD_M2M_DST_ROLE_FIELD = "m2m_dest_role_field";
	public static final String FIELD_METHOD_ID = "method_id";
	public static final String FIELD_MODE = "mode";
	public static final String FIELD_MODEL_ID = "model_id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_NOTES = "notes";

	public static final String FIELD_OBJ_TYPE = "obj_type";
	public static final String FIELD_OBJ_NAME = "obj_name";
	public static final String FIELD_OBJ_LAST_ID = "obj_last_id";
	public static final String FIELD_OID = "oid";
	public static final String FIELD_ORD = "ord";
	public static final String FIELD_OWNER = "owner";
	/**
	 * The column is "passwd".
	 */
	public static final String FIELD_PASSWORD = "passwd";
	public static final String FIELD_PERMNAME  = "permname";
						
	public static final String FIELD_RANK = "rank";
	public static final String FIELD_REF = "ref";
	public static final String FIELD_REL_DIRECTION = "direction";
	public static final String FIELD_REL_ID = "rel_id";
	public static final String FIELD_REL_TYPE = "rel_type";
	public static final String FIELD_ROLENAME = "rolename";
	public static final String FIELD_ROLE2PARENT = "role2parent";
	
	public static final String FIELD_SHORT_DESC = "short_desc";
	public static final String FIELD_SIZE = "size";
	public static final String FIELD_SOURCE = "source";						
	public static final String FIELD_SQLTYPE = "sqltype";
	public static final String FIELD_SPACE_ID = "space_id";
	public static final String FIELD_SRC_CLS_ID = "src_class_id";
	public static final String FIELD_SRC_FIELD = "src_field";
	public static final String FIELD_STATUS = "status";
	
	/**
	 * The timestamp column is named "last_modified".
	 */
	public static final String FIELD_TIMESTAMP = "last_modified";
	public static final String FIELD_TYPE = "type";
	/**
	 * Four numbered type columns sit alongside the plain "type" column.
	 */
	public static final String FIELD_TYPE1 = "type1";
	public static final String FIELD_TYPE2 = "type2";
	public static final String FIELD_TYPE3 = "type3";
	public static final String FIELD_TYPE4 = "type4";
	
	/**
	 * The user column is "username", and the user id is a separate column.
	 */
	public static final String FIELD_USER = "username";
	public static final String FIELD_USER_ID = "user_id";
	
	public static final String FIELD_VALUE = "value";
	public static final String FIELD_VERSION = "version";
	public static final String FIELD_VISIBLE = "visible";
	public static final String FIELD_VIEW_ID = "view_id";
	public static final String FIELD_WHEN_EXPRESSION = "when_expression";
	
		
	/* relations*/
	public static final String REL_RBAC_ROLE2PERM = "rbac_role2perm";
	/**
	 * Relation names for role-to-permission and role-to-user links.
	 */
	public static final String REL_RBAC_ROLE2USER = "rbac_role2user";
	
	/* prefixes*/
	public static final String USER_TABLE_PREFIX = "t_";
	/**
	 * Prefixes for user tables ("t_") and user views ("v_"), apart from the "oms_" and "omsv_"
	 * framework names.
	 */
	public static final String USER_VIEW_PREFIX = "v_";
	
									
}
