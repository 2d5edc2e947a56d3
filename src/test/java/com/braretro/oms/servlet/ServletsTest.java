/*
 * Starts the web app in an embedded Jetty on a free port with upload parameters, then checks that
 * the Startup servlet set its private fields appvo and className during deployment. It then drives
 * the upload endpoint over HTTP, with the file name and user:password in the query string and the
 * file content as the request body.
 */
package com.braretro.oms.servlet;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.*;
import java.util.HashMap;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/** Startup warms up at deployment; UploadServlet writes into the configured folder. */
public class ServletsTest {

	/**
	 * Posts the body as text/plain and returns the response text; an error status makes
	 * getInputStream throw IOException, and the nodir case relies on that.
	 */
	static String post(String url, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/plain");
		c.getOutputStream().write(body);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void startupAndUpload() throws Exception {
		Path dir = Files.createTempDirectory("upload");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uploadDir", dir.toString());
		params.put("uploadUser", "up");
		params.put("uploadPassword", "secret");
		// With port 0 Jetty picks a free port, and the port it took is read back from the first
		// connector.
		Server server = WebServer.start(0, "src/main/webapp", params);
		try {
			javax.servlet.Servlet startup = ((WebAppContext) server.getHandler()).getServletHandler().getServlet("Startup").getServlet();
			// The holder may wrap the servlet more than once, so unwrapping until no wrapper is
			// left reaches the Startup instance whose fields are read by reflection.
			while (startup instanceof ServletHolder.Wrapper)
				startup = ((ServletHolder.Wrapper) startup).getWrapped();
			for (String name : new String[] { "appvo", "className" }) {
				Field f = Startup.class.getDeclaredField(name);
				f.setAccessible(true);
				assertNotNull(name, f.get(startup));
			}
			String url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/upload?file=";
			assertTrue(post(url + "a.txt&auth=up:wrong", "x".getBytes()).contains("ERROR"));
			assertTrue(post(url + "a.txt&auth=up:secret", "hello".getBytes()).contains("Correctamente"));
			// trim drops any whitespace added around the stored text.
			assertEquals("hello", new String(Files.readAllBytes(dir.resolve("a.txt")), "UTF-8").trim());
			// All 256 byte values, to check that binary content is stored unchanged.
			byte[] binary = new byte[256];
			for (int i = 0; i < binary.length; i++)
				binary[i] = (byte) i;
			assertTrue(post(url + "b.bin&auth=up:secret", binary).contains("Correctamente"));
			assertArrayEquals(binary, Files.readAllBytes(dir.resolve("b.bin")));
			// A file in a folder that does not exist must fail with an error status; if post
			// returned instead, fail would report its response.
			try { fail(post(url + "nodir/c.txt&auth=up:secret", "x".getBytes())); } catch (IOException expected) { }
			// With cmd=mkdir the file parameter names a folder to make, and the body is empty.
			post(url + "sub&cmd=mkdir&auth=up:secret", new byte[0]);
			assertTrue(Files.isDirectory(dir.resolve("sub")));
		} finally {
			server.stop();
		}
	}
}
