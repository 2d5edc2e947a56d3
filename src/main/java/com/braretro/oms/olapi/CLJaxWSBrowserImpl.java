package com.braretro.oms.olapi;

import com.braretro.modules.PackageManager;
import com.braretro.oms.auth.Credentials;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.oms.ws.server.Holmes;
import com.braretro.oms.ws.server.KnockKnock;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;
import com.braretro.util.Serialize;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

/**
 * The JAX-WS browser: every operation runs on the server through the Holmes service
 * (exec, execSvc), and the login is checked by the KnockKnock service. Both are served beside
 * the JAX-RPC endpoint of wsPort (data_access_ws.properties), at .../holmes and .../knockknock.
 * Holmes sits behind AuthFilter: the service's user (creds, else wsUserName/wsPassword) goes as
 * HTTP Basic authentication, the session is kept, and each call carries the next message id.
 */
public class CLJaxWSBrowserImpl extends CLEnterpriseBrowser implements CLWSBrowser {
	private static final String NS = "http://server.ws.oms.braretro.com/";

	private Holmes holmes;
	private KnockKnock knock;
	private int msgid;

	public CLJaxWSBrowserImpl(Credentials creds) throws Exception {
		this(CLRPCWSBrowserImpl.configure(creds));
	}

	private CLJaxWSBrowserImpl(Configuration configured) throws Exception {
		super();
	}

	protected void init() throws SQLException, ConfigException {
		super.init();
		config = PackageManager.getInstance().getPackageConfiguration();
		InputStream in = Configuration.openFile(getClass(), CLWSBrowserImpl.CONFIG_FILE);
		if (in != null)
			config.load(in, false);
		String wsPort = config.getConfigProperty(CLWSBrowserImpl.KEY_WS_PORT);
		if (wsPort == null)
			throw new ConfigException(CLWSBrowserImpl.KEY_WS_PORT + " is not set (" + CLWSBrowserImpl.CONFIG_FILE + ")");
		String base = wsPort.substring(0, wsPort.lastIndexOf('/'));
		String hostPort = wsPort.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");
		setServer(hostPort.substring(0, hostPort.indexOf(':') < 0 ? hostPort.length() : hostPort.indexOf(':')));
		setPort(hostPort.indexOf(':') < 0 ? "" : hostPort.substring(hostPort.indexOf(':') + 1));
		setMode("JAX-WS CLIENT (3-LAYER)");
		logger.info("Connecting to Web Service: " + base + "/holmes");
		try {
			final String user = config.getConfigProperty(CLWSBrowserImpl.KEY_WS_USERNAME);
			final String pass = config.getConfigProperty(CLWSBrowserImpl.KEY_WS_PASSWORD);
			final String host = getServer();
			// the login is checked first, so that a wrong one is told apart from a failed connection
			// (and is not tried again and again below)
			knock = port(base + "/knockknock", "KnockKnockImpl", KnockKnock.class);
			AuthState state = authenticate(user, pass);
			if (state != AuthState.AUTH_OK)
				throw new AuthenticationException("Permission denied " + state);
			// Holmes' description (?wsdl) is behind AuthFilter too: its realm gets the service's
			// user, once for each address
			final java.util.Set<String> answered = new java.util.HashSet<String>();
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					if (getRequestorType() == RequestorType.SERVER && "holmes".equals(getRequestingPrompt())
							&& host.equals(getRequestingHost()) && user != null && answered.add(String.valueOf(getRequestingURL())))
						return new PasswordAuthentication(user, pass == null ? new char[0] : pass.toCharArray());
					return null;
				}
			});
			holmes = port(base + "/holmes", "HolmesImpl", Holmes.class);
			Map<String, Object> rc = ((BindingProvider) holmes).getRequestContext();
			rc.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, Boolean.TRUE);
			rc.put(BindingProvider.USERNAME_PROPERTY, user);
			rc.put(BindingProvider.PASSWORD_PROPERTY, pass);
			msgid = 0;
			String teststring = "Echo Message \u00e1\u00e9\u00ed\u00f3\u00fa\u00f1\u00e7";
			String reply = exec("echo", new Object[] { teststring });
			if (!teststring.equals(reply))
				throw new RemoteException("Echo service failed (sent: [" + teststring + "] but got reply [" + reply + "]");
			setDatabaseName(exec("getDatabaseName", (Object[]) null));
			setSchema(exec("getSchema", (Object[]) null));
		} catch (Exception e) {
			ConfigException ce = new ConfigException("Remote service communication error [" + e.getLocalizedMessage() + "]");
			ce.initCause(e);
			throw ce;
		}
	}

	private static <T> T port(String address, String impl, Class<T> sei) throws MalformedURLException {
		Service service = Service.create(new URL(address + "?wsdl"), new QName(NS, impl + "Service"));
		T port = service.getPort(new QName(NS, impl + "Port"), sei);
		((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
		return port;
	}

	/**
	 * Runs the method on the server (Holmes.exec): Strings go as they are, beans as encode64
	 * (as XML when they cannot be serialized), anything else as its toString. Calls go one at a
	 * time, each with the next message id of the session.
	 */
	public synchronized String exec(String method, Object[] args) throws RemoteException {
		int n = args == null ? 0 : args.length;
		String[] strArgs = new String[n];
		String[] strTypes = new String[n];
		for (int i = 0; i < n; i++) {
			strTypes[i] = args[i].getClass().getName();
			if (args[i] instanceof XMLBean) {
				try {
					strArgs[i] = ((XMLBean) args[i]).encode64();
				} catch (IOException notSerializable) {
					strArgs[i] = ((XMLBean) args[i]).toXML();
				}
			} else
				strArgs[i] = args[i].toString();
		}
		nextMessage();
		try {
			// RPC/literal sends no null: an empty reply stands for none
			String ret = holmes.exec(method, strArgs, strTypes);
			return ret == null || ret.length() == 0 ? null : ret;
		} catch (WebServiceException e) {
			throw new RemoteException("Web service error in " + method, e);
		}
	}

	String exec(String method, String arg) throws RemoteException {
		return exec(method, new Object[] { arg });
	}

	String exec(String method, XMLBean x) throws RemoteException {
		return exec(method, new Object[] { x });
	}

	private void nextMessage() {
		((BindingProvider) holmes).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS,
				Collections.singletonMap("msgid", Collections.singletonList(String.valueOf(++msgid))));
	}

	/** Runs the service on the server (Holmes.execSvc, the context as serialization bytes). */
	public synchronized SvcContext execSvc(SvcContext svcContext) throws Exception {
		nextMessage();
		return SvcContext.deserial(holmes.execSvc(Serialize.write(svcContext)));
	}

	/** The login, checked by the KnockKnock service. */
	public AuthState authenticate(String user, String pass) throws AuthenticationException, SQLException, RemoteException {
		try {
			return knock.authenticate(user, pass, "");
		} catch (WebServiceException e) {
			throw new RemoteException("Web service error in authenticate", e);
		}
	}
}
