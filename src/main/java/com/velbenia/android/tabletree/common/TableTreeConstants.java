/*
 * Style indexes, the count that sizes per-style arrays, and markers for an unset view id and
 * gravity.
 */
package com.velbenia.android.tabletree.common;

public interface TableTreeConstants {

  // Styles are numbered 0 to STYLE_COUNT - 1.
  public static final int STYLE_COUNT = 2;
  public static final int NORMAL_STYLE = 0;
  public static final int HILITE_STYLE = 1;

  public static final int NOT_A_VIEW_ID = -1;

  public static final int NO_GRAVITY = 0;
}
