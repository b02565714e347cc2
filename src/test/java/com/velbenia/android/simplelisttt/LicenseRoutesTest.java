/*
 * Drives the licence screens and LicenseService against LicenseServer, which refuses keys.
 * LicenseHandler takes typed keys, the service fetches and stores a licence, and
 * LicenseRevocationChecker handles stored licences that are revoked or expired. All of them share
 * the "License_3" preferences, which the tests read directly to see what was stored or removed.
 * Licenses.store sets up a licence before the activity under test is built.
 */
package com.velbenia.android.simplelisttt;

import static com.velbenia.android.simplelisttt.AppTesting.started;
import static com.velbenia.android.simplelisttt.AppTesting.visible;
import static com.velbenia.android.simplelisttt.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.velbenia.android.license.LicenseService;
import com.velbenia.license.License;
import com.velbenia.license.Licenses;
import com.velbenia.screens.R;
import com.velbenia.stubs.LicenseServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 3: the licence check and the licence request, against the refusing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LicenseRoutesTest {

	private Context ctx;
	private SharedPreferences licenseSP;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so the licence server is up before any screen contacts it.
		LicenseServer.startOnce();
		ctx = RuntimeEnvironment.getApplication();
		// The preferences name and the keys read below ("LicenseStr", "LicenseBumper") must match
		// those the app writes.
		licenseSP = ctx.getSharedPreferences("License_3", Context.MODE_PRIVATE);
	}

	private Activity checkLicence() {
		// setup takes the checker through creation and resume, which is when it checks the stored
		// licence.
		return Robolectric.buildActivity(LicenseRevocationChecker.class).setup().get();
	}

	@Test
	public void aTypedKeyIsRefusedAndAskedForAgain() {
		Activity handler = Robolectric.buildActivity(LicenseHandler.class).setup().get();
		((EditText) handler.findViewById(R.id.license_key_value)).setText("ABCD-1234");
		// Clicking the button sends the typed key.
		handler.findViewById(R.id.license_get_button).performClick();
		// Checked with no wait: the contacting view shows and key entry hides as soon as the
		// request starts.
		assertTrue(visible(handler, R.id.license_show_contacting));
		assertFalse(visible(handler, R.id.license_show_enter_key));

		// Waits for the server's answer to arrive on a background thread and be posted back.
		waitUntil(() -> visible(handler, R.id.license_show_invalid_key));
		assertTrue(visible(handler, R.id.license_show_enter_key));
		// The refusal itself is stored as a licence string, which restoreFromString can read back.
		assertTrue(License.restoreFromString(licenseSP.getString("LicenseStr", null)).wasRefused());
		// The handler stays open so that another key can be typed.
		assertFalse(handler.isFinishing());
	}

	@Test
	public void theServiceStoresTheLicenceItFetches() throws Exception {
		ComponentName service = new ComponentName(ctx, LicenseService.class);
		// Fails if the service is not declared in the manifest, since getServiceInfo looks it up
		// there.
		assertEquals(service.getClassName(), ctx.getPackageManager().getServiceInfo(service, 0).name);

		// The key travels in a bundle under "RequestStr", and the bundle goes under an extra named
		// after the service's class.
		Bundle request = new Bundle();
		request.putString("RequestStr", "ABCD-1234");
		Intent it = new Intent(ctx, LicenseService.class)
				.putExtra("com.velbenia.android.license.LicenseService", request);
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		Robolectric.buildService(LicenseService.class, it).create().startCommand(0, 1);

		// The service stores its result from a background thread, so the test waits for the key to
		// appear.
		waitUntil(() -> licenseSP.contains("LicenseStr"));
		assertTrue(License.restoreFromString(licenseSP.getString("LicenseStr", null)).wasRefused());
		// One fetch leaves the counter at 1.
		assertEquals(1, licenseSP.getInt("LicenseBumper", 0));
	}

	@Test
	public void aValidLicenceFoundRevokedIsRemoved() {
		// The licence is valid by its dates, but the server reports it revoked.
		Licenses.store(ctx, Licenses.valid(new Object[] {7, "Harbour Group", "http://127.0.0.1:9", "pw"}));
		Activity checker = checkLicence();
		// The check needs the server, so the checker finishes only after its background answer.
		waitUntil(checker::isFinishing);
		Intent it = started(checker, LicenseHandler.class);
		// The error code reaches LicenseHandler as an int extra; 0 would mean it is missing.
		assertEquals(LicenseHandler.ERROR_REVOKED, it.getIntExtra(LicenseHandler.ERROR_KEY, 0));
		// A revoked licence is removed from storage, not just flagged.
		assertNull(licenseSP.getString("LicenseStr", null));

		// The handler is built from the checker's intent so that it reads the error code.
		Activity handler = Robolectric.buildActivity(LicenseHandler.class, it).setup().get();
		assertTrue(visible(handler, R.id.license_show_revoked));
		assertTrue(visible(handler, R.id.license_show_enter_key));
	}

	@Test
	public void anExpiredLicenceSaysSo() {
		long now = System.currentTimeMillis();
		// Issued three days ago and expired one day ago; the checker is already finishing right
		// after setup, with no wait.
		Licenses.store(ctx, Licenses.issued(now - 3 * Licenses.DAY, now - Licenses.DAY));
		Activity checker = checkLicence();
		assertTrue(checker.isFinishing());
		Intent it = started(checker, LicenseHandler.class);
		assertEquals(LicenseHandler.ERROR_EXPIRED, it.getIntExtra(LicenseHandler.ERROR_KEY, 0));

		Activity handler = Robolectric.buildActivity(LicenseHandler.class, it).setup().get();
		assertTrue(visible(handler, R.id.license_show_expired));
		// Only the expired message shows, not the revoked one.
		assertFalse(visible(handler, R.id.license_show_revoked));
	}
}
