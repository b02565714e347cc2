/*
 * Decodes a table declaration (estimated row count, row layout, highlight background string and
 * columns) and later applies it to a Tabulator. receive must run before
 * startTableAndDeclareColumns, which starts the table with the stored values and then declares
 * each column in the order it was received.
 */
package com.velbenia.android.tabletree.android;

import android.content.Context;
import android.view.ViewGroup;

import com.velbenia.util.SimpleSerializer;

import java.io.IOException;
import java.util.Vector;

public class TableDeclarationReceiver {

  // Instances of this class receive and interpret table declarations sent over a network
  // (or otherwise serialized); instances may be reused for repeated reception.

  private static final boolean VERBOSE = false;

  private static final String TAG = "eompliance";

  private int estimatedRowCount = 0;

  private String hiliteRowBackgroundAttrStr = null;

  private Tabulator.LayoutInfo rowLayout = null;

  private Vector<Tabulator.ColumnInfo> columns = new Vector<Tabulator.ColumnInfo>(8);

  private String recordedDeclaration = null;

  public void receive(SimpleSerializer ss) throws IOException {

    receive(ss, false);
  }

  /**
   * Fields are read in a fixed order that must match the order the sender wrote them. For example,
   * a column count of 3 reads three ColumnInfo entries next.
   */
  public void receive(SimpleSerializer ss, boolean recordDeclaration) throws IOException {

    // reset does not clear hiliteRowBackgroundAttrStr or recordedDeclaration, and both are
    // overwritten below.
    reset();

    if (recordDeclaration) {

      ss.startRecordingInput();
    }

    estimatedRowCount = ss.decodeInt();

    rowLayout = new Tabulator.LayoutInfo(ss);

    hiliteRowBackgroundAttrStr = ss.decodeString();

    int columnCount = ss.decodeInt();

    columns.clear();

    // The loop runs columnCount times, so a count of 0 or less adds no columns.
    for (; columnCount-- > 0 ; ) {

      columns.add(new Tabulator.ColumnInfo(ss));
    }

    if (recordDeclaration) {

      recordedDeclaration = ss.stopRecordingInput();
    }

    else {

      recordedDeclaration = null;
    }
  }

  private void reset() {

    estimatedRowCount = 0;

    rowLayout = null;

    columns.clear();
  }

  public Tabulator startTableAndDeclareColumns(ViewGroup parentTable, Context ctx) {

    return startTableAndDeclareColumns(parentTable, new Tabulator(ctx));
  }

  /**
   * If called before receive, it starts the table with a null layout and row count 0 and declares
   * no columns.
   */
  public Tabulator startTableAndDeclareColumns(ViewGroup parentTable, Tabulator ttor) {

    ttor.startTable(parentTable, rowLayout, hiliteRowBackgroundAttrStr, estimatedRowCount);

    for (Tabulator.ColumnInfo ci : columns) {

      ttor.declareColumn(ci);
    }

    return ttor;
  }

  public String getRecordedDeclaration() {

    return recordedDeclaration;
  }
}
