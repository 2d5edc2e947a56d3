package com.braretro.oms.sql;

import java.util.StringTokenizer;

/**
 *
 * Class container 
 *
 */

public class Field {
    
    String table;
    String name;
    Object value;
    String function;
    boolean distinct;

    private String dbType;
    
    /**
     * Create a empty Field object.
     */    
    public Field() {}
    
    /**
     * Create a Field object with only the name of the field and the table 
     * @param table the table of the field
     * @param name the name of the field
     */
    public Field(String table, String name){
        this(table,name,null,null);
    }
    
    /**
     * Create a Field object with only the name of the field and the 
     * value (used in the option SET)
     * @param table the table of the field
     * @param name the name of the field
     * @param value the value of the field
     */   
    public Field(String table, String name, Object value){
        this(table,name,value,null);
    }

    /**
     * Create a Field object with only the name of the field, the 
     * value and a function applied to the field.
     * @param table the table of the field
     * @param name the name of the field
     * @param value value of the field
     * @param function function applied to the field
     */    
    public Field(String table, String name, Object value, String function){
        this.table = table;
        this.name = name;
        this.value = value;
        this.function = function;
    }


    /**
     * Create one Field per name, all of the same table.
     * @param table the table of the fields
     * @param names the names of the fields
     * @return the fields, in the order of names
     */
    public static Field[] getFields(String table, String[] names){
        Field[] fields = new Field[names.length];
        for (int i = 0; i < names.length; i++)
            fields[i] = new Field(table, names[i]);
        return fields;
    }


    /**
     * Return if the field is to be applied an DISTINCT function.
     * @return if the field is to be applied an DISTINCT function.
     */
    public boolean isDistinct(){
        return distinct;
    }
    
        
    /**
     * Set an DISTINCT on the field.
     * @param hasDistinct boolean to test if the field have distinct or not.
     */    
    public void setDistinct(boolean hasDistinct){
        this.distinct = hasDistinct;
    }

    
    /**
     * Returns the function applied to the field.
     * @return the function applied to the field.
     */    
    public String getFunction() {
        return function;
    }

    
    /**
     * Set function onto the field.
     * @param newFunction function to put in the field.
     */    
    public void setFunction(String newFunction) {
        function = newFunction;
    }

    /**
     * Return field's name
     * @return the name of the field.
     */    
    public String getName() {
        return name;
    }

    
    /**
     * Set the field's name.
     * @param newName name of the field.
     */    
    public void setName(String newName) {
        name = newName;
    }

    
    /**
     * Return the field's table name.
     * @return name of the field's table.
     */  
    public String getTable() {
        return table;
    }

    
    /**
     * Set the field's table name.
     * @param newTableName name of the field's table.
     */      
    public void setTable(String newTableName) {
        table = newTableName;
    }

    
    /**
     * Return the field's value.
     * @return the field's value.
     */    
    public Object getValue() {
        return value;
    }

    
    /**
     * Set the field's value.
     * @param newValue the field's value
     */    
    public void setValue(String newValue) {
        value = newValue;
    }    

    public void setValue(Object newValue) {
        value = newValue;
    }
    
    
    /**
     * Returns the field name in the SQL query style
     * @return the field name in the SQL query style
     */  
    public String toString(){
        String ret = "";
        ret += (function == null)?"":function+"(";
        ret += (distinct)?"DISTINCT ":"";
        ret += (table == null)?"": ms_bsp(table);
        ret += (table == null || table.length() <= 0 || "".equals(name))?"":".";
        ret += (name == null)?"":ms_bsp(name);
        ret += (function == null)?"":")";
        return ret;
    }


    String ms_bsp(String in) {
        if (dbType != null && dbType.equals("Odbc")) {
            StringTokenizer st = new StringTokenizer(in, " ");
            return (st.countTokens() > 1)?"["+in+"]":in;
        } else {
            return in;
        }
    }


    public String getDbType() {
        return dbType;
    }


    public void setDbType(String dbType) {
        this.dbType = dbType;
    }
    
}
