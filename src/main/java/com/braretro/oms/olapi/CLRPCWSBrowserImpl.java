package com.braretro.oms.olapi;

import com.braretro.modules.PackageManager;
import com.braretro.oms.auth.Credentials;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;

/**
 * The JAX-RPC browser (CLWSBrowserImpl, service OMBrowserEndpoint) made from the login's
 * credentials, as CLWSBrowserFactory builds it: creds.host, when given, is the service address
 * (wsPort), creds.username and creds.password the service's user (wsUserName, wsPassword).
 */
public class CLRPCWSBrowserImpl extends CLWSBrowserImpl implements CLWSBrowser {

	public CLRPCWSBrowserImpl(Credentials creds) throws Exception {
		this(configure(creds));
	}

	private CLRPCWSBrowserImpl(Configuration configured) throws Exception {
		super();
	}

	/**
	 * Puts the credentials into the package configuration, over data_access_ws.properties, before
	 * the browser connects.
	 */
	static Configuration configure(Credentials creds) throws ConfigException {
		Configuration config = PackageManager.getInstance().getPackageConfiguration();
		if (creds != null) {
			if (creds.host != null && creds.host.length() > 0)
				config.setConfigProperty(KEY_WS_PORT, creds.host);
			if (creds.username != null) {
				config.setConfigProperty(KEY_WS_USERNAME, creds.username);
				config.setConfigProperty(KEY_WS_PASSWORD, creds.password);
			}
		}
		return config;
	}

	public SvcContext execSvc(SvcContext svcContext) throws Exception {
		String ret = exec("execSvc", new Object[] { svcContext.get("SVCNAME"), svcContext.getClsName(), svcContext.toXMLBean() });
		return ret == null ? null : (SvcContext) ((XMLBean) readReply(ret)).getO();
	}
}
