/*
 * Checks a stored license with the server before the user picks an enterprise. If there is no
 * stored license, or it fails isValid, it forwards to LicenseHandler and flags expiry when that is
 * the cause. With a valid license it shows a waiting layout and asks a process-wide
 * LicenseStatusGetter for the revocation status. The answer is delivered through
 * postOnLicenseStatusAvailable and posted to mainHandler. onLicenseChecked then deletes a revoked
 * license and routes to either LicenseHandler or EnterprisePicker.
 */
package com.velbenia.android.simplelisttt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.velbenia.android.license.LicenseConstants;
import com.velbenia.android.license.LicenseStatusGetter;
import com.velbenia.android.util.InterThreadDialog;
import com.velbenia.android.util.InterThreadDialogManager;
import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.license.License;
import com.velbenia.screens.R;

public class LicenseRevocationChecker extends Activity implements
		LicenseConstants, LicenseStatusGetter.StatusListener, InterThreadDialogShower {

	/**
	 * Static, so the getter built from the first valid license seen in this process is reused by
	 * later instances of this activity.
	 */
	private static LicenseStatusGetter lsg = null;

	private SharedPreferences licenseSP = null;
	
	private InterThreadDialogManager itdm = null;
	private Handler mainHandler = null;
	private License lic = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		licenseSP = getSharedPreferences("License_3", MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		String licStr = licenseSP
				.getString("LicenseStr", null);
		if (licStr != null) {
			lic = License.restoreFromString(licStr);
			if (lic.isValid()) {
				setContentView(R.layout.check_license);
				mainHandler = new Handler();
				itdm = new InterThreadDialogManager(this, mainHandler);
				if (lsg == null) {
					lsg = new LicenseStatusGetter(lic);
				}
				lsg.getStatus(this, this, this);
			} else {
				Intent it = new Intent(getApplicationContext(),
						LicenseHandler.class);
				if (lic.isExpired()) {
					it.putExtra(LicenseHandler.ERROR_KEY,
							LicenseHandler.ERROR_EXPIRED);
				}
				startActivity(it);
				finish();
			}
		} else {
			Intent it = new Intent(getApplicationContext(),
					LicenseHandler.class);
			startActivity(it);
			finish();
		}
	}

	@Override
	public void showInterThreadDialog(InterThreadDialog itd) {
		itdm.show(itd);
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		return itdm == null ? null : itdm.createDialog(id);
	}

	@Override
	public void postOnLicenseStatusAvailable(boolean revoked) {
		mainHandler.post(new LicenseCheckedAdapter(revoked));
	}

	private void onLicenseChecked(boolean revoked) {
		Intent it;
		// isValid is checked again because the license may have stopped being valid while the
		// status request ran.
		if (revoked || (!lic.isValid())) {
			it = new Intent(getApplicationContext(),
					LicenseHandler.class);
			if (revoked) {
				SharedPreferences.Editor spe = licenseSP.edit();
				// Removing the stored string means the next launch finds no license and asks for a
				// new key.
				spe.remove("LicenseStr");
				spe.commit();
				it.putExtra(LicenseHandler.ERROR_KEY,
						LicenseHandler.ERROR_REVOKED);
			}
		} else {
			it = new Intent(getApplicationContext(), EnterprisePicker.class);
		}
		startActivity(it);
		finish();
	}

	private class LicenseCheckedAdapter implements Runnable {
		private boolean revoked;

		private LicenseCheckedAdapter(boolean revoked) {
			this.revoked = revoked;
		}

		@Override
		public void run() {
			onLicenseChecked(revoked);
		}
	}
}
