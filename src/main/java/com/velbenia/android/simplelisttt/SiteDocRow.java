/*
 * A tappable row showing one document of a SiteInfo screen. create inflates it, sets si and the
 * child views, and makes the row the click listener for both itself and its open-external button;
 * the constructors set none of these. setInfo stores the id, name and MIME type and shows the
 * name. The button calls si.onDocButtonClicked, while a tap elsewhere flashes the row white and
 * calls si.onDocNameClicked.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbenia.screens.R;

public class SiteDocRow extends RelativeLayout implements View.OnClickListener {

	private SiteInfo si = null;

	private int ecFileId;
	private String name;
	private String mimeType;

	private LinearLayout tvBox = null;
	private TextView tv = null;
	private ECOpenExternalButton openExtBut = null;

	public SiteDocRow(Context context) {
		super(context);
	}

	public SiteDocRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SiteDocRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static SiteDocRow create(SiteInfo si, LayoutInflater li, ViewGroup root) {
		return SiteDocRow.create(si, li, root, true);
	}

	public static SiteDocRow create(SiteInfo si, LayoutInflater li, ViewGroup root, boolean attachToRoot) {
		// Inflated unattached so the cast gets the row itself; attachToRoot then decides whether
		// it is added.
		SiteDocRow sdr = (SiteDocRow)li.inflate(R.layout.site_doc_row, root, false);
		sdr.si = si;
		if (attachToRoot) {
			root.addView(sdr);
		}

		sdr.tvBox = (LinearLayout)sdr.findViewById(R.id.site_doc_name_box);
		sdr.tv = (TextView)sdr.findViewById(R.id.site_doc_name);
		sdr.openExtBut = (ECOpenExternalButton)sdr.findViewById(R.id.site_doc_open_external);

		sdr.openExtBut.setAutoReset(true);
		sdr.openExtBut.setOnClickListener(sdr);

		sdr.setOnClickListener(sdr);

		return sdr;
	}

	public int getECFileId() { return ecFileId; }
	public String getName() { return name; }
	public String getMimeType() { return mimeType; }

	/**
	 * Returns this so the call can be chained after create.
	 */
	public SiteDocRow setInfo(int ecFileId, String name, String mimeType) {
		this.ecFileId = ecFileId;

		this.name = name;

		this.mimeType = mimeType;

		tv.setText(name);

		return this;
	}

	@Override
	public void onClick(View v) {
		if (v == openExtBut) {
			si.onDocButtonClicked(this);
		} else {
			tv.setTextColor(0xff000000);
			tv.setBackgroundColor(0xffffffff);
			tvBox.setBackgroundColor(0xffffffff);
			this.setBackgroundColor(0xffffffff);

			// The black background with white text comes back 125 ms later, while si handles the
			// tap at once.
			this.getHandler().postDelayed(new Runnable() {
				@Override public void run() {
					tv.setTextColor(0xffffffff);
					tv.setBackgroundColor(0xff000000);
					tvBox.setBackgroundColor(0xff000000);
					setBackgroundColor(0xff000000);
				}
			}, 125);

			si.onDocNameClicked(this);
		}
	}
}
