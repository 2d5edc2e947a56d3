/*
 * Message envelope bound to XML by JAXB, with a text message, a map of data and an integer code,
 * marshalled straight from its fields. main marshals a sample instance to standard output.
 */
package com.braretro.sv.rest.bean;

import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name= "XMsg")
@XmlAccessorType(XmlAccessType.FIELD)
public class XMsg {
    @XmlElement
    private String msg;
    @XmlElement
    private Map data;
    /**
     * An int, so it defaults to 0 and is written even when never set.
     */
    @XmlElement
    private int rc;

    public static void main(String[] args) throws Exception {
        // create JAXB context and initializing Marshaller
        JAXBContext ctxt = JAXBContext.newInstance(XMsg.class);
        Marshaller m = ctxt.createMarshaller();

        XMsg msg = new XMsg();
        // The non-ASCII character shows how the marshaller encodes text; data stays null and is
        // left out of the output.
        msg.setMsg("Espa\u00f1a");
        // writing xml to console
        m.marshal(msg, System.out);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public Map getData() {
        return data;
    }

    public void setData(Map data) {
        this.data = data;
    }
}
