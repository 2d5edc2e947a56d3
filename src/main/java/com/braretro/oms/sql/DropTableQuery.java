package com.braretro.oms.sql;

/**
 *
 * Class to model any SQL Query
 *
 *  
 */
public class DropTableQuery extends 
    Query {
    
    /**
     * Create a empty DropTableQuery.
     */
    public DropTableQuery() {
        super();
        keyword = Keyword.DROP_TABLE;
    }
    
    /**
     * Create a new DropTableQuery object with the attributes set empty.
     * @param target array of field to put as target.
     */
    public DropTableQuery(Field[] target) {
        super(Keyword.DROP_TABLE, target, (Filter[][][])null, (Option[])null);
    } 
        
    /**
     * Create a new DropTableQuery object with the attributes set empty.
     * @param target array of field to put as target.
     * @param filters array of field to put as filters.
     */
    public DropTableQuery(Field[] target, Filter[][] filters) {
        super(Keyword.DROP_TABLE, target, filters, null);
    } 

    /**
     * Create a new DropTableQuery object with the attributes.
     * @param target array of field to put as target.
     * @param filters array of field to put as filters.
     * @param options array of field to put as options.
     */
    public DropTableQuery(Field[] target, Filter[][] filters, Option[] options) {
        super(Keyword.DROP_TABLE, target, filters, options);
    }
    
    public String toString (boolean parameterize) {
        
        String ret = "";
        
        switch (keyword) {
            case Keyword.DROP_TABLE:
                try {
                    ret += "\n" + Keyword.toString(keyword) + " ";
                    for (int i=0; i<target.length; i++) {
                        ret += ((i==0)?"":",") + target[i].toString();
                    }
                    if (options != null && options.length > 0) {
                        for (int i=0; i<options.length; i++) {
                            ret += options[i].toString() + " ";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;            
            default:
                new QueryException(QueryException.KEYWORD_WRONG).printStackTrace();
        }
        
        return ret;
    }
}
