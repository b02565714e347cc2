/*
 * A view whose measured size keeps the relation between width and height given by the two
 * overridable conversions, which by default make it square. onMeasure picks the size from the
 * measure spec modes. It fits inside AT_MOST limits, follows any dimension given EXACTLY, and
 * derives the other dimension from it.
 */
package com.velbenia.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ECSizableView extends View {

  public ECSizableView(Context context) {
    super(context);
  }

  public ECSizableView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ECSizableView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {

    int widthMode = MeasureSpec.getMode(widthSpec);
    int heightMode = MeasureSpec.getMode(heightSpec);
    int widthMeasure = MeasureSpec.getSize(widthSpec);
    int heightMeasure = MeasureSpec.getSize(heightSpec);

    int width;
    int height;

    switch (widthMode) {
    case MeasureSpec.AT_MOST:
      switch (heightMode) {
      // When both dimensions are bounded, the full width is tried first. For example, with limits
      // of 200 by 150 and the square default, the height would be 200, which is over 150, so the
      // width comes from the height instead and is 150. If neither way fits, an Error is thrown.
      case MeasureSpec.AT_MOST:

        height = getHeightForWidth(widthMeasure);
        if (height <= heightMeasure) {
          width = widthMeasure;
          break;
        }

        width = getWidthForHeight(heightMeasure);
        if (width <= widthMeasure) {
          height = heightMeasure;
          break;
        }

        throw new Error("It just won't fit!");

      case MeasureSpec.EXACTLY:

        height = heightMeasure;
        // The width is capped at the limit, so the ratio is not kept when the width derived from
        // the height is larger.
        width = Math.min(widthMeasure, getWidthForHeight(height));
        break;

      default:

        width = widthMeasure;
        height = getHeightForWidth(width);
        break;
      }
      break;

    case MeasureSpec.EXACTLY:

      width = widthMeasure;
      switch (heightMode){
      case MeasureSpec.AT_MOST:
        // The height is likewise capped at its limit.
        height = Math.min(heightMeasure, getHeightForWidth(width));
        break;

      case MeasureSpec.EXACTLY:

        height = heightMeasure;
        break;

      default:

        height = getHeightForWidth(width);
        break;

      }
      break;

    default:

      switch (heightMode) {
      case MeasureSpec.AT_MOST:
      case MeasureSpec.EXACTLY:

        // Width is unconstrained, so it follows from the height.
        height = heightMeasure;
        width = getWidthForHeight(height);
        break;

      default:

        // With neither dimension bounded there is no value to derive a size from.
        throw new Error("Can't figure what size to be!");
      }
      break;
    }

    setMeasuredDimension(width, height);
  }

  // Override when width is a function of height. To be consistent with
  // getHeightForWidth, getWidthForHeight(getHeightForWidth(w)) should equal w.
  protected int getWidthForHeight(int height) {
    return height;
  }

  // Override when height is a function of width.
  protected int getHeightForWidth(int width){
    return width;
  }

}
