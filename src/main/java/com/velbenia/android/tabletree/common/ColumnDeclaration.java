package com.velbenia.android.tabletree.common;

import com.velbenia.util.SimpleSerializer;

import java.io.IOException;

/**
 * Representation of the relationship between the data for a column in a table
 * and the view that will display it.
 *
 */
public class ColumnDeclaration {

  /**
   * One slot per style, indexed by NORMAL_STYLE and HILITE_STYLE. A null slot means no layout has
   * been set for that style.
   */
  protected LayoutDeclaration[] layouts = new LayoutDeclaration[TableTreeConstants.STYLE_COUNT];
  protected boolean usesXmlLayouts = false;
  /**
   * Counts the non-null slots in layouts. setLayout raises it only when it fills an empty slot, so
   * replacing a layout leaves it unchanged.
   */
  protected int inUseStyleCount = 0;

  /**
   * Each row stays null until setTextViewCount allocates it. textViewIdCounts[i] says how many
   * entries of textViewIds[i] are filled.
   */
  protected int[][] textViewIds = new int[TableTreeConstants.STYLE_COUNT][];
  protected int[] textViewIdCounts = new int[TableTreeConstants.STYLE_COUNT];
  protected String[] textViewTags = null;
  protected int textViewTagCount = 0;

  protected WidthMode mode = WidthMode.USE_GIVEN_SHARE;
  protected float shareOfWidth = 1f;
  protected int absoluteWidth = 0;
  protected float weight = 0f;
  protected int gravity = TableTreeConstants.NO_GRAVITY;

  /**
   * Shared by ids and tags. Position n holds the factor for the nth id of a style, or for the nth
   * tag. It is null until setTextViewCount runs.
   */
  protected float[] textSizeScaleFactors = null;

  /**
   * Default constructor.
   */
  public ColumnDeclaration() { 
  }

  /**
   * Constructor that includes most things except the textSizeScaleFactors.
   *
   * @param mode                  The method for the column determining its width.
   * @param shareOfWidth          For USE_GIVEN_SHARE mode, the share of the available
   *                                width to be used.
   * @param absoluteWidth         For ABSOLUTE mode, the width in pixels.
   * @param weight                For USE_REMAINING_SPACE mode, the weight for apportioning
   *                              the remaining space.
   * @param gravity               The gravity to apply to the content views.
   */
  public ColumnDeclaration(
      WidthMode mode,
      float shareOfWidth,
      int absoluteWidth,
      float weight,
      int gravity) {
    this.mode = mode;
    this.shareOfWidth = shareOfWidth;
    this.absoluteWidth = absoluteWidth;
    this.weight = weight;
    this.gravity = gravity;
  }

  /**
   * Constructor to deserialize from the given SimpleSerialize.
   * @param ss SimpleSerialize to deserialize from.
   * @param lds Passed to the deserialize method - see there.
   * @throws IOException if a problem occurs.
   * @see #deserialize
   */
  public ColumnDeclaration(SimpleSerializer ss, LayoutDeclaration.Deserializer lds) throws IOException {
    deserialize(ss, lds);
  }

  /**
   * Set the layout for one of the styles on this column. If a layout has already
   * been declared for the given style it is replaced.
   * @param style One of NORMAL_STYLE or HILITE_STYLE
   * @param layout The new layout
   * @return A reference to <code>this</code> for chaining.
   */
  public ColumnDeclaration setLayout(int style, LayoutDeclaration layout) {
    if (layout == null)
      throw new Error("Attempt to explicitly set a null layout for a style");
    // The layout being replaced is not compared, and the flag changes only once the new layout
    // is accepted.
    for (int i = 0; i < layouts.length; i++) {
      if (i != style && layouts[i] != null && layouts[i].isUsingXmlLayouts() != layout.isUsingXmlLayouts()) {
        throw new Error("If one of the layouts in a column uses XML, then so must all the others");
      }
    }
    this.usesXmlLayouts = layout.isUsingXmlLayouts();
    // Only filling an empty slot counts as a new style in use.
    if (layouts[style] == null)
      inUseStyleCount++;
    layouts[style] = layout;
    return this;
  }

  /**
   * Set the number of text views used in the layout. The text view id arrays for
   * each style, the text view tags and the textSizeScaleFactors are all allocated
   * with the given number of elements, and the id and tag counts are reset to zero,
   * so ids and tags have to be set one by one using {@link #setTextViewId} or
   * {@link #setTextViewTag}.
   * @param textViewCount Number of text views in the composite view.
   * @return A reference to <code>this</code> for chaining.
   */
  public ColumnDeclaration setTextViewCount(int textViewCount) {
    // Calling this again discards any ids, tags and factors already set.
    for (int i = 0; i < TableTreeConstants.STYLE_COUNT; i++) {
      textViewIds[i] = new int[textViewCount];
      textViewIdCounts[i] = 0;
    }
    textViewTags = new String[textViewCount];
    textViewTagCount = 0;
    textSizeScaleFactors = new float[textViewCount];
    return this;
  }

  /**
   * Set the view id of an identified view in the composite view.
   * <p>
   * Ids are kept per style, but the scale factor is stored by position within the
   * style's list of ids, so the ids for both styles should be given in the same order.
   * </p>
   * @param style One of NORMAL_STYLE or HILITE_STYLE.
   * @param id A view id, or NOT_A_VIEW_ID.
   * @param textSizeScaleFactor For autosized text, a scaling of the cell width used to scale the
   *                            size of this text in the identified views.
   * @return A reference to <code>this</code> for chaining.
   */
  public ColumnDeclaration setTextViewId(int style, int id, float textSizeScaleFactor) {
    // The factor position is this style's own count, so the second style overwrites the first
    // style's factors. Example: NORMAL id with 1.5, then HILITE id with 2.0, leaves factor[0] =
    // 2.0. Setting more ids than textViewCount throws ArrayIndexOutOfBoundsException.
    textViewIds[style][textViewIdCounts[style]] = id;
    textSizeScaleFactors[textViewIdCounts[style]++] = textSizeScaleFactor;
    return this;
  }

  /**
   * Set a tag for an identified view in the composite view.
   * @param textViewTag A view tag.
   * @param textSizeScaleFactor For autosized text, a scaling of the cell width used to scale the
   *                            size of this text in the tagged view.
   * @return A reference to <code>this</code> for chaining.
   */
  public ColumnDeclaration setTextViewTag(String textViewTag, float textSizeScaleFactor) {
    // Tags use the same factor positions as ids, so the nth tag replaces the factor given with the
    // nth id.
    textViewTags[textViewTagCount] = textViewTag;
    textSizeScaleFactors[textViewTagCount++] = textSizeScaleFactor;
    return this;
  }

  /**
   * Set the text size scale factor for the default text view. This is the one that is
   * scaled if plain text is being displayed.
   * @param textSizeScaleFactor The scale factor.
   * @return A reference to <code>this</code> for chaining.
   */
  public ColumnDeclaration setDefaultTextViewScaleFactor(float textSizeScaleFactor){
    // Overwrites the factor set by the first id or tag. This needs setTextViewCount to have been
    // called with a count of at least 1.
    textSizeScaleFactors[0] = textSizeScaleFactor;
    return this;
  }

  /**
   * Save the declaration to the given SimpleSerializer. This also applies
   * to any subclass - if extra information is needed about the subclass then it
   * should be handled outside this method.
   * @param ss Receiving SimpleSerializer
   * @throws IOException if a problem arises.
   */
  public void serialize(SimpleSerializer ss) throws IOException {
    // The check runs before anything is encoded, so a failed check writes nothing for this column.
    checkTextViewCounts();
    // The write order here must match deserialize field for field.
    for (int i = 0; i < TableTreeConstants.STYLE_COUNT; i++) {
      boolean layoutIsSet = layouts[i] != null;
      ss.encode(layoutIsSet);
      if (layoutIsSet)
        layouts[i].serialize(ss);
    }
    // Both values are stored as they are, not recomputed from the layouts on reading.
    ss.encode(usesXmlLayouts);
    ss.encode(inUseStyleCount);
    for (int i = 0; i < TableTreeConstants.STYLE_COUNT; i++) {
      int count = textViewIdCounts[i];
      ss.encode(count);
      for (int j = 0; j < count; j++)
        ss.encode(textViewIds[i][j]);
    }
    ss.encode(textViewTagCount);
    for (int i = 0; i < textViewTagCount; i++)
      ss.encode(textViewTags[i]);
    mode.serialize(ss);
    ss.encode(shareOfWidth);
    ss.encode(absoluteWidth);
    ss.encode(weight);
    ss.encode(gravity);
    // Written with its full array length, which is 0 when setTextViewCount was never called.
    float[] factors = textSizeScaleFactors == null ? new float[0] : textSizeScaleFactors;
    ss.encode(factors.length);
    for (float f : factors)
      ss.encode(f);
  }

  /**
   * Styles without a layout are ignored, and every style with a layout must have the same id
   * count. Ids and tags may each be zero, but if both are nonzero they must match. Example: 3 ids
   * and 0 tags passes, while 3 ids and 2 tags throws.
   */
  private void checkTextViewCounts() {
    boolean firstTime = true;
    int tviCount = 0;
    for (int i = 0; i < TableTreeConstants.STYLE_COUNT; i++) {
      if (layouts[i] != null) {
        if (!firstTime && tviCount != textViewIdCounts[i])
          throw new Error("All styles with non null layouts must have the same number of text view ids as each other");
        tviCount = textViewIdCounts[i];
        firstTime = false;
      }
    }
    if (textViewTagCount != 0
        && tviCount != 0
        && textViewTagCount != tviCount)
      throw new Error("If both text view ids and tags are given there must be the same number of each");
  }

  /**
   * Load the declaration from the given SimpleSerializer. This also applies
   * to any subclass - if extra information is needed about the subclass then it
   * should be handled outside this method.
   * @param ss SimpleSerializer to read from.
   * @param lds Deserializer to deserialize the layout declarations.
   * @throws IOException if a problem occurs.
   */
  public void deserialize(SimpleSerializer ss, LayoutDeclaration.Deserializer lds)
      throws IOException {
    // Reads in exactly the order serialize writes.
    for (int i = 0; i < TableTreeConstants.STYLE_COUNT; i++) {
      if (ss.decodeBoolean()) {
        layouts[i] = lds.deserialize(ss);
      }
      else layouts[i] = null;
    }
    usesXmlLayouts = ss.decodeBoolean();
    inUseStyleCount = ss.decodeInt();
    for (int i = 0; i < TableTreeConstants.STYLE_COUNT; i++) {
      int count = textViewIdCounts[i] = ss.decodeInt();
      // An existing row is reused when it is large enough. Otherwise one of the decoded size is
      // allocated.
      if (textViewIds[i] == null || textViewIds[i].length < count)
        textViewIds[i] = new int[count];
      for (int j = 0; j < count; j++)
        textViewIds[i][j] = ss.decodeInt();
    }
    textViewTagCount = ss.decodeInt();
    // As with the id rows, an array is allocated only when the existing one is missing or too small.
    if (textViewTags == null || textViewTags.length < textViewTagCount)
      textViewTags = new String[textViewTagCount];
    for (int i = 0; i < textViewTagCount; i++)
      textViewTags[i] = ss.decodeString();
    mode = WidthMode.deserialize(ss);
    shareOfWidth = ss.decodeFloat();
    absoluteWidth = ss.decodeInt();
    weight = ss.decodeFloat();
    gravity = ss.decodeInt();
    // Always replaced by a new array of the encoded length.
    textSizeScaleFactors = new float[ss.decodeInt()];
    for (int i = 0; i < textSizeScaleFactors.length; i++)
      textSizeScaleFactors[i] = ss.decodeFloat();
  }
  
  /**
   * Get the layout for the identified style. Null means no layout has been set for that style.
   * @param style <ul><li>NORMAL_STYLE - non-mark or non-select variation.</li><li>HILITE_STYLE - select or mark variation.</li></ul>
   * @return The layout, or null if none has been set for that style.
   */
  public LayoutDeclaration getLayout(int style) {
    // style must be from 0 to STYLE_COUNT - 1, or this throws ArrayIndexOutOfBoundsException.
    return layouts[style];
  }

  /**
   * Get the number of view IDs set up for the identified style. This has no meaning if a
   * layout is not set up for the style, e.g. if getLayout(style) == null
   * @param style <ul><li>NORMAL_STYLE - non-mark or non-select variation.</li><li>HILITE_STYLE - select or mark variation.</li></ul>
   * @return The number of view IDs set up for the style.
   */
  public int getTextViewIdCount(int style) {
    return textViewIdCounts[style];
  }

  /**
   * Get the view IDs set up for the identified style. The array may be larger
   * than needed - getTextViewIdCount(style) indicates how many are actually in use.
   * @param style <ul><li>NORMAL_STYLE - non-mark or non-select variation.</li><li>HILITE_STYLE - select or mark variation.</li></ul>
   * @return The view IDs set up for the style.
   */
  public int[] getTextViewIds(int style) {
    // This returns the internal array itself, so changes to it change the declaration.
    return textViewIds[style];
  }

  /**
   * Get the mode, which provides info about how the view is laid out.
   * @return The mode.
   */
  public WidthMode getMode(){
    return mode;
  }

  /**
   * Get the number of 'in use' styles, based on whether a non null layout has been
   * explicitly assigned for those styles.
   * @return The number of 'in use' layouts.
   */
  public int getInUseStyleCount() {
    return inUseStyleCount;
  }

  /**
   * Find out whether XML layouts are being used or not.
   * @return Whether XML layouts are being used or not.
   */
  public boolean isUsingXmlLayouts() {
    return usesXmlLayouts;
  }

  /**
   * For USE_GIVEN_SHARE mode, the share of the available width to be used.
   * @return The share of the available width to be used.
   */
  public float getShareOfWidth() {
    return shareOfWidth;
  }

  /**
   * For ABSOLUTE mode, the width to be used.
   * @return The width in pixels.
   */
  public int getAbsoluteWidth() {
    return absoluteWidth;
  }

  /**
   * If the view ids are not declared individually, then an array of tags is
   * maintained. This method returns the number of tags declared.
   * @return The number of tags declared.
   */
  public int getTextViewTagCount() {
    return textViewTagCount;
  }

  /**
   * If the view ids are not declared individually, then an array of tags is
   * maintained. This method returns that array.
   * @return The array of tags.
   */
  public String[] getTextViewTags() {
    return textViewTags;
  }

  /**
   * The weight of the column, for apportioning remaining space.
   * @return Weight of the column.
   */
  public float getWeight() {
    return weight;
  }

  /**
   * The gravity the column will use in the content views.
   * @return The gravity.
   */
  public int getGravity() {
    return gravity;
  }

  /**
   * Get the text size scale factors.
   * @return A float array containing the factors.
   */
  public float[] getTextSizeScaleFactors() {
    return textSizeScaleFactors;
  }
}
