/*
 * Holds a response struct during deserialization and fills its single result member once the value
 * for that member becomes available. setInstance must be called before setMember, since setMember
 * writes through the instance field and fails while that field is null.
 */
package com.braretro.oms.ws;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OMBrowserEndpoint_exec_ResponseStruct_SOAPBuilder 
			implements SOAPInstanceBuilder 
{

	private OMBrowserEndpoint_exec_ResponseStruct instance;
	private java.lang.String result;

	private static final int RESULT_INDEX = 0;

	
	public OMBrowserEndpoint_exec_ResponseStruct_SOAPBuilder() {
	}
	
	public void setResult(java.lang.String param) {
		result = param;
	}


	// Return the gate type of a contained member
	public int memberGateType(int memberIndex) {
		// Only index 0 is valid and it maps to gate value 6; any other index throws
		// IllegalArgumentException.
		switch (memberIndex) {
			case RESULT_INDEX: return 6;
			default: throw new IllegalArgumentException();
		}
	}

	public void construct() {
	}

	public void setMember(int memberIndex, Object obj) {
		// Runtime exceptions, including a failed cast or a bad index, pass through unchanged; any
		// checked exception is wrapped in DeserializationException.
		try {
			switch (memberIndex) {
				case RESULT_INDEX:
					instance.setResult((java.lang.String)obj);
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
		instance = (OMBrowserEndpoint_exec_ResponseStruct)obj;
	}

	public Object getInstance() {
		return instance;
	}

}
