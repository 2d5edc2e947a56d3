/*
 * Converts the save operation's response struct, which holds a single int named result, to and
 * from SOAP 1.1 encoded XML. initialize must run before either direction, since both delegate to
 * the int serializer it fetches from the registry. Reading accepts either no child element or
 * exactly one element named result, and then requires the closing tag.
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

public class OMBrowserEndpoint_save_ResponseStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable {
    private static final QName RESULT_QNAME = new QName("", "result");
    private static final QName INT_TYPE_QNAME = SchemaConstants.QNAME_TYPE_INT;
    /**
     * Looked up with Integer.TYPE, so it covers the primitive int mapping.
     */
    private CombinedSerializer intSerializer;
    private static final int RESULT_INDEX = 0;

    public OMBrowserEndpoint_save_ResponseStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        CombinedSerializer combinedSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", Integer.TYPE, INT_TYPE_QNAME);
        this.intSerializer = combinedSerializer;
    }

    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OMBrowserEndpoint_save_ResponseStruct instance = new OMBrowserEndpoint_save_ResponseStruct();
        boolean isComplete = true;
        reader.nextElementContent();
        QName elementName = reader.getName();
        // An empty struct skips this block and leaves result unset. Any other element name raises
        // DeserializationException carrying the expected and the found names.
        if (reader.getState() == XMLReader.START) {
            if (!elementName.equals(RESULT_QNAME)) {
                throw new DeserializationException("soap.unexpectedElementName", new Object[] {RESULT_QNAME, elementName});
            }
            // There is no deferred-reference path here; the value is cast straight to Integer.
            Object member = this.intSerializer.deserialize(RESULT_QNAME, reader, context);
            instance.setResult((Integer)member);
            reader.nextElementContent();
        }

        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        return isComplete ? instance : state;
    }

    public void doSerializeAttributes(java.lang.Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_save_ResponseStruct instance = (OMBrowserEndpoint_save_ResponseStruct)obj;
    }

    public void doSerializeInstance(java.lang.Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_save_ResponseStruct instance = (OMBrowserEndpoint_save_ResponseStruct)obj;
        // The getter's value is boxed because the serializer takes an Object.
        this.intSerializer.serialize(new Integer(instance.getResult()), RESULT_QNAME, (Object)null, writer, context);
    }

    /**
     * Overrides the base method with an empty body, so the name passed in is not checked here.
     */
    protected void verifyName(XMLReader reader, QName expectedName) throws Exception {
    }
}
