/*
 * Supplies only the symbol for an ECButton101 subclass: a stroked black circle with a diagonal
 * line leading out of it, all sized from the inherited height and drawn onto the inherited cvas.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velbenia.android.util.ECButton101;

public class ECSearchButton extends ECButton101 {

	public ECSearchButton(Context context) {
		super(context);
	}

	public ECSearchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ECSearchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Draws a magnifying glass: a circle with a diagonal handle. */
	@Override
	protected void drawButtonSymbol() {
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(height / 15f);
		cvas.drawCircle(height / 3f, height / 3f, height / 4f, p);
		// The line starts on the circle's edge at 45 degrees, which is the center h/3 plus the
		// radius h/4 divided by √2 on each axis. With height 60: center 20, radius 15, x1 ≈ 30.6,
		// ending at 55.
		float x1 = (float) (height * (1 / 3d + 1d / (4 * Math.sqrt(2))));
		float y1 = x1;
		float x2 = (11 * height) / 12f;
		float y2 = x2;
		cvas.drawLine(x1, y1, x2, y2, p);
	}
}
