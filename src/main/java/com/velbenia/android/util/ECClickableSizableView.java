package com.velbenia.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Basic superclass for a sizable Android View that handles clicks.
 */
public abstract class ECClickableSizableView extends ECSizableView implements View.OnClickListener {

  protected boolean beenClickedFlag = false;
  private View.OnClickListener callerListener = null;

  public ECClickableSizableView(Context context) {
    super(context);
    init();
  }

  public ECClickableSizableView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ECClickableSizableView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    // The superclass setter is used, so this view is the platform listener. The override below
    // only records the caller's listener.
    super.setOnClickListener(this);
  }

  @Override
  public void setOnClickListener(View.OnClickListener l) {
    // Passing null removes the caller's listener but leaves the view clickable.
    callerListener = l;
    if (l != null) setClickable(true);
  }

  public void onClick(View v) {
    // Set before onClick() so the subclass sees it, and before the caller's listener runs.
    beenClickedFlag = true;
    onClick();
    if (callerListener != null) callerListener.onClick(this);
  }

  /**
   * Implement this in the sub-class to handle a click i.e. put the 'been clicked'
   * background colour up, or contract to the 'down' state. beenClickedFlag is
   * already set when this is called.
   * No need to deal with listeners that may be attached - we look after those.
   */
  protected abstract void onClick();
}
