/*
 * Activity that shows the detail table for one id. onCreate reads the id, headers and serialized
 * EnterpriseInfo from the intent bundle. Unless saved state for the same id exists, it shows a
 * "contacting" view and posts the request on a daemon thread. The reply string comes back through
 * mainHandler to populateDetailsList, which decodes it into table views and switches the visible
 * view to the table scroller. onSaveInstanceState keeps the raw reply so that a restore redraws
 * without a new request. The activity also serves as InterThreadDialogShower, so the worker can
 * show dialogs through itdm.
 */
package com.velbenia.android.simplelisttt;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbenia.android.license.LicenseConstants;
import com.velbenia.android.tabletree.android.TableReceiver;
import com.velbenia.android.util.InterThreadDialog;
import com.velbenia.android.util.InterThreadDialogManager;
import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.android.util.LGen;
import com.velbenia.license.LicenseParameterTypeIds;
import com.velbenia.screens.R;
import com.velbenia.util.ECSerializerFactory;
import com.velbenia.util.SimpleSerializer;

public class DetailsList extends Activity implements LicenseConstants, LicenseParameterTypeIds, InterThreadDialogShower {

	/**
	 * These keys are used both in the intent's extra bundle and in the saved-instance bundle.
	 */
	public final static String HEADER_BUNDLE_KEY = "header";
	public final static String SUBHEADER_BUNDLE_KEY = "subHeader";
	public final static String ENTERPRISE_INFO_BUNDLE_KEY = "entinf";
	public final static String ID_BUNDLE_KEY = "id";
	public final static String INTENT_EXTRA_BUNDLE_KEY = "com.velbenia.lister2";
	public final static String SERVER_DATA_KEY = "list";

	private Handler mainHandler = null;
	private InterThreadDialogManager itdm = null;
	private TextView titleTV = null;
	private TextView subtitleTV = null;

	private	int id = 0;
	private String header = null;
	private String subHeader = null;
	private String serverData = null;
	private ViewGroup dataArea = null;
	private View showTableScroller = null;
	private View showContacting = null;
	private LinearLayout detailsListParentView = null;
	private EnterpriseInfo entInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created on the main thread, so posted results and itdm's dialogs run
		// there.
		mainHandler = new Handler();
		itdm = new InterThreadDialogManager(this,mainHandler);
		setContentView(R.layout.details_list);
		dataArea = (ViewGroup)findViewById(R.id.details_data_area);
		showTableScroller = findViewById(R.id.details_table_scroller);
		// Both the contacting view's and the title's text size are scaled by a factor of 2.0.
		showContacting = LGen.scaleTextSize((View)findViewById(R.id.details_show_contacting),2.0f);
		titleTV = LGen.scaleTextSize((TextView)findViewById(R.id.details_title),2.0f);
		subtitleTV = (TextView)findViewById(R.id.details_subtitle);
		detailsListParentView = (LinearLayout)findViewById(R.id.details_list_view);
		Bundle bun = getIntent().getBundleExtra(INTENT_EXTRA_BUNDLE_KEY);
		// The id must be read before wouldRestoreState, which compares it with the saved id.
		id = bun.getInt(ID_BUNDLE_KEY);
		// When saved state matches, the fields are filled in onRestoreInstanceState, which Android
		// calls after onStart, instead of being filled here.
		if( ! wouldRestoreState(savedInstanceState) ) {
			header = bun.getString(HEADER_BUNDLE_KEY);
			titleTV.setText(header);
			subHeader = bun.getString(SUBHEADER_BUNDLE_KEY);
			subtitleTV.setText(subHeader);
			entInfo = EnterpriseInfo.restoreFromString(bun.getString(ENTERPRISE_INFO_BUNDLE_KEY));
			fetchDetails();
		}
	}
	
	private void fetchDetails() {
		// The contacting placeholder stays visible until populateDetailsList swaps in the table.
		LGen.setVisibleView(dataArea,showContacting);
		Thread dgThread = new Thread() {
			public void run() {
				final DetailsGetter dg = new DetailsGetter(entInfo);
				// Runs on the worker thread; if the fetch throws Error, nothing is posted and the
				// contacting view remains.
				String serverData = dg.fetchDetailsByPost(entInfo.url + Constants.SERVLET_DETAILS_LIST,id,DetailsList.this, DetailsList.this);
				postOnDetailsGot(serverData);
			}
		};
		dgThread.setDaemon(true);
		dgThread.start();
	}
	
	/** Hands the fetched server data over to the main thread.
	 * @param serverData
	 */
	private void postOnDetailsGot(String serverData) {
		// Posting to mainHandler lets populateDetailsList touch views on the main thread.
		mainHandler.post(new DetailsGotAdapter(serverData));
	}
	
	private class DetailsGotAdapter implements Runnable {
		
		private String serverData = null;
		
		private DetailsGotAdapter(String serverData) {
			this.serverData = serverData;
		}
		
		public void run() {
			populateDetailsList(serverData);
		}
		
	}

	private void populateDetailsList(String serverData) {
		// The raw reply is kept so that onSaveInstanceState can store it.
		this.serverData = serverData;
		// A fresh serializer with its decoder reset reads the reply string; TableReceiver then
		// builds the rows into detailsListParentView.
		SimpleSerializer ss = ECSerializerFactory.makeNew().resetDecoder().setInput(serverData);
		TableReceiver recvr = new TableReceiver();
		recvr.receiveQt(ss, detailsListParentView);
		LGen.setVisibleView(dataArea,showTableScroller);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if( wouldRestoreState(savedInstanceState) ) {
			header=savedInstanceState.getString(HEADER_BUNDLE_KEY);
			titleTV.setText(header);
			subHeader = savedInstanceState.getString(SUBHEADER_BUNDLE_KEY);
			subtitleTV.setText(subHeader);
			// fetchDetails needs entInfo, so restore it first
			entInfo = EnterpriseInfo.restoreFromString(savedInstanceState.getString(ENTERPRISE_INFO_BUNDLE_KEY));
			// Reusing the saved reply avoids a second server request; without it, the details are
			// fetched again.
			if( savedInstanceState.containsKey(SERVER_DATA_KEY) ) {
				populateDetailsList(savedInstanceState.getString(SERVER_DATA_KEY));
			} else {
				fetchDetails();
			}
		}
	}

	/**
	 * Restores only when the saved bundle holds an id, and the intent's id is 0 or equal to it.
	 * For example, an intent id of 7 with a saved id of 7 returns true; a saved id of 9 returns
	 * false, so onCreate fetches 7 afresh and onRestoreInstanceState skips.
	 */
	private boolean wouldRestoreState(Bundle savedInstanceState) {
		if( savedInstanceState != null ) {
			if( savedInstanceState.containsKey(ID_BUNDLE_KEY) ) {
				int savedId = savedInstanceState.getInt(ID_BUNDLE_KEY);
				if( id == 0 || id == savedId ) {
					id = savedId;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(ID_BUNDLE_KEY, id);
		outState.putString(HEADER_BUNDLE_KEY, header);
		outState.putString(SUBHEADER_BUNDLE_KEY, subHeader);
		// Removing the key when there is no reply makes containsKey false on restore, which
		// triggers a new fetch.
		if( serverData == null ) {
			outState.remove(SERVER_DATA_KEY);
		} else {
			outState.putString(SERVER_DATA_KEY,serverData);
		}
		if( entInfo == null ) {
			outState.remove(ENTERPRISE_INFO_BUNDLE_KEY);
		} else {
			outState.putString(ENTERPRISE_INFO_BUNDLE_KEY, entInfo.saveToString());
		}
	}
	
	/**
	 * 	Called from another thread
	 */
	@Override
	public void showInterThreadDialog(InterThreadDialog itd) {
		// Runs on the worker thread and hands the dialog to itdm, which was built with
		// mainHandler.
		itdm.show(itd);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null when Android asks for a dialog before onCreate has created itdm.
		return itdm == null ? null : itdm.createDialog(id);
	}

}
