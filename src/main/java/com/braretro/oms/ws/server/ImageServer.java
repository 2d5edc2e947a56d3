/*
 * Declares a JAX-WS SOAP service contract, in RPC style, with operations that send and return
 * java.awt.Image values.
 */
package com.braretro.oms.ws.server;

import java.awt.Image;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface ImageServer {
    @WebMethod
    public Image downloadImage(String img);
    @WebMethod
    public String uploadImage(Image img);
}
