package com.braretro.oms.sql;

/**
 *
 * Class container 
 *
 */

public class Filter {

    private Field field1;
    private int op;
    private Field field2;
    private Field field2b;
    private Query query2;
    private String dbType;
    
    
     /**
     * Create a empty Filter object.
     */   
    public Filter(){}


     /**
     * Create a filter with the field1 and the operation set.
     * @param f1 the field1
     * @param op the operation (from Operator)
     */ 
    public Filter(Field f1, int op){
        field1 = f1;
        this.op = op;
        field2 = f1;
    }


    /**
     * Create a filter on table.field compared with a value, as Filter(new Field(table, field,
     * value), op). An array value gives a list, as for IN.
     * @param table the table of the field
     * @param field the name of the field
     * @param op the operation (from Operator)
     * @param value the value to compare with
     */
    public Filter(String table, String field, int op, Object value){
        this(new Field(table, field, value), op);
    }


    /**
     * Create a filter with the field1, field2 and the operation set. 
     * @param f1 the field1
     * @param op the operation (from Operator)
     * @param f2 the field2
     */     
    public Filter(Field f1, int op, Field f2){
        field1 = f1;
        field2 = f2;
        this.op = op;
    }


    /**
     * Create a filter with the field1 set and the subquery comparaison
     * @param f1 the field1
     * @param op the operation (from Operator)
     * @param q2 the subquery
     */  
    public Filter(Field f1, int op, Query q2){
        field1 = f1;
        this.op = op;
        query2 = q2;
    }


    // Checks that the filter is complete, recursing into the subquery if any.
    public boolean chkDeps() throws QueryException {
        boolean ret = true;

        if (field1 == null) {
            throw new QueryException(QueryException.FILTER_LVAL_NULL);
        }
        if (field1.getName() == null) {
            throw new QueryException(QueryException.FILTER_LVAL_WRONG);
        }
        if (field2 != null && query2 != null) {
            throw new QueryException(QueryException.FILTER_MULTIPLE_RVAL);
        }
        if (field2 == null && query2 == null) {
            throw new QueryException(QueryException.FILTER_RVAL_NULL);
        }
        if (field2 != null) {
            if (field2.getName() == null && field2.getValue() == null) {
                throw new QueryException(QueryException.FILTER_RVAL_WRONG);
            }
        } else {
            if (query2.getTarget().length != 1) {
                throw new QueryException(QueryException.FILTER_RVAL_WRONG);
            } else if ("*".equals(query2.getTarget()[0].getName())) {
                throw new QueryException(QueryException.FILTER_RVAL_WRONG);
            }
            ret = query2.chkDeps();
        }

        return ret;

    }


    /**
     * Return the field1.
     * @return the field1.
     */
    public Field getField1() {
        return field1;
    }

    
    /**
     * Return the field2.
     * @return the field2.
     */
    public Field getField2() {
        return field2;
    }

    
    /**
     * Return the field2 only in the case of between.
     * @return the field2 only in the case of between.
     */
    public Field getField2b() {
        return field2b;
    }


    /**
     * Return the operation.
     * @return the operation
     */
    public int getOp() {
        return op;
    }

    
    /**
     * Return the subquery.
     * @return the subquery.
     */
    public Query getQuery2() {
        return query2;
    }

    
    /**
     * Set the field1.
     * @param newField1 the field1.
     */
    public void setField1(Field newField1) {
        field1 = newField1;
    }

    
    /**
     * Set the field2.
     * @param newField2 the field2.
     */
    public void setField2(Field newField2) {
        field2 = newField2;
    }


    /**
     * Set the field2 of a BETWEEN.
     * @param newField2b the field2 of a BETWEEN.
     */
    public void setField2b(Field newField2b) {
        field2b = newField2b;
    }    
        

    /**
     * Set the operator
     * @param newOp the operator
     */
    public void setOp(int newOp) {
        op = newOp;
    }


    /**
     * Set the subquery.
     * @param newQuery2 the subquery.
     */
    public void setQuery2(Query newQuery2) {
        query2 = newQuery2;
    }
    

    /**
     * Returns the filter representation in the SQL query style.
     * @return the filter representation in the SQL query style.
     */
    public String toString(boolean parameterize){
        String ret = "";
        ret = field1.toString();
        if (field2 != null && field2.value != null) {
            if (field2.value instanceof Object[]) {
                Object[] fieldArray = (Object[])field2.value;
                if (fieldArray.length > 0) {
                    ret += " "+Operator.toString(op)+" ( ";
                    for (int elm=0; elm<fieldArray.length; elm++) {
                        ret += " "+((parameterize)?"?":fieldArray[elm])+" "+((elm==fieldArray.length-1)?")":",");
                    }
                } else {
                    ret = " 1=0 ";
                }
            } else {
                ret += (" ");
                ret += Operator.toString(op);
                ret += (" ");
                ret += (parameterize)?"?":field2.value;
                if (field2b != null && Operator.BETWEEN == op) {
                    ret += (" AND ");
                    ret += (parameterize)?"?":field2b.value;                
                }
            }
        }else if (field2 != null) {
            ret += (" ");
            ret += Operator.toString(op);
            ret += (" ");
            ret += (parameterize)?"?":field2.toString();

        } else if (query2 != null) {
            ret += (" ");
            ret += Operator.toString(op);
            ret += (" ");
            ret += "(" + query2.toString(parameterize) + ")";
        } else {
            ret += (" ");
            ret += Operator.toString(op);
        }
        return ret;
    }
    
    
    public String toString() {
        return toString(false);
    }


    public String getDbType() {
        return dbType;
    }


    public void setDbType(String dbType) {
        this.dbType = dbType;
        propagateDbType();
    }

    public void propagateDbType() {
        if (field1 != null) {
            field1.setDbType(dbType);
        }
        if (field2 != null) {
            field2.setDbType(dbType);
        }
        if (query2 != null) {
            query2.setDbType(dbType);
        }
    }
}
