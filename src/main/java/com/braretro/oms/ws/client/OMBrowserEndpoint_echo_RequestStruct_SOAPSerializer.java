/*
 * Converts the echo request struct to and from a SOAP-encoded element holding one String_1 child.
 * initialize must run first, because both directions use the string serializer it fetches from the
 * registry. Reading returns the filled instance, or, when the child's value is not yet resolved,
 * the deserialization state that will complete it later through a builder. Writing emits just the
 * child, with no attributes.
 */
package com.braretro.oms.ws.client;

public class OMBrowserEndpoint_echo_RequestStruct_SOAPSerializer extends com.sun.xml.rpc.encoding.ObjectSerializerBase implements com.sun.xml.rpc.encoding.Initializable {
    private static final javax.xml.namespace.QName ns1_String_1_QNAME = new javax.xml.namespace.QName("", "String_1");
    private static final javax.xml.namespace.QName ns2_string_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Null until initialize runs, so serializing or deserializing earlier throws
     * NullPointerException.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
    /**
     * Member position handed to registerWithMemberState so that a deferred value is set into the
     * right field.
     */
    private static final int mySTRING_1_INDEX = 0;
    
    public OMBrowserEndpoint_echo_RequestStruct_SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws Exception {
        ns2_myns2_string__java_lang_String_String_Serializer = (com.sun.xml.rpc.encoding.CombinedSerializer)
         registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns2_string_TYPE_QNAME);
    }
    
    public java.lang.Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, com.sun.xml.rpc.encoding.SOAPDeserializationContext context) throws Exception {
        OMBrowserEndpoint_echo_RequestStruct instance = new OMBrowserEndpoint_echo_RequestStruct();
        java.lang.Object member;
        javax.xml.namespace.QName elementName;
        OMBrowserEndpoint_echo_RequestStruct_SOAPBuilder builder = null;
        boolean isComplete = true;
        
        // Moves from the struct's start tag to its first child or to its end tag.
        reader.nextElementContent();
        
        elementName = reader.getName();
        // An empty struct leaves the reader at END, which skips this block and leaves string_1
        // null.
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) {
            if (!elementName.equals(ns1_String_1_QNAME)) {
                throw new com.sun.xml.rpc.encoding.DeserializationException("soap.unexpectedElementName", new java.lang.Object[] {
                    ns1_String_1_QNAME, elementName });
            }
            
            member = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_String_1_QNAME, reader, context);

            // A state object rather than a String means the value is not yet available, for
            // example a multi-ref href to an element read later. The instance is then tied to that
            // state instead of being set now.
            if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (builder == null)
                    builder = new OMBrowserEndpoint_echo_RequestStruct_SOAPBuilder();

                state = (com.sun.xml.rpc.encoding.SOAPDeserializationState)
                    registerWithMemberState(instance, state, member, mySTRING_1_INDEX, builder);
                
                isComplete = false;
            }
            else {
                instance.setString_1((java.lang.String) member);
            }
            
            // Steps past the child so that the next check sees the struct's end tag.
            reader.nextElementContent();
        }
        
        // Anything but the end tag here, such as a second child, makes this check fail.
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        
        return (isComplete ? (java.lang.Object) instance : state);
    }
    
    public void doSerializeAttributes(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        OMBrowserEndpoint_echo_RequestStruct instance = (OMBrowserEndpoint_echo_RequestStruct)obj;
        
    }
    
    public void doSerializeInstance(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        OMBrowserEndpoint_echo_RequestStruct instance = (OMBrowserEndpoint_echo_RequestStruct)obj;
        
        // Writes only the String_1 child, with no serializer callback.
        ns2_myns2_string__java_lang_String_String_Serializer.serialize(instance.getString_1(), ns1_String_1_QNAME, null, writer, context);
    }
}
