package com.velbenia.android.simplelisttt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbenia.android.license.LicenseConstants;
import com.velbenia.android.util.LGen;
import com.velbenia.license.License;
import com.velbenia.license.LicenseParameter;
import com.velbenia.license.LicenseParameterTypeIds;
import com.velbenia.screens.R;

/**
 * Lists the enterprises in the license so the user can choose one, then opens SiteList for it.
 */
public class EnterprisePicker extends Activity implements View.OnClickListener, LicenseParameterTypeIds {

	private static final int TAP_HILITE_INTERVAL_MILLIS = 125;

	private License lic = null;
	private LayoutInflater inflater = null;
	private LinearLayout enterpriseTable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences licenseSP = getSharedPreferences(LicenseConstants.LICENSE_SHARED_PREFS_NAME,
				MODE_PRIVATE);
		String licStr = licenseSP.getString(LicenseConstants.LICENSE_STR_PREF_NAME, null);
		lic = License.restoreFromString(licStr);
		// With fewer than two enterprise-id parameters there is nothing to choose, so the list is
		// skipped.
		if (lic.getParameterCount(LICENSE_PARAMETER_ENTERPRISE_ID) < 2) {
			bypassEnterprisePicking();
		} else {
			initView();
			populateView();
		}
	}
	
	/**
	 * Builds the entry from the first url, password and name parameters. isAlone marks
	 * it as the only enterprise. finish() keeps Back from returning to an empty picker.
	 */
	private void bypassEnterprisePicking() {
		EnterpriseInfo ent = new EnterpriseInfo();
		ent.id = lic.get1stIntParameter(LICENSE_PARAMETER_ENTERPRISE_ID);
		ent.name = lic.get1stStringParameter(LICENSE_PARAMETER_ENTERPRISE_NAME);
		ent.url = lic.get1stStringParameter(LICENSE_PARAMETER_SERVER_URL);
		ent.password = lic.get1stStringParameter(LICENSE_PARAMETER_PASSWORD);
		ent.isAlone = true;
		startSiteList(ent);
		finish();
	}
	
	private void startSiteList(EnterpriseInfo ent) {
		//Contemplate: Is it possible that this and next activity can share the same layout file?
		Bundle bun = new Bundle();
		bun.putString(SiteList.ENTERPRISE_INFO_BUNDLE_KEY, ent.saveToString());
		Intent cmd = new Intent(getApplicationContext(), SiteList.class);
		cmd.putExtra(SiteList.INTENT_EXTRA_BUNDLE_KEY, bun);
		startActivity(cmd);
	}

	private void initView() {
		setContentView(R.layout.enterprise_picker);
		enterpriseTable = (LinearLayout) findViewById(R.id.enterprise_picker_table);
		inflater = LayoutInflater.from(enterpriseTable.getContext());
	}

	private void populateView() {
		EnterpriseInfo ent;
		TextView v;
		// Each enterprise-id parameter is one enterprise. Its child parameters give url, password and
		// name, and other types are ignored. A field with no matching child stays null.
		for (LicenseParameter lpEntId : lic.iterable(LICENSE_PARAMETER_ENTERPRISE_ID)) {
			ent = new EnterpriseInfo();
			ent.id = lpEntId.getIntData();
			for (LicenseParameter lp : lic.iterable(lpEntId)) {
				switch (lp.getParameterType().getId()) {
				case LICENSE_PARAMETER_SERVER_URL:
					ent.url = lp.getTextData();
					break;
				case LICENSE_PARAMETER_PASSWORD:
					ent.password = lp.getTextData();
					break;
				case LICENSE_PARAMETER_ENTERPRISE_NAME:
					ent.name = lp.getTextData();
					break;
				}
			}
			ent.isAlone = false;
			v = (TextView) inflater.inflate(R.layout.enterprise_picker_row,
					enterpriseTable, false);
			// onClick reads the enterprise back from this tag.
			v.setTag(ent);
			v.setText(ent.name);
			v.setClickable(true);
			v.setOnClickListener(this);
			enterpriseTable.addView(v);
			// A divider follows every row, the last one included.
			inflater.inflate(R.layout.horizontal_line_ff404040,
					enterpriseTable, true);
		}
	}

	@Override
	public void onClick(View view) {
		// The picker is not finished here, so Back returns to it.
		TextView tv = (TextView) view;
		LGen.flashTextView(tv, TAP_HILITE_INTERVAL_MILLIS, Color.BLACK,
				Color.WHITE, Color.WHITE, Color.BLACK);
		startSiteList((EnterpriseInfo)view.getTag());
	}
}
