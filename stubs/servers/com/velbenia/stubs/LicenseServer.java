/*
 * Stand-in for the licence server, on loopback. It always refuses: LicenseServlet_2 answers
 * every request with a refused licence, and LicenseStatusServlet_2 answers every request with
 * "revoked". No key, setting, date or request makes it issue or accept a licence.
 */
package com.velbenia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.velbenia.util.SimpleSerializer;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Map;

public class LicenseServer extends LoopbackServer {

	/** The setting that LicenseConstants.LICENSE_SERVER_URL is read from. */
	public static final String URL_PROPERTY = "com.velbenia.license.server";

	private LicenseServer() throws IOException {
		super(0);
		serve("/servlet/LicenseServlet_2", new Servlet() {
			public void answer(Map<String, String> params, HttpExchange ex) throws IOException {
				replyEncoded(ex, new Encoding() {
					public void encode(SimpleSerializer ss) throws IOException {
						// A refused licence: the false flag, then when it was refused.
						ss.encode(false);
						ss.encode(new Timestamp(System.currentTimeMillis()));
					}
				});
			}
		});
		serve("/servlet/LicenseStatusServlet_2", new Servlet() {
			public void answer(Map<String, String> params, HttpExchange ex) throws IOException {
				replyEncoded(ex, new Encoding() {
					public void encode(SimpleSerializer ss) throws IOException {
						ss.encode(true);
					}
				});
			}
		});
		startServing();
	}

	/**
	 * Starts the one server of this process, unless the setting already points at one, and
	 * points the setting at it. Call before the app first reads the setting.
	 */
	public static synchronized String startOnce() throws IOException {
		String url = System.getProperty(URL_PROPERTY);
		if (url == null) {
			url = new LicenseServer().getUrl();
			System.setProperty(URL_PROPERTY, url);
		}
		return url;
	}
}
