/*
 * Starts the web app in Jetty on a free port and calls the JAX-RPC endpoint's echo and save
 * directly through the generated locator. It then uses CLRPCWSBrowserImpl on the same host URL to
 * log in, look up the model, and create, query and delete one customer.
 */
package com.braretro.oms.ws;

import static org.junit.Assert.*;

import com.braretro.oms.auth.Credentials;
import com.braretro.oms.olapi.CLBrowser.AuthState;
import com.braretro.oms.olapi.CLRPCWSBrowserImpl;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.servlet.WebServer;
import com.braretro.oms.sql.*;
import com.braretro.oms.ws.client.OMBrowserWebServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.eclipse.jetty.server.*;
import org.junit.Test;

/** The JAX-RPC service OMBrowserEndpoint in Jetty: echo, save, and the browser CLRPCWSBrowserImpl over exec. */
public class OMBrowserEndpointTest {

	@Test
	public void echoExecAndSave() throws Exception {
		Server server = WebServer.start(0, "src/main/webapp", new HashMap<String, String>());
		Credentials c = new Credentials();
		c.host = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/OMBrowserEndpoint";
		com.braretro.oms.ws.client.OMBrowserEndpoint svc = new OMBrowserWebServiceLocator().getOMBrowserEndpointPort(c.host);
		assertEquals("HÉLLO", svc.echo("héllo"));
		File f = File.createTempFile("oms", ".txt");
		// save returns the number of bytes written, 3 for "abc".
		assertEquals(3, svc.save(f.getPath(), "abc".getBytes()));
		assertEquals("abc", new String(Files.readAllBytes(f.toPath())));

		CLRPCWSBrowserImpl b = new CLRPCWSBrowserImpl(c);
		// getServer gives the host part of the endpoint URL.
		assertEquals("127.0.0.1", b.getServer());
		assertEquals(AuthState.AUTH_OK, b.authenticate("admin", "admin"));
		assertEquals(AuthState.AUTH_FAILED, b.authenticate("admin", "wrong"));
		assertNotNull(b.getClass("t_customer").getPropertyVOByName("email"));
		Instance i = b.newInstance("t_customer");
		// nanoTime makes the name unique, so the EQUAL filter matches only this row.
		String name = "Rpc " + System.nanoTime();
		i.setValue("name", name);
		long id = b.create(i);
		SelectQuery q = new SelectQuery(new Field[] { new Field("t_customer", "*") });
		q.setFilter(new Field("t_customer", "name", name), Operator.EQUAL);
		// The id is compared through its string form, so it does not matter which numeric type
		// comes back.
		assertEquals(id, Long.parseLong("" + b.executeQuery(q, false).getInstance(0).getValue("id")));
		// The delete removes the row again and reports 1 row.
		assertEquals(1, b.delete(b.getInstance("t_customer", id)));
		server.stop();
	}
}
