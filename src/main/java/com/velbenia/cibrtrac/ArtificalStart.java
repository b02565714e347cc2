package com.velbenia.cibrtrac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbenia.android.simplelisttt.LicenseRevocationChecker;

/**
 * Entry activity with no UI of its own; it only forwards to LicenseRevocationChecker.
 */
public class ArtificalStart extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hand off to the license revocation checker and close this activity
		Intent it = new Intent(getApplicationContext(), LicenseRevocationChecker.class);
		startActivity(it);
		finish();
	}
}
