package com.braretro.oms.olapi;

/**
 * The interface contains string constants defining Information System Schema
 * <BR> (wich is the basic 'Metadata').
 */
public interface DM {

	/**
	 * Interface fields are implicitly public static final. These string and int values are
	 * compile-time constants, copied into every class that reads them, so a changed value takes
	 * effect only after those classes are rebuilt too.
	 */
	String TYPE_TABLE                     = "TABLE";
	String TYPE_VIEW                      = "VIEW";

	/** DataModel Metadata table information */

	String TABLE_MODEL                    = "oms_sch_model";
	/**
	 * These values are the stored table and view names. Changing one makes code address a
	 * differently named object, while existing data keeps the old name.
	 */
	String TABLE_CLASS                    = "oms_sch_class";
	String TABLE_METHOD                   = "oms_sch_method";
	String TABLE_METHOD_ARGUMENTS         = "oms_sch_method_arguments";
	String TABLE_PROPERTY                 = "oms_sch_property";
	String TABLE_RELATIONS                = "oms_sch_relation";
	String TABLE_ROLES                    = "oms_sch_role";
	String TABLE_VIEW                     = "oms_sch_view";
	String TABLE_VIEW_JOIN                = "oms_sch_view_joins";
	String TABLE_CONFIG                   = "oms_config";
	String TABLE_DESCRIPTIONS             = "oms_descriptions";
	String TABLE_LIST                     = "oms_list";
	String TABLE_LIST_ELM                 = "oms_list_elm";
	String TABLE_SEQ                      = "oms_seq";
	String TABLE_QUERY                    = "oms_query";
	String TABLE_EMPLOYEE                 = "oms_employee";
	String TABLE_EMPLOYEE_GROUP           = "oms_employee_group";
	String TABLE_USER                     = "oms_user";
	String TABLE_ATTACHMENT               = "oms_attachment";
	String TABLE_FILE                     = "oms_file";
	String TABLE_OMS_GUI_FORM             = "oms_gui_form";
	String TABLE_OMS_GUI_COMP_MAP         = "oms_gui_comp_map";
	String TABLE_OMS_GUI_CONTROL          = "oms_gui_control";
	String TABLE_OMS_GUI_SPACE            = "oms_gui_space";
	String TABLE_OMS_DOC                  = "oms_doc";
	String TABLE_OMS_ACTION               = "oms_action";
	String TABLE_OMS_ACTION_ITEM          = "oms_action_item";
	String TABLE_OMS_ACTION_ITEM_ARG      = "oms_action_item_arg";
	/**
	 * Process tables use the "pm_" prefix rather than "oms_". No system name in this list starts
	 * with USER_TABLE_PREFIX "t_" or USER_VIEW_PREFIX "v_".
	 */
	String TABLE_PM_GROUP                 = "pm_group";
	String TABLE_PM_GROUP_INST            = "pm_group_inst";
	String TABLE_PM_PROCESS               = "pm_process";
	String TABLE_PM_PROC_INST             = "pm_proc_inst";
	String TABLE_PM_PARAM_DEF             = "pm_param_def";
	String TABLE_PM_PARAM_VALUE           = "pm_param_value";
	String TABLE_RBAC_ROLES               = "oms_rbac_roles";
	String TABLE_RBAC_PERMS               = "oms_rbac_perms";
	/**
	 * System views carry the "omsv_" prefix, which differs from USER_VIEW_PREFIX "v_" declared
	 * below.
	 */
	String VIEW_METHOD_CLASS_SPACE        = "omsv_method_class_space";
	String VIEW_METHOD_ARGS               = "omsv_method_args";
	String VIEW_RBAC_ROLEPERM             = "omsv_rbac_roleperms";

	/**
	 * Virtual property for 'spontaneous' messages from User Added class
	 */
	String FIELD_ACTION = "action";
	String FIELD_ACTION_ID = "action_id";
	String FIELD_ACTION_ITEM_ID = "action_item_id";
	String FIELD_ACTIVATION_DATE = "activation_date";

	String FIELD_ALLOW = "allow";

	String FIELD_ARGS = "args";
	String FIELD_ATTACHMENTS = "attachments";
	String FIELD_CHILD_LIST = "child_list";

	/**
	 * This is the plain class reference. Relation endpoints have their own names, FIELD_SRC_CLS_ID
	 * and FIELD_DEST_CLS_ID.
	 */
	String FIELD_CLASS_ID = "class_id";

	/**
	 * Type of the clients of the queries
	 */
	String FIELD_CLIENT_TYPE = "client_type";
	String FIELD_CLASS_NAME = "class_name";
	String FIELD_COMMAND = "command";

	String FIELD_COMMENTS = "comments";

	/**
	 * Property configuring the value of the component that should replace the
	 * default control in the associated control
	 */
	String FIELD_COMP_ALT_CONDITION = "alt_condition";

	/**
	 * This statement declares FIELD_COMP_CLASS, FIELD_COMP_CLASS_ALT and FIELD_COMP_DIMENSION. The
	 * last one has the plural value "comp_dimensions".
	 */
	String FIELD_COMP_CLASS = "comp_class",

	/**
	 * Configuration property that indicate an alternative control's class name
	 * that should be used to replace the default class in another class' form.
	 */
	FIELD_COMP_CLASS_ALT                  = "alt_comp_class", FIELD_COMP_DIMENSION = "comp_dimensions";

	/** Holds the id of a list that should be used as a cost center */
	String FIELD_COST_CENTER = "cost_center",

	FIELD_CREATOR = "creator", FIELD_CREATOR_ = "creator"  /**
	 * FIELD_CREATION_TIME has the time when the instance was created
	 */
	, FIELD_CREATION_TIME                 = "creation_time";

	/**
	 * Default field to place all the data/file stream
	 */
	String FIELD_DATA = "data";

	/**
	 * Long Text Description for ASCII and LOCALE Variations declared as
	 * DescriptionVO
	 */
	String FIELD_DESCID                   = "description_id";

	/**
	 * Short Description Field
	 */
	String FIELD_DESCRIPTION = "description",

	FIELD_DEST_CLS_ID = "dest_class_id",

	FIELD_DEST_FIELD = "dest_field",

	/**
	 * Holds the domain of a list to be used as a source for a FK property
	 */
	FIELD_DOMAIN                          = "domain";

	/** Field for the email address of a contact */
	String FIELD_EMAIL                    = "email";

	String FIELD_EMP_ID = "emp_id", FIELD_EMP_EXT_ID = "emp_ext_id";

	String FIELD_ENABLED = "enabled";

	/** FIELD_END_TIME has the time an instance was terminated */
	String FIELD_END_TIME = "end_time",

	FIELD_ENTRY_TIME = "entry_time";

	/** Expiration date applicable to a certain business relationship */
	String FIELD_EXPIRATION_DATE = "expiration_date";

	/**
	 * Used to specify validation for a specific field
	 */
	String FIELD_FLAGS = "flags";

	String FIELD_FOCUS = "focus", FIELD_FOCUS_ID = "focus_id",

	FIELD_FOCUS_TYPE = "focus_type";

	/** Holds the full classname of the Java Class associated to a Process */
	String FIELD_HANDLER_CLASSNAME        = "handler_class_name" /** Field name for the Numerical Id */
	, FIELD_ID                            = "id";
	/**
	 * Type of the document being identified
	 */
	String FIELD_ID_TYPE = "id_type";

	/**
	 * Holds the ID number of the contact
	 */
	String FIELD_ID_NUMBER                = "id_number";

	/**
	 * With FIELD_INV_DESCID below, these mirror FIELD_NAME and FIELD_DESCID under an "inv_"
	 * prefix. FIELD_IS_SYSTEM_ADMIN is also declared in this statement.
	 */
	String FIELD_INV_NAME = "inv_name",

	/**
	 * Used for User flagging as a system administrator
	 */
	FIELD_IS_SYSTEM_ADMIN                 = "is_system_admin";
	String FIELD_INV_DESCID               = "inv_description_id";

	/**
	 * FIELD_LANG is "lang", while FIELD_LNG below is "lng" and pairs with FIELD_LAT. These are
	 * separate names, and one must not stand in for the other.
	 */
	String FIELD_LAT = "lat", FIELD_LANG = "lang";

	/**
	 * FIELD_LAST_MODIFIED shares its value "last_modified" with FIELD_TIMESTAMP, declared further
	 * down.
	 */
	String FIELD_LABEL = "label",

	FIELD_LAST_MODIFIED = "last_modified", FIELD_LAST_MODIFIED_BY = "last_modified_by";
	String FIELD_LEVEL = "level", FIELD_LENGTH = "length";
	String FIELD_LIST_ID = "list_id", FIELD_LNG = "lng";

	/**
	 * Used for User login name
	 */
	String FIELD_LOGIN = "xlogin", FIELD_M2M_TABLE = "m2m_table",

	FIELD_M2M_SRC_FIELD = "m2m_src_field", FIELD_M2M_DEST_FIELD = "m2m_dest_field",
			FIELD_M2M_SRC_ROLE_FIELD = "m2m_src_role_field",
			FIELD_M2M_DST_ROLE_FIELD = "m2m_dest_role_field";

	/** Holds the referred method's id in the method definition table */
	String FIELD_METHOD_ID                = "method_id";

	String FIELD_MODE = "mode",

	/**
	 * Holds the id of the associated model, either from and imported model or
	 * to an internal controlled model
	 */
	FIELD_MODEL_ID = "model_id";

	String FIELD_NAME = "name",

	FIELD_NOTES = "notes";

	/**
	 * When a new type of document is being selected from the DB. Pairs with
	 * FIELD_OBJ_NAME
	 */
	String FIELD_OBJ_TYPE = "obj_type",

	/**
	 * When searching for any document or linked file in the DB. Pairs with
	 * FIELD_OBJ_TYPE
	 */
	FIELD_OBJ_NAME = "obj_name",

	/**
	 * Used to fetch the latest instance of a version which has been generated
	 * before a version-update
	 */
	FIELD_OBJ_LAST_ID = "obj_last_id", FIELD_OID = "oid",

	FIELD_ORD = "ord",

	FIELD_OWNER = "owner" /**
						 * Field for the password of the contact
						 */
	, FIELD_PASSWORD = "passwd";

	String FIELD_PERMNAME = "permname"
	, FIELD_POS = "pos",

	FIELD_POS_OID = "pos_oid", FIELD_PROCESS_COUNT = "process_count",

	FIELD_RANK = "rank";

	/**
	 * Used for a generic one to one relation from the record to anoter element
	 */
	String FIELD_REF = "ref", FIELD_REL_DIRECTION = "direction", FIELD_REL_ID = "rel_id",

	FIELD_REL_TYPE = "rel_type", FIELD_ROLENAME = "rolename", FIELD_ROLE2PARENT = "role2parent";

	/**
	 * Indicates if the field should be part of a global search
	 */
	String FIELD_SEARCHABLE = "searchable", FIELD_SHORT_DESC = "short_desc",

	FIELD_SIZE = "size" /**
						 * Field to keep the source of something like an order
						 * or opportunity, etc.
						 */
	, FIELD_SOURCE = "source";

	String FIELD_SQLTYPE = "sqltype", FIELD_SPACE_ID = "space_id";

	String FIELD_SRC_CLS_ID = "src_class_id";

	String FIELD_SRC_FIELD = "src_field",

	/**
	 * FIELD_START_TIME has the time an instance was initiated
	 */
	FIELD_START_TIME = "start_time";

	/**
	 * FIELD_TIMESTAMP, declared in this statement, has the value "last_modified", the same as
	 * FIELD_LAST_MODIFIED. Both constants therefore name one column, and changing either value
	 * splits them.
	 */
	String FIELD_STATUS = "status"/** Used for (de)activation of users and statuses of other entities */,
	FIELD_STATE = "state" /** Reason for the status of this instance */
	, FIELD_STATUS_REASON                 = "status_reason" /**
															 * Fields for the two surnames of
															 * the contact
															 */
	, FIELD_SURNAME1                      = "surname1", FIELD_SURNAME2 = "surname2",

	FIELD_TAX_ID = "tax_id" /**
							 * FIELD_TIMESTAMP has the modification timestamp of
							 * the instance
							 */
	, FIELD_TIMESTAMP                     = "last_modified";

	String FIELD_TOKEN = "token";

	/** The real OBJECT type of the instance */
	String FIELD_TYPE = "type";

	/**
	 * FIELD_TYPE1 to FIELD_TYPE4 are separate names, "type1" to "type4", each distinct from
	 * FIELD_TYPE "type".
	 */
	String FIELD_TYPE1 = "type1";

	String FIELD_TYPE2 = "type2";

	/**
	 * Used for a Generic discriminator (for class variations)
	 */
	String FIELD_TYPE3 = "type3";

	/**
	 * Used for a Generic discriminator (for class variations)
	 */
	String FIELD_TYPE4 = "type4",

	/**
	 * Used to store the username of a USER
	 */
	FIELD_USER = "username",

	/**
	 * id of a oms_user table instance associated to a contact
	 */
	FIELD_USER_ID = "user_id", FIELD_VALUE = "value";

	/**
	 * Version Number of a Process
	 */
	String FIELD_VERSION = "version";

	String FIELD_VISIBLE = "visible", FIELD_VIEW_ID = "view_id";

	/**
	 * This statement also declares FIELD_CLOSED_BY and FIELD_CLOSE_TIME.
	 */
	String FIELD_WHEN_EXPRESSION = "when_expression",

	FIELD_CLOSED_BY = "closed_by", FIELD_CLOSE_TIME = "close_time";

	/* STANDARD OMS-BASED MESSAGE PROPERTIES */
	String FIELD_TEXT = "text";
	String FIELD_SUBJECT = "subject";
	String FIELD_BODY = "body";
	/**
	 * Unlike the other names, this value contains a hyphen, so it is not a plain unquoted SQL
	 * identifier.
	 */
	String FIELD_TEXTCONTENT = "text-content";

	/**
	 * These are relation names, not table names. They name the role-to-permission and role-to-user
	 * links of the RBAC tables above.
	 */
	String REL_RBAC_ROLE2PERM             = "rbac_role2perm",
			REL_RBAC_ROLE2USER = "rbac_role2user";

	/** Table Constant Values */

	String USER_TABLE_PREFIX              = "t_", USER_VIEW_PREFIX = "v_";

	/** Possible Values for INSTANCE.STATUS */
	int STATUS_DELETED                    = -1, STATUS_NEW = 0,

	STATUS_ACTIVE = 1, STATUS_PENDING_APPROVAL = 2, STATUS_APPROVED = 3,

	STATUS_REJECTED = 4, STATUS_ARCHIVED = 5;

	/* Values for Model */
	String DESCRIPTION_VO                 = "DescriptionVO";

}
