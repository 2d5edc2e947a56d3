/*
 * Builds the type mapping registry for the web service. It starts from the standard registry and
 * adds, under the SOAP 1.1 encoding, a serializer for each request and response struct of the
 * echo, exec and save operations. It also adds base64 handling for byte[] and an ArrayOfstring
 * mapping for String[]. Each custom serializer is wrapped in a SOAP 1.1
 * ReferenceableSerializerImpl and registered through registerSerializer, which uses one instance
 * for both directions. Struct serializers that implement Initializable, such as the save ones,
 * later look up their member serializers by the same encoding and type names registered here.
 */
package com.braretro.oms.ws;

import com.sun.xml.rpc.client.BasicService;
import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.ObjectArraySerializer;
import com.sun.xml.rpc.encoding.ReferenceableSerializerImpl;
import com.sun.xml.rpc.encoding.SerializerConstants;
import com.sun.xml.rpc.encoding.SimpleMultiTypeSerializer;
import com.sun.xml.rpc.encoding.SingletonDeserializerFactory;
import com.sun.xml.rpc.encoding.SingletonSerializerFactory;
import com.sun.xml.rpc.encoding.simpletype.XSDBase64BinaryEncoder;
import com.sun.xml.rpc.encoding.soap.SOAPConstants;
import com.sun.xml.rpc.soap.SOAPVersion;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

public class OMBrowserWebService_SerializerRegistry implements SerializerConstants {
    public OMBrowserWebService_SerializerRegistry() {
    }

    public TypeMappingRegistry getRegistry() {
        TypeMappingRegistry registry = BasicService.createStandardTypeMappingRegistry();
        registry.getTypeMapping("http://www.w3.org/2002/06/soap-encoding");
        // Every registration below goes into this SOAP 1.1 encoding mapping.
        TypeMapping tm_2 = registry.getTypeMapping("http://schemas.xmlsoap.org/soap/encoding/");
        registry.getTypeMapping("");
        // Struct types sit in the types namespace and are named after the operation, with a
        // Response suffix for results. Each is built with encodeType false and nullable true.
        QName tq_4 = new QName("http://com.braretro.oms.ws/types", "echoResponse");
        CombinedSerializer cs_5 = new OMBrowserEndpoint_echo_ResponseStruct_SOAPSerializer(tq_4, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        // This first flag is false for every struct serializer and true for the base64 and array
        // serializers below.
        ReferenceableSerializerImpl s_6 = new ReferenceableSerializerImpl(false, cs_5, SOAPVersion.SOAP_11);
        registerSerializer(tm_2, OMBrowserEndpoint_echo_ResponseStruct.class, tq_4, s_6);
        QName tq_7 = new QName("http://com.braretro.oms.ws/types", "exec");
        CombinedSerializer cs_8 = new OMBrowserEndpoint_exec_RequestStruct_SOAPSerializer(tq_7, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl s_9 = new ReferenceableSerializerImpl(false, cs_8, SOAPVersion.SOAP_11);
        registerSerializer(tm_2, OMBrowserEndpoint_exec_RequestStruct.class, tq_7, s_9);
        QName tq_10 = new QName("http://com.braretro.oms.ws/types", "save");
        CombinedSerializer cs_11 = new OMBrowserEndpoint_save_RequestStruct_SOAPSerializer(tq_10, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl s_12 = new ReferenceableSerializerImpl(false, cs_11, SOAPVersion.SOAP_11);
        registerSerializer(tm_2, OMBrowserEndpoint_save_RequestStruct.class, tq_10, s_12);
        QName tq_13 = new QName("http://com.braretro.oms.ws/types", "execResponse");
        CombinedSerializer cs_14 = new OMBrowserEndpoint_exec_ResponseStruct_SOAPSerializer(tq_13, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl s_15 = new ReferenceableSerializerImpl(false, cs_14, SOAPVersion.SOAP_11);
        registerSerializer(tm_2, OMBrowserEndpoint_exec_ResponseStruct.class, tq_13, s_15);
        QName tq_16 = new QName("http://com.braretro.oms.ws/types", "saveResponse");
        CombinedSerializer cs_17 = new OMBrowserEndpoint_save_ResponseStruct_SOAPSerializer(tq_16, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl s_18 = new ReferenceableSerializerImpl(false, cs_17, SOAPVersion.SOAP_11);
        registerSerializer(tm_2, OMBrowserEndpoint_save_ResponseStruct.class, tq_16, s_18);
        // Reads base64 content under three type names: the XML Schema base64Binary and the SOAP
        // encoding base64Binary and base64. It is registered only under the schema name, the key
        // the save request serializer uses for its arrayOfbyte_2 member.
        CombinedSerializer cs_19 = new SimpleMultiTypeSerializer(SchemaConstants.QNAME_TYPE_BASE64_BINARY, true, true, "http://schemas.xmlsoap.org/soap/encoding/", 
            XSDBase64BinaryEncoder.getInstance(), new QName[] {SchemaConstants.QNAME_TYPE_BASE64_BINARY, SOAPConstants.QNAME_TYPE_BASE64_BINARY, SOAPConstants.QNAME_TYPE_BASE64});
        ReferenceableSerializerImpl s_20 = new ReferenceableSerializerImpl(true, cs_19, SOAPVersion.SOAP_11);
        registerSerializer(tm_2, byte[].class, SchemaConstants.QNAME_TYPE_BASE64_BINARY, s_20);
        QName tq_21 = new QName("http://com.braretro.oms.ws/types", "ArrayOfstring");
        QName anq_22 = new QName("", "item");
        // Maps String[] to ArrayOfstring, with each entry written as an unqualified item element
        // of xsd:string type.
        CombinedSerializer cs_23 = new ObjectArraySerializer(tq_21, true, true, "http://schemas.xmlsoap.org/soap/encoding/", anq_22, SchemaConstants.QNAME_TYPE_STRING, String.class, 1, null, SOAPVersion.SOAP_11);
        ReferenceableSerializerImpl s_24 = new ReferenceableSerializerImpl(true, cs_23, SOAPVersion.SOAP_11);
        registerSerializer(tm_2, String[].class, tq_21, s_24);
        QName tq_25 = new QName("http://com.braretro.oms.ws/types", "echo");
        CombinedSerializer cs_26 = new OMBrowserEndpoint_echo_RequestStruct_SOAPSerializer(tq_25, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl s_27 = new ReferenceableSerializerImpl(false, cs_26, SOAPVersion.SOAP_11);
        registerSerializer(tm_2, OMBrowserEndpoint_echo_RequestStruct.class, tq_25, s_27);
        return registry;
    }

    /**
     * Wraps the same object in a serializer factory and a deserializer factory, so one instance
     * handles both directions for that Java class and XML type. The cast requires ser to also be a
     * Deserializer, which each ReferenceableSerializerImpl passed in this file is.
     */
    private static void registerSerializer(TypeMapping tm, Class t, QName tq, Serializer ser) {
        tm.register(t, tq, new SingletonSerializerFactory(ser), new SingletonDeserializerFactory((Deserializer)ser));
    }
}
