/*
 * Asks the license server, once, whether the license issuance named by its issuance id has been
 * revoked, and reports the answer to a StatusListener. getStatus starts a daemon thread that runs
 * this object's run method, unless a check is already pending or done. Calls made while a check is
 * pending only replace the listener, shower and context, so the most recent listener receives the
 * answer. Once the check is done, each later getStatus call answers at once from the cached
 * result. Flags are read and written under this object's monitor.
 */
package com.velbenia.android.license;

import android.content.Context;

import com.velbenia.android.util.GetterCommon;
import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.license.License;
import com.velbenia.util.SimpleWebPost;

import java.io.IOException;

public class LicenseStatusGetter extends GetterCommon implements Runnable {

	@SuppressWarnings("unused")
	private static final boolean VERBOSE = false;
	@SuppressWarnings("unused")
	private static final String TAG = "SimpleListTT"; 
	
	private int issuanceId = 0;
	private boolean checkOutstanding = false;
	private boolean checkAlreadyDone = false;
	private boolean revoked = false;
	private StatusListener listener = null;
	private InterThreadDialogShower itdShower = null;
	private Context appContext = null;
	
	public LicenseStatusGetter(License lic) {
			// Only the issuance id is kept; the License itself is not retained.
			issuanceId = lic.getIssuanceId();
	}
	
	public synchronized void getStatus(StatusListener listener, InterThreadDialogShower itdShower, Context appContext) {
		this.listener = listener;
		this.itdShower = itdShower;
		this.appContext = appContext;
		if( checkAlreadyDone ) {
			// The cached result is delivered on the caller's thread, not the worker's.
			listener.postOnLicenseStatusAvailable(revoked);
		} else if( ! checkOutstanding ) {
			checkOutstanding = true;
			Thread lcThread = new Thread(this);
			lcThread.setDaemon(true);
			lcThread.start();
		}
	}
	
	public void run() {
		try {
			fetchLicenseStatus();
		} catch( IOException e ) {
			// On an IO failure the flags are left untouched, so checkOutstanding stays true and no
			// later getStatus call starts another check.
			throw new Error(e);
		}
		// Takes the monitor so that a concurrent getStatus sees either the pending state or the
		// finished state, never a mix, and the listener it set is the one notified.
		synchronized( this ) {
			checkAlreadyDone = true;
			checkOutstanding = false;
			if( listener != null ) {
				listener.postOnLicenseStatusAvailable(revoked);
			}
		}
	}

	private void fetchLicenseStatus() throws IOException {
		String urlStr = LicenseConstants.LICENSE_SERVER_URL + "/servlet/LicenseStatusServlet_2";
		SimpleWebPost swp = new SimpleWebPost()
			.addParam("IssuanceId",issuanceId);
		try {
			makeReader(urlStr, swp, itdShower, appContext);
			// The reply is read as a single boolean, true meaning revoked.
			revoked = ss.decodeBoolean();
		} finally {
			disconnect();
		}
	}
	
	public interface StatusListener {
		void postOnLicenseStatusAvailable(boolean revoked);
	}
	
}
