/*
 * Tests Search against an EnterpriseServer on the loopback. A query submitted by the button or by
 * Enter lists the matching rooms, and a tap on a room opens SiteInfo for it. When the server
 * cannot be reached, a no-network dialog appears whose positive button repeats the search. Each
 * test creates server itself, and tearDown stops whichever one is current.
 */
package com.velbenia.android.simplelisttt;

import static com.velbenia.android.simplelisttt.AppTesting.enterprise;
import static com.velbenia.android.simplelisttt.AppTesting.intentFor;
import static com.velbenia.android.simplelisttt.AppTesting.started;
import static com.velbenia.android.simplelisttt.AppTesting.visible;
import static com.velbenia.android.simplelisttt.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.velbenia.screens.R;
import com.velbenia.stubs.EnterpriseServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 and 10: the room search, and its Retry when the server can't be had. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private EnterpriseServer server;

	@After
	public void tearDown() {
		// Every test must assign server, or this throws NullPointerException.
		server.stop();
	}

	private Activity open() {
		// Opens Search with the server's own password, isAlone false and id 0.
		return Robolectric.buildActivity(Search.class,
				intentFor(Search.class, enterprise(server, server.getPassword(), false), 0)).setup().get();
	}

	private static void type(Activity search, String query) {
		((TextView) search.findViewById(R.id.search_query_string)).setText(query);
	}

	private static ViewGroup results(Activity search) {
		return search.findViewById(R.id.search_list_view);
	}

	private static String cellText(Activity search, int row, String tag) {
		// Result rows alternate with divider lines, so row n is child 2n; cells are found by the
		// tags in the row layout.
		return ((TextView) results(search).getChildAt(2 * row).findViewWithTag(tag)).getText().toString();
	}

	@Test
	public void aQueryListsTheRoomsAndATapOpensTheirSite() throws Exception {
		server = new EnterpriseServer(0);
		Activity search = open();
		View perform = search.findViewById(R.id.search_perform);
		// The search button starts disabled and enables once the query has text.
		assertFalse(perform.isEnabled());
		assertEquals("Search: Harbour Group", ((TextView) search.findViewById(R.id.search_screen_title)).getText().toString());

		search.findViewById(R.id.search_query_string).performClick();
		InputMethodManager imm = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A tap on the query field must bring up the soft keyboard.
		assertTrue(shadowOf(imm).isSoftInputVisible());

		type(search, "main");
		assertTrue(perform.isEnabled());
		perform.performClick();
		// Checked with no wait: the searching view shows while the request runs in the background.
		assertTrue(visible(search, R.id.search_show_searching));
		waitUntil(() -> visible(search, R.id.search_show_results));
		// Two rooms match, each followed by a line.
		assertEquals(4, results(search).getChildCount()); // a room and a line each
		assertEquals("201 (2)", cellText(search, 0, "main_text"));
		assertEquals("Main Building", cellText(search, 0, "footer_text"));
		assertEquals("310 (3)", cellText(search, 1, "main_text"));

		// Child 2 is the second room's row.
		results(search).getChildAt(2).performClick();
		Bundle bun = started(search, SiteInfo.class).getBundleExtra("com.velbenia.lister2");
		// The bundle carries the room's id and the two texts of its row, for SiteInfo's header and
		// subheader.
		assertEquals(2002, bun.getInt("id"));
		assertEquals("Main Building", bun.getString("header"));
		assertEquals("310 (3)", bun.getString("subHeader"));

		search.findViewById(R.id.search_cancel).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void enterSearchesAndNoMatchShowsTheEmptyView() throws Exception {
		server = new EnterpriseServer(0);
		Activity search = open();
		type(search, "no such room");
		// onKeyUp is called straight on the activity, so Enter searches without going through the
		// query field.
		search.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> visible(search, R.id.search_show_empty));
		// No match leaves the list with no children and shows the empty view.
		assertEquals(0, results(search).getChildCount());
	}

	@Test
	public void withTheServerDownItOffersRetryWhichListsTheRoomsOnceItIsBack() throws Exception {
		int port;
		// Binds a free port and closes it at once, keeping only its number, so a server can later
		// start and stop on a known port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new EnterpriseServer(port);
		// Stopped straight away, so the search finds nothing listening on that port.
		server.stop();
		Activity search = open();
		type(search, "lab");
		search.findViewById(R.id.search_perform).performClick();
		// The failure arrives from a background thread, so the test waits for the dialog to
		// appear.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog noNet = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(search.getString(R.string.no_net_dialog_message), shadowOf(noNet).getMessage().toString());

		// Restarted on the same port before Retry, because the URL Search holds names that port.
		server = new EnterpriseServer(port);
		// The positive button is the one that repeats the search.
		noNet.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> visible(search, R.id.search_show_results));
		assertEquals("Lab A (1)", cellText(search, 0, "main_text"));
		assertEquals("Lab Annex", cellText(search, 0, "footer_text"));
	}
}
