/*
 * Converts the request struct for the exec operation to and from SOAP-encoded XML. initialize must
 * run first: it fetches one string serializer and one shared string-array serializer from the
 * registry. doDeserialize reads up to three optional child elements in a fixed order, String_1,
 * arrayOfString_2 and arrayOfString_3, and copies each value into a new struct. A member that is
 * not ready yet is handed to a builder, and the result is then a pending state in place of the
 * struct. doSerializeInstance writes the same three members in the same order.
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

public class OMBrowserEndpoint_exec_RequestStruct_SOAPSerializer 
			extends ObjectSerializerBase 
			implements Initializable
{

    /**
     * Member element names are unqualified (empty namespace) and must match the wire names
     * exactly, including case.
     */
    private static final javax.xml.namespace.QName string1Name = new QName("", "String_1");
    private static final javax.xml.namespace.QName stringType = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer string1Serializer;

	private static final javax.xml.namespace.QName arrayOfString2Name = new QName("", "arrayOfString_2");
    /**
     * Both array members share this one type and therefore one serializer; only their element
     * names differ.
     */
    private static final javax.xml.namespace.QName arrayOfStringType = 
			new QName("http://com.braretro.oms.ws/types", "ArrayOfstring");
    private CombinedSerializer arrayOfStringSerializer;

	private static final javax.xml.namespace.QName arrayOfString3Name = new QName("", "arrayOfString_3");

	/**
	 * Member indexes passed to registerWithMemberState; the builder relies on these numbers to
	 * pick the setter for a value that arrives late.
	 */
	private static final int STRING_1_INDEX = 0;
	private static final int ARRAY_OF_STRING_2_INDEX = 1;
	private static final int ARRAY_OF_STRING_3_INDEX = 2;


public OMBrowserEndpoint_exec_RequestStruct_SOAPSerializer(
									javax.xml.namespace.QName elementName, 
									boolean encodeInline, 
									boolean isNullable, 
									String encodingStyle) 
{
	super(elementName, encodeInline, isNullable, encodingStyle);
}

/**
 * Must be called before any serialize or deserialize call, because both serializer fields stay
 * null until then; both lookups use the SOAP encoding namespace.
 */
public void initialize(InternalTypeMappingRegistry registry) throws Exception {
	string1Serializer = (CombinedSerializer) registry.getSerializer(
				"http://schemas.xmlsoap.org/soap/encoding/", 
				java.lang.String.class, stringType);

	arrayOfStringSerializer = (CombinedSerializer) registry.getSerializer(
				"http://schemas.xmlsoap.org/soap/encoding/", 
				java.lang.String[].class, arrayOfStringType);
}

/** Element handlers */
public Object doDeserialize(	SOAPDeserializationState state, 
									XMLReader reader,
									SOAPDeserializationContext context) throws Exception {
	OMBrowserEndpoint_exec_RequestStruct instance = 
			new OMBrowserEndpoint_exec_RequestStruct();
	OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder builder = null;
	Object value;
	boolean isComplete = true;

	// Each member is optional and is matched only in order. Example: a struct that holds only
	// arrayOfString_3 fails the first two tests, matches the third, and leaves the other two
	// fields at their defaults.
	reader.nextElementContent();
	javax.xml.namespace.QName elementName = reader.getName();
	if (reader.getState() == XMLReader.START && 
		elementName.equals(string1Name)) 
	{
		value = string1Serializer.deserialize(string1Name, reader, context);

		// A state object in place of a value means the member is not finished yet. The builder is
		// created once and shared by all members, registerWithMemberState arranges for it to set
		// the member later, and the method then returns the state, not the struct.
		if (value instanceof SOAPDeserializationState) {
			if (builder == null) {
				builder = new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();
			}

			state = registerWithMemberState(instance, state, value,
										STRING_1_INDEX, builder);
			isComplete = false;
		} else {
			instance.setString_1((java.lang.String) value);
		}
		// Step past this member so the next test looks at the following sibling.
		reader.nextElementContent();
	}

	elementName = reader.getName();
	if (reader.getState() == XMLReader.START && 
		elementName.equals(arrayOfString2Name)) 
	{
		value = arrayOfStringSerializer.deserialize(arrayOfString2Name, reader, context);

		if (value instanceof SOAPDeserializationState) {
			if (builder == null) {
				builder = new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();
			}

			state = registerWithMemberState(instance, state, value,
										ARRAY_OF_STRING_2_INDEX, builder);
			isComplete = false;
		} else {
			instance.setArrayOfString_2((java.lang.String[]) value);
		}
		reader.nextElementContent();
	}

	elementName = reader.getName();
	if (reader.getState() == XMLReader.START && 
		elementName.equals(arrayOfString3Name)) 
	{
		value = arrayOfStringSerializer.deserialize(arrayOfString3Name, reader, context);

		if (value instanceof SOAPDeserializationState) {
			if (builder == null) {
				builder = new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();
			}

			state = registerWithMemberState(instance, state, value,
										ARRAY_OF_STRING_3_INDEX, builder);
			isComplete = false;
		} else {
			instance.setArrayOfString_3((java.lang.String[]) value);
		}
		reader.nextElementContent();
	}

	// An element that is left over because it is out of order or unknown keeps the reader away
	// from the end tag, so this check throws. Example: if String_1 comes after arrayOfString_3, it
	// is still unread at this point.
	XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
	return isComplete ? (Object)instance : (Object)state;
}
/** Attribute handlers */
public void doSerializeAttributes(	Object obj, 
										XMLWriter writer, 
										SOAPSerializationContext context) throws Exception {
	OMBrowserEndpoint_exec_RequestStruct instance = 
							(OMBrowserEndpoint_exec_RequestStruct)obj;

}

/** Element handlers */
public void doSerializeInstance( Object obj, 
									XMLWriter writer, 
									SOAPSerializationContext context) throws Exception {
	OMBrowserEndpoint_exec_RequestStruct instance = (OMBrowserEndpoint_exec_RequestStruct)obj;

	// Writes the members in the same order doDeserialize expects, so the output reads back field
	// for field.
	string1Serializer.serialize(
		instance.getString_1(), string1Name, null, writer, context);

	arrayOfStringSerializer.serialize(
		instance.getArrayOfString_2(), arrayOfString2Name, null, writer, context);

	arrayOfStringSerializer.serialize(
		instance.getArrayOfString_3(), arrayOfString3Name, null, writer, context);

}

}
