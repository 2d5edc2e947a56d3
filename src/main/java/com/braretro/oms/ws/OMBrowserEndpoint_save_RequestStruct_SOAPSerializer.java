/*
 * Converts the request struct for the save operation to and from SOAP-encoded XML; the struct has
 * a string member and a byte-array member. initialize fetches a string serializer and a
 * base64Binary serializer. doDeserialize reads the optional children String_1 and arrayOfbyte_2 in
 * that order. Any value that is not finished yet is passed to a shared builder, and the method
 * then returns a pending state in place of the struct. doSerializeInstance writes both members in
 * the same order.
 */
package com.braretro.oms.ws;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;

public class OMBrowserEndpoint_save_RequestStruct_SOAPSerializer 
			extends ObjectSerializerBase 
			implements Initializable
{

    private static final javax.xml.namespace.QName string1Name = new QName("", "String_1");
    private static final javax.xml.namespace.QName stringType = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer string1Serializer;

    /**
     * The byte array maps to the base64Binary schema type, so its bytes are written as base64
     * text.
     */
    private static final javax.xml.namespace.QName arrayOfbyte2Name = new QName("", "arrayOfbyte_2");
    private static final javax.xml.namespace.QName base64BinaryType = SchemaConstants.QNAME_TYPE_BASE64_BINARY;
    private CombinedSerializer arrayOfbyte2Serializer;

	private static final int STRING_1_INDEX = 0;
	private static final int ARRAY_OF_BYTE_2_INDEX = 1;


public OMBrowserEndpoint_save_RequestStruct_SOAPSerializer(
									javax.xml.namespace.QName elementName, 
									boolean encodeInline, 
									boolean isNullable, 
									String encodingStyle) 
{
	super(elementName, encodeInline, isNullable, encodingStyle);
}

/**
 * Must be called before any serialize or deserialize call, because both serializer fields stay
 * null until then.
 */
public void initialize(InternalTypeMappingRegistry registry) throws Exception {
	string1Serializer = (CombinedSerializer) registry.getSerializer(
				"http://schemas.xmlsoap.org/soap/encoding/", 
				java.lang.String.class, stringType);

	arrayOfbyte2Serializer = (CombinedSerializer) registry.getSerializer(
				"http://schemas.xmlsoap.org/soap/encoding/", 
				byte[].class, base64BinaryType);
}

/** Element handlers */
public Object doDeserialize(	SOAPDeserializationState state, 
									XMLReader reader,
									SOAPDeserializationContext context) throws Exception {
	OMBrowserEndpoint_save_RequestStruct instance = 
			new OMBrowserEndpoint_save_RequestStruct();
	OMBrowserEndpoint_save_RequestStruct_SOAPBuilder builder = null;
	Object value;
	boolean isComplete = true;

	// Each member is optional and is matched only in order. Example: a struct with only
	// arrayOfbyte_2 fails the first test, passes the second, and leaves String_1 unset.
	reader.nextElementContent();
	javax.xml.namespace.QName elementName = reader.getName();
	if (reader.getState() == XMLReader.START && 
		elementName.equals(string1Name)) 
	{
		value = string1Serializer.deserialize(string1Name, reader, context);

		// A pending value creates the builder once and registers it under this member's index. The
		// struct is then returned as state, and its fields are set later through the builder's
		// setMember.
		if (value instanceof SOAPDeserializationState) {
			if (builder == null) {
				builder = new OMBrowserEndpoint_save_RequestStruct_SOAPBuilder();
			}

			state = registerWithMemberState(instance, state, value,
										STRING_1_INDEX, builder);
			isComplete = false;
		} else {
			instance.setString_1((java.lang.String) value);
		}
		reader.nextElementContent();
	}

	elementName = reader.getName();
	if (reader.getState() == XMLReader.START && 
		elementName.equals(arrayOfbyte2Name)) 
	{
		value = arrayOfbyte2Serializer.deserialize(arrayOfbyte2Name, reader, context);

		if (value instanceof SOAPDeserializationState) {
			if (builder == null) {
				builder = new OMBrowserEndpoint_save_RequestStruct_SOAPBuilder();
			}

			state = registerWithMemberState(instance, state, value,
										ARRAY_OF_BYTE_2_INDEX, builder);
			isComplete = false;
		} else {
			instance.setArrayOfbyte_2((byte[]) value);
		}
		reader.nextElementContent();
	}

	// A member that is out of order or unknown is still unread here, so this end-tag check throws.
	// Example: String_1 sent after arrayOfbyte_2.
	XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
	return isComplete ? (Object)instance : (Object)state;
}
/** Attribute handlers */
public void doSerializeAttributes(	Object obj, 
										XMLWriter writer, 
										SOAPSerializationContext context) throws Exception {
	OMBrowserEndpoint_save_RequestStruct instance = 
							(OMBrowserEndpoint_save_RequestStruct)obj;

}

/** Element handlers */
public void doSerializeInstance( Object obj, 
									XMLWriter writer, 
									SOAPSerializationContext context) throws Exception {
	OMBrowserEndpoint_save_RequestStruct instance = (OMBrowserEndpoint_save_RequestStruct)obj;

	// The write order matches the read order in doDeserialize.
	string1Serializer.serialize(
		instance.getString_1(), string1Name, null, writer, context);

	arrayOfbyte2Serializer.serialize(
		instance.getArrayOfbyte_2(), arrayOfbyte2Name, null, writer, context);

}

}
