/*
 * Starts a local Graph API server that knows one token and points the filter at it through a
 * system property set before the server starts. It then runs the web app with a REST resource at
 * /rest/hello. Requests without credentials get 401 with a Basic challenge and an open CORS
 * header. Basic credentials are checked against the database and the token header against the
 * Graph server, and the greeting names the user signed in, either admin or fb followed by the
 * Graph user id.
 */
package com.braretro.omweb.filters;

import static org.junit.Assert.*;

import com.braretro.oms.servlet.WebServer;
import com.braretro.sv.RestExample;
import com.facebook.graph.GraphApiStub;

import java.net.*;
import java.util.*;

import org.eclipse.jetty.server.*;
import org.junit.Test;

/** REST (RestExample's resource) behind FacebookAuthFilter in Jetty: no credentials, Basic (database), Facebook token (Graph stand-in). */
public class FacebookAuthFilterTest {

	/**
	 * Reading the response code sends the request; callers read the body only after a success,
	 * since on 401 getInputStream throws.
	 */
	static HttpURLConnection get(String url, String hdr, String value) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (hdr != null)
			c.setRequestProperty(hdr, value);
		c.getResponseCode();
		return c;
	}

	static String body(HttpURLConnection c) throws Exception {
		return c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void signIn() throws Exception {
		// Port 0 gives the Graph server a free port, whose URL is then handed to the filter.
		GraphApiStub graph = new GraphApiStub(0);
		graph.addUser("good-token", "4711", "Test User");
		System.setProperty("oms.facebookGraphUrl", graph.getUrl());
		Server server = WebServer.start(0, "src/main/webapp", Collections.singletonMap("resteasy.resources", RestExample.Hello.class.getName()));
		String url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/rest/hello";
		try {
			HttpURLConnection c = get(url, null, null);
			assertEquals(401, c.getResponseCode());
			assertEquals("Basic realm=\"Wanapass Authentication\"", c.getHeaderField("WWW-Authenticate"));
			// The CORS header is sent even with the 401.
			assertEquals("*", c.getHeaderField("Access-Control-Allow-Origin"));
			String basic = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes());
			assertEquals("200 hello admin", body(get(url, "Authorization", basic)));
			basic = "Basic " + Base64.getEncoder().encodeToString("admin:wrong".getBytes());
			assertEquals(401, get(url, "Authorization", basic).getResponseCode());
			// A known token signs in as fb plus the Graph user id, here fb4711.
			assertEquals("200 hello fb4711", body(get(url, "X-Wanapass-fbAccessToken", "good-token")));
			assertEquals(401, get(url, "X-Wanapass-fbAccessToken", "other-token").getResponseCode());
		} finally {
			server.stop();
			// Stops both servers even when an assertion fails.
			graph.stop();
		}
	}
}
