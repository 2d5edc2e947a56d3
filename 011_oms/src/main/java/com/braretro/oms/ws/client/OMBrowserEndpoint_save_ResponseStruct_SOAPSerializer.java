/*
 * Converts the save response struct to and from SOAP-encoded XML with one int child named result.
 * initialize must fetch the int serializer before either direction runs. Reading handles at most
 * one child, unboxes it directly with no builder, and therefore always returns the struct itself.
 * Writing boxes the int and emits it as the result element.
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

public class OMBrowserEndpoint_save_ResponseStruct_SOAPSerializer
  extends ObjectSerializerBase
  implements Initializable
{
  private static final QName q_result = new QName("", "result");
  private static final QName INT_TYPE = SchemaConstants.QNAME_TYPE_INT;
  private CombinedSerializer intSerializer;
  private static final int l_result = 0;
  
  public OMBrowserEndpoint_save_ResponseStruct_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle)
  {
    super(type, encodeType, isNullable, encodingStyle);
  }
  
  public void initialize(InternalTypeMappingRegistry registry)
    throws Exception
  {
    // Integer.TYPE selects the serializer for the primitive int rather than for java.lang.Integer.
    this.intSerializer = ((CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", Integer.TYPE, INT_TYPE));
  }
  
  public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_save_ResponseStruct instance = new OMBrowserEndpoint_save_ResponseStruct();
    
    // Nothing in this method sets complete to false, so the instance is what gets returned.
    boolean complete = true;
    int i = 0;
    
    // Moves from the struct's start tag to its only child or to its end tag.
    reader.nextElementContent();
    QName elementName = reader.getName();
    // Only a start tag (state 1) is read; an empty struct skips straight to the end-tag check
    // without calling setResult.
    if (reader.getState() == 1)
    {
      i = 0;
      while (i < 1)
      {
        // Any child other than result raises soap.unexpectedElementName.
        if (!elementName.equals(q_result)) {
          throw new DeserializationException("soap.unexpectedElementName", new Object[] { q_result, elementName });
        }
        Object member = this.intSerializer.deserialize(q_result, reader, context);
        // The value is cast to Integer and unboxed on the spot; there is no deferred-reference
        // path as in the string-based structs.
        instance.setResult(((Integer)member).intValue());
        reader.nextElementContent();i++;
      }
    }
    // Requires the struct's end tag right after the single child; an extra element fails here.
    XMLReaderUtil.verifyReaderState(reader, 2);
    return complete ? instance : state;
  }
  
  public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_save_ResponseStruct instance = (OMBrowserEndpoint_save_ResponseStruct)obj;
  }
  
  public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context)
    throws Exception
  {
    OMBrowserEndpoint_save_ResponseStruct instance = (OMBrowserEndpoint_save_ResponseStruct)obj;
    // The int is boxed because serialize takes an Object.
    this.intSerializer.serialize(new Integer(instance.getResult()), q_result, null, writer, context);
  }
  
  /**
   * Empty override, so the element name is not checked against the type name.
   */
  protected void verifyName(XMLReader reader, QName name)
    throws Exception
  {}
}
