/*
 * Stand-in for Google Play services' ConnectionResult, with just the members SiteList calls. A
 * failed connection here always means that no location provider is on; its resolution opens the
 * system's location settings for a result.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class ConnectionResult {

	public boolean hasResolution() {
		// Always true here; Play services returns true only when the result carries a resolution
		// intent.
		return true;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
	}
}
