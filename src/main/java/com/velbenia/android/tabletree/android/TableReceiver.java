/*
 * Receives a whole table, declaration first and then content, from one SimpleSerializer into a
 * Tabulator for a parent ViewGroup. It can keep the two parts as raw recorded strings so the table
 * can be rebuilt later. Methods ending in Qt wrap IOException in Error. Methods without a
 * Tabulator argument create one from the parent's Context. The recorded strings go into a Bundle
 * through addToBundle, come back through createTableReceiverFromBundle, and are replayed by
 * createTabulatorFromRecord through fresh receivers.
 */
package com.velbenia.android.tabletree.android;

import android.os.Bundle;
import android.view.ViewGroup;

import com.velbenia.util.ECSerializerFactory;
import com.velbenia.util.SimpleSerializer;

import java.io.IOException;

public class TableReceiver {

  // Instances of this class receive tables sent over a network (or otherwise serialized).
  // Methods taking a Tabulator arg do the receiving with the given Tabulator; those that don't take
  // a Tabulator arg create their own Tabulator. All methods specify a ViewGroup arg to receive the
  // table. TableReceivers can be recycled via repeated calls to receive(...)
  // or receiveQt(...) that specify a new Tabulator arg.  But, in this case, it is likely that the
  // previous Tabulator will still be referenced by a composite widget and linked into the view tree,
  // so plan accordingly.

  private static final String RECORDED_DECLARATION_BUNDLE_KEY =
                                    "android.tabletree.android.TableReceiver.Declaration";

  /**
   * The two keys are how addToBundle and the static Bundle readers find the same values, so they
   * must stay in step.
   */
  private static final String RECORDED_CONTENT_BUNDLE_KEY =
                                  "android.tabletree.android.TableReceiver.Content";

  /**
   * Holds the last Tabulator filled by receive or createTabulatorFromRecord, or null before either
   * has run.
   */
  private Tabulator ttor = null;

  private String recordedDeclaration = null;

  private String recordedContent = null;

  /**
   * Used only by createTableReceiverFromBundle, which passes non-null strings.
   */
  private TableReceiver(String recordedDeclaration, String recordedContent) {

    this.recordedDeclaration = recordedDeclaration;
    this.recordedContent = recordedContent;
  }

  public TableReceiver() {

    this(null, null);
  }

  public Tabulator receiveQt(SimpleSerializer ss, ViewGroup parentTable) {

    try { return receive(ss, parentTable); }
    catch (IOException ioe) { throw new Error(ioe); }
  }

  public Tabulator receive(SimpleSerializer ss, ViewGroup parentTable) throws IOException  {

    return receive(ss, parentTable, new Tabulator(parentTable.getContext()));
  }

  public Tabulator receiveQt(SimpleSerializer ss, ViewGroup parentTable, boolean recordTable) {

    try { return receive(ss, parentTable, recordTable); }
    catch (IOException ioe) { throw new Error(ioe); }
  }

  public Tabulator receive(SimpleSerializer ss, ViewGroup parentTable, boolean recordTable)
   throws IOException {

    return receive(ss, parentTable, new Tabulator(parentTable.getContext()), recordTable);
  }

  public Tabulator receiveQt(SimpleSerializer ss, ViewGroup parentTable, Tabulator ttor) {

    try { return receive(ss, parentTable, ttor); }
    catch (IOException ioe) { throw new Error(ioe); }
  }

  public Tabulator receive(SimpleSerializer ss, ViewGroup parentTable, Tabulator ttor)
   throws IOException {

    return receive(ss, parentTable, ttor, false);
  }

  public Tabulator receiveQt(SimpleSerializer ss, ViewGroup parentTable, Tabulator ttor,
   boolean recordTable) {

    try { return receive(ss, parentTable, ttor, recordTable); }
    catch (IOException ioe) { throw new Error(ioe); }
  }

  /**
   * The declaration and the content are read back to back from the same ss, so the sender must
   * write the content right after the declaration. Each receiver records only its own part, which
   * gives two separate strings.
   */
  public Tabulator receive(SimpleSerializer ss, ViewGroup parentTable, Tabulator ttor,
   boolean recordTable) throws IOException {

    TableDeclarationReceiver tdr = new TableDeclarationReceiver();

    tdr.receive(ss, recordTable);

    tdr.startTableAndDeclareColumns(parentTable, ttor);

    TableContentReceiver tcr = new TableContentReceiver();

    tcr.receive(ss, ttor, recordTable);

    if (recordTable) {

      recordedDeclaration = tdr.getRecordedDeclaration();
      recordedContent = tcr.getRecordedContent();
    }

    else {

      // Clearing the old record keeps addToBundle from saving a table other than the one just
      // received.
      recordedContent = null;
      recordedDeclaration = null;
    }

    this.ttor = ttor;

    return ttor;
  }

  /**
   * Null values are stored when nothing was recorded, and containsRecordedTable treats them as no
   * table.
   */
  public void addToBundle(Bundle bun) {

    bun.putString(RECORDED_DECLARATION_BUNDLE_KEY, recordedDeclaration);

    bun.putString(RECORDED_CONTENT_BUNDLE_KEY, recordedContent);
  }

  public static boolean containsRecordedTable(Bundle bun) {

    // An unrecorded table is added as null values, which hold no table.
    return bun.getString(RECORDED_DECLARATION_BUNDLE_KEY) != null &&
            bun.getString(RECORDED_CONTENT_BUNDLE_KEY) != null;
  }

  public static Tabulator createTabulatorFromBundle(ViewGroup parentTable, Bundle bun) {

    TableReceiver tr = createTableReceiverFromBundle(bun);

    // Returns null when the Bundle lacks either part.
    return tr != null ? tr.createTabulatorFromRecordQt(parentTable) : null;
  }

  public static TableReceiver createTableReceiverFromBundle(Bundle bun) {

    String recordedDeclaration = bun.getString(RECORDED_DECLARATION_BUNDLE_KEY);
    String recordedContent = bun.getString(RECORDED_CONTENT_BUNDLE_KEY);

    return recordedDeclaration != null && recordedContent != null
            ? new TableReceiver(recordedDeclaration, recordedContent) : null;
  }

  public Tabulator createTabulatorFromRecordQt(ViewGroup parentTable) {

    try { return createTabulatorFromRecord(parentTable); }
    catch (IOException ioe) { throw new Error(ioe); }
  }

  public Tabulator createTabulatorFromRecord(ViewGroup parentTable) throws IOException  {

    return createTabulatorFromRecord(parentTable, new Tabulator(parentTable.getContext()));
  }

  public Tabulator createTabulatorFromRecordQt(ViewGroup parentTable, Tabulator ttor) {

    try { return createTabulatorFromRecord(parentTable, ttor); }
    catch (IOException ioe) { throw new Error(ioe); }
  }

  /**
   * Needs the strings from a recording receive or from a Bundle. Each part is decoded from its own
   * input, and resetDecoder between the two lets the content start from fresh decoder state.
   */
  public Tabulator createTabulatorFromRecord(ViewGroup parentTable, Tabulator ttor)
   throws IOException  {

    SimpleSerializer ss = ECSerializerFactory.makeNew();

    TableDeclarationReceiver tdr = new TableDeclarationReceiver();

    ss.setInput(recordedDeclaration);

    tdr.receive(ss);

    tdr.startTableAndDeclareColumns(parentTable, ttor);

    TableContentReceiver tcr = new TableContentReceiver();

    ss.resetDecoder().setInput(recordedContent);

    tcr.receive(ss, ttor);

    // The recorded strings are left as they are, so the same record can be replayed again into
    // another Tabulator.
    this.ttor = ttor;

    return ttor;
  }

  /**
   * Returns null until a receive or a replay has run.
   */
  public Tabulator getTabulator() {

    return ttor;
  }
}
