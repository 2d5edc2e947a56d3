package com.braretro.oms.servlet;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application (web.xml, pages) in Jetty on 127.0.0.1, with the EJBs of
 * META-INF/ejb-jar.xml in embedded OpenEJB in the same JVM (booted by the first JNDI lookup).
 * Settings, as system properties: oms.port (8080), oms.webapp (src/main/webapp) and
 * oms.uploadDir, oms.uploadUser, oms.uploadPassword (UploadServlet, over web.xml's values).
 */
public class WebServer {

	/**
	 * Points JNDI at the embedded OpenEJB, with the beans' homes named ejb/{ejbName}, unless
	 * these settings are given already.
	 */
	public static void initEJB() {
		if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null)
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		if (System.getProperty("openejb.jndiname.format") == null)
			System.setProperty("openejb.jndiname.format", "ejb/{ejbName}");
	}

	public static Server start(int port, String webapp, Map<String, String> params) throws Exception {
		initEJB();
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		WebAppContext ctx = new WebAppContext(webapp, "/");
		// the classes come from the JVM's class path
		ctx.setParentLoaderPriority(true);
		for (Map.Entry<String, String> e : params.entrySet())
			ctx.setInitParameter(e.getKey(), e.getValue());
		// JSP support (apache-jsp) starts through its ServletContainerInitializer
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		server.setHandler(ctx);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (String key : new String[] { "uploadDir", "uploadUser", "uploadPassword" })
			if (System.getProperty("oms." + key) != null)
				params.put(key, System.getProperty("oms." + key));
		Server server = start(Integer.getInteger("oms.port", 8080), System.getProperty("oms.webapp", "src/main/webapp"), params);
		System.out.println("OMS web application on http://127.0.0.1:" + server.getURI().getPort() + "/");
		server.join();
	}
}
