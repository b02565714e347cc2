/*
 * Open-somewhere button whose feathers form an arrowhead at the top of the base class's vertical
 * shaft, so the arrow points up.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ECOpenExternalButton extends ECOpenSomewhereButton {

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ECOpenExternalButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public ECOpenExternalButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context
	 */
	public ECOpenExternalButton(Context context) {
		super(context);
	}

	protected void drawArrowFeathers(Paint p) {
		// The feathers start 2/17 of the width to each side of the shaft and 2/17 of the height
		// below its top. For a 34x34 button they run from (13,10) to (17,6) to (21,10).
		final float p65 = 6.5f * width / 17.0f;
		final float p85 = 8.5f * width / 17.0f;
		final float p105 = 10.5f * width / 17.0f;
		final float p30 = 3.0f * height / 17.0f;
		final float p50 = 5.0f * height / 17.0f;
		cvas.drawLine(p65, p50, p85, p30, p);
		cvas.drawLine(p85, p30, p105, p50, p);
	}

}
