/*
 * Converts the exec request struct to and from SOAP-encoded XML with the JAX-RPC runtime.
 * initialize must run before any other call, because it looks up the string and string-array
 * serializers that the serialize and deserialize methods use for the three members.
 * doSerializeInstance writes String_1, arrayOfString_2 and arrayOfString_3 in that order, and
 * doDeserialize reads them back in the same order. When a member's value can't be resolved yet, a
 * lazily created builder is registered with the deserialization state, which is then returned in
 * place of the struct.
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
 * The base class wraps doDeserialize and doSerializeInstance; this class handles only the struct's
 * member elements.
 */
public class OMBrowserEndpoint_exec_RequestStruct_SOAPSerializer extends ObjectSerializerBase implements Initializable { 
    private static final QName STRING_1_QNAME = new QName("", "String_1");
    private static final QName STRING_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
     /**
      * Stays null until initialize runs, so the serializer must not be used before then.
      */
     private CombinedSerializer stringSerializer;
    private static final QName ARRAY_OF_STRING_2_QNAME = new QName("", "arrayOfString_2");
    private static final QName ARRAY_OF_STRING_TYPE_QNAME =new javax.xml.namespace.QName("http://com.braretro.oms.ws/types", "ArrayOfstring");
     /**
      * Shared by both array members; only the element name passed in tells them apart.
      */
     private CombinedSerializer stringArraySerializer;
    private static final QName ARRAY_OF_STRING_3_QNAME = new QName("", "arrayOfString_3");
	/**
	 * These indexes identify which member a deferred value belongs to when registerWithMemberState
	 * hands it to the builder; each member needs its own slot.
	 */
	private static final int STRING_1_INDEX = 0;
	private static final int ARRAY_OF_STRING_2_INDEX = 1;
	private static final int ARRAY_OF_STRING_3_INDEX = 2;
    
    public OMBrowserEndpoint_exec_RequestStruct_SOAPSerializer(QName type,boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    /**
     * Both lookups use the SOAP encoding namespace, so the registry must hold String and String[]
     * mappings for the XSD string and ArrayOfstring types.
     */
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
         
        stringSerializer = (CombinedSerializer)registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            java.lang.String.class,
            STRING_TYPE_QNAME);  
           stringArraySerializer = (CombinedSerializer)registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            java.lang.String[].class,
            ARRAY_OF_STRING_TYPE_QNAME);  
    }
    
    /**
     * Each member element is optional, but the members must appear in declaration order. Example:
     * with only String_1 and arrayOfString_3 present, the second check fails on the name and the
     * third matches. With arrayOfString_3 before String_1, the third block consumes it, and the
     * reader then stands on String_1 rather than END, so verifyReaderState throws.
     */
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OMBrowserEndpoint_exec_RequestStruct instance = new OMBrowserEndpoint_exec_RequestStruct();
        Object member=null;
        QName elementName;
        // Becomes false once any member's value is deferred, which switches the return value from
        // the struct to the state.
        boolean isComplete = true;
        // Created on first need and reused, so every deferred member goes through one builder.
        OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder builder = null;
        
        reader.nextElementContent();
        elementName = reader.getName();
        // The state check comes first so that an END event (an empty struct) skips the member.
        if (reader.getState() == XMLReader.START &&
            elementName.equals(STRING_1_QNAME)) {
            
            member = stringSerializer.deserialize(STRING_1_QNAME,(XMLReader) reader, context);
              // A SOAPDeserializationState result means the value is not available yet, so the
              // instance is registered for a later fill-in instead of being set now.
              if (member instanceof SOAPDeserializationState) {
                if (builder == null) {         
                    builder = (OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder)new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();
                }  
                // The returned state replaces the incoming one, and the caller receives it when
                // anything was deferred.
                state = registerWithMemberState(instance, state,
                                                member, STRING_1_INDEX,
                                                builder);
                isComplete = false;
            } else {  
                instance.setString_1((java.lang.String)member);
            }
            // Advances past the member so the next check sees the following element or the
            // struct's END.
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START &&
            elementName.equals(ARRAY_OF_STRING_2_QNAME)) {
            
            // Deserializes the same way as the String_1 member, but as a String[] under
            // arrayOfString_2.
            member = stringArraySerializer.deserialize(ARRAY_OF_STRING_2_QNAME,(XMLReader) reader, context);
              if (member instanceof SOAPDeserializationState) {
                if (builder == null) {         
                    builder = (OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder)new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();
                }  
                state = registerWithMemberState(instance, state,
                                                member, ARRAY_OF_STRING_2_INDEX,
                                                builder);
                isComplete = false;
            } else {  
                instance.setArrayOfString_2((java.lang.String[])member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        // Last optional member; anything left after it makes the END check fail.
        if (reader.getState() == XMLReader.START &&
            elementName.equals(ARRAY_OF_STRING_3_QNAME)) {
            
            member = stringArraySerializer.deserialize(ARRAY_OF_STRING_3_QNAME,(XMLReader) reader, context);
              if (member instanceof SOAPDeserializationState) {
                if (builder == null) {         
                    builder = (OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder)new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();
                }  
                state = registerWithMemberState(instance, state,
                                                member, ARRAY_OF_STRING_3_INDEX,
                                                builder);
                isComplete = false;
            } else {  
                instance.setArrayOfString_3((java.lang.String[])member);
            }
            reader.nextElementContent();
        }
        
        // Throws if unexpected or out-of-order elements remain before the struct's closing tag.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // The caller receives the finished instance only when no member was deferred.
        return (isComplete ? (Object) instance : (Object) state);
    }
    
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OMBrowserEndpoint_exec_RequestStruct instance = (OMBrowserEndpoint_exec_RequestStruct) obj;
    }
    
    /**
     * Writes the members in the same order that doDeserialize expects, with a null type QName on
     * each call.
     */
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
       OMBrowserEndpoint_exec_RequestStruct instance = (OMBrowserEndpoint_exec_RequestStruct) obj;
  
       stringSerializer.serialize(instance.getString_1(), STRING_1_QNAME,null, writer, context);  
        stringArraySerializer.serialize(instance.getArrayOfString_2(), ARRAY_OF_STRING_2_QNAME,null, writer, context);  
        // arrayOfString_3 uses the same serializer as arrayOfString_2 under its own element name.
        stringArraySerializer.serialize(instance.getArrayOfString_3(), ARRAY_OF_STRING_3_QNAME,null, writer, context);  
    }
}
