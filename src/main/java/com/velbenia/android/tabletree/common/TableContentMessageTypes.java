package com.velbenia.android.tabletree.common;

/**
 * The codes must stay distinct from each other so a reader can tell the message kinds apart.
 */
public interface TableContentMessageTypes {

  // Used when the rowId is not known
  int CONTENT_MSG_ROW_NO_ID = 1;
  // Used when the rowId is known
  int CONTENT_MSG_ROW_ID = 2;
  // Used when the cellId is not known
  int CONTENT_MSG_CELL_NO_ID = 3;
  // Used to demarcate content for a cell with a known cellId
  int CONTENT_MSG_CELL_ID = 4;
  // Used to demarcate cell data content
  int CONTENT_MSG_CELL_DATA = 5;
  // Indicates end of the content
  int CONTENT_MSG_END_OF_CONTENT = 6;
  // Used to demarcate content for a row with a known list of rowIds
  int CONTENT_MSG_ROW_ID_ARRAY = 7;
  // Used to demarcate content for a cell with a known array of cellIds
  int CONTENT_MSG_CELL_ID_ARRAY = 8;
}
