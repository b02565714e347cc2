/*
 * Turns touch input into PanZoomBitmapView calls. Every event goes first to a
 * ScaleGestureDetector, whose onScale calls zoomTo with the pinch focus. One-finger moves then
 * become panBy deltas from the last recorded finger position. lastX and lastY are updated on down,
 * move and pointer-up, so each delta is measured from a finger that is still down.
 */
package com.velbenia.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A PanZoomBitmapView that one finger drags and two fingers pinch to zoom.
 */
public class TouchPanZoomBitmapView extends PanZoomBitmapView {

	private ScaleGestureDetector scaleDetector = null;
	/**
	 * Last position of the tracked finger, in view coordinates.
	 */
	private float lastX = 0f;
	private float lastY = 0f;

	public TouchPanZoomBitmapView(Context context) {
		super(context);
		init();
	}

	public TouchPanZoomBitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TouchPanZoomBitmapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Each constructor calls this after super, because the detector needs the view's Context.
	 */
	private void init() {
		scaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						// The scale factor is relative to the previous scale event, so it
						// multiplies the current zoom: zoom 1.5 with factor 1.1 asks for 1.65,
						// which zoomTo then clamps.
						zoomTo(zoom * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Only a lone finger drags; two fingers are the scale detector's.
			if (ev.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				panBy(ev.getX() - lastX, ev.getY() - lastY);
			}
			// The position is updated even during a pinch, so a drag that follows does not jump by
			// the distance moved while pinching.
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The drag goes on from the finger that stays down.
			int stays = ev.getActionIndex() == 0 ? 1 : 0;
			// With two fingers down, lifting index 0 leaves index 1, and lifting any other leaves
			// index 0.
			lastX = ev.getX(stays);
			lastY = ev.getY(stays);
			break;
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		}
		// Returning true claims the whole gesture, so later move and up events keep arriving here.
		return true;
	}
}
