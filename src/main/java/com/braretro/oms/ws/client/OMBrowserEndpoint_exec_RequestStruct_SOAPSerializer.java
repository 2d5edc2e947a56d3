/*
 * Converts the exec request struct to and from a SOAP-encoded element with the children String_1,
 * arrayOfString_2 and arrayOfString_3. initialize fetches a string serializer and a string-array
 * serializer, and the two array members share the second one. Reading accepts the children in any
 * order and leaves absent ones null. It sets each value directly, or defers it through a builder
 * when it is not yet resolved. Writing always emits all three children in a fixed order.
 */
package com.braretro.oms.ws.client;

public class OMBrowserEndpoint_exec_RequestStruct_SOAPSerializer extends com.sun.xml.rpc.encoding.ObjectSerializerBase implements com.sun.xml.rpc.encoding.Initializable {
    private static final javax.xml.namespace.QName ns1_String_1_QNAME = new javax.xml.namespace.QName("", "String_1");
    private static final javax.xml.namespace.QName ns2_string_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
    private static final javax.xml.namespace.QName ns1_arrayOfString_2_QNAME = new javax.xml.namespace.QName("", "arrayOfString_2");
    /**
     * One ArrayOfstring schema type serves both array members, so one serializer instance handles
     * both.
     */
    private static final javax.xml.namespace.QName ns3_ArrayOfstring_TYPE_QNAME = new javax.xml.namespace.QName("http://com.braretro.oms.ws/types", "ArrayOfstring");
    private com.sun.xml.rpc.encoding.CombinedSerializer ns3_myns3_ArrayOfstring__StringArray_SOAPSerializer1;
    private static final javax.xml.namespace.QName ns1_arrayOfString_3_QNAME = new javax.xml.namespace.QName("", "arrayOfString_3");
    private static final int mySTRING_1_INDEX = 0;
    private static final int myARRAYOFSTRING_2_INDEX = 1;
    /**
     * Same index values as the builder's constants, which setMember relies on to pick the field.
     */
    private static final int myARRAYOFSTRING_3_INDEX = 2;
    
    public OMBrowserEndpoint_exec_RequestStruct_SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws Exception {
        ns2_myns2_string__java_lang_String_String_Serializer = (com.sun.xml.rpc.encoding.CombinedSerializer)
         registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns2_string_TYPE_QNAME);
        // Both fields stay null until this runs, so any earlier serialize or deserialize throws
        // NullPointerException.
        ns3_myns3_ArrayOfstring__StringArray_SOAPSerializer1 = (com.sun.xml.rpc.encoding.CombinedSerializer)
         registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String[].class, ns3_ArrayOfstring_TYPE_QNAME);
    }
    
    public java.lang.Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, com.sun.xml.rpc.encoding.SOAPDeserializationContext context) throws Exception {
        OMBrowserEndpoint_exec_RequestStruct instance = new OMBrowserEndpoint_exec_RequestStruct();
        java.lang.Object member;
        javax.xml.namespace.QName elementName;
        OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder builder = null;
        boolean isComplete = true;
        
        // Moves to the first child, or to the end tag of an empty struct.
        reader.nextElementContent();
        
        // At most three children are read. For example, String_1, arrayOfString_3, arrayOfString_2
        // takes all three passes and then meets END. A fourth child is left unread, and the END
        // check below fails. A repeated name, such as String_1 twice, uses up a pass, and the
        // later directly set value overwrites the earlier one.
        for (int i = 0; i < 3; i++) {
            elementName = reader.getName();
            // END means there are no more children, so missing members stay null.
            if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.END) {
                break;
            }
            if (elementName.equals(ns1_String_1_QNAME)) {
                member = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_String_1_QNAME, reader, context);

                // A pending value is tied to the state under its member index, and the method will
                // then return the state, not the instance.
                if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                    if (builder == null)
                        builder = new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();

                    state = (com.sun.xml.rpc.encoding.SOAPDeserializationState)
                        registerWithMemberState(instance, state, member, mySTRING_1_INDEX, builder);
                    
                    isComplete = false;
                }
                else {
                    instance.setString_1((java.lang.String) member);
                }
                
                // Advancing past each child is what lets the next pass read the following sibling.
                reader.nextElementContent();
            }
            else if (elementName.equals(ns1_arrayOfString_2_QNAME)) {
                member = ns3_myns3_ArrayOfstring__StringArray_SOAPSerializer1.deserialize(ns1_arrayOfString_2_QNAME, reader, context);

                if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                    if (builder == null)
                        builder = new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();

                    state = (com.sun.xml.rpc.encoding.SOAPDeserializationState)
                        registerWithMemberState(instance, state, member, myARRAYOFSTRING_2_INDEX, builder);
                    
                    isComplete = false;
                }
                else {
                    instance.setArrayOfString_2((java.lang.String[]) member);
                }
                
                reader.nextElementContent();
            }
            else if (elementName.equals(ns1_arrayOfString_3_QNAME)) {
                member = ns3_myns3_ArrayOfstring__StringArray_SOAPSerializer1.deserialize(ns1_arrayOfString_3_QNAME, reader, context);

                if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                    if (builder == null)
                        builder = new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();

                    state = (com.sun.xml.rpc.encoding.SOAPDeserializationState)
                        registerWithMemberState(instance, state, member, myARRAYOFSTRING_3_INDEX, builder);
                    
                    isComplete = false;
                }
                else {
                    instance.setArrayOfString_3((java.lang.String[]) member);
                }
                
                reader.nextElementContent();
            }
            else {
                // Any unknown child stops reading. The message always names arrayOfString_3 as the
                // expected name, whichever child was not recognized.
                throw new com.sun.xml.rpc.encoding.DeserializationException("soap.unexpectedElementName", new java.lang.Object[] {
                    ns1_arrayOfString_3_QNAME, elementName });
            }
        }
        
        // Ensures the struct closes after the children that were read, which catches extra
        // elements beyond three.
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        
        // Callers must handle either the finished struct or a deserialization state still waiting
        // for members.
        return (isComplete ? (java.lang.Object) instance : state);
    }
    
    public void doSerializeAttributes(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        OMBrowserEndpoint_exec_RequestStruct instance = (OMBrowserEndpoint_exec_RequestStruct)obj;
        
    }
    
    public void doSerializeInstance(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        OMBrowserEndpoint_exec_RequestStruct instance = (OMBrowserEndpoint_exec_RequestStruct)obj;
        
        // Writes String_1, arrayOfString_2 and arrayOfString_3 in this order with no callbacks,
        // whatever order they were read in.
        ns2_myns2_string__java_lang_String_String_Serializer.serialize(instance.getString_1(), ns1_String_1_QNAME, null, writer, context);
        ns3_myns3_ArrayOfstring__StringArray_SOAPSerializer1.serialize(instance.getArrayOfString_2(), ns1_arrayOfString_2_QNAME, null, writer, context);
        ns3_myns3_ArrayOfstring__StringArray_SOAPSerializer1.serialize(instance.getArrayOfString_3(), ns1_arrayOfString_3_QNAME, null, writer, context);
    }
}
