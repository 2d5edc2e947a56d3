/*
 * Gathers, as interface constants, the string names of the CRM layer's database tables, views and
 * columns, along with one default folder name. Because DMC extends DM, code that refers to DMC or
 * implements it sees the names declared in DM as well.
 */
package com.braretro.omcrm.olapi;

import com.braretro.oms.olapi.DM;

/**
 * Interface fields are implicitly public static final, so each value is a compile-time constant
 * that gets copied into the classes that use it; after changing a value, recompile those classes
 * too.
 */
public interface DMC extends DM {

    final String TABLE_PERSON  = "t_person";
    final String TABLE_CITY = "t_city";
    final String TABLE_CITIES = "t_cities";
    final String TABLE_ADDRESS = "t_address";
    final String TABLE_IMSG = "t_imsg";
    /**
     * Unlike the other table names here, this one uses the oms_ prefix rather than t_.
     */
    final String TABLE_WFO = "oms_wfo";
    final String TABLE_ACCOUNT = "t_account";
    final String TABLE_SITE = "t_site";
    final String TABLE_OPPORTUNITY = "t_opportunity";
    final String TABLE_QUOTE = "t_quote";
    final String TABLE_LINE_ITEM = "t_line_item";
    final String TABLE_ORDER = "t_order";
    final String TABLE_INVOICE = "t_invoice";
    final String TABLE_INVOICE_DETAIL = "t_invoice_detail";
    final String TABLE_HISTOGRAM = "t_histogram";
    final String TABLE_ACTIVITY = "t_activity";
    final String TABLE_NOTES = "t_notes";
    final String TABLE_TASK = "t_task";
    final String TABLE_POS = "t_pos";
    final String TABLE_PROJECT = "t_project";
    final String TABLE_CASE = "t_case";
    final String TABLE_M_FOLDER = "t_m_folder";
    final String TABLE_M_PRODUCT = "t_m_product";
    final String TABLE_M_QUEUE = "t_m_queue";
    final String TABLE_FEEDBACK = "t_feedback";
    final String TABLE_TIME_REPORT = "t_time_report";
    final String TABLE_AD = "t_ad";
    final String TABLE_SOLUTION = "t_solution";


    final String FIELD_CONDITION = "condition";
    final String FIELD_UNIT_QTY = "unit_qty";
    final String FIELD_UNIT_PRICE = "unit_price";
    final String FIELD_TOTAL_VALUE = "total_value";
    final String FIELD_CURRENCY = "currency";
    final String FIELD_MONTH = "month";
    final String FIELD_YEAR = "year";
    final String FIELD_WEEK = "week";
    final String FIELD_DATE = "date";
    final String FIELD_DENSITY = "density";
    final String FIELD_LINE = "line";
    /**
     * The column value is the short form "dist", not the constant's spelled-out name.
     */
    final String FIELD_DISTANCE= "dist";
    final String FIELD_DURATION = "duration";
    final String FIELD_FIRSTNAME = "firstname";
    final String FIELD_LASTNAME = "lastname";
    final String FIELD_CREATION_TIME = "creation_time";
    final String FIELD_USERNAME = "username";
    final String FIELD_SUBJECT = "subject";
    /**
     * These numbered variants are separate columns from the plain subject column.
     */
    final String FIELD_SUBJECT1 = "subject1";
    final String FIELD_SUBJECT2 = "subject2";
    final String FIELD_SUBJECT3 = "subject3";

    final String FIELD_TO = "to";
    final String FIELD_FROM = "from";
    final String FIELD_COMMENTS= "comments";
    final String FIELD_HOUR = "hour";
    final String FIELD_DAY = "day";
    final String FIELD_HOURS = "hours";
    final String FIELD_S_ADDR = "s_addr";

    final String FIELD_DATE_DUE = "date_due";
    final String FIELD_DATE_DUE_FLAG = "date_due_flag";
    final String FIELD_DATE_START = "date_start";
    final String FIELD_DATE_START_FLAG = "date_start_flag";
    final String FIELD_METRIC_UNIT ="metric_unit";
    final String FIELD_AMOUNT_VALUE = "amount_value";
    final String FIELD_PROJECT_CONDITION ="project_condition";
    final String FIELD_INCOTERM = "incoterm";

    final String FIELD_BUS_UNIT = "bus_unit";
    final String FIELD_BUS_ORG = "bus_org";
    final String FIELD_DATEOFBIRTH = "date_of_birth";

    final String FIELD_SALES_UNIT_PRICE = "sales_unit_price";
    final String FIELD_PURCHASE_UNIT_PRICE = "purchase_unit_price";
    final String FIELD_PRODUCT = "product";
    final String FIELD_SALES_AMOUNT ="sales_amount";
    final String FIELD_PURCHASE_AMOUNT ="purchase_amount";
    final String FIELD_PROJECT = "project";
    final String FIELD_WBS = "wbs";
    final String FIELD_DETAIL2PRODUCT = "detail2product";
    final String FIELD_SALES_UNIT_QTY = "sales_unit_qty";
    final String FIELD_PURCHASE_UNIT_QTY = "purchase_unit_qty";
    final String FIELD_PRODUCT_DENSITY = "product_density";

    /**
     * SvcSlaManager reads an owner value as the id of an oms_user instance when it builds
     * escalation emails.
     */
    final String FIELD_OWNER = "owner";

    final String FIELD_CREATOR = "creator";
    final String FIELD_LAST_MODIFIED_BY = "last_modified_by";

    /**
     * SvcSlaManager checks for this column and the two escalation columns by their literal
     * strings, not through these constants, so renaming a value here does not reach that code.
     */
    final String FIELD_WFO2ESCALATION_MATRIX = "wfo2escalation_matrix";

    final String FIELD_ESCALATION_LEVEL = "escalation_level";
    final String FIELD_ESCALATION_TIME = "escalation_time";

    /**
     * This is a folder name value, not a column name.
     */
    final String DEFAULT_FOLDER_NAME = "Default";

    /**
     * These are view names, marked by the v_ prefix, kept apart from the t_ table names above.
     */
    final String VIEW_USER = "v_user";
    final String VIEW_USERAD = "v_userad";
    final String VIEW_IMSG = "v_imsg";
    final String VIEW_WFO = "v_wfo";

    final String FIELD_MINUTE ="minute";
    /**
     * Longitude and latitude are stored under the short column names lng and lat.
     */
    final String FIELD_LONGITUDE="lng";

    final String FIELD_LATITUDE= "lat";
}
