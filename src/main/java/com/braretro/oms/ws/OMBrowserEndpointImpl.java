package com.braretro.oms.ws;

import com.braretro.oms.ejb.browser.OMGenBean;

/**
 * The implementation behind OMBrowserEndpoint_Tie (WEB-INF/jaxrpc-ri-runtime.xml): the generic
 * bean OMGenBean answers echo, exec and save, whose signatures are those of the service.
 */
public class OMBrowserEndpointImpl extends OMGenBean implements OMBrowserEndpoint {

	public OMBrowserEndpointImpl() throws Exception {
		super();
	}
}
