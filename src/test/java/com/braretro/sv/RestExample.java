package com.braretro.sv;

import com.braretro.oms.servlet.WebServer;
import com.facebook.graph.GraphApiStub;

import java.util.Collections;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.eclipse.jetty.server.Server;

/**
 * Example (not a test): a REST resource of the larger program's kind behind FacebookAuthFilter and
 * the providers of com.braretro.sv.rest. Starts the Graph API stand-in on a free port (the token
 * "example-token" is user 4711) and WebServer on 127.0.0.1:8080 (-Doms.port) with the
 * resource Hello at /rest/hello, which greets the user the filter signed in:
 * curl -i -u admin:admin http://127.0.0.1:8080/rest/hello (200 "hello admin"), with the header
 * "X-Wanapass-fbAccessToken: example-token" (200 "hello fb4711"), with a wrong password or token (401).
 */
public class RestExample {

	@Path("/hello")
	public static class Hello {
		@GET @Produces("text/plain")
		public String hello(@HeaderParam("wanapass-login") String user) {
			return "hello " + user;
		}
	}

	public static void main(String[] args) throws Exception {
		GraphApiStub graph = new GraphApiStub(0);
		graph.addUser("example-token", "4711", "Example User");
		System.setProperty("oms.facebookGraphUrl", graph.getUrl());
		Server server = WebServer.start(Integer.getInteger("oms.port", 8080), "src/main/webapp",
				Collections.singletonMap("resteasy.resources", Hello.class.getName()));
		System.out.println("REST example on http://127.0.0.1:" + server.getURI().getPort() + "/rest/hello");
		server.join();
	}
}
