/*
 * Mutable holder for the exec call's three arguments: one string and two string arrays. The
 * constructor and setters keep the arrays by reference, and the getters return them as they are,
 * so later changes to a passed array show up in the struct. Any field may be null.
 */
package com.braretro.oms.ws.client;

public class OMBrowserEndpoint_exec_RequestStruct {
    protected String string_1;
    protected String[] arrayOfString_2;
    protected String[] arrayOfString_3;
    
    public OMBrowserEndpoint_exec_RequestStruct() {
    }
    
    public OMBrowserEndpoint_exec_RequestStruct(String string_1, String[] arrayOfString_2, String[] arrayOfString_3) {
        this.string_1 = string_1;
        this.arrayOfString_2 = arrayOfString_2;
        this.arrayOfString_3 = arrayOfString_3;
    }
    
    public String getString_1() {
        return string_1;
    }
    
    public void setString_1(String string_1) {
        this.string_1 = string_1;
    }
    
    public String[] getArrayOfString_2() {
        return arrayOfString_2;
    }
    
    public void setArrayOfString_2(String[] arrayOfString_2) {
        this.arrayOfString_2 = arrayOfString_2;
    }
    
    public String[] getArrayOfString_3() {
        return arrayOfString_3;
    }
    
    public void setArrayOfString_3(String[] arrayOfString_3) {
        this.arrayOfString_3 = arrayOfString_3;
    }
}
