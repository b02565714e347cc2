/*
 * Lays out a 200 by 100 view with a blank bitmap and FITS_OR_1TO1 as its maximum zoom-out, then
 * checks the zoom and offsets it starts with. It also checks how a touch drag moves the image and
 * where the drag is stopped.
 */
package com.velbenia.android.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8's image viewer: its start zoom and its drag bounds. */
@RunWith(RobolectricTestRunner.class)
public class TouchPanZoomBitmapViewTest {

	private static TouchPanZoomBitmapView viewOf(int imageWidth, int imageHeight) {
		TouchPanZoomBitmapView v = new TouchPanZoomBitmapView(RuntimeEnvironment.getApplication());
		v.setMaxZoomOut(PanZoomBitmapView.MaxZoomOut.FITS_OR_1TO1);
		v.setImageBitmap(Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888));
		// All expected numbers below follow from this 200 by 100 view size.
		v.layout(0, 0, 200, 100);
		return v;
	}

	private static void touch(TouchPanZoomBitmapView v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void startsWhollyInViewAndCentred() {
		// 800 by 200 fits at min(200/800, 100/200) = 0.25, drawing at 200 by 50; centring leaves
		// (100 - 50) / 2 = 25 above it.
		TouchPanZoomBitmapView large = viewOf(800, 200); // fits at 1/4
		assertEquals(0.25f, large.zoom, 1e-6f);
		assertEquals(0f, large.offsetX, 1e-3f);
		assertEquals(25f, large.offsetY, 1e-3f);

		// The cap at 1 gives offsets of (200 - 50) / 2 = 75 and (100 - 40) / 2 = 30.
		TouchPanZoomBitmapView small = viewOf(50, 40); // would fit at 2.5, so 1:1
		assertEquals(1f, small.zoom, 1e-6f);
		assertEquals(75f, small.offsetX, 1e-3f);
		assertEquals(30f, small.offsetY, 1e-3f);
	}

	@Test
	public void aDragMovesTheImageAndStopsAtItsEdge() {
		TouchPanZoomBitmapView v = viewOf(800, 200);
		// Zooming to 1 about the point 0, 0 keeps the top-left corner in place, so offsetX stays
		// 0.
		v.zoomTo(1f, 0f, 0f);
		assertEquals(1f, v.zoom, 1e-6f);
		assertEquals(0f, v.offsetX, 1e-3f);

		touch(v, MotionEvent.ACTION_DOWN, 150f, 50f);
		// A drag from 150, 50 to 100, 30 moves the image by the same -50 and -20.
		touch(v, MotionEvent.ACTION_MOVE, 100f, 30f);
		assertEquals(-50f, v.offsetX, 1e-3f);
		assertEquals(-20f, v.offsetY, 1e-3f);

		// The offsets stop at the view size minus the image size: 200 - 800 = -600 and 100 - 200 =
		// -100.
		touch(v, MotionEvent.ACTION_MOVE, -900f, -500f);
		touch(v, MotionEvent.ACTION_UP, -900f, -500f);
		assertEquals(-600f, v.offsetX, 1e-3f); // the image's right edge at the view's
		assertEquals(-100f, v.offsetY, 1e-3f);

		// Zoom has a floor at the fitting zoom, 0.25, here.
		v.zoomTo(0.01f, 100f, 50f); // never below the fitting zoom
		assertEquals(0.25f, v.zoom, 1e-6f);
	}
}
