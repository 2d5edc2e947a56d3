/*
 * Service implementation with one port, OMBrowserEndpointPort. The constructor hands BasicService
 * the service name, that port name and the type registry built by
 * OMBrowserWebService_SerializerRegistry. Each getOMBrowserEndpointPort call builds a new stub
 * with that port's handler chain and initializes it against the registry. The generic getPort
 * methods send requests for the OMBrowserEndpoint interface to it and pass everything else to
 * BasicService.
 */
package com.braretro.oms.ws.client;

import com.sun.xml.rpc.client.BasicService;
import com.sun.xml.rpc.client.HandlerChainImpl;
import com.sun.xml.rpc.client.ServiceExceptionImpl;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

import java.rmi.Remote;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;

public class OMBrowserWebService_Impl extends BasicService implements OMBrowserWebService {
    private static final QName serviceName;
    private static final QName ns1_OMBrowserEndpointPort_QNAME;
    private static final Class OMBrowserEndpoint_PortClass;

    public OMBrowserWebService_Impl() {
        super(serviceName, new QName[]{ns1_OMBrowserEndpointPort_QNAME}, new OMBrowserWebService_SerializerRegistry().getRegistry());
    }

    public Remote getPort(QName portName, Class serviceDefInterface) throws ServiceException {
        try {
            // Both the port name and the interface must match; a match on only one falls through
            // to BasicService. Failures while building the stub are wrapped as a ServiceException.
            if (portName.equals(ns1_OMBrowserEndpointPort_QNAME) && serviceDefInterface.equals(OMBrowserEndpoint_PortClass)) {
                return this.getOMBrowserEndpointPort();
            }
        } catch (Exception e) {
            throw new ServiceExceptionImpl(new LocalizableExceptionAdapter(e));
        }

        return super.getPort(portName, serviceDefInterface);
    }

    public Remote getPort(Class serviceDefInterface) throws ServiceException {
        try {
            // Matches on the interface alone, so any request for OMBrowserEndpoint gets this port.
            if (serviceDefInterface.equals(OMBrowserEndpoint_PortClass)) {
                return this.getOMBrowserEndpointPort();
            }
        } catch (Exception e) {
            throw new ServiceExceptionImpl(new LocalizableExceptionAdapter(e));
        }

        return super.getPort(serviceDefInterface);
    }

    public OMBrowserEndpoint getOMBrowserEndpointPort() {
        String[] roles = new String[0];
        // The handler chain registered for this port gets an empty role list before it is given to
        // the stub.
        HandlerChainImpl h = new HandlerChainImpl(super.getHandlerRegistry().getHandlerChain(ns1_OMBrowserEndpointPort_QNAME));
        h.setRoles(roles);
        OMBrowserEndpoint_Stub stub = new OMBrowserEndpoint_Stub(h);

        try {
            // The stub must be initialized against the shared type registry before use, since its
            // calls depend on the registered serializers.
            stub._initialize(super.internalTypeRegistry);
            return stub;
        } catch (JAXRPCException e) {
            throw e;
        } catch (Exception e) {
            throw new JAXRPCException(e.getMessage(), e);
        }
    }

    static {
        // The static fields are set here, so they are ready before any constructor passes them to
        // the superclass.
        serviceName = new QName("http://com.braretro.oms.ws", "OMBrowserWebService");
        ns1_OMBrowserEndpointPort_QNAME = new QName("http://com.braretro.oms.ws", "OMBrowserEndpointPort");
        OMBrowserEndpoint_PortClass = OMBrowserEndpoint.class;
    }
}
