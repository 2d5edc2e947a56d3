/*
 * Converts the echo response struct to and from a SOAP-encoded element whose one child, result,
 * carries the returned string. initialize must run before either direction to fetch the string
 * serializer. Deserialization sets the result directly, or, if that value is still pending,
 * returns the deferred state and lets a builder finish the instance. Serialization writes only the
 * result child. The outer element's own name is not checked, so any name is accepted there.
 */
package com.braretro.oms.ws.client;

public class OMBrowserEndpoint_echo_ResponseStruct_SOAPSerializer extends com.sun.xml.rpc.encoding.ObjectSerializerBase implements com.sun.xml.rpc.encoding.Initializable {
    private static final javax.xml.namespace.QName ns1_result_QNAME = new javax.xml.namespace.QName("", "result");
    private static final javax.xml.namespace.QName ns2_string_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Set only by initialize, and used by both doDeserialize and doSerializeInstance.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
    /**
     * Identifies the result member when a pending value is registered for later completion.
     */
    private static final int myRESULT_INDEX = 0;
    
    public OMBrowserEndpoint_echo_ResponseStruct_SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws Exception {
        ns2_myns2_string__java_lang_String_String_Serializer = (com.sun.xml.rpc.encoding.CombinedSerializer)
         registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns2_string_TYPE_QNAME);
    }
    
    public java.lang.Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, com.sun.xml.rpc.encoding.SOAPDeserializationContext context) throws Exception {
        OMBrowserEndpoint_echo_ResponseStruct instance = new OMBrowserEndpoint_echo_ResponseStruct();
        java.lang.Object member;
        javax.xml.namespace.QName elementName;
        OMBrowserEndpoint_echo_ResponseStruct_SOAPBuilder builder = null;
        boolean isComplete = true;
        
        reader.nextElementContent();
        
        elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) {
            // The inner child must be named exactly result with no namespace, even though the
            // outer name is not verified.
            if (!elementName.equals(ns1_result_QNAME)) {
                throw new com.sun.xml.rpc.encoding.DeserializationException("soap.unexpectedElementName", new java.lang.Object[] {
                    ns1_result_QNAME, elementName });
            }
            
            member = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_result_QNAME, reader, context);

            // Deferred case: the instance is registered against the state, and the method returns
            // that state instead of the instance, so the caller must not assume it receives the
            // struct.
            if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (builder == null)
                    builder = new OMBrowserEndpoint_echo_ResponseStruct_SOAPBuilder();

                state = (com.sun.xml.rpc.encoding.SOAPDeserializationState)
                    registerWithMemberState(instance, state, member, myRESULT_INDEX, builder);
                
                isComplete = false;
            }
            else {
                instance.setResult((java.lang.String) member);
            }
            
            reader.nextElementContent();
        }
        
        // Requires the closing tag next, so an extra child after result fails here.
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        
        return (isComplete ? (java.lang.Object) instance : state);
    }
    
    public void doSerializeAttributes(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        OMBrowserEndpoint_echo_ResponseStruct instance = (OMBrowserEndpoint_echo_ResponseStruct)obj;
        
    }
    
    public void doSerializeInstance(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        OMBrowserEndpoint_echo_ResponseStruct instance = (OMBrowserEndpoint_echo_ResponseStruct)obj;
        
        // Writes result with no serializer callback; the struct itself contributes no attributes.
        ns2_myns2_string__java_lang_String_String_Serializer.serialize(instance.getResult(), ns1_result_QNAME, null, writer, context);
    }
    
    // Element name verification is skipped.
    protected void verifyName(com.sun.xml.rpc.streaming.XMLReader reader, javax.xml.namespace.QName expectedName) throws Exception {
    }
}
