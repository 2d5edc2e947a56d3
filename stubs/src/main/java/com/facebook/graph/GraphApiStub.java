// Stand-in for Facebook's Graph API (a sign-in service that cannot be reached here): see below.
package com.facebook.graph;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * STAND-IN for Facebook's Graph API (graph.facebook.com), the sign-in service that
 * FacebookAuthFilter asks through restfb and that cannot be reached here. A tiny HTTP server on
 * 127.0.0.1 answering GET /{version}/me?access_token=T as the Graph API does: the token's user
 * ({"id","name"}) for a token it knows, else HTTP 400 with an OAuthException (code 190).
 * The program reaches it through the setting oms.facebookGraphUrl (system property), e.g.
 * -Doms.facebookGraphUrl=http://127.0.0.1:8090 with `java com.facebook.graph.GraphApiStub 8090 TOKEN=ID:NAME ...`.
 */
public class GraphApiStub {

	/** access token -> {user id, user name} */
	final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>();
	HttpServer server;

	public GraphApiStub(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			String token = null, query = ex.getRequestURI().getRawQuery();
			for (String kv : query == null ? new String[0] : query.split("&"))
				if (kv.startsWith("access_token="))
					token = URLDecoder.decode(kv.substring(13), "UTF-8");
			String[] user = token == null ? null : users.get(token);
			int status = 200;
			String body;
			if (!ex.getRequestURI().getPath().endsWith("/me")) {
				status = 404;
				body = "{\"error\":{\"message\":\"Unknown path components\",\"type\":\"OAuthException\",\"code\":2500}}";
			} else if (user == null) {
				status = 400;
				body = "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}";
			} else
				body = "{\"id\":\"" + user[0] + "\",\"name\":\"" + user[1] + "\"}";
			byte[] b = body.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(status, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		server.start();
	}

	/** Makes the token valid for the user. */
	public void addUser(String token, String id, String name) {
		users.put(token, new String[] { id, name });
	}

	/** The base URL, the value for oms.facebookGraphUrl. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		GraphApiStub stub = new GraphApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		for (int i = 1; i < args.length; i++) {
			String[] t = args[i].split("[=:]", 3);
			stub.addUser(t[0], t[1], t[2]);
		}
		System.out.println("Graph API stand-in on " + stub.getUrl());
	}
}
