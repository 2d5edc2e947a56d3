/*
 * Converts the save request struct to and from SOAP-encoded XML: a String_1 string and an
 * arrayOfbyte_2 byte array carried as base64Binary. initialize has to run first to look up both
 * member serializers. doDeserialize reads the two optional elements in a fixed order. Any member
 * whose value is deferred goes to a shared builder, and the deserialization state is returned
 * instead of the struct.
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

/**
 * Only the member elements are handled here; the base class takes care of the enclosing struct
 * element.
 */
public class OMBrowserEndpoint_save_RequestStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable { 
    private static final QName STRING_1_QNAME = new QName("", "String_1");
    private static final QName STRING_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
     private CombinedSerializer stringSerializer;
    private static final QName ARRAY_OF_BYTE_2_QNAME = new QName("", "arrayOfbyte_2");
    private static final QName BASE64_BINARY_TYPE_QNAME = SchemaConstants.QNAME_TYPE_BASE64_BINARY;
     /**
      * Encodes the byte array as base64Binary text, not as a SOAP array of bytes.
      */
     private CombinedSerializer base64BinarySerializer;
	/**
	 * Slot numbers the builder uses to route each deferred value to String_1 or arrayOfbyte_2.
	 */
	private static final int STRING_1_INDEX = 0;
	private static final int ARRAY_OF_BYTE_2_INDEX = 1;
    
    public OMBrowserEndpoint_save_RequestStruct_SOAPSerializer(QName type,boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    /**
     * The byte[] lookup is keyed by the XSD base64Binary type, so the registry needs that mapping
     * under the SOAP encoding namespace.
     */
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
         
        stringSerializer = (CombinedSerializer)registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            java.lang.String.class,
            STRING_TYPE_QNAME);  
           base64BinarySerializer = (CombinedSerializer)registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            byte[].class,
            BASE64_BINARY_TYPE_QNAME);  
    }
    
    /**
     * String_1 must come before arrayOfbyte_2 when present. If arrayOfbyte_2 comes first, the
     * first check skips, the second reads it, and a trailing String_1 then fails the END check.
     */
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OMBrowserEndpoint_save_RequestStruct instance = new OMBrowserEndpoint_save_RequestStruct();
        Object member=null;
        QName elementName;
        boolean isComplete = true;
        OMBrowserEndpoint_save_RequestStruct_SOAPBuilder builder = null;
        
        reader.nextElementContent();
        elementName = reader.getName();
        // Requiring a START event skips this member when the struct is empty and the reader is
        // already at END.
        if (reader.getState() == XMLReader.START &&
            elementName.equals(STRING_1_QNAME)) {
            
            member = stringSerializer.deserialize(STRING_1_QNAME,(XMLReader) reader, context);
              // A deferred value can't be set yet, so the instance and a lazily created builder
              // are registered to receive it at STRING_1_INDEX.
              if (member instanceof SOAPDeserializationState) {
                if (builder == null) {         
                    builder = (OMBrowserEndpoint_save_RequestStruct_SOAPBuilder)new OMBrowserEndpoint_save_RequestStruct_SOAPBuilder();
                }  
                // From here on, the method returns this state rather than the instance.
                state = registerWithMemberState(instance, state,
                                                member, STRING_1_INDEX,
                                                builder);
                isComplete = false;
            } else {  
                instance.setString_1((java.lang.String)member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START &&
            elementName.equals(ARRAY_OF_BYTE_2_QNAME)) {
            
            // Reads the base64 text into a byte[] unless the value has to be deferred.
            member = base64BinarySerializer.deserialize(ARRAY_OF_BYTE_2_QNAME,(XMLReader) reader, context);
              if (member instanceof SOAPDeserializationState) {
                if (builder == null) {         
                    builder = (OMBrowserEndpoint_save_RequestStruct_SOAPBuilder)new OMBrowserEndpoint_save_RequestStruct_SOAPBuilder();
                }  
                state = registerWithMemberState(instance, state,
                                                member, ARRAY_OF_BYTE_2_INDEX,
                                                builder);
                isComplete = false;
            } else {  
                instance.setArrayOfbyte_2((byte[])member);
            }
            reader.nextElementContent();
        }
        
        // Throws if anything other than the closing tag follows the recognised members.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // Returns the state whenever either member was deferred, so the caller must expect both
        // types.
        return (isComplete ? (Object) instance : (Object) state);
    }
    
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_save_RequestStruct instance = (OMBrowserEndpoint_save_RequestStruct) obj;
    }
    
    /**
     * Emits String_1 and then arrayOfbyte_2, matching the order doDeserialize checks.
     */
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
       OMBrowserEndpoint_save_RequestStruct instance = (OMBrowserEndpoint_save_RequestStruct) obj;
  
       stringSerializer.serialize(instance.getString_1(), STRING_1_QNAME,null, writer, context);  
        // Passes the byte array to the base64 serializer under the arrayOfbyte_2 element name.
        base64BinarySerializer.serialize(instance.getArrayOfbyte_2(), ARRAY_OF_BYTE_2_QNAME,null, writer, context);  
    }
}
