/*
 * Gets a usable license onto the device, or passes straight through when one is already stored. It
 * reads the license string from shared preferences, and if that license is present, not refused
 * and not expired, it opens EnterprisePicker and finishes. Otherwise it shows a key-entry form and
 * hands the typed key to a shared LicenseService. The result comes back as a preference change,
 * which re-runs allGood and then either moves on or shows the form again with a message. An error
 * code in the starting intent forces the form even when the stored license would pass.
 */
package com.velbenia.android.simplelisttt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velbenia.android.license.LicenseConstants;
import com.velbenia.android.license.LicenseService;
import com.velbenia.android.util.InterThreadDialog;
import com.velbenia.android.util.InterThreadDialogManager;
import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.android.util.LGen;
import com.velbenia.license.License;
import com.velbenia.screens.R;

public class LicenseHandler extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener, InterThreadDialogShower,
		LicenseConstants, Constants {

	public static final String ERROR_KEY = "error";
	
	/**
	 * Codes carried in the ERROR_KEY intent extra. Each non-none code selects one message view in
	 * getKeyFromUser.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_EXPIRED = 1;
	public static final int ERROR_REVOKED = 2;
	public static final int ERROR_INVALID_KEY = 3;

	public static final String INTENT_EXTRA_BUNDLE_KEY = "com.velbenia.screens.LicenseHandler";

	private static final String LICENSE_REQUEST_OUTSTANDING_KEY = "LicenseRequestOutstanding";
	
	/**
	 * Static, so one service and the asked-for-key flag outlive recreations of this activity
	 * within the same process.
	 */
	private static LicenseService licSrv = null;
	private static boolean userBeenAskedForKey = false;
	
	/**
	 * Saved in the instance state so a recreated activity shows the contacting view instead of the
	 * form.
	 */
	private boolean licenseRequestOutstanding = false;
	
	private SharedPreferences licenseSP = null;
	
	private ViewGroup licenseDisplay = null;
	private View showEnterKey = null;
	private View showContacting = null;
	private ViewGroup messageDisplay = null;
	private View showExpired = null;
	private View showRevoked = null;
	private View showInvalidKey = null;

	private int lastError = ERROR_NONE;
	
	private InterThreadDialogManager itdm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itdm = new InterThreadDialogManager(this);
		Intent it = getIntent();
		if (it.hasExtra(ERROR_KEY)) {
			lastError = it.getIntExtra(ERROR_KEY, ERROR_NONE);
		}
		licenseSP = getSharedPreferences("License_3", MODE_PRIVATE);
		licenseSP.registerOnSharedPreferenceChangeListener(this);
		if (savedInstanceState != null) {
			licenseRequestOutstanding = savedInstanceState.getBoolean(
					LICENSE_REQUEST_OUTSTANDING_KEY, false);
		}
		// allGood has side effects. On success it starts EnterprisePicker and finishes, so no
		// layout is set here. On failure it sets lastError. It is not called at all when the
		// intent carried an error.
		if ((lastError == ERROR_NONE) && allGood()) {
			// We have a valid and unexpired license. We're outta here.
		} else {
			setContentView(R.layout.get_license);
			LGen.scaleTextSize((TextView) findViewById(R.id.license_title_display), 2f);
			licenseDisplay = (ViewGroup) findViewById(R.id.license_display);
			showEnterKey = (View) findViewById(R.id.license_show_enter_key);
			showContacting = (View) findViewById(R.id.license_show_contacting);
			messageDisplay = (ViewGroup) findViewById(R.id.license_message_display);
			LGen.scaleTextSize(messageDisplay, 1.5f);
			LGen.setVisibleView(messageDisplay, null);
			showExpired = (View) findViewById(R.id.license_show_expired);
			showRevoked = (View) findViewById(R.id.license_show_revoked);
			showInvalidKey = (View) findViewById(R.id.license_show_invalid_key);
			if (licenseRequestOutstanding) {
				LGen.setVisibleView(licenseDisplay, showContacting);
			} else {
				getKeyFromUser();
			}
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

	private void getKeyFromUser() {
		// Once this is set, a later refused license is reported as an invalid key.
		userBeenAskedForKey = true;
		LGen.setVisibleView(licenseDisplay, showEnterKey);
		final Button btn = (Button) findViewById(R.id.license_get_button);
		btn.setOnClickListener(new OnGetLicenseClickListener());
		switch (lastError) {
		case ERROR_EXPIRED:
			LGen.setVisibleView(messageDisplay, showExpired);
			break;
		case ERROR_REVOKED:
			LGen.setVisibleView(messageDisplay, showRevoked);
			break;
		case ERROR_INVALID_KEY:
			LGen.setVisibleView(messageDisplay, showInvalidKey);
			break;
		default:
			LGen.setVisibleView(messageDisplay, null);
			break;
		}
	}

	private void onGetLicenseClicked() {
		final EditText requestStrView = (EditText) findViewById(R.id.license_key_value);
		// Creates the shared service lazily, and the class lock keeps two threads from each
		// creating one.
		synchronized (LicenseHandler.class) {
			if (licSrv == null)
				licSrv = new LicenseService();
		}
		licSrv.startInLine(requestStrView.getText().toString(), this, this);
		LGen.setVisibleView(licenseDisplay, showContacting);
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Any change to these preferences ends the outstanding request, whichever key changed.
		licenseRequestOutstanding = false;
		if (!allGood()) {
			getKeyFromUser();
		}
	}
	
	private boolean allGood() {
		License lic;
		String licStr = licenseSP.getString("LicenseStr", null);
		lic = licStr == null ? null : License.restoreFromString(licStr);
		if (lic == null) {
			lastError = ERROR_NONE;
			return false;
		} else if (lic.wasRefused()) {
			// A refusal only counts as an invalid key after the user has been asked for one in
			// this process. A refused license found at startup shows the plain form.
			lastError = userBeenAskedForKey ? ERROR_INVALID_KEY : ERROR_NONE;
			return false;
		} else if (lic.isExpired()) {
			lastError = ERROR_EXPIRED;
			return false;
		} else {
			// Unregisters before leaving so later preference writes do not re-run allGood on this
			// finished activity.
			licenseSP.unregisterOnSharedPreferenceChangeListener(this);
			Intent it = new Intent(getApplicationContext(), EnterprisePicker.class);
			startActivity(it);
			finish();
			return true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(LICENSE_REQUEST_OUTSTANDING_KEY,
				licenseRequestOutstanding);
	}

	private class OnGetLicenseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onGetLicenseClicked();
		}
	}
}
