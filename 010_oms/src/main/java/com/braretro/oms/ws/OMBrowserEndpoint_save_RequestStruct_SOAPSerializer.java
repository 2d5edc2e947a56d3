/*
 * Converts the save operation's request struct to and from SOAP 1.1 encoded XML. The struct has a
 * String_1 text member and an arrayOfbyte_2 binary member. initialize must run first: it fetches
 * the string and base64 serializers from the registry, and both directions then hand each member
 * to one of them. Reading walks the child elements in a fixed order and may defer members that
 * arrive as unresolved references, in which case it returns a state object instead of the struct.
 * Writing emits both members in the same order.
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

public class OMBrowserEndpoint_save_RequestStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable {
    private static final QName STRING_1_QNAME = new QName("", "String_1");
    private static final QName STRING_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Null until initialize runs; every read and write of String_1 goes through it.
     */
    private CombinedSerializer stringSerializer;
    private static final QName ARRAY_OF_BYTE_2_QNAME = new QName("", "arrayOfbyte_2");
    private static final QName BASE64_BINARY_TYPE_QNAME = SchemaConstants.QNAME_TYPE_BASE64_BINARY;
    private CombinedSerializer base64BinarySerializer;
    /**
     * Member positions for registerWithMemberState; doDeserialize passes the same values as the
     * literals 0 and 1.
     */
    private static final int STRING_1_INDEX = 0;
    private static final int ARRAY_OF_BYTE_2_INDEX = 1;

    public OMBrowserEndpoint_save_RequestStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        // Both lookups use the SOAP 1.1 encoding namespace, the same key under which the service's
        // serializer registry adds its byte[] base64Binary entry.
        CombinedSerializer combinedSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", String.class, STRING_TYPE_QNAME);
        this.stringSerializer = combinedSerializer;
        combinedSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", byte[].class, BASE64_BINARY_TYPE_QNAME);
        this.base64BinarySerializer = combinedSerializer;
    }

    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OMBrowserEndpoint_save_RequestStruct instance = new OMBrowserEndpoint_save_RequestStruct();
        // Created lazily, at most once, and shared by both members if both are deferred.
        OMBrowserEndpoint_save_RequestStruct_SOAPBuilder builder = null;
        boolean isComplete = true;
        reader.nextElementContent();
        QName elementName = reader.getName();
        // Each member is optional: if the current element is not String_1, the field keeps its
        // default and reading moves on to the binary member. The same holds there, so an empty
        // struct is accepted.
        if (reader.getState() == XMLReader.START && elementName.equals(STRING_1_QNAME)) {
            Object member = this.stringSerializer.deserialize(STRING_1_QNAME, reader, context);
            // A SOAPDeserializationState means the value is not yet available, for example a
            // reference to an element later in the message. The member is registered with index 0
            // so the builder fills it in once it resolves, and the struct is marked incomplete.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OMBrowserEndpoint_save_RequestStruct_SOAPBuilder();
                }

                state = this.registerWithMemberState(instance, state, member, 0, builder);
                isComplete = false;
            } else {
                instance.setString_1((String)member);
            }

            // Moves past this member so the next check sees the following element.
            reader.nextElementContent();
        }

        elementName = reader.getName();
        if (reader.getState() == XMLReader.START && elementName.equals(ARRAY_OF_BYTE_2_QNAME)) {
            Object member = this.base64BinarySerializer.deserialize(ARRAY_OF_BYTE_2_QNAME, reader, context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OMBrowserEndpoint_save_RequestStruct_SOAPBuilder();
                }

                state = this.registerWithMemberState(instance, state, member, 1, builder);
                isComplete = false;
            } else {
                instance.setArrayOfbyte_2((byte[])member);
            }

            reader.nextElementContent();
        }

        // Any leftover element fails here because the reader is not at the end tag. With the two
        // members swapped, arrayOfbyte_2 is read, then String_1 remains and the check fails.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // Returns the finished struct, or the state that yields it once deferred members resolve.
        return isComplete ? instance : state;
    }

    /**
     * Writes no attributes; the cast only rejects objects of another type.
     */
    public void doSerializeAttributes(java.lang.Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_save_RequestStruct instance = (OMBrowserEndpoint_save_RequestStruct)obj;
    }

    public void doSerializeInstance(java.lang.Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_save_RequestStruct instance = (OMBrowserEndpoint_save_RequestStruct)obj;
        // Members are written in the order the reader expects them.
        this.stringSerializer.serialize(instance.getString_1(), STRING_1_QNAME, (Object)null, writer, context);
        this.base64BinarySerializer.serialize((java.lang.Object)instance.getArrayOfbyte_2(), ARRAY_OF_BYTE_2_QNAME, (Object)null, writer, context);
    }
}
