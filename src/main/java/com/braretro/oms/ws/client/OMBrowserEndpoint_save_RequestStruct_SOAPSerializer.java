/*
 * Converts between SOAP-encoded XML and OMBrowserEndpoint_save_RequestStruct, which carries a
 * string under String_1 and a byte array under arrayOfbyte_2. initialize fetches a string
 * serializer and a base64Binary serializer, and both are needed before reading or writing. Reading
 * accepts the two members in either order. It returns the struct, or a deserialization state when
 * either member is an unresolved reference that OMBrowserEndpoint_save_RequestStruct_SOAPBuilder
 * fills in later. Writing always emits String_1 first, then arrayOfbyte_2.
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

public class OMBrowserEndpoint_save_RequestStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable {
    private static final QName ns1_String_1_QNAME = new QName("", "String_1");
    private static final QName ns2_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
    private static final QName ns1_arrayOfbyte_2_QNAME = new QName("", "arrayOfbyte_2");
    private static final QName ns2_base64Binary_TYPE_QNAME = SchemaConstants.QNAME_TYPE_BASE64_BINARY;
    private CombinedSerializer ns2_myns2_base64Binary__byte_Base64Binary_Serializer;
    /**
     * Indices 0 and 1 match the literals passed to registerWithMemberState for String_1 and
     * arrayOfbyte_2.
     */
    private static final int mySTRING_1_INDEX = 0;
    private static final int myARRAYOFBYTE_2_INDEX = 1;

    public OMBrowserEndpoint_save_RequestStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        ns2_myns2_string__java_lang_String_String_Serializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns2_string_TYPE_QNAME);
        // byte[] is mapped to base64Binary, so the array travels as base64 text.
        ns2_myns2_base64Binary__byte_Base64Binary_Serializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", byte[].class, ns2_base64Binary_TYPE_QNAME);
    }

    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OMBrowserEndpoint_save_RequestStruct instance = new OMBrowserEndpoint_save_RequestStruct();
        OMBrowserEndpoint_save_RequestStruct_SOAPBuilder builder = null;
        boolean isComplete = true;
        reader.nextElementContent();

        // Reads at most two child elements, one per member, in any order. For example,
        // arrayOfbyte_2 followed by String_1 fills both fields, while an early end tag breaks out
        // of the loop and leaves the missing member null.
        for(int i = 0; i < 2; ++i) {
            Object member;
            QName elementName = reader.getName();
            // State 2 is an end tag, which means no more children follow.
            if (reader.getState() == 2) {
                break;
            }

            if (elementName.equals(ns1_String_1_QNAME)) {
                member = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_String_1_QNAME, reader, context);
                if (member instanceof SOAPDeserializationState) {
                    if (builder == null) {
                        builder = new OMBrowserEndpoint_save_RequestStruct_SOAPBuilder();
                    }

                    // Defers member 0: the builder sets String_1 once its reference resolves, and
                    // isComplete switches the return value to the state.
                    state = this.<SOAPDeserializationState>registerWithMemberState(instance, state, member, 0, builder);
                    isComplete = false;
                } else {
                    instance.setString_1((java.lang.String)member);
                }

                reader.nextElementContent();
            } else {
                // Any name other than the two members is rejected, and the error names
                // arrayOfbyte_2 as the expected element.
                if (!elementName.equals(ns1_arrayOfbyte_2_QNAME)) {
                    throw new DeserializationException("soap.unexpectedElementName", new Object[]{ns1_arrayOfbyte_2_QNAME, elementName});
                }

                member = ns2_myns2_base64Binary__byte_Base64Binary_Serializer.deserialize(ns1_arrayOfbyte_2_QNAME, reader, context);
                if (member instanceof SOAPDeserializationState) {
                    if (builder == null) {
                        builder = new OMBrowserEndpoint_save_RequestStruct_SOAPBuilder();
                    }

                    // Defers member 1 in the same way, so both members may be pending on one
                    // shared state.
                    state = this.<SOAPDeserializationState>registerWithMemberState(instance, state, member, 1, builder);
                    isComplete = false;
                } else {
                    instance.setArrayOfbyte_2((byte[])((byte[])member));
                }

                reader.nextElementContent();
            }
        }

        // After two children the reader must be on the end tag, so a third element fails here. A
        // repeated name passes the loop, though: String_1 sent twice is read twice and the second
        // value is kept.
        XMLReaderUtil.verifyReaderState(reader, 2);
        return isComplete ? instance : state;
    }

    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_save_RequestStruct instance = (OMBrowserEndpoint_save_RequestStruct)obj;
    }

    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_save_RequestStruct instance = (OMBrowserEndpoint_save_RequestStruct)obj;
        ns2_myns2_string__java_lang_String_String_Serializer.serialize(instance.getString_1(), ns1_String_1_QNAME, null, writer, context);
        // Written after String_1, which fixes the element order on output even though input
        // accepts either order.
        ns2_myns2_base64Binary__byte_Base64Binary_Serializer.serialize(instance.getArrayOfbyte_2(), ns1_arrayOfbyte_2_QNAME, null, writer, context);
    }
}
