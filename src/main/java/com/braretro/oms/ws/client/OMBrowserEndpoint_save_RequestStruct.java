/*
 * Holds the two arguments of the save call, a string and a byte array, as a bean that the SOAP
 * serializer fills and reads through its getters and setters.
 */
package com.braretro.oms.ws.client;

public class OMBrowserEndpoint_save_RequestStruct {
    protected java.lang.String string_1;
    protected byte[] arrayOfbyte_2;

    public OMBrowserEndpoint_save_RequestStruct() {
    }

    public OMBrowserEndpoint_save_RequestStruct(String string_1, byte[] arrayOfbyte_2) {
        this.string_1 = string_1;
        this.arrayOfbyte_2 = arrayOfbyte_2;
    }

    public String getString_1() {
        return this.string_1;
    }

    public void setString_1(String string_1) {
        this.string_1 = string_1;
    }

    /**
     * Returns the held array reference itself, so changes the caller makes to it show up in this
     * struct.
     */
    public byte[] getArrayOfbyte_2() {
        return this.arrayOfbyte_2;
    }

    public void setArrayOfbyte_2(byte[] arrayOfbyte_2) {
        this.arrayOfbyte_2 = arrayOfbyte_2;
    }
}
