/*
 * Converts between SOAP-encoded XML and OMBrowserEndpoint_save_ResponseStruct, whose only member
 * is an int in the unqualified child element result. initialize fetches the int serializer used
 * both to read and to write that value. Unlike the string-based serializers, reading here
 * registers no builder: the value is cast to Integer and set directly. isComplete is never
 * cleared, so doDeserialize returns the struct itself or throws.
 */
package com.braretro.oms.ws.client;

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
    private static final QName ns1_result_QNAME = new QName("", "result");
    private static final QName ns2_int_TYPE_QNAME = SchemaConstants.QNAME_TYPE_INT;
    private CombinedSerializer ns2_myns2__int__int_Int_Serializer;
    /**
     * Member index 0, kept alongside the other member constants; nothing in this file reads it.
     */
    private static final int myRESULT_INDEX = 0;

    public OMBrowserEndpoint_save_ResponseStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        // Integer.TYPE is the primitive int class, so the lookup is for the mapping from primitive
        // int to the XML Schema int type.
        ns2_myns2__int__int_Int_Serializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", Integer.TYPE, ns2_int_TYPE_QNAME);
    }

    /**
     * Empty override, so the outer element's name is not checked before reading.
     */
    protected void verifyName(XMLReader reader, QName expectedName) throws Exception {
    }

    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OMBrowserEndpoint_save_ResponseStruct instance = new OMBrowserEndpoint_save_ResponseStruct();
        boolean isComplete = true;
        reader.nextElementContent();
        QName elementName = reader.getName();
        Object member;
        // With no result child the reader is already on the end tag, and the struct keeps whatever
        // result its constructor gave it.
        if (reader.getState() == 1) {
            if (!elementName.equals(ns1_result_QNAME)) {
                throw new DeserializationException("soap.unexpectedElementName", new Object[]{ns1_result_QNAME, elementName});
            }

            member = ns2_myns2__int__int_Int_Serializer.deserialize(ns1_result_QNAME, reader, context);
            instance.setResult((java.lang.Integer)member);
            reader.nextElementContent();
        }

        // Anything after the single result element fails this end-tag check.
        XMLReaderUtil.verifyReaderState(reader, 2);
        return isComplete ? instance : state;
    }

    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_save_ResponseStruct instance = (OMBrowserEndpoint_save_ResponseStruct)obj;
    }

    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_save_ResponseStruct instance = (OMBrowserEndpoint_save_ResponseStruct)obj;
        // The value from getResult is boxed into a new Integer because the serializer takes an
        // Object.
        ns2_myns2__int__int_Int_Serializer.serialize(new Integer(instance.getResult()), ns1_result_QNAME, null, writer, context);
    }
}
