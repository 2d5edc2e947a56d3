/*
 * Holds an exec request struct whose members are references that are decoded later, and fills
 * those members in by index as each reference is resolved. The exec request serializer creates
 * this builder and passes it to registerWithMemberState with indexes 0, 1 and 2. setMember maps
 * those indexes to String_1, arrayOfString_2 and arrayOfString_3. setInstance must be called
 * before setMember, because setMember writes directly into that instance.
 */
package com.braretro.oms.ws.client;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OMBrowserEndpoint_exec_RequestStruct_SOAPBuilder
  implements SOAPInstanceBuilder
{
  private OMBrowserEndpoint_exec_RequestStruct m_OMBrowserEndpoint_exec_RequestStruct;
  private static final int l_String_1 = 0;
  private String j_String_1;
  private static final int l_arrayOfString_2 = 1;
  private String[] j_arrayOfString_2;
  private static final int l_arrayOfString_3 = 2;
  private String[] j_arrayOfString_3;
  
  public void setString_1(String value)
  {
    this.j_String_1 = value;
  }
  
  public void setArrayOfString_2(String[] value)
  {
    this.j_arrayOfString_2 = value;
  }
  
  public void setArrayOfString_3(String[] value)
  {
    this.j_arrayOfString_3 = value;
  }
  
  /**
   * Returns the same flag value 6 for each of the three member indexes; any other index throws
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
    case 2: 
      return 6;
    }
    throw new IllegalArgumentException();
  }
  
  /**
   * construct and initialize do nothing, because the serializer creates the instance itself before
   * it registers the builder.
   */
  public void construct() {}
  
  /**
   * A value of the wrong type surfaces as a ClassCastException, which the RuntimeException branch
   * rethrows unchanged; only checked exceptions are wrapped in a DeserializationException.
   */
  public void setMember(int index, Object value)
  {
    try
    {
      switch (index)
      {
      case 0: 
        this.m_OMBrowserEndpoint_exec_RequestStruct.setString_1((String)value);
        break;
      case 1: 
        this.m_OMBrowserEndpoint_exec_RequestStruct.setArrayOfString_2((String[])(String[])value);
        break;
      case 2: 
        this.m_OMBrowserEndpoint_exec_RequestStruct.setArrayOfString_3((String[])(String[])value);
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
    this.m_OMBrowserEndpoint_exec_RequestStruct = ((OMBrowserEndpoint_exec_RequestStruct)instance);
  }
  
  public Object getInstance()
  {
    return this.m_OMBrowserEndpoint_exec_RequestStruct;
  }
}
