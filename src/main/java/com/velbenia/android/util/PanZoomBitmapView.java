/*
 * Holds a zoom and a top-left offset for a bitmap and draws the bitmap through a matrix built from
 * them. Every change ends in keepImageInView, which clamps or centres the offsets and requests a
 * redraw. That covers a new bitmap, a new zoom-out rule, a new view size, zoomTo and panBy, so
 * onDraw can use the fields as they stand. Subclasses move the image only through zoomTo and
 * panBy, which is how touch gestures reach it.
 */
package com.velbenia.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a bitmap at a zoom and an offset. While the scaled image is larger than the view along an
 * axis it is kept from leaving the view along that axis; while it is smaller it is centred.
 */
public class PanZoomBitmapView extends View {

	/**
	 * How far the view may zoom out. FITS_OR_1TO1 is the smaller of the zoom at which the whole
	 * image fits the view and 1:1.
	 */
	public enum MaxZoomOut {
		FITS_OR_1TO1
	}

	/** The largest zoom, 4 screen pixels to an image pixel. */
	protected static final float MAX_ZOOM_IN = 4f;

	private Bitmap bm = null;
	private MaxZoomOut maxZoomOut = MaxZoomOut.FITS_OR_1TO1;
	/**
	 * One matrix, rebuilt at each draw, so onDraw allocates nothing.
	 */
	private final Matrix matrix = new Matrix();

	/** Screen pixels per image pixel. */
	protected float zoom = 1f;
	/** Where the image's top left corner is drawn, in view coordinates. */
	protected float offsetX = 0f;
	protected float offsetY = 0f;

	public PanZoomBitmapView(Context context) {
		super(context);
	}

	public PanZoomBitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PanZoomBitmapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxZoomOut(MaxZoomOut maxZoomOut) {
		this.maxZoomOut = maxZoomOut;
		// Changing the rule can change the smallest zoom, so the view returns to it.
		resetZoomAndOffset();
	}

	public void setImageBitmap(Bitmap bm) {
		this.bm = bm;
		resetZoomAndOffset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size changes both the fitting zoom and the bounds, so zoom and offsets are
		// recomputed.
		resetZoomAndOffset();
	}

	/**
	 * The smallest zoom that maxZoomOut allows for this bitmap in this view.
	 */
	protected float getMinZoom() {
		// With no bitmap, or before layout has given the view a size, the fitting zoom would be
		// meaningless or 0, so 1 is used.
		if (bm == null || getWidth() == 0 || getHeight() == 0) {
			return 1f;
		}
		// For example, a 2000×1000 bitmap in a 500×400 view gives min(0.25, 0.4) = 0.25, the zoom
		// at which the whole image just fits.
		float fits = Math.min((float) getWidth() / bm.getWidth(), (float) getHeight() / bm.getHeight());
		switch (maxZoomOut) {
		case FITS_OR_1TO1:
		default:
			// Small images are not enlarged: a 100×100 bitmap in a 500×400 view fits at 4, and the
			// result is capped to 1.
			return Math.min(fits, 1f);
		}
	}

	/**
	 * Back to the smallest zoom, centred.
	 */
	private void resetZoomAndOffset() {
		// The offsets are zeroed only to be recomputed by keepImageInView, which centres the image
		// along any axis where it fits.
		zoom = getMinZoom();
		offsetX = 0f;
		offsetY = 0f;
		keepImageInView();
	}

	/**
	 * Zooms to z, within the bounds, keeping the image point under (focusX, focusY) where it is.
	 */
	protected void zoomTo(float z, float focusX, float focusY) {
		// The requested zoom is clamped to the range from getMinZoom to 4; a pinch asking for 6
		// gets 4.
		z = Math.max(getMinZoom(), Math.min(z, MAX_ZOOM_IN));
		// This keeps the image point under the focus fixed. With focus 100, offset 0 and zoom
		// going from 1 to 2, the point 100 px into the image moves to 200 px, so the offset
		// becomes 100 − 100·2 = −100.
		offsetX = focusX - (focusX - offsetX) * z / zoom;
		offsetY = focusY - (focusY - offsetY) * z / zoom;
		zoom = z;
		keepImageInView();
	}

	/**
	 * Moves the image by (dx, dy) view pixels, as far as the bounds allow.
	 */
	protected void panBy(float dx, float dy) {
		offsetX += dx;
		offsetY += dy;
		keepImageInView();
	}

	private void keepImageInView() {
		if (bm != null) {
			offsetX = boundOffset(offsetX, bm.getWidth() * zoom, getWidth());
			offsetY = boundOffset(offsetY, bm.getHeight() * zoom, getHeight());
		}
		// This is called even when bm is null, so the view is still redrawn.
		invalidate();
	}

	private static float boundOffset(float offset, float imageSize, float viewSize) {
		// If the image fits along this axis, it is centred and the requested offset is ignored: an
		// image 300 wide in a view 500 wide gets offset 100.
		if (imageSize <= viewSize) {
			return (viewSize - imageSize) / 2f;
		}
		// Otherwise the offset is kept in [viewSize − imageSize, 0], so no gap shows at either
		// edge. For an image 1000 wide in a view 500 wide, −700 becomes −500 and +50 becomes 0.
		return Math.max(viewSize - imageSize, Math.min(offset, 0f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bm != null) {
			// Scaling comes first and translation after, so the offsets are in view pixels, not
			// scaled image pixels.
			matrix.setScale(zoom, zoom);
			matrix.postTranslate(offsetX, offsetY);
			canvas.drawBitmap(bm, matrix, null);
		}
	}
}
