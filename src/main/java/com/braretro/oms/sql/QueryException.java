/*
 * An exception for query errors that carries either a free-text message or a numeric reason code.
 * Codes are grouped by hundreds: 0 to 3 for keywords, fields and parameters; the 100s for targets;
 * the 200s for filter left and right values; and the 300s for the same checks applied to options.
 * getMessage prefers any text given to the String constructor and otherwise maps the current code
 * to a fixed phrase. setCode can change the code after construction, so the message reflects
 * whatever code is set when getMessage is called.
 */
package com.braretro.oms.sql;

public class QueryException extends Exception
{
    public static final int KEYWORD_NULL = 0;
    public static final int KEYWORD_WRONG = 1;
    public static final int FIELD_WRONG = 2;
    public static final int PARAMETER_WRONG = 3;
    public static final int TARGET_NULL = 100;
    public static final int TARGET_WRONG = 101;
    public static final int FILTER_LVAL_NULL = 200;
    public static final int FILTER_LVAL_WRONG = 201;
    public static final int FILTER_MULTIPLE_RVAL = 202;
    public static final int FILTER_RVAL_NULL = 203;
    public static final int FILTER_RVAL_NOT_NULL = 204;
    public static final int FILTER_RVAL_WRONG = 205;
    public static final int OPTION_WRONG = 300;
    public static final int OPTION_KEYWORD_NULL              = 301;
    public static final int OPTION_KEYWORD_WRONG             = 302;
    public static final int OPTION_TARGET_NULL               = 310;
    public static final int OPTION_TARGET_WRONG              = 311;
    public static final int OPTION_FILTER_LVAL_NULL          = 320;
    public static final int OPTION_FILTER_LVAL_WRONG         = 321;
    public static final int OPTION_FILTER_MULTIPLE_RVAL      = 322;
    public static final int OPTION_FILTER_RVAL_NULL          = 323;
    public static final int OPTION_FILTER_RVAL_NOT_NULL      = 324;
    public static final int OPTION_FILTER_RVAL_WRONG         = 325;
    public static final int OPTION_NUMBER_WRONG              = 326;
    /**
     * Defaults to 0 (KEYWORD_NULL) when no code is given, so new QueryException((String) null)
     * reports "Keyword is null".
     */
    private int code;

    /**
     * Private, so outside callers must supply either a code or a message.
     */
    private QueryException()
    {
    }
    
    /**
     * Leaves the superclass message null, so getMessage falls through to the code table below.
     */
    public QueryException (int code)
    {
        this.code = code;
    }

    public QueryException(String s)
    {
		super(s);
	}

	public int getCode ()
    {
        return code;
    }

    public String getMessage ()
    {
        // The superclass message wins whenever it is non-null, so an exception built from a String
        // never uses the code table, even after setCode.
        if (super.getMessage() != null) return super.getMessage();
        switch (code) {
        case KEYWORD_NULL           :return "Keyword is null";
        case KEYWORD_WRONG          :return "Unknown keyword";
        case FIELD_WRONG            :return "Wrong field";
        case PARAMETER_WRONG        :return "Wrong parameter";
        case TARGET_NULL            :return "Target is null";
        case TARGET_WRONG           :return "Wrong target";
        case FILTER_LVAL_NULL       :return "Filter left value is null";
        case FILTER_LVAL_WRONG      :return "Wrong filter left value";
        case FILTER_MULTIPLE_RVAL   :return "Multiple right values found";
        case FILTER_RVAL_NULL       :return "Right value is null";
        case FILTER_RVAL_NOT_NULL   :return "Unexpected right value found";
        case FILTER_RVAL_WRONG      :return "Wrong right value";
        case OPTION_WRONG           :return "Option is wrong";
        
        case OPTION_KEYWORD_NULL    :return "Option keyword is null";
        case OPTION_KEYWORD_WRONG   :return "Option target is null";
        case OPTION_TARGET_NULL     :return "Option target is null";
        case OPTION_TARGET_WRONG    :return "Option target is null";
        case OPTION_FILTER_LVAL_NULL:return "Option filter left value is null";
        case OPTION_FILTER_LVAL_WRONG:return "Wrong filter left value.";
        case OPTION_FILTER_MULTIPLE_RVAL:return "Multiple option filter right values found.";
        case OPTION_FILTER_RVAL_NULL:return "Option filter right value is null.";
        case OPTION_FILTER_RVAL_NOT_NULL     :
            return "Unexpected option filter right value found.";
        case OPTION_FILTER_RVAL_WRONG:return "Wrong option filter right value";
        case OPTION_NUMBER_WRONG    :return "Wrong number of options";
        // Any code not listed, such as 4 or 102, gives "Unknown reason".
        default                     :return "Unknown reason";
        }
    }

    public void setCode (int newCode)
    {
        code = newCode;
    }
}
