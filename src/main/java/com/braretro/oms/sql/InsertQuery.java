package com.braretro.oms.sql;

/**
 *
 * Class to model any SQL Query
 *
 *  
 */
public class InsertQuery extends Query {


    /**
     * Create an empty InsertQuery object with the INSERT keyword.
     */  
    public InsertQuery() {
        super();
        keyword = Keyword.INSERT;
    }


    /**
     * Create a new InsertQuery object with a specified target field array.
     * The INSERT keyword is set automatically.
     * @param t the field array to put as target.
     */  
    public InsertQuery(Field[] t){
        super();
        keyword = Keyword.INSERT;
        this.target = t;
    }


    public String toString(boolean parameterize) {
        
        String ret = "";
        try {
            chkDeps();
        } catch (QueryException qe) {
            throw new IllegalStateException(qe);
        }

        
        switch (keyword) {
            case Keyword.INSERT:
                try {
                    ret += "\n" + Keyword.toString(keyword) + " ";
                    ret += target[0].getTable();  //il n'y a qu'une seule table
                    ret += "\n( ";
                    int i;
                    for (i=0; i<target.length; i++)
                        ret += ((i==0)?"":",") + target[i].getName();
                    ret += "\n) ";
                    ret += "\n VALUES ( ";
                    for (i=0; i<target.length; i++)
                        ret += ((i==0)?"":",") + ((parameterize)?"?":target[i].getValue());
                    ret += "\n) ";
                    
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                    
                }
                break; 
            default:
                new QueryException(QueryException.KEYWORD_WRONG).printStackTrace();
        }
        return ret;
    }
}
