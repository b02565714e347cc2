/*
 * Stand-in support: the plain HTTP server on loopback that the licence and enterprise server
 * stand-ins answer on, with their form-parameter parsing and their replies.
 */
package com.velbenia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velbenia.util.ECSerializerFactory;
import com.velbenia.util.SimpleSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds an HttpServer to the loopback address only. Subclasses register their paths with serve and
 * then call startServing, and each exchange is closed after its servlet answers, even when the
 * servlet throws. Query-string and body parameters are merged into one map, in which a body value
 * replaces a query value of the same name.
 */
public abstract class LoopbackServer {

	private final HttpServer http;

	/** Port 0 takes any free port. */
	protected LoopbackServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
	}

	/** Answers path with what the servlet writes for the request's parameters. */
	protected interface Servlet {
		void answer(Map<String, String> params, HttpExchange ex) throws IOException;
	}

	protected void serve(String path, final Servlet servlet) {
		http.createContext(path, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					servlet.answer(params(ex), ex);
				} finally {
					ex.close();
				}
			}
		});
	}

	protected void startServing() {
		http.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The query string's and the form body's parameters. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		addParams(params, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		return params;
	}

	private static void addParams(Map<String, String> params, String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	protected static void reply(HttpExchange ex, int code, String contentType, byte[] body)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** What the app's own SimpleSerializer writes. */
	protected interface Encoding {
		void encode(SimpleSerializer ss) throws IOException;
	}

	protected static void replyEncoded(HttpExchange ex, Encoding encoding) throws IOException {
		StringWriter sw = new StringWriter();
		SimpleSerializer ss = ECSerializerFactory.makeNew().setOutput(sw);
		encoding.encode(ss);
		ss.flush();
		reply(ex, 200, "text/plain; charset=UTF-8", sw.toString().getBytes(StandardCharsets.UTF_8));
	}
}
