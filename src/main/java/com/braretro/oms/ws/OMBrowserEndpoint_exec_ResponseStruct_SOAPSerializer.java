/*
 * Converts the response struct for the exec operation to and from SOAP-encoded XML; this struct
 * has a single string member named result. After initialize has fetched the string serializer,
 * doDeserialize accepts at most one child, which must be named result. A value that is not
 * finished yet goes through a response builder and registerWithMemberState, and the caller then
 * gets a pending state in place of the struct. doSerializeInstance writes the result member under
 * the same element name.
 */
package com.braretro.oms.ws;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.DeserializationException;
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

public class OMBrowserEndpoint_exec_ResponseStruct_SOAPSerializer 
			extends ObjectSerializerBase 
			implements Initializable
{

    /**
     * Unqualified element name; it must match exactly for the member to be read.
     */
    private static final javax.xml.namespace.QName resultName = new QName("", "result");
    private static final javax.xml.namespace.QName stringType = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer stringSerializer;

	private static final int RESULT_INDEX = 0;


public OMBrowserEndpoint_exec_ResponseStruct_SOAPSerializer(
									javax.xml.namespace.QName elementName, 
									boolean encodeInline, 
									boolean isNullable, 
									String encodingStyle) 
{
	super(elementName, encodeInline, isNullable, encodingStyle);
}

/**
 * Must be called before use, because stringSerializer is null until then.
 */
public void initialize(InternalTypeMappingRegistry registry) throws Exception {
	stringSerializer = (CombinedSerializer) registry.getSerializer(
				"http://schemas.xmlsoap.org/soap/encoding/", 
				java.lang.String.class, stringType);
}

/** Element handlers */
public Object doDeserialize(	SOAPDeserializationState state, 
									XMLReader reader,
									SOAPDeserializationContext context) throws Exception {
	OMBrowserEndpoint_exec_ResponseStruct instance = 
			new OMBrowserEndpoint_exec_ResponseStruct();
	OMBrowserEndpoint_exec_ResponseStruct_SOAPBuilder builder = null;
	Object value;
	boolean isComplete = true;

	reader.nextElementContent();
	javax.xml.namespace.QName elementName = reader.getName();
	// Unlike the request serializers, this one rejects a child with any other name. If no child
	// starts, because the reader is already at the end tag, result is simply not set.
	if (reader.getState() == XMLReader.START) {
		if (elementName.equals(resultName)) {	
			value = stringSerializer.deserialize(resultName, reader, context);

			// A pending value registers the builder under RESULT_INDEX, so setMember can fill
			// result later, and the method returns the state.
			if (value instanceof SOAPDeserializationState) {
				if (builder == null) {
					builder = new OMBrowserEndpoint_exec_ResponseStruct_SOAPBuilder();
				}

				state = registerWithMemberState(instance, state, value,
											RESULT_INDEX, builder);
				isComplete = false;
			} else {
				instance.setResult((java.lang.String) value);
			}
			reader.nextElementContent();
		}
		else throw new DeserializationException(
							"soap.unexpectedElementName", 
							new Object[] { resultName, elementName });
	}

	// A second child after result leaves the reader away from the end tag, so this check throws.
	XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
	return isComplete ? (Object)instance : (Object)state;
}
/** Attribute handlers */
public void doSerializeAttributes(	Object obj, 
										XMLWriter writer, 
										SOAPSerializationContext context) throws Exception {
	OMBrowserEndpoint_exec_ResponseStruct instance = 
							(OMBrowserEndpoint_exec_ResponseStruct)obj;

}

/** Element handlers */
public void doSerializeInstance( Object obj, 
									XMLWriter writer, 
									SOAPSerializationContext context) throws Exception {
	OMBrowserEndpoint_exec_ResponseStruct instance = (OMBrowserEndpoint_exec_ResponseStruct)obj;

	stringSerializer.serialize(
		instance.getResult(), resultName, null, writer, context);

}
/**
 * The empty body means this method accepts any element name, wherever the base class calls it.
 */
protected void verifyName(	XMLReader reader, 
								javax.xml.namespace.QName name) throws Exception {
}

}
