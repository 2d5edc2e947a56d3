package com.braretro.oms.sql;

/**
 *
 * Class to model any SQL Query
 *
 *  
 */
public class DeleteQuery extends Query {


    /**
     * Create an empty DeleteQuery object with the DELETE keyword.
     */  
    public DeleteQuery(){
        super();
        keyword = Keyword.DELETE;
    }
    
    
    /**
     * Create a new DeleteQuery object with a specified target field.
     * The DELETE keyword is set automatically.
     * The FILTER is set to the value of the field
     * @param f the field to put as target.
     */  
    public DeleteQuery(Field f){
        super();
        keyword = Keyword.DELETE;
        target = new Field[] {f};
        Filter a1 = new Filter(f, Operator.EQUAL);
        filters = new Filter[][][] {{{a1}}};
    }


    /**
     * Create a new DeleteQuery object with the specified target field and 
     * filter. The DELETE keyword is set automatically.
     * @param f the field to put as target.
     * @param a the filter to put as filters.
     */  
    public DeleteQuery(Field f, Filter a){
        super();
        keyword = Keyword.DELETE;
        target = new Field[] {f};
        filters = new Filter[][][] {{{a}}};
    }


    /**
     * Create a new DeleteQuery object with the specified target field and 
     * filter array. The DELETE keyword is set automatically.
     * @param f the field to put as target.
     * @param a array of filters to put as filters.
     */  
    public DeleteQuery(Field f, Filter[][] a){
        super();
        keyword = Keyword.DELETE;
        target = new Field[] {f};
        filters = new Filter[][][] {a};

    }
    

    public String toString (boolean parameterize) {
        
        String ret = "";
        
        try {
            chkDeps();
        } catch (QueryException qe) {
            qe.printStackTrace();
            throw new IllegalStateException(qe);
        }

        switch (keyword) {
            case Keyword.DELETE:
                try {
                    ret += "\n" + Keyword.toString(keyword) + " ";
                    ret += "\nFROM "+ getTargetTablesText();
                    ret += whereToString(parameterize);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IllegalStateException(e);
                }
                break; 
                
                
            default:
                new QueryException(QueryException.KEYWORD_WRONG).printStackTrace();
        }
        return ret;
    }
}
