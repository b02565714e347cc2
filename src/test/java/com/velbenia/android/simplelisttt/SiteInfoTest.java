/*
 * Tests SiteInfo and the screens it leads to, against an EnterpriseServer started afresh for each
 * test. It covers the site's details and contacts, the net-error view and its Retry, and the
 * inventory in DetailsList surviving recreation. It also covers DetailsGetter with a cut-off
 * answer and with no server, and documents shown in the built-in image viewer or handed to another
 * app through a FileProvider content URI. Every test opens SiteInfo through open, which waits
 * until the contacting view hides, so assertions see the settled state.
 */
package com.velbenia.android.simplelisttt;

import static com.velbenia.android.simplelisttt.AppTesting.enterprise;
import static com.velbenia.android.simplelisttt.AppTesting.intentFor;
import static com.velbenia.android.simplelisttt.AppTesting.started;
import static com.velbenia.android.simplelisttt.AppTesting.visible;
import static com.velbenia.android.simplelisttt.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velbenia.android.util.InterThreadDialog;
import com.velbenia.android.util.TouchPanZoomBitmapView;
import com.velbenia.screens.R;
import com.velbenia.stubs.EnterpriseServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6 to 8: site info, its inventory and its documents. */
@RunWith(RobolectricTestRunner.class)
public class SiteInfoTest {

	/**
	 * Some tests replace the server; tearDown stops whichever is current.
	 */
	private EnterpriseServer server;

	@Before
	public void setUp() throws Exception {
		server = new EnterpriseServer(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * open opens SiteInfo for a site id with the given password.
	 */
	private Activity open(int id, String password) {
		Activity info = Robolectric.buildActivity(SiteInfo.class,
				intentFor(SiteInfo.class, enterprise(server, password, false), id)).setup().get();
		// The wait ends on success and on failure alike, since both hide the contacting view.
		waitUntil(() -> !visible(info, R.id.site_info_overall_contacting_server));
		return info;
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the document list for a SiteDocRow with that name, skipping divider lines and any
	 * other children.
	 */
	private static SiteDocRow docRow(Activity info, String name) {
		ViewGroup docs = info.findViewById(R.id.site_info_list_view);
		for (int i = 0; i < docs.getChildCount(); i++) {
			if (docs.getChildAt(i) instanceof SiteDocRow && ((SiteDocRow) docs.getChildAt(i)).getName().equals(name)) {
				return (SiteDocRow) docs.getChildAt(i);
			}
		}
		// A missing row fails the test instead of returning null.
		throw new AssertionError("no row " + name);
	}

	@Test
	public void showsNameAddressContactsAndDocuments() {
		Activity info = open(101, server.getPassword());
		// overall_normal is the view shown once the fetch has succeeded.
		assertTrue(visible(info, R.id.site_info_overall_normal));
		assertEquals("Harbour Depot", text(info, R.id.site_info_facility_name));
		assertEquals("12 Quay Street, Montreal", text(info, R.id.site_info_facility_address));
		ViewGroup contacts = info.findViewById(R.id.site_info_emergency_contact_list);
		assertTrue(visible(info, R.id.site_info_emergency_contact_list));
		// Site 101 has two contacts; the second one's name and both phone numbers are checked.
		assertEquals(2, contacts.getChildCount());
		assertEquals("Bob Roy", ((TextView) contacts.getChildAt(1).findViewById(R.id.site_info_emergency_contact_name)).getText().toString());
		assertEquals("514-555-0110", ((TextView) contacts.getChildAt(1).findViewById(R.id.site_info_emergency_contact_bus_phone)).getText().toString());
		assertEquals("514-555-0111", ((TextView) contacts.getChildAt(1).findViewById(R.id.site_info_emergency_contact_24h_phone)).getText().toString());
		// Each row keeps the MIME type that decides how it is opened.
		assertEquals("application/pdf", docRow(info, "Safety sheet").getMimeType());
		// Two document rows, each followed by a line.
		assertEquals(4, ((ViewGroup) info.findViewById(R.id.site_info_list_view)).getChildCount()); // a row and a line each
	}

	@Test
	public void aSiteWithoutContactsSaysNoData() {
		Activity info = open(103, server.getPassword());
		assertEquals("Airport Hangar", text(info, R.id.site_info_facility_name));
		// Site 103 has no contacts, so the no-data text shows in place of the list.
		assertTrue(visible(info, R.id.site_info_emergency_contact_list_no_data));
		assertEquals(info.getString(R.string.site_info_no_data), text(info, R.id.site_info_emergency_contact_list_no_data));
	}

	@Test
	public void aWrongPasswordShowsTheNetErrorViewAndRetryFetchesAgain() throws Exception {
		// A wrong password ends in the same net-error view as a network failure.
		Activity info = open(101, "wrong");
		assertTrue(visible(info, R.id.site_info_overall_net_error));
		assertFalse(visible(info, R.id.site_info_overall_normal));

		server.stop();
		// With the server stopped, a second SiteInfo shows the net-error view too.
		Activity down = open(102, server.getPassword());
		assertTrue(visible(down, R.id.site_info_overall_net_error));
		// Restarted on the same port, since the enterprise URL names it.
		server = new EnterpriseServer(server.getPort());
		ArrayList<View> retry = new ArrayList<View>();
		// The Retry button is found by its text inside the net-error view.
		down.findViewById(R.id.site_info_overall_net_error).findViewsWithText(retry,
				down.getString(R.string.retry), View.FIND_VIEWS_WITH_TEXT);
		retry.get(0).performClick();
		// Retry fetches again and replaces the error view with the site's details.
		waitUntil(() -> visible(down, R.id.site_info_overall_normal));
		assertEquals("North Plant", text(down, R.id.site_info_facility_name));
	}

	@Test
	public void theInventoryButtonListsTheInventoryAndKeepsItAcrossRecreation() {
		Activity info = open(101, server.getPassword());
		ArrayList<View> button = new ArrayList<View>();
		// The inventory button is found by its label anywhere in the window.
		info.getWindow().getDecorView().findViewsWithText(button,
				info.getString(R.string.site_info_inventory), View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		Intent it = started(info, DetailsList.class);
		ActivityController<DetailsList> details = Robolectric.buildActivity(DetailsList.class, it).setup();
		ViewGroup table = details.get().findViewById(R.id.details_list_view);
		// The table is filled from a background fetch, so the test waits for its first child.
		waitUntil(() -> table.getChildCount() > 0);
		assertTrue(visible(details.get(), R.id.details_table_scroller));
		// Two inventory rows; each row's first and second cells hold the name and the amount.
		assertEquals(4, table.getChildCount()); // two rows, each with a line
		assertEquals("Diesel fuel", ((TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("2000 L", ((TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(1)).getText().toString());

		server.stop(); // what the new instance shows must come from the saved state
		// recreate destroys the activity and builds a new instance from its saved state.
		details.recreate();
		ViewGroup again = details.get().findViewById(R.id.details_list_view);
		// The new instance shows the same rows at once, although the server is down.
		assertEquals(4, again.getChildCount());
		assertTrue(visible(details.get(), R.id.details_table_scroller));
	}

	@Test
	public void theInventoryGetterOffersRetryForACutAnswerAndGivesNothingWithNoServer() throws Exception {
		EnterpriseInfo ent = enterprise(server, server.getPassword(), false);
		server.stop();
		// With no server, fetchDetailsByPost returns null. The callback argument is null here, so
		// nothing can be offered to the user.
		assertNull(new DetailsGetter(ent).fetchDetailsByPost(ent.url + "/servlet/AndroidDetailsServletTT_2", 101, null, info()));

		// A one-off HTTP server on the loopback, on any free port, whose first answer breaks off
		// partway and whose later answers complete.
		HttpServer cutting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		AtomicInteger answers = new AtomicInteger();
		cutting.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			// A length of 0 starts a chunked response, so the answer can end early without a
			// length mismatch.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("#4Sdata".getBytes());
			ex.getResponseBody().flush();
			// Only the first request is cut; the counter lets later ones close normally.
			if (answers.incrementAndGet() == 1) {
				throw new IOException("cut off"); // the connection closes in the middle of the answer
			}
			ex.close();
		});
		cutting.start();
		ArrayList<InterThreadDialog> shown = new ArrayList<InterThreadDialog>();
		try {
			// The returned text can only come from the second, complete answer, so after the cut
			// the getter offers a dialog through shown::add and fetches again.
			assertEquals("#4Sdata", new DetailsGetter(ent).fetchDetailsByPost(
					"http://127.0.0.1:" + cutting.getAddress().getPort() + "/", 101, shown::add, info()));
		} finally {
			// Stopped in finally so the port is released even when the assertion fails; 0 means no
			// wait for open exchanges.
			cutting.stop(0);
		}
		assertEquals(1, shown.size());
		// Exactly one dialog is offered for the one cut answer, and it is the no-network kind.
		assertTrue(shown.get(0) instanceof NoNetInterThreadDialog);
	}

	@Test
	public void anImageOpensInTheViewerAndComesFromTheCacheAgain() {
		Activity info = open(101, server.getPassword());
		docRow(info, "Site map").performClick();
		// peekNextStartedActivity leaves the intent in place, so started can still take it next.
		waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent it = started(info, SiteDocDisplayImage.class);
		// The downloaded image is cached under the app's files directory, in public.
		assertTrue(new File(info.getFilesDir(), "public/velbenia_002.png").isFile());
		ActivityController<SiteDocDisplayImage> viewer = Robolectric.buildActivity(SiteDocDisplayImage.class, it).setup();
		assertEquals("Site map", text(viewer.get(), R.id.site_doc_title));
		assertTrue(viewer.get().findViewById(R.id.site_doc_bitmap_view) instanceof TouchPanZoomBitmapView);
		// Reads PanZoomBitmapView's private bm field by reflection to confirm that a bitmap was
		// set.
		Object bitmap = ReflectionHelpers.getField(viewer.get().findViewById(R.id.site_doc_bitmap_view), "bm");
		assertNotNull(bitmap);
		viewer.recreate(); // as on a turn of the device
		assertEquals("Site map", text(viewer.get(), R.id.site_doc_title));
		// The new instance holds the very same Bitmap object, so the viewer keeps it across
		// recreation without decoding it again.
		assertSame(bitmap, ReflectionHelpers.getField(viewer.get().findViewById(R.id.site_doc_bitmap_view), "bm"));

		server.stop();
		// With the server stopped the viewer still opens, so the image comes from the cached file.
		docRow(info, "Site map").performClick();
		started(info, SiteDocDisplayImage.class);
	}

	@Test
	public void aPdfAndAnyFileByTheExternalButtonGoToAViewerThroughTheFileProvider() {
		// An activity registered only in Robolectric's package manager, with a filter for viewing
		// PDFs and images, so that intents for those types resolve to it.
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
		shadowOf(info().getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("application/pdf");
			filter.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new Error(e);
		}
		shadowOf(info().getPackageManager()).addIntentFilterForActivity(viewer, filter);

		// Opened only after the viewer is registered, so the PDF tap has somewhere to go.
		Activity info = open(101, server.getPassword());
		docRow(info, "Safety sheet").performClick();
		waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The file is shared as a content URI from the app's file provider authority, not as a
		// file path.
		assertEquals("content", view.getData().getScheme());
		assertEquals("com.velbenia.cibrtrac.fileprovider", view.getData().getAuthority());
		// The read grant lets the other app open a file that lives in this app's private storage.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The PDF is downloaded into the same cache as images before it is handed on.
		assertTrue(new File(info.getFilesDir(), "public/velbenia_002.pdf").isFile());

		// The row's external button hands an image to a viewer too.
		docRow(info, "Site map").findViewById(R.id.site_doc_open_external).performClick();
		waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
		view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());
		// The image handed on is the same cached file the built-in viewer uses.
		assertTrue(view.getData().getPath().endsWith("velbenia_002.png"));
	}

	/**
	 * Robolectric's application Context, used where no activity exists yet, such as registering
	 * the viewer before open.
	 */
	private static android.content.Context info() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
