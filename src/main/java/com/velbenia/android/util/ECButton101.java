/*
 * Draws a button as a solid background whose colour shows the enabled and clicked state, and
 * leaves the symbol on top to subclasses through drawButtonSymbol. A click handled by the
 * superclass sets the clicked flag and repaints. With auto reset on, a delayed reset clears the
 * flag, so the clicked colour flashes briefly. Otherwise the clicked colour stays until reset is
 * called.
 */
package com.velbenia.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

public abstract class ECButton101 extends ECClickableSizableView {

  public static final int STANDARD_NORMAL_COLOR = Color.WHITE;
  public static final int STANDARD_CLICKED_COLOR = 0xFFFF8000;
  public static final int STANDARD_DISABLED_COLOR = 0xFFC0C0C0;
  public static final int STANDARD_FLASH_INTERVAL_MILLIS = 125;

  protected Canvas cvas = null;
  protected int width = 0;
  protected int height = 0;

  private boolean autoReset = false;
  private int clickedBackgroundColor = 0;
  private int normalBackgroundColor = 0;
  private int disabledBackgroundColor = 0;

  public ECButton101(Context context) {
    super(context);
    setColors(STANDARD_CLICKED_COLOR, STANDARD_NORMAL_COLOR, STANDARD_DISABLED_COLOR);
  }

  public ECButton101(Context context, AttributeSet attrs) {
    super(context, attrs);
    setColors(STANDARD_CLICKED_COLOR, STANDARD_NORMAL_COLOR, STANDARD_DISABLED_COLOR);
  }

  public ECButton101(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setColors(STANDARD_CLICKED_COLOR, STANDARD_NORMAL_COLOR, STANDARD_DISABLED_COLOR);
  }

  public void setColors(
      int clickedBackgroundColor,
      int normalBackgroundColor,
      int disabledBackgroundColor){
    this.normalBackgroundColor = normalBackgroundColor;
    this.clickedBackgroundColor = clickedBackgroundColor;
    this.disabledBackgroundColor = disabledBackgroundColor;
  }

  /*
   * Pass true to have the view reset itself shortly after a click, giving a
   * brief flash of the clicked colour. Pass false if the view should keep looking
   * clicked until reset() is called.
   */
  public void setAutoReset(boolean enabled) {
    autoReset = enabled;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Calls that repeat the current state do nothing, so they neither reset nor repaint. Disabling
    // also makes the view unclickable.
    if (enabled != isEnabled()) {
      super.setEnabled(enabled);
      setClickable(enabled);
      reset();
    }
  }

  public void reset() {
    beenClickedFlag = false;
    invalidate();
  }

  @Override
  protected void onClick() {
    invalidate();
    if (autoReset) {
      // Creates the 'flicker' impression of there being a button click.
      getHandler().postDelayed(new Runnable(){
        public void run(){
          reset();
        }
      }, STANDARD_FLASH_INTERVAL_MILLIS);
    }
  }

  @Override
  protected void onDraw(Canvas cvas) {
    super.onDraw(cvas);
    // The canvas and size are stored in fields because drawButtonSymbol takes no arguments and has
    // to draw with them.
    this.cvas = cvas;
    width = getWidth();
    height = getHeight();
    // Disabled takes precedence over clicked: a disabled view shows the disabled colour even while
    // beenClickedFlag is set.
    cvas.drawColor(
      isEnabled()
          ? (beenClickedFlag ? clickedBackgroundColor : normalBackgroundColor)
          : disabledBackgroundColor);
    drawButtonSymbol();
  }

  protected abstract void drawButtonSymbol();
}
