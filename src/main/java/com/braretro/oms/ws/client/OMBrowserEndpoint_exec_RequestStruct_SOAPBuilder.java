/*
 * Finishes an exec request struct whose members were not all available during SOAP
 * deserialization. The deserializer supplies the instance through setInstance, and each resolved
 * value then goes into it through setMember by member index.
 */
package com.braretro.oms.ws.client;

public class OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder implements com.sun.xml.rpc.encoding.SOAPInstanceBuilder {
    private OMBrowserEndpoint_exec_RequestStruct _instance;
    
    
    
    private String string_1;
    private String[] arrayOfString_2;
    private String[] arrayOfString_3;
    /**
     * Indices 0 to 2 must match those the exec request serializer uses when it registers pending
     * members.
     */
    private static final int mySTRING_1_INDEX = 0;
    private static final int myARRAYOFSTRING_2_INDEX = 1;
    private static final int myARRAYOFSTRING_3_INDEX = 2;
    
    public void setString_1(java.lang.String o) {
        string_1 = (java.lang.String) o;
    }
    
    public void setArrayOfString_2(java.lang.String[] o) {
        arrayOfString_2 = (java.lang.String[]) o;
    }
    
    public void setArrayOfString_3(java.lang.String[] o) {
        arrayOfString_3 = (java.lang.String[]) o;
    }
    
    /**
     * Every valid index yields the same value, and any other index throws
     * IllegalArgumentException.
     */
    public int memberGateType(int memberIndex) {
        switch (memberIndex) {
        case mySTRING_1_INDEX:
            return 6;
        case myARRAYOFSTRING_2_INDEX:
            return 6;
        case myARRAYOFSTRING_3_INDEX:
            return 6;
        default:
            throw new java.lang.IllegalArgumentException();
        }
    }
    
    /**
     * Does nothing, because the instance is created elsewhere and handed in through setInstance.
     */
    public void construct() {
    }
    
    /**
     * Requires setInstance first, or the first set throws NullPointerException. A value of the
     * wrong type fails the cast with a ClassCastException, which propagates unchanged as a runtime
     * exception. Checked exceptions are wrapped in a DeserializationException.
     */
    public void setMember(int index, java.lang.Object memberValue) {
        try {
            switch (index) {
            case mySTRING_1_INDEX:
                _instance.setString_1((java.lang.String)memberValue);
                break;
            case myARRAYOFSTRING_2_INDEX:
                _instance.setArrayOfString_2((java.lang.String[])memberValue);
                break;
            case myARRAYOFSTRING_3_INDEX:
                _instance.setArrayOfString_3((java.lang.String[])memberValue);
                break;
            default:
                throw new java.lang.IllegalArgumentException();
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new com.sun.xml.rpc.encoding.DeserializationException(new com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter(e));
        }
    }
    
    public void initialize() { }
    
    public void setInstance(java.lang.Object o) {
        _instance = (OMBrowserEndpoint_exec_RequestStruct) o;
    }
    
    public java.lang.Object getInstance() {
        return _instance;
    }
}
