/*
 * Row view showing one emergency contact's name, business-hours phone and 24-hour phone. Callers
 * use create, which inflates the emergency_contact layout, fills the three TextViews and
 * optionally adds the row to the parent. The cast in create only works if that layout's root is
 * this class. Every constructor loads the placeholder string first, so setup can put it in place
 * of any null value.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbenia.screens.R;

public class EmergencyContact extends LinearLayout {

	private String noData = null;

	public EmergencyContact(Context context) {
		super(context);
		init();
	}

	public EmergencyContact(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmergencyContact(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public static EmergencyContact create(String name, String phone9To5,
			String phone24h, LayoutInflater li, ViewGroup root) {
		return create(name, phone9To5, phone24h, li, root, true);
	}

	public static EmergencyContact create(String name, String phone9To5,
			String phone24h, LayoutInflater li, ViewGroup root,
			boolean attachToRoot) {
		// Inflating with attachToRoot false returns the new row rather than root, so the cast and
		// setup act on the row while root still supplies its layout params.
		EmergencyContact ec = (EmergencyContact) li.inflate(
				R.layout.emergency_contact, root, false);
		ec.setup(name, phone9To5, phone24h);
		if (attachToRoot) {
			root.addView(ec);
		}
		return ec;
	}

	private void init() {
		noData = getContext().getString(R.string.site_info_no_data);
	}

	private void setup(String name, String phone9To5, String phone24h) {
		if (name == null)
			name = noData;
		if (phone9To5 == null)
			phone9To5 = noData;
		if (phone24h == null)
			phone24h = noData;
		TextView nameTv = (TextView) findViewById(R.id.site_info_emergency_contact_name);
		TextView phone9To5Tv = (TextView) findViewById(R.id.site_info_emergency_contact_bus_phone);
		TextView phone24hTv = (TextView) findViewById(R.id.site_info_emergency_contact_24h_phone);
		nameTv.setText(name);
		phone9To5Tv.setText(phone9To5);
		phone24hTv.setText(phone24h);
	}
}
