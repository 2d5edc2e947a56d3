/*
 * Mutable holder for the echo call's single string argument, which the serializer fills through
 * the no-argument constructor and setString_1.
 */
package com.braretro.oms.ws.client;

public class OMBrowserEndpoint_echo_RequestStruct {
    protected String string_1;
    
    public OMBrowserEndpoint_echo_RequestStruct() {
    }
    
    public OMBrowserEndpoint_echo_RequestStruct(String string_1) {
        this.string_1 = string_1;
    }
    
    public String getString_1() {
        return string_1;
    }
    
    public void setString_1(String string_1) {
        this.string_1 = string_1;
    }
}
