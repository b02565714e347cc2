/*
 * Stand-in for the enterprise's server, on loopback: a small working replacement that computes
 * its answers from the request and the data file stubs/data/enterprise.txt (the documents' files
 * lie beside it). It writes with the app's own SimpleSerializer and table declarations.
 */
package com.velbenia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.velbenia.android.tabletree.common.ColumnDeclaration;
import com.velbenia.android.tabletree.common.LayoutDeclaration;
import com.velbenia.android.tabletree.common.TableContentMessageTypes;
import com.velbenia.android.tabletree.common.WidthMode;
import com.velbenia.util.SimpleSerializer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the app's four enterprise servlet paths from data read once, at construction, so later
 * edits to the data file show only in a new instance. Every request must carry the file's password
 * as pword and its enterprise id as entpid, or it gets an empty 403 reply. Site lists and
 * inventories go out as a table declaration followed by row and cell messages. Searches go out as
 * room tuples closed by a mark. Documents go out as the file's raw bytes under the file's MIME
 * type.
 */
public class EnterpriseServer extends LoopbackServer implements TableContentMessageTypes {

	public static final File DATA_DIR = new File(System.getProperty("stubs.data", "stubs/data"));

	private static final String ANDROID_NS = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";
	private static final String ROW_XML = "<LinearLayout " + ANDROID_NS
			+ " android:orientation=\"horizontal\" android:padding=\"4dp\"/>";
	private static final int GRAVITY_LEFT = 3;
	private static final int GRAVITY_RIGHT = 5;

	private static class Site {
		int id;
		String name, address;
		double latitude, longitude;
		List<String[]> contacts = new ArrayList<String[]>();
	}

	private int enterpriseId;
	private String password;
	private final List<Site> sites = new ArrayList<Site>();
	/** form id, site id, building, floor, room */
	private final List<String[]> rooms = new ArrayList<String[]>();
	/** file id, site id, name, MIME type, file */
	private final List<String[]> docs = new ArrayList<String[]>();
	/** site id or room form id, name, amount */
	private final List<String[]> items = new ArrayList<String[]>();

	/** Port 0 takes any free port. */
	public EnterpriseServer(int port) throws IOException {
		super(port);
		load(new File(DATA_DIR, "enterprise.txt"));
		serve("/servlet/AndroidFacilityListServlet", new Servlet() {
			public void answer(Map<String, String> p, HttpExchange ex) throws IOException {
				if (authorised(p, ex)) {
					if (p.containsKey("query")) {
						search(p.get("query"), ex);
					} else {
						siteList(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")), ex);
					}
				}
			}
		});
		serve("/servlet/AndroidSiteInfoServlet", new Servlet() {
			public void answer(Map<String, String> p, HttpExchange ex) throws IOException {
				if (authorised(p, ex)) {
					siteInfo(Integer.parseInt(p.get("id")), ex);
				}
			}
		});
		serve("/servlet/AndroidDetailsServletTT_2", new Servlet() {
			public void answer(Map<String, String> p, HttpExchange ex) throws IOException {
				if (authorised(p, ex)) {
					inventory(p.get("id"), ex);
				}
			}
		});
		serve("/servlet/AndroidSiteDocServlet", new Servlet() {
			public void answer(Map<String, String> p, HttpExchange ex) throws IOException {
				if (authorised(p, ex)) {
					document(p.get("id"), ex);
				}
			}
		});
		startServing();
	}

	public int getEnterpriseId() {
		return enterpriseId;
	}

	public String getPassword() {
		return password;
	}

	private void load(File f) throws IOException {
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] c = line.split("\\|");
			String[] rest = Arrays.copyOfRange(c, 1, c.length);
			switch (c[0]) {
			case "enterprise":
				enterpriseId = Integer.parseInt(c[1]);
				password = c[2];
				break;
			case "site":
				Site s = new Site();
				s.id = Integer.parseInt(c[1]);
				s.name = c[2];
				s.address = c[3];
				s.latitude = Double.parseDouble(c[4]);
				s.longitude = Double.parseDouble(c[5]);
				sites.add(s);
				break;
			case "contact":
				findSite(Integer.parseInt(c[1])).contacts.add(Arrays.copyOfRange(c, 2, 5));
				break;
			case "room":
				rooms.add(rest);
				break;
			case "doc":
				docs.add(rest);
				break;
			case "item":
				items.add(rest);
				break;
			default:
				throw new IOException("Unknown line in " + f + ": " + line);
			}
		}
	}

	private Site findSite(int id) {
		for (Site s : sites) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	/** A site's id, or a room's form id standing for its site. */
	private Site siteFor(int id) {
		for (String[] room : rooms) {
			if (Integer.parseInt(room[0]) == id) {
				return findSite(Integer.parseInt(room[1]));
			}
		}
		return findSite(id);
	}

	private boolean authorised(Map<String, String> p, HttpExchange ex) throws IOException {
		boolean ok = password.equals(p.get("pword"))
				&& Integer.toString(enterpriseId).equals(p.get("entpid"));
		if (!ok) {
			reply(ex, 403, "text/plain", new byte[0]);
		}
		return ok;
	}

	/** Great-circle distance in kilometres. */
	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371.0 * 2 * Math.asin(Math.sqrt(a));
	}

	private void siteList(final double latitude, final double longitude, HttpExchange ex) throws IOException {
		final List<Site> nearest = new ArrayList<Site>(sites);
		nearest.sort(Comparator.comparingDouble(s -> distanceKm(latitude, longitude, s.latitude, s.longitude)));
		replyEncoded(ex, ss -> {
			declareTable(ss, nearest.size(), "#ff004000",
					column("<LinearLayout " + ANDROID_NS + " android:orientation=\"vertical\">"
							+ "<TextView android:tag=\"name\" android:textSize=\"18sp\" android:textColor=\"#ffffffff\"/>"
							+ "<TextView android:tag=\"address\" android:textColor=\"#ffc0c0c0\"/></LinearLayout>",
							3f, GRAVITY_LEFT, "name", "address"),
					column("<TextView " + ANDROID_NS + " android:gravity=\"right\" android:textColor=\"#ffffffff\"/>",
							1f, GRAVITY_RIGHT));
			for (Site s : nearest) {
				ss.encode(CONTENT_MSG_ROW_ID);
				ss.encode(s.id);
				cell(ss, s.name, s.address);
				cell(ss, String.format(Locale.ROOT, "%.1f km",
						distanceKm(latitude, longitude, s.latitude, s.longitude)));
			}
			ss.encode(CONTENT_MSG_END_OF_CONTENT);
		});
	}

	private void search(String query, HttpExchange ex) throws IOException {
		final String q = query.toLowerCase(Locale.ROOT);
		replyEncoded(ex, ss -> {
			for (String[] room : rooms) {
				if (room[2].toLowerCase(Locale.ROOT).contains(q) || room[3].toLowerCase(Locale.ROOT).contains(q)
						|| room[4].toLowerCase(Locale.ROOT).contains(q)) {
					ss.encode(Integer.parseInt(room[0]));
					ss.encode(room[2]);
					ss.encode(room[3]);
					ss.encode(room[4]);
				}
			}
			ss.encodeMark();
		});
	}

	private void siteInfo(int id, HttpExchange ex) throws IOException {
		final Site s = siteFor(id);
		if (s == null) {
			reply(ex, 404, "text/plain", new byte[0]);
			return;
		}
		final List<String[]> siteDocs = new ArrayList<String[]>();
		for (String[] doc : docs) {
			if (Integer.parseInt(doc[1]) == s.id) {
				siteDocs.add(doc);
			}
		}
		replyEncoded(ex, ss -> {
			ss.encode(s.name);
			ss.encode(s.address);
			for (int i = 0; i < 2; i++) {
				String[] c = i < s.contacts.size() ? s.contacts.get(i) : new String[3];
				ss.encode(c[0]);
				ss.encode(c[1]);
				ss.encode(c[2]);
			}
			ss.encode(siteDocs.size());
			for (String[] doc : siteDocs) {
				ss.encode(Integer.parseInt(doc[0]));
				ss.encode(doc[2]);
				ss.encode(doc[3]);
			}
		});
	}

	private void inventory(final String id, HttpExchange ex) throws IOException {
		final List<String[]> held = new ArrayList<String[]>();
		for (String[] item : items) {
			if (item[0].equals(id)) {
				held.add(item);
			}
		}
		replyEncoded(ex, ss -> {
			declareTable(ss, held.size(), null,
					column("<TextView " + ANDROID_NS + " android:textColor=\"#ffffffff\"/>", 3f, GRAVITY_LEFT),
					column("<TextView " + ANDROID_NS + " android:gravity=\"right\" android:textColor=\"#ffffffff\"/>",
							1f, GRAVITY_RIGHT));
			for (String[] item : held) {
				ss.encode(CONTENT_MSG_ROW_NO_ID);
				cell(ss, item[1]);
				cell(ss, item[2]);
			}
			ss.encode(CONTENT_MSG_END_OF_CONTENT);
		});
	}

	private void document(String id, HttpExchange ex) throws IOException {
		for (String[] doc : docs) {
			if (doc[0].equals(id)) {
				reply(ex, 200, doc[3], Files.readAllBytes(new File(DATA_DIR, doc[4]).toPath()));
				return;
			}
		}
		reply(ex, 404, "text/plain", new byte[0]);
	}

	/** A column drawn by layout XML, sharing the width by share, its texts found by tag. */
	private static ColumnDeclaration column(String layoutXml, float share, int gravity, String... tags) {
		ColumnDeclaration cd = new ColumnDeclaration(WidthMode.USE_GIVEN_SHARE, share, 0, 0f, gravity);
		cd.setLayout(0, new LayoutDeclaration().setLayoutXml(layoutXml));
		cd.setTextViewCount(Math.max(1, tags.length));
		for (String tag : tags) {
			cd.setTextViewTag(tag, 0f);
		}
		return cd;
	}

	/** What TableDeclarationReceiver reads. */
	private static void declareTable(SimpleSerializer ss, int rowCount, String hiliteColor,
			ColumnDeclaration... columns) throws IOException {
		ss.encode(rowCount);
		new LayoutDeclaration().setLayoutXml(ROW_XML).serialize(ss);
		ss.encode(hiliteColor);
		ss.encode(columns.length);
		for (ColumnDeclaration cd : columns) {
			cd.serialize(ss);
		}
	}

	private static void cell(SimpleSerializer ss, String... texts) throws IOException {
		ss.encode(CONTENT_MSG_CELL_NO_ID);
		for (String text : texts) {
			ss.encode(CONTENT_MSG_CELL_DATA);
			ss.encode(text);
		}
	}
}
