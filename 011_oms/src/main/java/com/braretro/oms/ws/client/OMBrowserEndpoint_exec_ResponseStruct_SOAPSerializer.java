/*
 * Converts the exec response struct to and from SOAP-encoded XML with one string child named
 * result. initialize has to supply the string serializer before any call to doDeserialize or
 * doSerializeInstance. Reading consumes at most one child and requires the struct's end tag right
 * after it. An unresolved reference in result is handed to the exec response builder under index
 * 0, and the pending state is returned in place of the instance.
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

public class OMBrowserEndpoint_exec_ResponseStruct_SOAPSerializer
  extends ObjectSerializerBase
  implements Initializable
{
  private static final QName q_result = new QName("", "result");
  private static final QName STRING_TYPE = SchemaConstants.QNAME_TYPE_STRING;
  private CombinedSerializer stringSerializer;
  private static final int l_result = 0;
  
  public OMBrowserEndpoint_exec_ResponseStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle)
  {
    super(type, encodeType, isNullable, encodingStyle);
  }
  
  public void initialize(InternalTypeMappingRegistry registry)
    throws Exception
  {
    // Fetches the xsd:string serializer for java.lang.String under the SOAP encoding style; both
    // directions go through this field.
    this.stringSerializer = ((CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", String.class, STRING_TYPE));
  }
  
  public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_exec_ResponseStruct instance = new OMBrowserEndpoint_exec_ResponseStruct();
    OMBrowserEndpoint_exec_ResponseStruct_SOAPBuilder builder = null;
    boolean complete = true;
    int i = 0;
    
    // Moves from the struct's own start tag to its first child element or straight to its end tag.
    reader.nextElementContent();
    QName elementName = reader.getName();
    // Only a start tag (state 1) enters the loop; an empty struct goes directly to the end-tag
    // check with result unset.
    if (reader.getState() == 1)
    {
      i = 0;
      // Runs once: the element name is read a single time before the loop, so only one child is
      // ever examined.
      while (i < 1)
      {
        if (!elementName.equals(q_result)) {
          // A child with any other name fails at once with soap.unexpectedElementName rather than
          // being skipped.
          throw new DeserializationException("soap.unexpectedElementName", new Object[] { q_result, elementName });
        }
        Object member = this.stringSerializer.deserialize(q_result, reader, context);
        if ((member instanceof SOAPDeserializationState))
        {
          // The first pending member creates the builder, and complete turns false so that the
          // state is returned instead of the struct.
          if (builder == null)
          {
            builder = new OMBrowserEndpoint_exec_ResponseStruct_SOAPBuilder();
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
        // After this step the reader must be on the struct's end tag, or verifyReaderState throws.
        reader.nextElementContent();i++;
      }
    }
    XMLReaderUtil.verifyReaderState(reader, 2);
    // an unresolved member leaves the pending state to be returned instead of the instance
    return complete ? instance : state;
  }
  
  public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context)
    throws Exception
  {
    // No attributes are written; the cast only makes an object of the wrong class fail.
    OMBrowserEndpoint_exec_ResponseStruct instance = (OMBrowserEndpoint_exec_ResponseStruct)obj;
  }
  
  public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_exec_ResponseStruct instance = (OMBrowserEndpoint_exec_ResponseStruct)obj;
    this.stringSerializer.serialize(instance.getResult(), q_result, null, writer, context);
  }
  
  /**
   * Empty override: the element name is accepted without any check against the type name.
   */
  protected void verifyName(XMLReader reader, QName name)
    throws Exception
  {}
}
