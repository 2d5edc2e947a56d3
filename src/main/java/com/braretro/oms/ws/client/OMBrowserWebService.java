/*
 * Service contract whose one added method returns the OMBrowserEndpoint port.
 */
package com.braretro.oms.ws.client;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface OMBrowserWebService extends Service {
    OMBrowserEndpoint getOMBrowserEndpointPort() throws ServiceException;
}
