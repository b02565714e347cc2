package com.velbenia.android.simplelisttt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.velbenia.android.util.PanZoomBitmapView;
import com.velbenia.android.util.TouchPanZoomBitmapView;
import com.velbenia.screens.R;

/**
 * The bitmap and title come in through static fields, not intent extras. createOwnIntent must be
 * called just before this activity starts. onCreate clears both fields, and a recreated instance
 * gets both from the instance that it replaces.
 */
public class SiteDocDisplayImage extends Activity {

	private static Bitmap incomingBm = null;
	private static String incomingTitle = null;

	public static Intent createOwnIntent(Context ctx, String fileName, Bitmap bm) {
		SiteDocDisplayImage.incomingTitle = fileName;
		SiteDocDisplayImage.incomingBm = bm;

		return new Intent(ctx, SiteDocDisplayImage.class);
	}

	/** The title and bitmap shown, kept for the instance that a configuration change makes. */
	private Object[] shown = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.site_doc_display_image);

		shown = (Object[]) getLastNonConfigurationInstance();
		if (shown != null) {
			incomingTitle = (String) shown[0];
			incomingBm = (Bitmap) shown[1];
		}
		shown = new Object[] {incomingTitle, incomingBm};

		((TextView)findViewById(R.id.site_doc_title)).setText(incomingTitle);
		// Clearing the field keeps the static from holding the value after it has been shown.
		incomingTitle = null;

		TouchPanZoomBitmapView pzView = (TouchPanZoomBitmapView)findViewById(R.id.site_doc_bitmap_view);
		pzView.setMaxZoomOut(PanZoomBitmapView.MaxZoomOut.FITS_OR_1TO1);
		pzView.setImageBitmap(incomingBm);
		incomingBm = null;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return shown;
	}
}
