/*
 * Holds a save request struct during deserialization and fills its string and byte-array members
 * as their values become available, choosing the setter by member index. setInstance must be
 * called before setMember, because setMember writes through the instance field.
 */
package com.braretro.oms.ws;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OMBrowserEndpoint_save_RequestStruct_SOAPBuilder 
			implements SOAPInstanceBuilder 
{

	private OMBrowserEndpoint_save_RequestStruct instance;
	private java.lang.String string1;
	private byte[] arrayOfbyte2;

	private static final int STRING_1_INDEX = 0;
	private static final int ARRAY_OF_BYTE_2_INDEX = 1;

	public OMBrowserEndpoint_save_RequestStruct_SOAPBuilder() {
	}
	
	public void setString_1(java.lang.String param) {
		string1 = param;
	}

	public void setArrayOfbyte_2(byte[] param) {
		arrayOfbyte2 = param;
	}


	// Return the gate type of a contained member
	public int memberGateType(int memberIndex) {
		// Both valid indexes map to the same gate value, 6; any other index throws
		// IllegalArgumentException.
		switch (memberIndex) {
			case STRING_1_INDEX: return 6;
			case ARRAY_OF_BYTE_2_INDEX: return 6;
			default: throw new IllegalArgumentException();
		}
	}

	public void construct() {
	}

	/**
	 * Index 0 expects a String and index 1 a byte array. A value of the wrong type fails its cast
	 * with ClassCastException, which passes through unchanged as a runtime exception; checked
	 * exceptions are wrapped in DeserializationException.
	 */
	public void setMember(int memberIndex, Object obj) {
		try {
			switch (memberIndex) {
				case STRING_1_INDEX:
					instance.setString_1((java.lang.String)obj);
					return;
				case ARRAY_OF_BYTE_2_INDEX:
					instance.setArrayOfbyte_2((byte[])obj);
					return;
				default:
					throw new IllegalArgumentException();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new DeserializationException(new LocalizableExceptionAdapter(e));
		}
	}

	public void initialize() {
	}

	public void setInstance(Object obj) {
		instance = (OMBrowserEndpoint_save_RequestStruct)obj;
	}

	public Object getInstance() {
		return instance;
	}

}
