/*
 * Decodes table content from a SimpleSerializer and replays it on a Tabulator as row starts, cell
 * starts, cell text, and a final finishTable. It expects the Tabulator to be started already, with
 * its columns declared by TableDeclarationReceiver. It can also record the raw input it reads, so
 * TableReceiver can store the content and replay it later.
 */
package com.velbenia.android.tabletree.android;

import com.velbenia.android.tabletree.common.TableContentMessageTypes;
import com.velbenia.util.SimpleSerializer;

import java.io.IOException;

public class TableContentReceiver implements TableContentMessageTypes {

  // Instances of this class receive and interpret content of tables sent over a network
  // (or otherwise serialized); instances may be reused for repeated reception.

  private static final boolean VERBOSE = false;

  private static final String TAG = "velbeNia";

  /**
   * Holds the recording from the last receive that reached end of content, or null if that receive
   * did not record.
   */
  private String recordedContent = null;

  public void receive(SimpleSerializer ss, Tabulator ttor) throws IOException {

    receive(ss, ttor, false);
  }

  /**
   * Each message starts with an int type. The ID variants carry an extra int id, and the no-id
   * variants pass 0. The loop ends only at end of content. An unknown type throws Error. An
   * IOException leaves recording on the serializer started and leaves recordedContent as it was.
   */
  public void receive(SimpleSerializer ss, Tabulator ttor, boolean recordContent) throws IOException {

    if (recordContent) {

      ss.startRecordingInput();
    }
    
    while (true) {

      int messageType = ss.decodeInt();

      switch (messageType) {

        case CONTENT_MSG_ROW_NO_ID:
          ttor.startRow(0);
          break;

        case CONTENT_MSG_ROW_ID:
          ttor.startRow(ss.decodeInt());
          break;

        case CONTENT_MSG_CELL_NO_ID:
          ttor.startCell(0);
          break;

        case CONTENT_MSG_CELL_ID:
          ttor.startCell(ss.decodeInt());
          break;

        case CONTENT_MSG_CELL_DATA:
          ttor.addCellText(ss.decodeString());
          break;

        case CONTENT_MSG_END_OF_CONTENT:

          ttor.finishTable();

          if (recordContent) {

            recordedContent = ss.stopRecordingInput();
          }

          else {

            recordedContent = null;
          }

          return;

        default:
          throw new Error("Bad message id "+messageType+" in table content transfer protocol");
      }
    }
  }

  private String formatMessageType(int messageType) {

    switch (messageType) {

      case CONTENT_MSG_ROW_NO_ID:
        return "ROW_NO_ID";

      case CONTENT_MSG_ROW_ID:
        return "ROW_ID";

      case CONTENT_MSG_CELL_NO_ID:
        return "CELL_NO_ID";

      case CONTENT_MSG_CELL_ID:
        return "CELL_ID";

      case CONTENT_MSG_CELL_DATA:
        return "CELL_DATA";

      case CONTENT_MSG_END_OF_CONTENT:
        return "END_OF_CONTENT";


      default:
        return "[UNKNOWN: "+messageType+"]";
    }
  }

  /**
   * Returns null unless the last completed receive was asked to record.
   */
  public String getRecordedContent() {

    return recordedContent;
  }
}
