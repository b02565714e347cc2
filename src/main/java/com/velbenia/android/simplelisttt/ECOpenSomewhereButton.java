/*
 * Each constructor passes the same three colours to ECButton101. drawButtonSymbol lays the figure
 * out on a 17-by-17 grid, scaled by width horizontally and by height vertically. It then calls
 * drawArrowFeathers with the same Paint, so the arrowhead matches the base in colour, stroke width
 * and round caps.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velbenia.android.util.ECButton101;

/** Base class for buttons that open something elsewhere.
 * All of these buttons have a base of three sides of a rectangle with a vertical arrow line rising out of the base;
 * subclasses draw the arrow's feathers.
 */
public abstract class ECOpenSomewhereButton extends ECButton101 {
	
	/**
	 * Passed to setColors in every constructor.
	 */
	private final static int CLICKED_COLOR = Color.WHITE;
	private final static int DISABLED_COLOR = Color.BLACK;
	private final static int NORMAL_COLOR = Color.BLACK;
	
	public ECOpenSomewhereButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setColors(CLICKED_COLOR,DISABLED_COLOR,NORMAL_COLOR);
	}

	public ECOpenSomewhereButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColors(CLICKED_COLOR,DISABLED_COLOR,NORMAL_COLOR);
	}

	public ECOpenSomewhereButton(Context context) {
		super(context);
		setColors(CLICKED_COLOR,DISABLED_COLOR,NORMAL_COLOR);
	}

	@Override
	protected void drawButtonSymbol() {
		Paint p = new Paint();
		// A disabled button draws in grey. An enabled button draws in NORMAL_COLOR once
		// beenClickedFlag is set and in CLICKED_COLOR before that.
		p.setColor(isEnabled() ? beenClickedFlag ? NORMAL_COLOR : CLICKED_COLOR : 0xFF808080);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(height/17.0f);
		// Round caps make the joined segment ends meet without visible notches at the corners.
		p.setStrokeCap(Paint.Cap.ROUND);
		final float p25 = 2.5f * width / 17.0f;
		final float p45 = 4.5f * width / 17.0f;
		final float p85 = 8.5f * width / 17.0f;
		final float p125 = 12.5f * width / 17.0f;
		final float p145 = 14.5f * width / 17.0f;
		final float p30 = 3.0f * height / 17.0f;
		final float p70 = 7.0f * height / 17.0f;
		final float p110 = 11.0f * height / 17.0f;
		final float p140 = 14.0f * height / 17.0f;
		// Draws the base: a short ledge from x 4.5 to 2.5 at y 7, down to y 14, across to x 14.5,
		// and up and in to x 12.5. This leaves a gap at the top through which the shaft at x 8.5,
		// from y 3 to 11, rises.
		cvas.drawLine(p45, p70, p25, p70, p);
		cvas.drawLine(p25, p70, p25, p140, p);
		cvas.drawLine(p25, p140, p145, p140, p);
		cvas.drawLine(p145, p140, p145, p70, p);
		cvas.drawLine(p145, p70, p125, p70, p);
		cvas.drawLine(p85, p30, p85, p110, p);
		drawArrowFeathers(p);
	}
	
	/**
	 * Called last with the prepared Paint; implementations draw in the same inherited cvas and use
	 * the same grid.
	 */
	protected abstract void drawArrowFeathers(Paint p);

}
