package com.braretro.oms.sql;

import java.sql.Types;

/**
 *
 * Class to model any SQL Query
 *
 *  
 */
public class AlterTableQuery extends 
    Query {
    
    /**
     * Makes a alter table statement.
     * 
     * @param table_name name of table to alter.
     * @param column_name name of column to alter.
     * @param column_title alter column name to.
     * @param column_type column type.
     * @param column_size column size.
     * @param mode 
     * 					Keyword.ALTER_TABLE_ADD_COLUMN 
     *                  Keyword.ALTER_TABLE_DROP_COLUMN 
     *                  Keyword.ALTER_TABLE_ALTER_COLUMN
     */
    public AlterTableQuery(String table_name, String column_name, String column_title, int column_type, int column_size, int mode) {
        
        String type = sqlTypes.toString(column_type);
        switch (column_type ) {
        	case Types.NUMERIC:
        	case Types.VARCHAR:       	
                // sized types (add size)
        	    type += new StringBuilder("(").append(column_size).append(")").toString();
        	    break;
            // other types aren't cared so far
        }
        keyword = Keyword.ALTER_TABLE;
	    target  = new Field[1];
	    target[0] = new Field(table_name, "");
	    //TODO: accept column_title!
	    options = new Option[1];
	    options[0] = new Option(new int[]{mode},new Filter[][]{{new Filter(new Field("",column_name, type),Operator.NULL,(Field)null)}});
    }
    
    
    /**
     * Create a empty AlterTableQuery.
     */
    public AlterTableQuery() {
        super();
        keyword = Keyword.ALTER_TABLE;
    }
    
    
    /**
     * Create a new AlterTableQuery object with the attributes set empty.
     * @param target array of field to put as target.
     */
    public AlterTableQuery(Field[] target) {
        this();
        this.target = target;
    }    
    
    /**
     * Create a new AlterTableQuery object with the attributes set empty.
     * @param target array of field to put as target.
     * @param filters array of field to put as filters.
     */
    public AlterTableQuery(Field[] target, Filter[][] filters) {
        super(Keyword.ALTER_TABLE, target, filters, null);
    } 

    /**
     * Create a new AlterTableQuery object with the attributes set empty.
     * @param target array of field to put as target.
     * @param filters array of field to put as filters.
     */
    public AlterTableQuery(Field[] target, Filter[][][] filters) {
        super(Keyword.ALTER_TABLE, target, filters, null);
    }    
    
    /**
     * Create a new AlterTableQuery object with the attributes.
     * @param target array of field to put as target.
     * @param filters array of field to put as filters.
     * @param options array of field to put as options.
     */
    public AlterTableQuery(Field[] target, Filter[][] filters, Option[] options) {
        super(Keyword.ALTER_TABLE, target, filters, options);
    } 

    

    /**
     * Create a new AlterTableQuery object with the attributes set empty.
     * @param target array of field to put as target.
     * @param filters array of field to put as filters.
     * @param options array of field to put as options.
     */
    public AlterTableQuery(Field[] target, Filter[][][] filters, Option[] options) {
        super(Keyword.ALTER_TABLE, target, filters, options);
    }
    

    public String toString (boolean parameterize) {
        
        String ret = "";
        
        switch (keyword) {
        	//ALTER TABLE table_name ADD column_name datatype
            case Keyword.ALTER_TABLE:
                try {
                    if (target != null && target.length == 1) {
                    } else {
                        new QueryException(QueryException.TARGET_WRONG).printStackTrace();
                        if (target == null || target.length < 1)
                            return "";
                    }                    
                    if (options != null && options.length == 1) {
                    } else {
                        new QueryException(QueryException.OPTION_NUMBER_WRONG).printStackTrace();
                        if (options == null || options.length < 1)
                            return "";
                    }
                    ret += "\n" + Keyword.toString(keyword) + " ";
                    ret += target[0].getTable();
                    ret += options[0].toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = "";
                }
                break;
            default:
                new QueryException(QueryException.KEYWORD_WRONG).printStackTrace();
        }
        
        return ret;
    }
}
