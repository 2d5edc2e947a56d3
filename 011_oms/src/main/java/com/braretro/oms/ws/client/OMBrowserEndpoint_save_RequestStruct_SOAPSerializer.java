/*
 * Converts the save request struct to and from SOAP-encoded XML with two child elements: String_1
 * as xsd:string and arrayOfbyte_2 as xsd:base64Binary bytes. initialize must fetch both delegate
 * serializers before any read or write. Reading takes up to two children in either order, stops
 * early at the end tag, and rejects unknown names. Writing always emits String_1 first and then
 * arrayOfbyte_2. Unresolved references go to one shared save request builder under index 0 or 1,
 * and the pending state is returned in place of the struct.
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

public class OMBrowserEndpoint_save_RequestStruct_SOAPSerializer
  extends ObjectSerializerBase
  implements Initializable
{
  private static final QName q_String_1 = new QName("", "String_1");
  private static final QName STRING_TYPE = SchemaConstants.QNAME_TYPE_STRING;
  private CombinedSerializer stringSerializer;
  private static final QName q_arrayOfbyte_2 = new QName("", "arrayOfbyte_2");
  /**
   * Binary data is carried as base64Binary text, paired with byte[] in the lookup in initialize.
   */
  private static final QName BASE64_BINARY_TYPE = SchemaConstants.QNAME_TYPE_BASE64_BINARY;
  private CombinedSerializer byteArraySerializer;
  private static final int l_String_1 = 0;
  private static final int l_arrayOfbyte_2 = 1;
  
  public OMBrowserEndpoint_save_RequestStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle)
  {
    super(type, encodeType, isNullable, encodingStyle);
  }
  
  public void initialize(InternalTypeMappingRegistry registry)
    throws Exception
  {
    this.stringSerializer = ((CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", String.class, STRING_TYPE));
    
    // Looks up the serializer that maps byte[] to base64Binary under the SOAP encoding style.
    this.byteArraySerializer = ((CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", byte[].class, BASE64_BINARY_TYPE));
  }
  
  public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_save_RequestStruct instance = new OMBrowserEndpoint_save_RequestStruct();
    OMBrowserEndpoint_save_RequestStruct_SOAPBuilder builder = null;
    boolean complete = true;
    int i = 0;
    
    // Positions the reader on the first child or, for an empty struct, on its end tag.
    reader.nextElementContent();
    i = 0;
    // At most two passes, one per member; for example, arrayOfbyte_2 followed by String_1 runs
    // both branches and leaves i at 2.
    while (i < 2)
    {
      QName elementName = reader.getName();
      // An end tag (state 2) ends reading early, so a missing member keeps whatever the struct
      // held on creation.
      if (reader.getState() == 2) {
        break;
      }
      Object member;
      if (elementName.equals(q_String_1))
      {
        member = this.stringSerializer.deserialize(q_String_1, reader, context);
        if ((member instanceof SOAPDeserializationState))
        {
          if (builder == null)
          {
            builder = new OMBrowserEndpoint_save_RequestStruct_SOAPBuilder();
            // Index 0 matches case 0 of the builder's setMember, which later calls setString_1
            // with the resolved value.
            state = registerWithMemberState(instance, state, member, 0, builder);
            
            complete = false;
          }
          else
          {
            state = registerWithMemberState(instance, state, member, 0, builder);
          }
        }
        else {
          instance.setString_1((String)member);
        }
        // Advances to the next sibling or the end tag, which the next pass or verifyReaderState
        // examines.
        reader.nextElementContent();
      }
      else
      {
        // Any name other than String_1 must be arrayOfbyte_2; otherwise the error reports
        // arrayOfbyte_2 as the expected name.
        if (!elementName.equals(q_arrayOfbyte_2)) {
          throw new DeserializationException("soap.unexpectedElementName", new Object[] { q_arrayOfbyte_2, elementName });
        }
        member = this.byteArraySerializer.deserialize(q_arrayOfbyte_2, reader, context);
        if ((member instanceof SOAPDeserializationState))
        {
          if (builder == null)
          {
            builder = new OMBrowserEndpoint_save_RequestStruct_SOAPBuilder();
            // Index 1 routes the resolved byte array to setArrayOfbyte_2 through the builder.
            state = registerWithMemberState(instance, state, member, 1, builder);
            
            complete = false;
          }
          else
          {
            state = registerWithMemberState(instance, state, member, 1, builder);
          }
        }
        else {
          instance.setArrayOfbyte_2((byte[])member);
        }
        reader.nextElementContent();
      }
      // Counts elements, not distinct members: String_1 twice uses both passes, keeps the second
      // value and never sets arrayOfbyte_2, and a third child then fails the end-tag check.
      i++;
    }
    XMLReaderUtil.verifyReaderState(reader, 2);
    // an unresolved member leaves the pending state to be returned instead of the instance
    return complete ? instance : state;
  }
  
  public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_save_RequestStruct instance = (OMBrowserEndpoint_save_RequestStruct)obj;
  }
  
  public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_save_RequestStruct instance = (OMBrowserEndpoint_save_RequestStruct)obj;
    // Writes the two members in fixed order through the serializers fetched in initialize.
    this.stringSerializer.serialize(instance.getString_1(), q_String_1, null, writer, context);
    
    this.byteArraySerializer.serialize(instance.getArrayOfbyte_2(), q_arrayOfbyte_2, null, writer, context);
  }
}
