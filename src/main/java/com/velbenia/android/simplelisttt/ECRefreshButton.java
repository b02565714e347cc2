/*
 * Button that draws two vertical arrows: one pointing up at 3/10 of the height from the left, and
 * one pointing down at 7/10. All coordinates derive from height, so the symbol is square. Filled
 * dots at the two tips cover the corners left by the default butt stroke ends.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velbenia.android.util.ECButton101;

public class ECRefreshButton extends ECButton101 {

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ECRefreshButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public ECRefreshButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context
	 */
	public ECRefreshButton(Context context) {
		super(context);
	}
	
	/* (non-Javadoc)
	 * @see com.velbenia.android.util.ECButton101#drawButtonSymbol()
	 */
	@Override
	protected void drawButtonSymbol() {
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.STROKE);
		final float thickness = height/15.0f;
		p.setStrokeWidth(thickness);
		// For a height of 50: c1=5, c3=15, c5=25, c7=35, c9=45. The up arrow is the shaft (15,5)
		// to (15,45) with arms to (5,15) and (25,15); the down arrow is the shaft (35,45) to
		// (35,5) with arms to (25,35) and (45,35).
		final float c1 = height/10.0f;
		final float c3 = 3.0f*c1;
		final float c5 = height/2.0f;
		final float c7 = height - c3;
		final float c9 = height - c1;
		cvas.drawLine(c1, c3, c3, c1, p);
		cvas.drawLine(c3, c1, c3, c9, p);
		cvas.drawLine(c3, c1, c5, c3, p);
		cvas.drawLine(c7, c9, c5, c7, p);	
		cvas.drawLine(c7, c9, c7, c1, p);
		cvas.drawLine(c7, c9, c9, c7, p);
		// Each dot has a radius of half the stroke width, so it fills exactly the stroke's width
		// at the tip.
		p.setStyle(Paint.Style.FILL);
		final float r = thickness/2.0f;
		cvas.drawCircle(c3, c1, r, p);
		cvas.drawCircle(c7, c9, r, p);
	}
	
}
