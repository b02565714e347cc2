/*
 * Android Service that holds one License in memory and, when it has none or the held one reports
 * invalid, fetches a new one on a daemon thread. Work starts either through onStartCommand, which
 * takes the request string from the intent's bundle, or through startInLine, a direct call that
 * also supplies a dialog shower and context. LicenseGetterThread hands its result to mainHandler,
 * so onLicenseGot runs on the thread that created the handler and stores the license string in
 * private preferences. licenseFetchOutstanding, read and written under this object's monitor,
 * keeps fetches from overlapping.
 */
package com.velbenia.android.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.license.License;

public class LicenseService extends Service implements LicenseConstants {
	
	private License lic = null;
	private SharedPreferences licenseSP = null;
	private Handler mainHandler = null;
	private boolean licenseFetchOutstanding = false;
	private InterThreadDialogShower itdShower = null;
	private Context appContext = null;

	@Override
	public void onCreate() {
		licenseSP = getSharedPreferences(LICENSE_SHARED_PREFS_NAME,Context.MODE_PRIVATE);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized( this ) {
			// A fetch is wanted only when no license is held or the held one reports itself
			// invalid; otherwise the call does nothing.
			if( lic == null || ! lic.isValid() ) {
				if( !licenseFetchOutstanding ) {
					// Requires the intent to carry a bundle under LICENSE_INTENT_EXTRA_BUNDLE_KEY;
					// without it getBundleExtra returns null and the call throws
					// NullPointerException.
					fetchLicense(intent.getBundleExtra(LICENSE_INTENT_EXTRA_BUNDLE_KEY).getString(LICENSE_REQUEST_STR_BUNDLE_KEY));
					if( lic != null && ! licenseFetchOutstanding ) {
						bump();
					}
				}
			}
			// START_NOT_STICKY tells Android not to recreate the service with a null intent after
			// killing it, which matters because this method dereferences the intent.
			return START_NOT_STICKY;
		}
	}
	
	public void startInLine(String licenseKey, InterThreadDialogShower itdShower, Context appContext ) {
		// Covers a call made before onCreate has set licenseSP, by opening the same preference
		// file through the supplied context.
		if( licenseSP == null ) licenseSP = appContext.getSharedPreferences(LICENSE_SHARED_PREFS_NAME,Context.MODE_PRIVATE);
		synchronized( this ) {
			// The worker thread reads these two fields when it builds its LicenseGetter, so they
			// must be set before fetchLicense starts it.
			this.itdShower = itdShower;
			this.appContext = appContext;
			if( lic == null || ! lic.isValid() ) {
				if( ! licenseFetchOutstanding ) {
					fetchLicense(licenseKey);
					if( lic != null && ! licenseFetchOutstanding ) {
						bump();
					}
				}
			}
		}
	}


	private void bump() {
		SharedPreferences.Editor spe = licenseSP.edit();
		// Reads the counter, with 0 when absent, and writes it back incremented, e.g. 4 becomes 5.
		spe.putInt(LICENSE_BUMPER_PREF_NAME, licenseSP.getInt(LICENSE_BUMPER_PREF_NAME, 0) + 1 );
		spe.commit();
	}

	private void fetchLicense(String licenseRequestStr) {
		if( mainHandler == null ) {
			// new Handler() binds to the calling thread's Looper, so the first fetch must come
			// from a thread that has one; later results are posted there.
			mainHandler = new Handler();
		}
		LicenseGetterThread lgThread = new LicenseGetterThread(licenseRequestStr);
		lgThread.setDaemon(true);
		lgThread.start();
		// Setting the flag after start is still ordered before onLicenseGot, because every caller
		// holds this monitor and onLicenseGot must acquire it too.
		licenseFetchOutstanding = true;
	}
	
	private class LicenseGetterThread extends Thread {
		
		private String reqStr = null;
		
		LicenseGetterThread(String licenseRequestStr) {
			reqStr = licenseRequestStr;
		}
		
		public void run() {
			// If fetchLicenseByPost throws Error, nothing is posted, so licenseFetchOutstanding
			// stays true and later calls start no new fetch.
			postOnLicenseGot(new LicenseGetter().fetchLicenseByPost(reqStr,itdShower,appContext));
		}
		
	}
	
	/** Hands the fetched license over to the main thread.
	 * @param lic
	 */
	private void postOnLicenseGot(License lic) {
		// Posting moves the result off the worker thread so that preference writes and field
		// updates happen on the handler's thread.
		mainHandler.post(new LicenseGotAdapter(lic));
	}
	
	private class LicenseGotAdapter implements Runnable {
		
		private License lic = null;
		
		private LicenseGotAdapter(License lic) {
			this.lic = lic;
		}
		
		public void run() {
			onLicenseGot(lic);
		}
		
	}

	private void onLicenseGot(License lic) {
		SharedPreferences.Editor spe = licenseSP.edit();
		synchronized( this ) {
			spe.putString(LICENSE_STR_PREF_NAME, lic.saveToString());
			this.lic = lic;
			// Increments the same counter as bump, in the same commit as the new license string.
			spe.putInt(LICENSE_BUMPER_PREF_NAME, licenseSP.getInt(LICENSE_BUMPER_PREF_NAME, 0) + 1);
			spe.commit();
			// Clearing the flag lets a later start call fetch again once this license reports
			// invalid.
			licenseFetchOutstanding = false;
		}
	}
	
}
