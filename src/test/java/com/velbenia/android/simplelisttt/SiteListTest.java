/*
 * Runs SiteList end to end against an EnterpriseServer and Robolectric's shadow LocationManager. A
 * simulated fix fills the position fields and lists sites nearest first, and a row click starts
 * SiteInfo with that site in an extras bundle. A recreated instance restores its list from saved
 * state, while refresh and title clicks finish the activity. Missing location services lead to an
 * exit dialog, and a wrong password to a retry dialog. setUp builds a new server and enables the
 * GPS provider before each test, and tearDown stops that server.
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
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.velbenia.screens.R;
import com.velbenia.stubs.EnterpriseServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: the nearby sites, by the position from the fused location stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SiteListTest {

	private EnterpriseServer server;
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		// Each test has its own server; its URL and password go into the intent that opens the
		// activity.
		server = new EnterpriseServer(0);
		locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		// GPS starts enabled; the no-location test turns it back off, together with the network
		// provider.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The fix is stamped with both the wall clock and the elapsed-realtime clock at the moment it
	 * is built, so one made after idleFor carries the later times.
	 */
	static Location fix(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAccuracy(10f);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/**
	 * setup() takes the activity through create, start and resume; the last argument false to
	 * enterprise leaves the title clickable, unlike the true used for the alone case.
	 */
	private Activity open(String password) {
		Activity list = Robolectric.buildActivity(SiteList.class,
				intentFor(SiteList.class, enterprise(server, password, false), 0)).setup().get();
		waitUntil(() -> true);
		return list;
	}

	/**
	 * Gives null while the list has no rows, so waitUntil can poll until the first fetch has
	 * filled it.
	 */
	private static String firstSiteName(Activity list) {
		ViewGroup rows = list.findViewById(R.id.main_list_view);
		return rows.getChildCount() == 0 ? null
				: ((TextView) rows.getChildAt(0).findViewWithTag("name")).getText().toString();
	}

	@Test
	public void aPositionListsTheNearestSiteFirstAndARowOpensItsInfo() {
		Activity list = open(server.getPassword());
		assertTrue(visible(list, R.id.main_show_searching));

		// A negative longitude is shown with the W suffix and without its sign: -73.567 becomes
		// 73.567 W.
		locations.simulateLocation(fix(45.501, -73.567));
		waitUntil(() -> firstSiteName(list) != null);
		assertEquals("45.501 N", ((TextView) list.findViewById(R.id.main_latitude)).getText().toString());
		assertEquals("73.567 W", ((TextView) list.findViewById(R.id.main_longitude)).getText().toString());
		assertTrue(visible(list, R.id.main_show_position));
		assertTrue(visible(list, R.id.main_show_age));
		assertEquals("Harbour Depot", firstSiteName(list));

		// A fix far off, near another site, a minute on, is better and fetches again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// About 0.054 degrees of latitude, some 6 km, north of the first fix, and 61 seconds
		// later, so the new fix replaces the held one.
		locations.simulateLocation(fix(45.555, -73.664));
		waitUntil(() -> "North Plant".equals(firstSiteName(list)));

		ViewGroup rows = list.findViewById(R.id.main_list_view);
		// The row's click starts SiteInfo with a bundle under com.velbenia.lister2 holding the
		// site's id, header, subHeader and an entinf string that EnterpriseInfo.restoreFromString
		// reads back.
		rows.getChildAt(0).performClick();
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		Bundle bun = started(list, SiteInfo.class).getBundleExtra("com.velbenia.lister2");
		assertEquals(102, bun.getInt("id"));
		assertEquals("North Plant", bun.getString("header"));
		assertEquals("800 Sauve Street, Montreal", bun.getString("subHeader"));
		assertEquals(server.getUrl(), EnterpriseInfo.restoreFromString(bun.getString("entinf")).url);
	}

	@Test
	public void recreationKeepsTheListRefreshRestartsAndTheTitleGoesBackUnlessAlone() {
		ActivityController<SiteList> c = Robolectric.buildActivity(SiteList.class,
				intentFor(SiteList.class, enterprise(server, server.getPassword(), false), 0)).setup();
		waitUntil(() -> true);
		locations.simulateLocation(fix(45.501, -73.567));
		waitUntil(() -> firstSiteName(c.get()) != null);

		// The client is taken from the field named google before recreation, so the old instance's
		// client can still be checked afterwards.
		GoogleApiClient client = ReflectionHelpers.getField(c.get(), "google");
		assertTrue(client.isConnected());
		server.stop(); // what the new instance shows must come from the saved state
		// recreate destroys this instance and builds a new one from its saved state; with the
		// server stopped, the list can only come from that state.
		c.recreate();
		assertFalse(client.isConnected()); // the destroyed instance let its client go
		waitUntil(() -> true);
		Activity again = c.get();
		assertEquals("Harbour Depot", firstSiteName(again));
		assertEquals("45.501 N", ((TextView) again.findViewById(R.id.main_latitude)).getText().toString());

		// Refresh finishes the instance and starts a fresh SiteList carrying the same enterprise
		// info.
		again.findViewById(R.id.main_refresh).performClick();
		assertTrue(again.isFinishing());
		Intent restart = started(again, SiteList.class);
		assertEquals(server.getUrl(), EnterpriseInfo.restoreFromString(
				restart.getBundleExtra("com.velbenia.lister2").getString("entinf")).url);

		// A title click also finishes the activity, but only when the activity was opened with
		// false; with true, the title is not clickable.
		Activity other = open(server.getPassword());
		other.findViewById(R.id.main_enterprise_title).performClick();
		assertTrue(other.isFinishing());
		Activity alone = Robolectric.buildActivity(SiteList.class,
				intentFor(SiteList.class, enterprise(server, server.getPassword(), true), 0)).setup().get();
		assertFalse(alone.findViewById(R.id.main_enterprise_title).isClickable());
	}

	@Test
	public void withNoLocationServiceARefusedResolutionEndsInTheExitDialog() {
		// With both providers off, the activity asks for the location settings screen; answering
		// with RESULT_CANCELED leads to the exit dialog, whose positive button finishes the
		// activity.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity list = open(server.getPassword());

		ShadowActivity.IntentForResult resolution = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
		shadowOf(list).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.no_google_dialog_title), shadowOf(exit).getTitle().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertTrue(list.isFinishing());
	}

	@Test
	public void aWrongPasswordOffersRetryOrExit() {
		// The wrong password only matters once a fix triggers a fetch, which fails and shows the
		// no-net dialog with retry as its positive button.
		Activity list = open("wrong");
		locations.simulateLocation(fix(45.501, -73.567));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog noNet = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.no_net_dialog_message), shadowOf(noNet).getMessage().toString());
		assertEquals(list.getString(R.string.no_net_dialog_retry_button),
				noNet.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
