/*
 * Converts an echo response struct to and from SOAP-encoded XML that holds a single string child
 * element named result. initialize must run before either direction, because it fetches the string
 * serializer that both doDeserialize and doSerializeInstance call. Reading takes at most one child
 * element. If that string is a reference to a value not yet read, the struct's builder is
 * registered so that the result is set later through the builder's setMember index 0, and the
 * pending state is returned instead of the struct.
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

public class OMBrowserEndpoint_echo_ResponseStruct_SOAPSerializer
  extends ObjectSerializerBase
  implements Initializable
{
  /**
   * Element name with an empty namespace; reading accepts no other child name, and writing always
   * uses this one.
   */
  private static final QName q_RESULT = new QName("", "result");
  private static final QName STRING_TYPE = SchemaConstants.QNAME_TYPE_STRING;
  private CombinedSerializer stringSerializer;
  private static final int l_RESULT = 0;
  
  public OMBrowserEndpoint_echo_ResponseStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle)
  {
    super(type, encodeType, isNullable, encodingStyle);
  }
  
  public void initialize(InternalTypeMappingRegistry registry)
    throws Exception
  {
    // Looks up the serializer registered for java.lang.String as xsd:string under the SOAP
    // encoding style; until this runs the field is null and any read or write fails with a
    // NullPointerException.
    this.stringSerializer = ((CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", String.class, STRING_TYPE));
  }
  
  public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_echo_ResponseStruct instance = new OMBrowserEndpoint_echo_ResponseStruct();
    OMBrowserEndpoint_echo_ResponseStruct_SOAPBuilder builder = null;
    boolean complete = true;
    int i = 0;
    
    // Moves from the struct's start tag to its first child, or to its end tag when the struct is
    // empty.
    reader.nextElementContent();
    QName elementName = reader.getName();
    // State 1 is a start tag in the reader's constants; an empty struct skips the loop, so
    // setResult is never called.
    if (reader.getState() == 1)
    {
      i = 0;
      while (i < 1)
      {
        // Only result is accepted; any other child raises soap.unexpectedElementName with the
        // expected name and the name found.
        if (!elementName.equals(q_RESULT)) {
          throw new DeserializationException("soap.unexpectedElementName", new Object[] { q_RESULT, elementName });
        }
        Object member = this.stringSerializer.deserialize(q_RESULT, reader, context);
        // A SOAPDeserializationState comes back when the value refers to an element not yet
        // decoded, so there is nothing to set yet.
        if ((member instanceof SOAPDeserializationState))
        {
          // One builder is created on the first pending member and reused for any later one.
          if (builder == null)
          {
            builder = new OMBrowserEndpoint_echo_ResponseStruct_SOAPBuilder();
            state = registerWithMemberState(instance, state, member, 0, builder);
            
            complete = false;
          }
          else
          {
            state = registerWithMemberState(instance, state, member, 0, builder);
          }
        }
        else {
          instance.setResult((String)member);
        }
        // Steps past the result element so that the end-tag check below sees the struct's closing
        // tag; a second child element fails that check.
        reader.nextElementContent();i++;
      }
    }
    XMLReaderUtil.verifyReaderState(reader, 2);
    // an unresolved member leaves the pending state to be returned instead of the instance
    return complete ? instance : state;
  }
  
  /**
   * Writes no attributes; the cast only rejects an object of another type with a
   * ClassCastException.
   */
  public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_echo_ResponseStruct instance = (OMBrowserEndpoint_echo_ResponseStruct)obj;
  }
  
  public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_echo_ResponseStruct instance = (OMBrowserEndpoint_echo_ResponseStruct)obj;
    this.stringSerializer.serialize(instance.getResult(), q_RESULT, null, writer, context);
  }
  
  /**
   * Empty override, so the incoming element name is never compared with the serializer's type
   * name.
   */
  protected void verifyName(XMLReader reader, QName name)
    throws Exception
  {}
}
