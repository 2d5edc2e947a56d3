/*
 * Converts the exec request struct to and from SOAP-encoded XML with three child elements:
 * String_1, a string, and arrayOfString_2 and arrayOfString_3, both ArrayOfstring string arrays in
 * the service's types namespace. initialize fetches both delegate serializers and must run first.
 * Reading accepts the three elements in any order and stops at the struct's end tag, while writing
 * always emits them in declaration order. A member whose value is still an unresolved reference
 * goes to one shared builder under its index 0 to 2, and the pending state is returned in place of
 * the instance.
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

public class OMBrowserEndpoint_exec_RequestStruct_SOAPSerializer
  extends ObjectSerializerBase
  implements Initializable
{
  private static final QName q_String_1 = new QName("", "String_1");
  private static final QName STRING_TYPE = SchemaConstants.QNAME_TYPE_STRING;
  private CombinedSerializer stringSerializer;
  private static final QName q_arrayOfString_2 = new QName("", "arrayOfString_2");
  /**
   * Schema type of the string array; it is looked up with String[] as the Java class, and both
   * array members share the serializer it yields.
   */
  private static final QName STRING_ARRAY_TYPE = new QName("http://com.braretro.oms.ws/types", "ArrayOfstring");
  private CombinedSerializer stringArraySerializer;
  private static final QName q_arrayOfString_3 = new QName("", "arrayOfString_3");
  private static final int l_String_1 = 0;
  private static final int l_arrayOfString_2 = 1;
  private static final int l_arrayOfString_3 = 2;
  
  public OMBrowserEndpoint_exec_RequestStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle)
  {
    super(type, encodeType, isNullable, encodingStyle);
  }
  
  public void initialize(InternalTypeMappingRegistry registry)
    throws Exception
  {
    this.stringSerializer = ((CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", String.class, STRING_TYPE));
    
    this.stringArraySerializer = ((CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", String[].class, STRING_ARRAY_TYPE));
  }
  
  public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_exec_RequestStruct instance = new OMBrowserEndpoint_exec_RequestStruct();
    OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder builder = null;
    boolean complete = true;
    int i = 0;
    
    // Positions the reader on the first child element or, for an empty struct, on the end tag.
    reader.nextElementContent();
    i = 0;
    // At most three children are read, one per pass and in any order; for example, String_1,
    // arrayOfString_3, arrayOfString_2 runs each branch once and leaves i at 3.
    while (i < 3)
    {
      QName elementName = reader.getName();
      // An end tag (state 2) stops the loop early, so a missing element leaves its setter
      // uncalled; with two children present the loop ends at i = 2.
      if (reader.getState() == 2) {
        break;
      }
      Object member;
      if (elementName.equals(q_String_1))
      {
        member = this.stringSerializer.deserialize(q_String_1, reader, context);
        // An unresolved reference returns a SOAPDeserializationState, and the member is then
        // registered under index 0, which matches case 0 of the builder's setMember.
        if ((member instanceof SOAPDeserializationState))
        {
          if (builder == null)
          {
            builder = new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();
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
        // Advances past the element just read to the next sibling or the end tag, which the next
        // pass or verifyReaderState then examines.
        reader.nextElementContent();
      }
      else if (elementName.equals(q_arrayOfString_2))
      {
        member = this.stringArraySerializer.deserialize(q_arrayOfString_2, reader, context);
        if ((member instanceof SOAPDeserializationState))
        {
          if (builder == null)
          {
            builder = new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();
            // Index 1 ties this pending value to setArrayOfString_2 in the builder.
            state = registerWithMemberState(instance, state, member, 1, builder);
            
            complete = false;
          }
          else
          {
            state = registerWithMemberState(instance, state, member, 1, builder);
          }
        }
        else {
          instance.setArrayOfString_2((String[])(String[])member);
        }
        reader.nextElementContent();
      }
      else
      {
        // Any name that matches neither earlier branch must be arrayOfString_3, so an unknown
        // child is reported with arrayOfString_3 as the expected name.
        if (!elementName.equals(q_arrayOfString_3)) {
          throw new DeserializationException("soap.unexpectedElementName", new Object[] { q_arrayOfString_3, elementName });
        }
        member = this.stringArraySerializer.deserialize(q_arrayOfString_3, reader, context);
        if ((member instanceof SOAPDeserializationState))
        {
          if (builder == null)
          {
            builder = new OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder();
            state = registerWithMemberState(instance, state, member, 2, builder);
            
            complete = false;
          }
          else
          {
            state = registerWithMemberState(instance, state, member, 2, builder);
          }
        }
        else {
          instance.setArrayOfString_3((String[])(String[])member);
        }
        reader.nextElementContent();
      }
      // Counts elements, not distinct members: a repeated String_1 overwrites the earlier value
      // and uses up one of the three passes, and a fourth child then fails the end-tag check
      // below.
      i++;
    }
    XMLReaderUtil.verifyReaderState(reader, 2);
    // an unresolved member leaves the pending state to be returned instead of the instance
    return complete ? instance : state;
  }
  
  public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_exec_RequestStruct instance = (OMBrowserEndpoint_exec_RequestStruct)obj;
  }
  
  public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_exec_RequestStruct instance = (OMBrowserEndpoint_exec_RequestStruct)obj;
    // Writes the members in the fixed order String_1, arrayOfString_2, arrayOfString_3, each
    // through the serializer fetched in initialize.
    this.stringSerializer.serialize(instance.getString_1(), q_String_1, null, writer, context);
    
    this.stringArraySerializer.serialize(instance.getArrayOfString_2(), q_arrayOfString_2, null, writer, context);
    
    this.stringArraySerializer.serialize(instance.getArrayOfString_3(), q_arrayOfString_3, null, writer, context);
  }
}
