package com.velbenia.android.license;

public interface LicenseConstants {
	/**
	 * Names shared by the license service and its callers: preference file, preference keys,
	 * server URL and bundle keys. The server URL is read from the system property
	 * com.velbenia.license.server when set.
	 */
	public static final String LICENSE_SHARED_PREFS_NAME = "License_3";
	public static final String LICENSE_BUMPER_PREF_NAME = "LicenseBumper";
	public static final String LICENSE_STR_PREF_NAME = "LicenseStr";
	public static final String LICENSE_SERVER_URL =
		System.getProperty("com.velbenia.license.server", "https://www.listserver.example");
	public static final String LICENSE_INTENT_EXTRA_BUNDLE_KEY = "com.velbenia.android.license.LicenseService";
	public static final String LICENSE_REQUEST_STR_BUNDLE_KEY = "RequestStr";
}
