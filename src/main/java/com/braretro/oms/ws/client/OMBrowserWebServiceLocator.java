/*
 * Adds ways to get an OMBrowserEndpoint stub aimed at an address the caller chooses, optionally
 * with a username and password, on top of the service implementation it extends.
 */
package com.braretro.oms.ws.client;

import com.sun.xml.rpc.client.HandlerChainImpl;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

public class OMBrowserWebServiceLocator extends OMBrowserWebService_Impl implements OMBrowserWebService {

    /**
     * Builds the stub the same way as the inherited no-argument getOMBrowserEndpointPort, then
     * also sets the endpoint address. The QName here has to equal the port name the parent
     * registers, so that the same handler chain is found.
     */
    public OMBrowserEndpoint getOMBrowserEndpointPort(String endPoint) {
        String[] roles = new String[0];
        HandlerChainImpl h = new HandlerChainImpl(super.getHandlerRegistry().getHandlerChain(new QName("http://com.braretro.oms.ws", "OMBrowserEndpointPort")));
        h.setRoles(roles);
        OMBrowserEndpoint_Stub stub = new OMBrowserEndpoint_Stub(h);

        try {
            stub._initialize(super.internalTypeRegistry);
            stub._setProperty("javax.xml.rpc.service.endpoint.address", endPoint);
            return stub;
        } catch (JAXRPCException e) {
            throw e;
        } catch (Exception e) {
            // Checked failures from initialization are wrapped in the unchecked JAXRPCException,
            // while a JAXRPCException is rethrown as it is.
            throw new JAXRPCException(e.getMessage(), e);
        }
    }

    /**
     * Delegates to the address-only overload, then sets the username and password properties on
     * that same stub.
     */
    public OMBrowserEndpoint getOMBrowserEndpointPort(String endPoint, String pUser, String pPass) {
        OMBrowserEndpoint_Stub stub = (OMBrowserEndpoint_Stub)this.getOMBrowserEndpointPort(endPoint);
        stub._setProperty("javax.xml.rpc.security.auth.username", pUser);
        stub._setProperty("javax.xml.rpc.security.auth.password", pPass);
        return stub;
    }
}
