/*
 * Open-somewhere button whose feathers form an arrowhead at the bottom of the base class's
 * vertical shaft, so the arrow points down.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ECOpenInternalButton extends ECOpenSomewhereButton {

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ECOpenInternalButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public ECOpenInternalButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context
	 */
	public ECOpenInternalButton(Context context) {
		super(context);
	}
	
	protected void drawArrowFeathers(Paint p) {
		// The head meets the shaft's lower end at (8.5/17, 11/17), with arms 2/17 above it. For a
		// 34x34 button they run from (13,18) to (17,22) to (21,18).
		final float p65 = 6.5f * width / 17.0f;
		final float p85 = 8.5f * width / 17.0f;
		final float p105 = 10.5f * width / 17.0f;
		final float p90 = 9.0f * height / 17.0f;
		final float p110 = 11.0f * height / 17.0f;
		cvas.drawLine(p65, p90, p85, p110, p);
		cvas.drawLine(p85, p110, p105, p90, p);
	}

}
