/*
 * Converts the response struct for the save operation to and from SOAP-encoded XML; the struct
 * carries a single int member named result. After initialize has fetched the int serializer,
 * doDeserialize accepts at most one child, which must be named result, and puts the value straight
 * into a new struct. No builder is used, so the struct itself is always returned.
 * doSerializeInstance boxes the int and writes it under the same element name.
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

public class OMBrowserEndpoint_save_ResponseStruct_SOAPSerializer 
			extends ObjectSerializerBase 
			implements Initializable
{

    private static final javax.xml.namespace.QName resultName = new QName("", "result");
    /**
     * XML Schema int type; it is paired with the primitive int class when the serializer is
     * fetched.
     */
    private static final javax.xml.namespace.QName intType = SchemaConstants.QNAME_TYPE_INT;
    private CombinedSerializer intSerializer;

	private static final int RESULT_INDEX = 0;


public OMBrowserEndpoint_save_ResponseStruct_SOAPSerializer(
									javax.xml.namespace.QName elementName, 
									boolean encodeInline, 
									boolean isNullable, 
									String encodingStyle) 
{
	super(elementName, encodeInline, isNullable, encodingStyle);
}

public void initialize(InternalTypeMappingRegistry registry) throws Exception {
	intSerializer = (CombinedSerializer) registry.getSerializer(
				"http://schemas.xmlsoap.org/soap/encoding/", 
				int.class, intType);
}

/** Element handlers */
public Object doDeserialize(	SOAPDeserializationState state, 
									XMLReader reader,
									SOAPDeserializationContext context) throws Exception {
	OMBrowserEndpoint_save_ResponseStruct instance = 
			new OMBrowserEndpoint_save_ResponseStruct();
	boolean isComplete = true;

	reader.nextElementContent();
	javax.xml.namespace.QName elementName = reader.getName();
	// A child with any other name throws. If there is no child, the result stays at its default
	// value.
	if (reader.getState() == XMLReader.START) {
		if (elementName.equals(resultName)) {	
			// The value is cast to Integer and set directly. No pending-state path exists here, so
			// isComplete never changes and the struct is always returned.
			instance.setResult((Integer) intSerializer.deserialize(resultName, reader, context));
			reader.nextElementContent();
		}
		else throw new DeserializationException(
							"soap.unexpectedElementName", 
							new Object[] { resultName, elementName });
	}

	// Any element after result keeps the reader away from the end tag, so this check throws.
	XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
	return isComplete ? (Object)instance : (Object)state;
}
/** Attribute handlers */
public void doSerializeAttributes(	Object obj, 
										XMLWriter writer, 
										SOAPSerializationContext context) throws Exception {
	OMBrowserEndpoint_save_ResponseStruct instance = 
							(OMBrowserEndpoint_save_ResponseStruct)obj;

}

/** Element handlers */
public void doSerializeInstance( Object obj, 
									XMLWriter writer, 
									SOAPSerializationContext context) throws Exception {
	OMBrowserEndpoint_save_ResponseStruct instance = (OMBrowserEndpoint_save_ResponseStruct)obj;

	// The int is boxed into an Integer because the serializer works on objects.
	intSerializer.serialize(
		new Integer(instance.getResult()), resultName, null, writer, context);

}
/**
 * The empty body means this method accepts any element name, wherever the base class calls it.
 */
protected void verifyName(	XMLReader reader, 
								javax.xml.namespace.QName name) throws Exception {
}

}
