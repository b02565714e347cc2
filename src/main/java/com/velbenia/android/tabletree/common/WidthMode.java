package com.velbenia.android.tabletree.common;

import com.velbenia.util.SimpleSerializer;

import java.io.IOException;

/**
 * Method for determining column widths, see doc in the individual values.
 */
public enum WidthMode {
  /**
   * Fit to the widest contents of the column.
   */
  FIT_WIDEST(false),

  /**
   * The column is sized as a proportion of the total width, according to the
   * proportion. The proportions of all those using this
   * WidthMode should stack up to no more than 1.0, or the width
   * management may lead to squashing.
   */
  USE_GIVEN_SHARE(true),

  /**
   * All columns sized as above are adjusted by redistributing the total space
   * according to their percentages.
   */
  PROPORTIONAL(true),

  /**
   * The column uses the width indicated.
   */
  ABSOLUTE(false),

  /**
   * The column uses the remaining width proportionally according to weight(s)
   * after non proportional columns have been sized.
   */
  USE_REMAINING_SPACE(false);

  /**
   * True only for USE_GIVEN_SHARE and PROPORTIONAL.
   */
  private boolean tweakable = false;

  /**
   * This must list the constants in declaration order. serialize writes ordinal() and deserialize
   * indexes this array, so any new constant needs an entry here at the same position.
   */
  private static WidthMode[] modesByOrdinal = {WidthMode.FIT_WIDEST, WidthMode.USE_GIVEN_SHARE,
      WidthMode.PROPORTIONAL, WidthMode.ABSOLUTE, WidthMode.USE_REMAINING_SPACE};

  private WidthMode(boolean tweakable) {
    this.tweakable = tweakable;
  }

  /**
   * Some modes imply an additional parameter, which can be thought of as a
   * 'tweak' to the mode - others are simply 'what they are'.
   * @return Whether the mode implies an additional parameter.
   */
  public boolean isTweakable() {
    return tweakable;
  }

  public void serialize(SimpleSerializer ss) throws IOException {
    ss.encode(this.ordinal());
  }

  public static WidthMode deserialize(SimpleSerializer ss) throws IOException {
    // A decoded value outside 0 to 4 throws ArrayIndexOutOfBoundsException.
    return modesByOrdinal[ss.decodeInt()];
  }
}
