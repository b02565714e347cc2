/*
 * Holds one layout as inline XML text, a layout id or a layout resource name, with chaining
 * setters, and writes or reads the three fields in a fixed order through a SimpleSerializer. A
 * layout counts as XML-based when either string is set. The Deserializer interface lets a caller
 * choose how each layout is rebuilt when a column is read back.
 */
package com.velbenia.android.tabletree.common;

import com.velbenia.util.SimpleSerializer;

import java.io.IOException;

/**
 * Info for the declaration of an Android Layout.
 */

public class LayoutDeclaration {

  protected String layoutXml = null;
  /**
   * NOT_A_VIEW_ID marks that no layout id has been set.
   */
  protected int layoutId = TableTreeConstants.NOT_A_VIEW_ID;
  protected String layoutResourceName = null;

  public LayoutDeclaration() {
  }

  public LayoutDeclaration(SimpleSerializer ss) throws IOException {
    deserialize(ss);
  }

  public LayoutDeclaration setLayoutXml(String layoutXml) {
    this.layoutXml = layoutXml;
    return this;
  }

  public LayoutDeclaration setLayoutId(int layoutId) {
    this.layoutId = layoutId;
    return this;
  }

  public LayoutDeclaration setLayoutResourceName(String layoutResourceName) {
    this.layoutResourceName = layoutResourceName;
    return this;
  }

  /**
   * The field order here must match deserialize exactly: the XML string, then the id, then the
   * resource name.
   */
  public void serialize(SimpleSerializer ss) throws IOException {
    ss.encode(layoutXml);
    ss.encode(layoutId);
    ss.encode(layoutResourceName);
  }

  public void deserialize(SimpleSerializer ss) throws IOException {
    layoutXml = ss.decodeString();
    layoutId = ss.decodeInt();
    layoutResourceName = ss.decodeString();
  }

  public String getLayoutXml() {
    return layoutXml;
  }

  public int getLayoutId() {
    return layoutId;
  }

  public String getLayoutResourceName() {
    return layoutResourceName;
  }

  /**
   * A layout id alone does not count; if either string is non-null the result is true, even when
   * an id is also set.
   */
  public boolean isUsingXmlLayouts() {
    return layoutResourceName != null || layoutXml != null;
  }

  public static interface Deserializer {
    LayoutDeclaration deserialize(SimpleSerializer ss) throws IOException;
  }

  public class StandardDeserializer implements Deserializer {
    public LayoutDeclaration deserialize(SimpleSerializer ss) throws IOException {
      return new LayoutDeclaration(ss);
    }
  }
}
