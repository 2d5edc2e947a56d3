/*
 * Gives beans a round trip through the JavaBeans XML format. toXML has XMLEncoder write this
 * object into a byte buffer and returns the bytes as a UTF-8 string. readObject decodes such a
 * string back into an XMLBean.
 */
package com.braretro.util;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class BaseBean
implements XMLBean {

    public BaseBean(){
    	
    }
    public final String toXML(){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        xmlSerialize(baos);
        try {
            return baos.toString("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            return baos.toString();
        }
    }
    
    /**
     * Ignores this instance's state and returns a newly decoded object.
     */
    public XMLBean toBean( String xml ){
        return readObject( xml );
    }
 
    public static final XMLBean readObject(String xml){
        // A null string gives null instead of an exception.
        if(xml==null) return null;
        ByteArrayInputStream bais;
        try {
            bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            bais = new ByteArrayInputStream(xml.getBytes());
        }
        XMLDecoder d = new XMLDecoder(bais);
        // Throws ClassCastException if the decoded root object is not an XMLBean.
        return (XMLBean)d.readObject();
    }
    
    public void xmlSerialize(OutputStream os) {
        XMLEncoder e = new XMLEncoder(os);
        e.writeObject( this );
        // close writes the end of the XML document; without it the output is incomplete.
        e.close();
    }
    
    public void export2csv(Writer w) throws IOException {
        // No base implementation of this method.
    }
    
}
