package com.velbenia.android.tabletree.common;

/**
 * Map from a hash identifying an android style resource to an android resource id.
 */
public interface IdMapper{
  
  /**
   * Translate a resource identifier into an int.
   * @param id Resource identifier desired.
   * @return Integer representing the resource to android.
   */
  public int mapToAndroidId(int id);
}
