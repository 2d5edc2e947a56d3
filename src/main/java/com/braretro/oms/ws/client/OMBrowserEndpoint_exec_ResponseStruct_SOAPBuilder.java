/*
 * Holds an exec response struct whose result is still a reference, and sets that result once the
 * value is decoded. The exec response serializer registers this builder with member index 0, the
 * only index that setMember and memberGateType accept. setInstance must come before setMember,
 * because the value is written directly into that instance.
 */
package com.braretro.oms.ws.client;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OMBrowserEndpoint_exec_ResponseStruct_SOAPBuilder
  implements SOAPInstanceBuilder
{
  private OMBrowserEndpoint_exec_ResponseStruct m_OMBrowserEndpoint_exec_ResponseStruct;
  private static final int l_result = 0;
  private String j_result;
  
  public void setResult(String value)
  {
    this.j_result = value;
  }
  
  /**
   * Returns the flag value 6 for index 0; any other index throws IllegalArgumentException.
   */
  public int memberGateType(int index)
  {
    switch (index)
    {
    case 0: 
      return 6;
    }
    throw new IllegalArgumentException();
  }
  
  /**
   * construct and initialize do nothing, because the serializer creates the struct itself before
   * it registers the builder.
   */
  public void construct() {}
  
  /**
   * A value that is not a String fails the cast with a ClassCastException, which is rethrown
   * unchanged; only checked exceptions become a DeserializationException.
   */
  public void setMember(int index, Object value)
  {
    try
    {
      switch (index)
      {
      case 0: 
        this.m_OMBrowserEndpoint_exec_ResponseStruct.setResult((String)value);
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
    this.m_OMBrowserEndpoint_exec_ResponseStruct = ((OMBrowserEndpoint_exec_ResponseStruct)instance);
  }
  
  public Object getInstance()
  {
    return this.m_OMBrowserEndpoint_exec_ResponseStruct;
  }
}
