package com.braretro.oms.sql;

import java.sql.Types;
import java.util.Vector;

/**
 *
 * Class to model any SQL Query
 *
 *  
 */
public class CreateTableQuery extends 
    Query {
    
    /**
     * Makes a create table statement.
     * 
     * @param table_name name of table to create.
     * @param column_name name of column to create.
     * @param column_type column type.
     * @param column_size column size.
     * @param primary_key
     *   	operator flags of the column
     *   	(Operator.NOT_NULL, Operator.UNIQUE, Operator.PRIMARY_KEY).
     */
    public CreateTableQuery(String table_name, String[] column_name, int[] column_type, int[] column_size, int[] primary_key) {
        int n = column_name.length;
        Vector v = new Vector(n,10);
        Filter filter;
        
        // verify if arrays of column name, column type, column size and primary key all have same number of elements. 
	    if ( 		n != column_type.length || 
	    			n != column_size.length ||
	    			n != primary_key.length
	    		){
	    	new QueryException(QueryException.PARAMETER_WRONG).printStackTrace();
	    }
	    //build a query with target of the query referring the table to create.
	    keyword = Keyword.CREATE_TABLE;
	    target  = new Field[1];
	    target[0] = new Field(table_name, "");
	    
	    //build all options to referred table:
	    // applying the colunm name, the type and size of the datatype and the primary key flags.
	    for (int i=0; i<n; i++){
	    	String type = sqlTypes.toString(column_type[i]);
	        switch (column_type[i] ) {
	        	case Types.NUMERIC:
	        	case Types.VARCHAR:       	
	                // sized types (add size)
	        	    type += new StringBuilder("(").append(column_size[i]).append(")").toString();
	        	    break;
	            // other types aren't cared so far
	        }
	        //add new filter to a self referenced field setting name and type of new column.
	        filter = new Filter(new Field(table_name, column_name[i], type), primary_key[i], (Field)null);
	        v.add(filter);
	    }
	    
	    Filter[] f = new Filter[v.size()];
	    for (int i=0; i<f.length; i++) {
	    	f[i] = (Filter)v.elementAt(i);
	    }
	    
	    options    = new Option[1];
		options[0] = new Option(new int[]{Keyword.CREATE_TABLE},new Filter[][]{f});
    }
    
    
    /**
     * Create a empty CreateTableQuery.
     */
    public CreateTableQuery() {
        super();
        keyword = Keyword.CREATE_TABLE;
    }
    
    
    /**
     * Create a new CreateTableQuery object with the attributes set empty.
     * @param target array of field to put as target.
     */
    public CreateTableQuery(Field[] target) {
        this();
        this.target = target;
    }    
    
    /**
     * Create a new CreateTableQuery object with the attributes set empty.
     * @param target array of field to put as target.
     * @param filters array of field to put as filters.
     */
    public CreateTableQuery(Field[] target, Filter[][] filters) {
        super(Keyword.CREATE_TABLE, target, filters, null);
    } 

    /**
     * Create a new CreateTableQuery object with the attributes set empty.
     * @param target array of field to put as target.
     * @param filters array of field to put as filters.
     */
    public CreateTableQuery(Field[] target, Filter[][][] filters) {
        super(Keyword.CREATE_TABLE, target, filters, null);
    }    
    
    /**
     * Create a new CreateTableQuery object with the attributes.
     * @param target array of field to put as target.
     * @param filters array of field to put as filters.
     * @param options array of field to put as options.
     */
    public CreateTableQuery(Field[] target, Filter[][] filters, Option[] options) {
        super(Keyword.CREATE_TABLE, target, filters, options);
    } 

    

    /**
     * Create a new CreateTableQuery object with the attributes set empty.
     * @param target array of field to put as target.
     * @param filters array of field to put as filters.
     * @param options array of field to put as options.
     */
    public CreateTableQuery(Field[] target, Filter[][][] filters, Option[] options) {
        super(Keyword.CREATE_TABLE, target, filters, options);
    }
    

    public String toString (boolean parameterize) {
        
        String ret = "";
        
        switch (keyword) {
            case Keyword.CREATE_TABLE:
                try {
                    if (target.length != options.length && filters.length != options.length) {
                        new QueryException(QueryException.KEYWORD_WRONG).printStackTrace();
                    }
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
