/*
 * Holds a save request struct whose members are references still being decoded, and fills them in
 * by index once each value is available. The save request serializer registers this builder with
 * index 0 for String_1 and index 1 for arrayOfbyte_2, and setMember maps those indexes to the
 * matching setters. setInstance has to be called before setMember, since setMember writes directly
 * into that instance.
 */
package com.braretro.oms.ws.client;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OMBrowserEndpoint_save_RequestStruct_SOAPBuilder
  implements SOAPInstanceBuilder
{
  private OMBrowserEndpoint_save_RequestStruct m_OMBrowserEndpoint_save_RequestStruct;
  private static final int l_String_1 = 0;
  private String j_String_1;
  private static final int l_arrayOfbyte_2 = 1;
  private byte[] j_arrayOfbyte_2;
  
  public void setString_1(String value)
  {
    this.j_String_1 = value;
  }
  
  public void setArrayOfbyte_2(byte[] value)
  {
    this.j_arrayOfbyte_2 = value;
  }
  
  /**
   * Returns the same flag value 6 for both member indexes; any other index throws
   * IllegalArgumentException.
   */
  public int memberGateType(int index)
  {
    switch (index)
    {
    case 0: 
      return 6;
    case 1: 
      return 6;
    }
    throw new IllegalArgumentException();
  }
  
  /**
   * construct and initialize do nothing, because the serializer builds the struct before it
   * registers the builder.
   */
  public void construct() {}
  
  /**
   * A value of the wrong type raises a ClassCastException, which passes through unchanged; only
   * checked exceptions are wrapped in a DeserializationException.
   */
  public void setMember(int index, Object value)
  {
    try
    {
      switch (index)
      {
      case 0: 
        this.m_OMBrowserEndpoint_save_RequestStruct.setString_1((String)value);
        break;
      case 1: 
        this.m_OMBrowserEndpoint_save_RequestStruct.setArrayOfbyte_2((byte[])(byte[])value);
        break;
      default: 
        throw new IllegalArgumentException();
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new DeserializationException(new LocalizableExceptionAdapter(e));
    }
  }
  
  public void initialize() {}
  
  public void setInstance(Object instance)
  {
    this.m_OMBrowserEndpoint_save_RequestStruct = ((OMBrowserEndpoint_save_RequestStruct)instance);
  }
  
  public Object getInstance()
  {
    return this.m_OMBrowserEndpoint_save_RequestStruct;
  }
}
