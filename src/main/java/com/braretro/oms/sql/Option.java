package com.braretro.oms.sql;

/**
 *
 * Class container 
 *
 */
public class Option {
    
    
    private int[] keywords;
    private Filter[][] filters;

    private String dbType;
    
    
     /**
     * Create a empty Option object.
     */  
    public Option(){
    }


     /**
     * Create a new Option object with the keyword array and the filter.
     * @param keywords the keyword array.
     * @param filters the filter array
     */    
    public Option(int[] keywords, Filter[][] filters){
        this.filters = filters;
        this.keywords = keywords;
    }


    /**
     * Return the filter array.
     * @return the filter array.
     */    
    public Filter[][] getFilters() {
        return filters;
    }

    
    /**
     * Return the keyword array.
     * @return the keyword array.
     */  
    public int[] getKeywords() {
        return keywords;
    }

    
    /**
     * Set the filter array.
     * @param newFilters the filter array.
     */  
    public void setFilters(Filter[][] newFilters) {
        filters = newFilters;
    }

    
     /**
     * Set the keyword array.
     * @param newKeywords the keyword array.
     */      
    public void setKeywords(int[] newKeywords) {
        keywords = newKeywords;
    }

    
     /**
     * Returns the option in the SQL query style.
     * @return the option in the SQL query style.
     */  
    public String toString(){
        String ret = "";

        for (int i=0; i<keywords.length; i++) {
            switch (keywords[i]) {
                case Keyword.ORDERBY:
                    ret += "\n" + Keyword.toString(keywords[i]) + " ";
                    for (int j=0; j<filters[i].length; j++) {
                        ret += ((j == 0) ? "" : ",")
                                + filters[i][j].toString();
                    }
                    break;

             case Keyword.CREATE_TABLE:
             {
                 int j;
                 String primaryKeys = "";
                 ret +=  " (" + "\n";
                 for (j=0; j<filters[i].length; j++) {
                     ret +=  (j == 0) ? "" : ",\n";
                     System.out.println("j:"+j+"filter:"+filters[i][j]);
                     ret += filters[i][j].getField1().getName()+" ";
                     ret += filters[i][j].getField1().getValue()+" ";
                     if ((filters[i][j].getOp() & Operator.NOT_NULL) != 0) {
                         ret += "NOT NULL ";
                     }
                     if ((filters[i][j].getOp() & Operator.UNIQUE) != 0) {
                         ret += "UNIQUE ";
                     }
                     if ((filters[i][j].getOp() & Operator.PRIMARY_KEY) != 0) {
                         primaryKeys += primaryKeys=="" ? "":",";
                         primaryKeys += filters[i][j].getField1().getName();
                     }
                 }
                 if (primaryKeys!="") {
                     ret += ","+"\n"+"primary key ( ";
                     ret += primaryKeys;
                     ret += " ) ";
                 }
                 ret +=  " ) ";
                 break;
             }


             case Keyword.ALTER_TABLE_ADD_COLUMN:
             case Keyword.ALTER_TABLE_DROP_COLUMN:
             case Keyword.ALTER_TABLE_ALTER_COLUMN:
                 ret = "\n" + Keyword.toString(keywords[i]) + " ";
             	ret += filters[i][0].getField1().getName() + " ";
             	ret += filters[i][0].getField1().getValue();
             	break;
                 
            default:
                ret = " "+Keyword.toString(keywords[i]);
                for (int j=0; j<filters[i].length; j++) {
                    ret += " [" + i + "][" + j + "]: " + filters[i][j].toString();
                }
            }
        }
        return ret;
    }


    public String getDbType() {
        return dbType;
    }


    public void setDbType(String dbType) {
        this.dbType = dbType;
        propagateDbType();
    }

    public void propagateDbType() {
        for (int i=0; i<filters.length; i++) {
            for (int j=0; j<filters[i].length; j++) {
                filters[i][j].setDbType(dbType);
            }
        }
    }
}
