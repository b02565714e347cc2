/*
 * Launches the app under Robolectric after starting LicenseServer, and checks that it opens on
 * LicenseHandler ready for a licence key to be typed.
 */
package com.velbenia.cibrtrac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.velbenia.android.simplelisttt.LicenseHandler;
import com.velbenia.screens.R;
import com.velbenia.stubs.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArtificalStartTest {

	@Test
	public void startWithNoLicenceAsksForAKey() throws Exception {
		LicenseServer.startOnce();
		Activity screen = AppRun.launch();
		assertEquals(LicenseHandler.class, screen.getClass());
		// Unlike getVisibility, isShown also needs every ancestor of the key field to be visible,
		// so a hidden parent section fails this check.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.license_show_enter_key).getVisibility());
		assertTrue(screen.findViewById(R.id.license_key_value).isShown());
	}
}
