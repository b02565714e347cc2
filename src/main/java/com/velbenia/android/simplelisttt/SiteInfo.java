/*
 * An Android screen that shows one site's name, address, up to two emergency contacts and its
 * document list fetched from a server, then downloads and opens a chosen document. onCreate reads
 * the enterprise info and site id from the intent bundle and starts an InfoGetter on a daemon
 * thread. That thread posts one ProtoDocInfo per document row and then reposts itself, so
 * docInfosAllReceived runs on the main thread. Only the InfoGetter held in outstandingIG may
 * change the views, so a retry discards the results of an earlier request. Tapping a row fetches
 * the file through SiteDocFileGetter, and fileGetterFileReceived either shows an image in-app,
 * keeping the last decoded bitmap as a one-entry cache, or hands the file to another app.
 */
package com.velbenia.android.simplelisttt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbenia.android.util.FileGetterCommon;
import com.velbenia.android.util.LGen;
import com.velbenia.screens.R;
import com.velbenia.util.ECSerializerFactory;
import com.velbenia.util.MimeTypeGuesser;
import com.velbenia.util.SimpleSerializer;
import com.velbenia.util.SimpleWebPost;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.IntBuffer;

public class SiteInfo extends Activity implements FileGetterCommon.NotificationReceiver {

	/**
	 * Created in onCreate on the main thread, so every Runnable posted to it from the worker runs
	 * on the UI thread.
	 */
	private Handler mainHandler = null;
	private Bundle paramBun = null;
	private EnterpriseInfo entInfo = null;
	private int id = 0;
	/**
	 * The only request whose results are applied; replaced on each start and set to null once its
	 * report arrives.
	 */
	private InfoGetter outstandingIG = null;
	/**
	 * True only after a site-info fetch succeeded; it gates openDoc and decides what the retry
	 * button repeats.
	 */
	private boolean docListReceived = false;
	/**
	 * Records which click started the current document fetch, so fileGetterFileReceived knows
	 * whether to show the file in-app.
	 */
	private boolean openInternal = false;
	private LayoutInflater li = null;

	private TextView facilityNameTV = null;
	private TextView facilityAddressTV = null;
	private FrameLayout overallFrame = null, emergencyContactFrame = null, listFrame = null;
	private LinearLayout overallNormalFrame = null,
			overallContactingServerFrame = null,
			overallNetErrorFrame = null,
			emergencyContactList = null,
			listContactingServerFrame = null,
			listNetErrorFrame = null,
			docList = null;
	private ScrollView listNormalFrame = null;
	private TextView emergencyContactNoData = null;
	
	/**
	 * Row of the document last requested, used when the file arrives and by retry.
	 */
	private SiteDocRow docFetchSdr = null;

	/**
	 * cacheBm is the bitmap decoded for file id cacheECFileId; it stays null until an image
	 * fetched for in-app viewing is decoded.
	 */
	private int cacheECFileId = 0;
	private Bitmap cacheBm = null;
	
	// Held only while a bitmap is decoded, so that dropping it frees memory after an OutOfMemoryError
	private IntBuffer reserveMemoryBuffer = null;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		paramBun = this.getIntent().getBundleExtra(DetailsList.INTENT_EXTRA_BUNDLE_KEY);
		entInfo = EnterpriseInfo.restoreFromString(paramBun.getString(DetailsList.ENTERPRISE_INFO_BUNDLE_KEY));
		id = paramBun.getInt(DetailsList.ID_BUNDLE_KEY);
		this.cacheECFileId = 0;
		this.cacheBm = null;
		li = this.getLayoutInflater();
		mainHandler = new Handler();

		this.setContentView(R.layout.site_info);
		facilityNameTV = (TextView) this.findViewById(R.id.site_info_facility_name);
		facilityAddressTV = (TextView) this.findViewById(R.id.site_info_facility_address);
		overallFrame = (FrameLayout) this.findViewById(R.id.site_info_overall_frame);
		overallNormalFrame = (LinearLayout) this.findViewById(R.id.site_info_overall_normal);
		overallContactingServerFrame = (LinearLayout) this.findViewById(R.id.site_info_overall_contacting_server);
		overallNetErrorFrame = (LinearLayout) this.findViewById(R.id.site_info_overall_net_error);
		emergencyContactFrame = (FrameLayout) this.findViewById(R.id.site_info_emergency_contact_frame);
		emergencyContactList = (LinearLayout) this.findViewById(R.id.site_info_emergency_contact_list);
		emergencyContactNoData = (TextView) this.findViewById(R.id.site_info_emergency_contact_list_no_data);
		listFrame = (FrameLayout) this.findViewById(R.id.site_info_list_frame);
		listNormalFrame = (ScrollView) this.findViewById(R.id.site_info_list_normal);
		listContactingServerFrame = (LinearLayout) this.findViewById(R.id.site_info_list_contacting_server);
		listNetErrorFrame = (LinearLayout) this.findViewById(R.id.site_info_list_net_error);
		docList = (LinearLayout) this.findViewById(R.id.site_info_list_view);

		// The document area starts on its normal pane and the contacts on the no-data pane until
		// site info arrives.
		LGen.setVisibleView(listFrame, listNormalFrame);
		LGen.setVisibleView(emergencyContactFrame, emergencyContactNoData);

		this.startGettingDocInfos();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the normal document pane whenever the screen returns, whatever pane a fetch
		// left showing.
		LGen.setVisibleView(listFrame, listNormalFrame);
	}

	/**
	 * Replacing outstandingIG makes any earlier getter still running stale, so its rows and report
	 * are ignored. The daemon flag keeps the thread from holding the process open.
	 */
	private void startGettingDocInfos() {
		this.docListReceived = false;
		LGen.setVisibleView(overallFrame, overallContactingServerFrame);
		docList.removeAllViews();
		outstandingIG = new InfoGetter();
		Thread t = new Thread(outstandingIG);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Runs on the main thread; a report from a getter other than outstandingIG is dropped.
	 */
	private void docInfosAllReceived(InfoGetter ig) {
		if (ig == outstandingIG) {
			outstandingIG = null;
			if (ig.hasError) {
				LGen.setVisibleView(overallFrame, overallNetErrorFrame);
			} else {
				this.docListReceived = true;
				LGen.setVisibleView(overallFrame, overallNormalFrame);
				facilityNameTV.setText(ig.busName);
				facilityAddressTV.setText(ig.busAddress);
				boolean hasEC = false;
				// A contact is shown only when its decoded name is non-null; its phone strings may
				// still be null.
				if (ig.ec1Name != null) {
					hasEC = true;
					EmergencyContact.create(ig.ec1Name, ig.ec1Phone9To5, ig.ec1Phone24h, li, emergencyContactList);
				}
				if (ig.ec2Name != null) {
					hasEC = true;
					EmergencyContact.create(ig.ec2Name, ig.ec2Phone9To5, ig.ec2Phone24h, li, emergencyContactList);
				}
				LGen.setVisibleView(emergencyContactFrame, hasEC ? emergencyContactList : emergencyContactNoData);
			}
		}
	}

	/**
	 * One-shot request. Fields are written on the worker thread and read on the main thread after
	 * the repost. hasError starts true and is cleared only when the whole response decodes, so a
	 * bad HTTP code or an IOException leaves it true.
	 */
	private class InfoGetter implements Runnable {

		boolean hasError = true;
		Exception networkIOError = null;
		int httpResponseCode = -1;
		boolean alreadyRan = false;
		String busName = null, busAddress = null;
		String ec1Name = null, ec1Phone24h = null, ec1Phone9To5 = null;
		String ec2Name = null, ec2Phone24h = null, ec2Phone9To5 = null;

		// First run fetches on the worker thread, then reposts itself to report on the main thread
		@Override
		public void run() {
			// The second run is the reposted one, now on the main thread.
			if (alreadyRan) {
				docInfosAllReceived(this);
				return;
			}
			// The finally block posts the report even if fetching throws an unchecked exception;
			// hasError then stays true and the net-error pane replaces the contacting-server pane.
			try {
				this.fetchDocInfos();
			} finally {
				this.alreadyRan = true;
				mainHandler.post(this);
			}
		}

		void fetchDocInfos() {

			SimpleWebPost swp = new SimpleWebPost("UTF-8");
			swp.addParam("id", id);
			swp.addParam(Constants.PASSWORD_PARAMETER_NAME, entInfo.password);
			swp.addParam(Constants.ENTERPRISE_ID_PARAMETER_NAME, entInfo.id);

			HttpURLConnection con = null;
			try {
				con = swp.post(new URL(entInfo.url
						+ Constants.SERVLET_SITE_INFOS));
				this.httpResponseCode = con.getResponseCode();
				// Returning here leaves hasError true, so a rejected response shows the net-error
				// pane.
				if (!SiteInfo.httpResponseCodeIsOK(this.httpResponseCode)) {
					return;
				}
				// The response is read in a fixed order: business name and address, then name,
				// 24-hour phone and 9-to-5 phone for each of two contacts, a document count, then
				// one id, name and mime type per document.
				SimpleSerializer ss = ECSerializerFactory.makeNew()
						.resetDecoder()
						.setInput(new InputStreamReader(con.getInputStream()));
				busName = ss.decodeString();
				busAddress = ss.decodeString();
				ec1Name = ss.decodeString();
				ec1Phone24h = ss.decodeString();
				ec1Phone9To5 = ss.decodeString();
				ec2Name = ss.decodeString();
				ec2Phone24h = ss.decodeString();
				ec2Phone9To5 = ss.decodeString();
				int numDocs = ss.decodeInt();
				// For a count of 3 the body runs for 3, 2 and 1. Each row is posted as soon as it
				// is decoded, so rows posted before a failed read stay listed even though hasError
				// remains true.
				while (numDocs-- > 0) {
					int ecFileId = ss.decodeInt();
					String name = ss.decodeString();
					String mimeType = ss.decodeString();
					mainHandler.post(new ProtoDocInfo(ecFileId, name, mimeType));
				}
				this.hasError = false;
			} catch (IOException ioe) {
				this.networkIOError = ioe;
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		}

		/**
		 * Carries one decoded document row from the worker thread to the main thread.
		 */
		private class ProtoDocInfo implements Runnable {
			int ecFileId;
			String name, mimeType;

			ProtoDocInfo(int id, String n, String mt) {
				ecFileId = id;
				name = n;
				mimeType = mt;
			}

			@Override
			public void run() {
				// Rows from a stale getter are dropped; each accepted row is followed by a
				// separator line.
				if (InfoGetter.this == outstandingIG) {
					SiteDocRow.create(SiteInfo.this, li, docList).setInfo(ecFileId, name, mimeType);
					li.inflate(R.layout.horizontal_line_ff404040, docList);
				}
			}
		}
	}

	/**
	 * Opens DetailsList with the same bundle this screen received.
	 */
	public void showChemicalInventory(View v) {
		Intent cmd = new Intent(this.getApplicationContext(), DetailsList.class);
		cmd.putExtra(DetailsList.INTENT_EXTRA_BUNDLE_KEY, paramBun);
		startActivity(cmd);
	}

	/**
	 * A name click opens the document in-app when possible; the button always hands it to another
	 * app.
	 */
	public void onDocNameClicked(SiteDocRow sdr) {
		this.openDoc(sdr, true);
	}

	public void onDocButtonClicked(SiteDocRow sdr) {
		this.openDoc(sdr, false);
	}

	/**
	 * Ignored until site info has loaded. The cached bitmap is reused only for an in-app open of
	 * the same file id.
	 */
	private void openDoc(SiteDocRow sdr, boolean openInternal) {
		if (this.docListReceived) {
			this.openInternal = openInternal;
			if (openInternal && (sdr.getECFileId() == cacheECFileId) && (cacheBm != null)) {
				startActivity(SiteDocDisplayImage.createOwnIntent(this, sdr.getName(), cacheBm));
			} else {
				this.startFetchingSiteDoc(sdr);
			}
		}
	}

	/**
	 * The cache is reset before fetching, so a failed or non-image fetch leaves no bitmap tied to
	 * this id.
	 */
	private void startFetchingSiteDoc(SiteDocRow sdr) {
		this.docFetchSdr = sdr;
		this.cacheECFileId = sdr.getECFileId();
		this.cacheBm = null;
		LGen.setVisibleView(listFrame, listContactingServerFrame);
		final String mimeType = sdr.getMimeType();
		
		SimpleWebPost swp = new SimpleWebPost();
		swp.addParam(Constants.ENTERPRISE_ID_PARAMETER_NAME, entInfo.id);
		swp.addParam(Constants.PASSWORD_PARAMETER_NAME, entInfo.password);
		swp.addParam("id", sdr.getECFileId());
		swp.addParam("mimeType", mimeType);
		// The extension comes from the mime type when it is known; otherwise the file keeps the
		// .tmp name.
		String fileName = "velbenia_002.tmp";
		MimeTypeGuesser.MimeType mt = MimeTypeGuesser.lookupMimeTypeByName(mimeType);
		if (mt != null) {
			fileName = "velbenia_002." + mt.getFileExtension();
		}

		// The result comes back through fileGetterFileReceived, with this activity as receiver.
		new SiteDocFileGetter(
				this.getApplicationContext(),
				fileName)
		.uncacheOrFetchAndNotify(
						entInfo.url + Constants.SERVLET_SITE_DOC,
						swp, 
						new Handler(), this, null);
	}

	@Override
	public void fileGetterFileReceived(FileGetterCommon.FileInfo fi,
			boolean isCachedFileInfo) {
		if (fi.transferredOK()) {
			LGen.setVisibleView(listFrame, listNormalFrame);
			if (openInternal) {
				MimeTypeGuesser.MimeType mt = MimeTypeGuesser.lookupMimeTypeByName(this.docFetchSdr.getMimeType());
				// Only a known image type is decoded and shown in-app; anything else is opened
				// with another app.
				if (mt != null && mt.isImage()) {
					this.cacheBm = this.loadBitmap(fi.getFile().getAbsolutePath());
					startActivity(SiteDocDisplayImage.createOwnIntent(this, this.docFetchSdr.getName(), this.cacheBm));
				} else {
					LGen.openFile(this, fi.getFile(), this.docFetchSdr.getMimeType());
				}
			} else {
				LGen.openFile(this, fi.getFile(), this.docFetchSdr.getMimeType());
			}
		} else {
			LGen.setVisibleView(listFrame, listNetErrorFrame);
		}
	}

	/**
	 * Tries a full-size ARGB_8888 decode, then RGB_565 at two bytes per pixel, then doubles
	 * inSampleSize after each OutOfMemoryError. The loop checks the limit before doubling, so the
	 * sample sizes tried run 2, 4, and on up to 8192. If every decode fails, null is returned.
	 */
	private Bitmap loadBitmap(String filePath) {
		Bitmap bmp = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inScaled = false;
		opts.inSampleSize = 1;
		try {
			// 1024 * 1024 ints reserves 4 MB of heap.
			this.reserveMemoryBuffer = IntBuffer.allocate(1024 * 1024);
			try {
				bmp = BitmapFactory.decodeFile(filePath, opts);
			} catch (OutOfMemoryError oome) {
				// The reserve is given up so that the smaller decodes below can use it.
				this.reserveMemoryBuffer = null;
				try {
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					bmp = BitmapFactory.decodeFile(filePath, opts);
				} catch (OutOfMemoryError oome2) {
					// Keep halving the resolution until the image fits in memory
					boolean working = true;
					while (working && opts.inSampleSize <= 4096) {
						working = false;
						try {
							opts.inSampleSize *= 2;
							bmp = BitmapFactory.decodeFile(filePath, opts);
						} catch (OutOfMemoryError oome3) {
							working = true;
						}
					}
				}
			}
		} finally {
			// The reserve is released on every path, including an exception.
			this.reserveMemoryBuffer = null;
		}
		return bmp;
	}
	
	/**
	 * Retry repeats whichever request failed: the document fetch once site info is loaded,
	 * otherwise the site-info fetch.
	 */
	public void netErrorRetryClicked(View v) {
		if (this.docListReceived) {
			this.startFetchingSiteDoc(this.docFetchSdr);
		} else {
			this.startGettingDocInfos();
		}
	}

	public void netErrorExitClicked(View v) {
		// Ends the whole process, not only this activity.
		System.exit(0);
	}
	
	private static boolean httpResponseCodeIsOK(int rc) {
		// Codes 0 to 299 pass; the initial -1 of a getter that got no response fails.
		return (rc >= 0) && (rc < 300);
	}

	/**
	 * Non-null only while loadBitmap is running.
	 */
	protected IntBuffer getIntBuffer() {
		return this.reserveMemoryBuffer;
	}
	
}
