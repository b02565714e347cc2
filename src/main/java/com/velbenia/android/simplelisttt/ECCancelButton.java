/*
 * Button that draws a black X with two diagonal strokes of width height/15. Both axes are measured
 * from height, inset by a tenth on each side.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velbenia.android.util.ECButton101;

public class ECCancelButton extends ECButton101 {

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ECCancelButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public ECCancelButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context
	 */
	public ECCancelButton(Context context) {
		super(context);
	}

	protected void drawButtonSymbol() {
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(height/15.0f);
		// Uses the inherited height and cvas. For a height of 50, c1=5 and c9=45, so the lines run
		// from (5,5) to (45,45) and from (5,45) to (45,5).
		final float c1 = height/10.0f;
		final float c9 = height - c1;
		cvas.drawLine(c1, c1, c9, c9, p);
		cvas.drawLine(c1, c9, c9, c1, p);
	}
	
}
