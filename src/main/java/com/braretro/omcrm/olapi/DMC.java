/*
 * Constants naming the data model's tables, views and fields, added to the base DM set. Tables
 * mostly start with "t_", views with "v_", and field constants hold the column names exactly as
 * they are stored.
 */
package com.braretro.omcrm.olapi;

import com.braretro.oms.olapi.DM;

/**
 * Every field in an interface is public, static and final, so each constant has one shared value
 * whether it is reached through DMC or through an implementing class.
 */
public interface DMC extends DM {

    public final static String DEFAULT_FOLDER_NAME = "Default";

    /**
     * Several field names are short forms. For example, FIELD_DISTANCE, FIELD_LATITUDE and
     * FIELD_LONGITUDE map to "dist", "lat" and "lng", so use the constant rather than spelling out
     * the name.
     */
    public final static String FIELD_BUS_ORG = "bus_org";
    public final static String FIELD_BUS_UNIT = "bus_unit";
    public final static String FIELD_COMMENTS = "comments";
    public final static String FIELD_CREATION_TIME = "creation_time";
    public final static String FIELD_CREATOR = "creator";
    public final static String FIELD_DATE_DUE = "date_due";
    public final static String FIELD_DATE = "date";
    public final static String FIELD_DATEOFBIRTH = "date_of_birth";
    public final static String FIELD_DATE_DUE_FLAG = "date_due_flag";
    public final static String FIELD_DATE_START = "date_start";
    public final static String FIELD_DATE_START_FLAG = "date_start_flag";
    public final static String FIELD_DAY = "day";
    public final static String FIELD_DISTANCE = "dist";
    /**
     * The escalation names match the fields SvcSlaManager checks, reads and writes on a workflow
     * object: escalation_time, escalation_level and, further down, wfo2escalation_matrix.
     */
    public final static String FIELD_ESCALATION_TIME = "escalation_time";
    public final static String FIELD_ESCALATION_LEVEL = "escalation_level";
    public final static String FIELD_FIRSTNAME = "firstname";
    public final static String FIELD_FROM = "from";
    public final static String FIELD_HOUR = "hour";
    public final static String FIELD_HOURS = "hours";
    public final static String FIELD_LASTNAME = "lastname";
    public final static String FIELD_LAST_MODIFIED_BY = "last_modified_by";
    public final static String FIELD_LATITUDE = "lat";
    public final static String FIELD_LINE = "line";
    public final static String FIELD_LONGITUDE = "lng";
    public final static String FIELD_MINUTE = "minute";
    public final static String FIELD_MONTH = "month";
    /**
     * "owner" is the field SvcSlaManager reads as a user id on the escalated object. It is also
     * the search filter SelectFolder fills with the current user's id.
     */
    public final static String FIELD_OWNER = "owner";
    public final static String FIELD_PROJECT = "project";
    public final static String FIELD_SUBJECT = "subject";
    /**
     * The numbered subject fields are separate column names, not positions within FIELD_SUBJECT.
     */
    public final static String FIELD_SUBJECT1 = "subject1";
    public final static String FIELD_SUBJECT2 = "subject2";
    public final static String FIELD_SUBJECT3 = "subject3";
    public final static String FIELD_S_ADDR = "s_addr";
    public final static String FIELD_TO = "to";
    public final static String FIELD_UNIT_PRICE = "unit_price";
    public final static String FIELD_WBS = "wbs";
    public final static String FIELD_WEEK = "week";
    public final static String FIELD_WFO2ESCALATION_MATRIX = "wfo2escalation_matrix";
    public final static String FIELD_YEAR = "year";
    /**
     * TABLE_ACTIVITY has the same value as the "t_activity" literal in ActivityHelper. TABLE_WFO
     * differs from the other tables: it names "oms_wfo", while CustomController and BrowserHelper
     * query the separate v_wfo view held by VIEW_WFO.
     */
    public final static String TABLE_ACTIVITY = "t_activity";
    public final static String TABLE_AD = "t_ad";
    public final static String TABLE_CASE = "t_case";
    public final static String TABLE_CITIES = "t_cities";
    public final static String TABLE_CITY = "t_city";
    public final static String TABLE_FEEDBACK = "t_feedback";
    public final static String TABLE_HISTOGRAM = "t_histogram";
    public final static String TABLE_IMSG = "t_imsg";
    /**
     * VIEW_USERAD is listed among the tables but holds a view name.
     */
    public final static String VIEW_USERAD = "v_userad";
    public final static String TABLE_M_FOLDER = "t_m_folder";
    public final static String TABLE_M_QUEUE = "t_m_queue";
    public final static String TABLE_NOTES = "t_notes";
    public final static String TABLE_PERSON = "t_person";
    public final static String TABLE_POS = "t_pos";
    public final static String TABLE_TIME_REPORT = "t_time_report";
    public final static String TABLE_WFO = "oms_wfo";
    public final static String VIEW_USER = "v_user";
    public final static String VIEW_WFO = "v_wfo";
    public final static String VIEW_IMSG = "v_imsg";
    public final static String TABLE_INVOICE = "t_invoice";
    public final static String TABLE_QUOTE = "t_quote";
    public final static String TABLE_ORDER = "t_order";
    /**
     * These four have no modifiers but are still public static final constants, like every
     * interface field.
     */
    final String TABLE_OPPORTUNITY = "t_opportunity";
    final String TABLE_TASK = "t_task";
    final String TABLE_PROJECT = "t_project";
    final String TABLE_SOLUTION = "t_solution";
    public final static String TABLE_LINE_ITEM = "t_line_item";
    public final static String TABLE_INVOICE_DETAIL = "t_invoice_detail";
    public final static String FIELD_CONDITION = "condition";
    public final static String FIELD_PROJECT_CONDITION = "project_condition";
    public final static String FIELD_INCOTERM = "incoterm";
    public final static String FIELD_PRODUCT = "product";
    public final static String FIELD_CURRENCY = "currency";
    public final static String FIELD_UNIT_QTY = "unit_qty";
    public final static String FIELD_AMOUNT_VALUE = "amount_value";
    public final static String FIELD_TOTAL_VALUE = "total_value";
    public final static String FIELD_METRIC_UNIT = "metric_unit";
    public final static String TABLE_SITE = "t_site";
    public final static String TABLE_ADDRESS = "t_address";
    public final static String TABLE_ACCOUNT = "t_account";

    public final static String FIELD_DENSITY = "density";
    public final static String TABLE_M_PRODUCT = "t_m_product";
    public final static String FIELD_PRODUCT_DENSITY = "product_density";

    /**
     * Purchase and sales each get a price, quantity and amount field. They run parallel to the
     * general unit_price, unit_qty and amount_value fields above.
     */
    public final static String FIELD_PURCHASE_UNIT_PRICE = "purchase_unit_price";
    public final static String FIELD_PURCHASE_UNIT_QTY = "purchase_unit_qty";
    public final static String FIELD_PURCHASE_AMOUNT = "purchase_amount";

    public final static String FIELD_SALES_UNIT_PRICE = "sales_unit_price";
    public final static String FIELD_SALES_UNIT_QTY = "sales_unit_qty";
    public final static String FIELD_SALES_AMOUNT = "sales_amount";
    public final static String FIELD_DETAIL2PRODUCT = "detail2product";
	/**
	 * "username" is the field ActivityHelper copies from the user and SvcSlaManager reads to fill
	 * the owner name in escalation mails.
	 */
	public final static String FIELD_USERNAME = "username";

    /**
     * "duration" is the escalation-row field SvcSlaManager adds in minutes to the current time to
     * set the next escalation.
     */
    public final static String FIELD_DURATION = "duration";


}
