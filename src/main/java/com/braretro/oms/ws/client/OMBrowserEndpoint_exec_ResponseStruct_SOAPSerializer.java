/*
 * Converts between SOAP-encoded XML and OMBrowserEndpoint_exec_ResponseStruct, whose single member
 * is a string held in the unqualified child element "result". initialize must run first, because
 * it fetches the string serializer that both doDeserialize and doSerializeInstance rely on.
 * Reading returns the filled struct, or a deserialization state when the string is a reference not
 * yet resolved; OMBrowserEndpoint_exec_ResponseStruct_SOAPBuilder later delivers that value to the
 * struct.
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

public class OMBrowserEndpoint_exec_ResponseStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable {
    private static final QName ns1_result_QNAME = new QName("", "result");
    private static final QName ns2_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
    /**
     * Member index 0 matches the literal 0 passed to registerWithMemberState when result has to be
     * deferred.
     */
    private static final int myRESULT_INDEX = 0;

    public OMBrowserEndpoint_exec_ResponseStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        // Asks the registry for the SOAP-encoding serializer that maps java.lang.String to the XML
        // Schema string type.
        ns2_myns2_string__java_lang_String_String_Serializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns2_string_TYPE_QNAME);
    }

    /**
     * Left empty, so the enclosing element's name is never compared with expectedName before its
     * contents are read.
     */
    protected void verifyName(XMLReader reader, QName expectedName) throws Exception {
    }

    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OMBrowserEndpoint_exec_ResponseStruct instance = new OMBrowserEndpoint_exec_ResponseStruct();
        OMBrowserEndpoint_exec_ResponseStruct_SOAPBuilder builder = null;
        boolean isComplete = true;
        reader.nextElementContent();
        QName elementName = reader.getName();
        Object member;
        // State 1 is an element start. For an empty struct the reader is already on the end tag
        // and result stays unset, so the child is optional, but when present it must be named
        // result.
        if (reader.getState() == 1) {
            if (!elementName.equals(ns1_result_QNAME)) {
                throw new DeserializationException("soap.unexpectedElementName", new Object[]{ns1_result_QNAME, elementName});
            }

            member = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_result_QNAME, reader, context);
            // A SOAPDeserializationState means the string is a reference that has not resolved
            // yet. The builder is registered to fill member 0 later, and the state is returned in
            // place of the instance.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OMBrowserEndpoint_exec_ResponseStruct_SOAPBuilder();
                }

                state = this.<SOAPDeserializationState>registerWithMemberState(instance, state, member, 0, builder);
                isComplete = false;
            } else {
                instance.setResult((java.lang.String)member);
            }

            reader.nextElementContent();
        }

        // The reader must now be on the end tag (state 2), so any second child element makes this
        // check fail.
        XMLReaderUtil.verifyReaderState(reader, 2);
        return isComplete ? instance : state;
    }

    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_exec_ResponseStruct instance = (OMBrowserEndpoint_exec_ResponseStruct)obj;
    }

    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_exec_ResponseStruct instance = (OMBrowserEndpoint_exec_ResponseStruct)obj;
        // Only the result child is written, since doSerializeAttributes adds no attributes for
        // this struct.
        ns2_myns2_string__java_lang_String_String_Serializer.serialize(instance.getResult(), ns1_result_QNAME, null, writer, context);
    }
}
