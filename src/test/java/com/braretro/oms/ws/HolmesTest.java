/*
 * Starts the web app in Jetty on a free port and checks three paths. Requests for the holmes WSDL
 * without valid Basic credentials get 401. The JAX-WS browser logs in through the
 * OMBrowserEndpoint URL and runs a service with a context. A Holmes port built from the WSDL then
 * calls echo and save, with admin credentials set on its request context.
 */
package com.braretro.oms.ws;

import static org.junit.Assert.*;

import com.braretro.oms.auth.Credentials;
import com.braretro.oms.olapi.CLBrowser.AuthState;
import com.braretro.oms.olapi.CLJaxWSBrowserImpl;
import com.braretro.oms.olapi.beans.*;
import com.braretro.oms.servlet.WebServer;
import com.braretro.oms.ws.server.Holmes;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import javax.xml.namespace.QName;
import javax.xml.ws.*;

import org.eclipse.jetty.server.*;
import org.junit.Test;

/** The JAX-WS services in Jetty: KnockKnock's login, and Holmes behind AuthFilter's Basic authentication. */
public class HolmesTest {

	@Test
	public void knockKnockAndHolmes() throws Exception {
		Server server = WebServer.start(0, "src/main/webapp", new HashMap<String, String>());
		String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// AuthFilter: no user or a wrong password, 401
		HttpURLConnection u = (HttpURLConnection) new URL(base + "/holmes?wsdl").openConnection();
		// This request sends no Authorization header at all.
		assertEquals(401, u.getResponseCode());
		u = (HttpURLConnection) new URL(base + "/holmes?wsdl").openConnection();
		// Basic credentials are user:password encoded in Base64; the user is right but the
		// password is wrong.
		u.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:wrong".getBytes()));
		assertEquals(401, u.getResponseCode());

		// the browser: KnockKnock's login, then exec and execSvc on Holmes with a session and message ids
		Credentials c = new Credentials();
		c.host = base + "/OMBrowserEndpoint";
		c.username = "admin";
		c.password = "admin";
		CLJaxWSBrowserImpl b = new CLJaxWSBrowserImpl(c);
		// The wrong password is tried first, so the session is logged in as admin for the calls
		// that follow.
		assertEquals(AuthState.AUTH_FAILED, b.authenticate("admin", "wrong"));
		assertEquals(AuthState.AUTH_OK, b.authenticate("admin", "admin"));
		assertEquals("admin", b.getInstance("oms_user", "username", "admin").getValue("username"));
		// The context names the service init and the class t_case and carries the focus instances;
		// the returned focus instance must have a ref value.
		SvcContext sc = new SvcContext();
		sc.put("SVCNAME", "init");
		sc.put("CLSNAME", "t_case");
		sc.put("focus", new Instance[] { b.newInstance("t_case") });
		assertNotNull(((Instance[]) b.execSvc(sc).get("focus"))[0].getValue("ref"));

		// Holmes itself: echo and save
		Holmes h = Service.create(new URL(base + "/holmes?wsdl"), new QName("http://server.ws.oms.braretro.com/", "HolmesImplService")).getPort(Holmes.class);
		Map<String, Object> rc = ((BindingProvider) h).getRequestContext();
		// These standard properties make the client send Basic authentication, which the holmes
		// URL requires.
		rc.put(BindingProvider.USERNAME_PROPERTY, "admin");
		rc.put(BindingProvider.PASSWORD_PROPERTY, "admin");
		// echo returns its argument in upper case, accented letters included.
		assertEquals("HÉLLO", h.echo("héllo"));
		File f = File.createTempFile("oms", ".bin");
		// save returns the number of bytes written, here 2.
		assertEquals(2, h.save(f.getPath(), new byte[] { 1, 2 }));
		assertEquals(2, Files.size(f.toPath()));

		server.stop();
	}
}
