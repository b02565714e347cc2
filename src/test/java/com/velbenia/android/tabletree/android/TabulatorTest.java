/*
 * Tests the table drawer in two ways. First, table builds the serialized form the enterprise
 * server sends, TableReceiver.receiveQt turns it into rows of a LinearLayout, and the tests read
 * cell widths and texts back. Second, Tabulator is driven directly through startTable,
 * declareColumn, startRow, startCell, addCellText and finishTable. Columns that cannot go together
 * and inconsistent declarations must throw an Error, and a recorded table must survive a Bundle
 * round trip. Rows are every other child of the table: two rows give four children, and row r is
 * child 2r.
 */
package com.velbenia.android.tabletree.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbenia.android.tabletree.common.ColumnDeclaration;
import com.velbenia.android.tabletree.common.LayoutDeclaration;
import com.velbenia.android.tabletree.common.TableContentMessageTypes;
import com.velbenia.android.tabletree.common.WidthMode;
import com.velbenia.util.ECSerializerFactory;
import com.velbenia.util.SimpleSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tables that the site list and the inventory are drawn as. */
@RunWith(RobolectricTestRunner.class)
public class TabulatorTest implements TableContentMessageTypes {

	/**
	 * Each cell is inflated from this bare TextView, and each row from the horizontal LinearLayout
	 * in ROW.
	 */
	private static final String TEXT_VIEW =
			"<TextView xmlns:android=\"http://schemas.android.com/apk/res/android\"/>";
	private static final String ROW =
			"<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\" android:orientation=\"horizontal\"/>";

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Every test column has one XML layout at index 0 and one text view per cell; only the mode,
	 * share and absolute width vary.
	 */
	private static ColumnDeclaration column(WidthMode mode, float share, int absolute) {
		return new ColumnDeclaration(mode, share, absolute, 0f, 0)
				.setLayout(0, new LayoutDeclaration().setLayoutXml(TEXT_VIEW)).setTextViewCount(1);
	}

	/** A table of the columns, with one row of texts a row, as the enterprise server sends it. */
	private static String table(ColumnDeclaration[] columns, String[]... rows) throws Exception {
		SimpleSerializer ss = ECSerializerFactory.makeNew().setOutputToRecordToString(256);
		// Order of the stream: row count, row layout, a null string, column count, each column,
		// then for each row a row-id message and id, and for each cell a cell-number message, a
		// data message and the text, ending with the end-of-content message.
		ss.encode(rows.length);
		new LayoutDeclaration().setLayoutXml(ROW).serialize(ss);
		ss.encode((String) null);
		ss.encode(columns.length);
		for (ColumnDeclaration cd : columns) {
			cd.serialize(ss);
		}
		for (int r = 0; r < rows.length; r++) {
			ss.encode(CONTENT_MSG_ROW_ID);
			// Row ids sent are 1-based: the first row is sent as 1.
			ss.encode(r + 1);
			for (String text : rows[r]) {
				ss.encode(CONTENT_MSG_CELL_NO_ID);
				ss.encode(CONTENT_MSG_CELL_DATA);
				ss.encode(text);
			}
		}
		ss.encode(CONTENT_MSG_END_OF_CONTENT);
		return ss.getRecordedOutput();
	}

	private static int width(ViewGroup table, int row, int column) {
		// Children of the row view are its cells in column order.
		return ((ViewGroup) table.getChildAt(2 * row)).getChildAt(column).getLayoutParams().width;
	}

	private static String text(ViewGroup table, int row, int column) {
		return ((TextView) ((ViewGroup) table.getChildAt(2 * row)).getChildAt(column)).getText().toString();
	}

	@Test
	public void sharesSplitWhatTheFixedColumnsLeaveToThePixel() throws Exception {
		LinearLayout table = new LinearLayout(ctx);
		Tabulator ttor = new TableReceiver().receiveQt(ECSerializerFactory.makeNew().setInput(table(
				new ColumnDeclaration[] {column(WidthMode.ABSOLUTE, 0f, 50),
						column(WidthMode.USE_GIVEN_SHARE, 1f, 0), column(WidthMode.USE_GIVEN_SHARE, 2f, 0)},
				new String[] {"a", "b", "c"}, new String[] {"d", "e", "f"})), table);
		// The share columns split whatever the 50-pixel column leaves. For example, on a 480-pixel
		// screen left is 430, the share-1 column gets 143 or 144, and the share-2 column gets the
		// rest.
		int left = ttor.getDisplayMetrics().widthPixels - 50;
		assertEquals(4, table.getChildCount());
		// Row 1 is the second row, child 2 of the table.
		assertEquals(50, width(table, 1, 0));
		assertEquals(Math.round(left / 3.0), width(table, 1, 1), 1);
		// The two widths add up exactly to left, so rounding loses no pixel.
		assertEquals(left, width(table, 1, 1) + width(table, 1, 2));
		assertEquals("f", text(table, 1, 2));
	}

	@Test
	public void columnsThatCannotGoTogetherAreRefused() {
		Tabulator ttor = new Tabulator(ctx);
		// Starting a table clears the columns declared for the previous one, which is why the
		// second startTable accepts new declarations after the refused one.
		ttor.startTable(new LinearLayout(ctx), new Tabulator.LayoutInfo(), null, 0);
		// Once a PROPORTIONAL column is declared, a USE_GIVEN_SHARE column is refused; a table may
		// also have only one USE_REMAINING_SPACE column.
		ttor.declareColumn(info(column(WidthMode.PROPORTIONAL, 1f, 0)));
		try {
			ttor.declareColumn(info(column(WidthMode.USE_GIVEN_SHARE, 1f, 0)));
			fail();
		} catch (Error expected) {
		}
		ttor.startTable(new LinearLayout(ctx), new Tabulator.LayoutInfo(), null, 0);
		ttor.declareColumn(info(column(WidthMode.USE_REMAINING_SPACE, 1f, 0)));
		try {
			ttor.declareColumn(info(column(WidthMode.USE_REMAINING_SPACE, 1f, 0)));
			fail();
		} catch (Error expected) {
		}

		try {
			// Index 0 already holds an XML layout, so a layout given by id at index 1 is refused
			// as soon as it is set.
			column(WidthMode.ABSOLUTE, 0f, 9).setLayout(1, new LayoutDeclaration().setLayoutId(3));
			fail("XML and non-XML layouts in one column");
		} catch (Error expected) {
		}
		// Declaring one id and two tags for two text views is only refused when the column is
		// serialized, not while it is being set up.
		ColumnDeclaration mismatched = column(WidthMode.ABSOLUTE, 0f, 9).setTextViewCount(2)
				.setTextViewId(0, 11, 0f).setTextViewTag("a", 0f).setTextViewTag("b", 0f);
		try {
			mismatched.serialize(ECSerializerFactory.makeNew().setOutputToRecordToString(64));
			fail("one id and two tags");
		} catch (Error expected) {
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Draws a one-cell table of the column with the tabulator, and gives the cell's width. */
	private int widthOfOneCell(Tabulator ttor, Tabulator.ColumnInfo col, String text) {
		LinearLayout table = new LinearLayout(ctx);
		// One row is drawn with the ROW layout; finishTable fixes the widths, and only after that
		// does width give a final value.
		ttor.startTable(table, (Tabulator.LayoutInfo) new Tabulator.LayoutInfo().setLayoutXml(ROW), null, 1);
		ttor.declareColumn(col);
		ttor.startRow(1);
		ttor.startCell(0);
		ttor.addCellText(text);
		ttor.finishTable();
		return width(table, 0, 0);
	}

	@Test
	public void aColumnDeclaredAgainForANewTableStartsItsWidthAfresh() {
		Tabulator ttor = new Tabulator(ctx);
		int narrow = widthOfOneCell(ttor, info(column(WidthMode.FIT_WIDEST, 0f, 0)), "x");
		// The same ColumnInfo is declared in two tables; the last assert shows that the width it
		// reached for the long text is not carried into the next table.
		Tabulator.ColumnInfo col = info(column(WidthMode.FIT_WIDEST, 0f, 0));
		assertTrue(widthOfOneCell(ttor, col, "a much longer text than the other") > narrow);
		assertEquals(narrow, widthOfOneCell(ttor, col, "x"));
	}

	@Test
	public void aColumnWithNoTextViewCountIsSavedWhole() {
		// Without setTextViewCount the column still survives the round trip, with no text size
		// scale factors.
		Tabulator.ColumnInfo back = info(new ColumnDeclaration(WidthMode.ABSOLUTE, 0f, 40, 0f, 0)
				.setLayout(0, new LayoutDeclaration().setLayoutXml(TEXT_VIEW)));
		assertEquals(WidthMode.ABSOLUTE, back.getMode());
		assertEquals(40, back.getAbsoluteWidth());
		assertEquals(0, back.getTextSizeScaleFactors().length);
	}

	/**
	 * Serializes the declaration and reads it back as a ColumnInfo, the same way a column received
	 * from the server is read. An Error thrown in serialize is not caught here, so it reaches the
	 * caller's catch.
	 */
	private static Tabulator.ColumnInfo info(ColumnDeclaration cd) {
		SimpleSerializer ss = ECSerializerFactory.makeNew().setOutputToRecordToString(64);
		try {
			cd.serialize(ss);
			return new Tabulator.ColumnInfo(ECSerializerFactory.makeNew().setInput(ss.getRecordedOutput()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aShortRowIsRefused() throws Exception {
		// The first row carries one text for two columns, so receiving the table must fail.
		String wire = table(new ColumnDeclaration[] {column(WidthMode.USE_GIVEN_SHARE, 1f, 0),
				column(WidthMode.USE_GIVEN_SHARE, 1f, 0)}, new String[] {"only one"}, new String[] {"x", "y"});
		try {
			new TableReceiver().receiveQt(ECSerializerFactory.makeNew().setInput(wire), new LinearLayout(ctx));
			fail();
		} catch (Error expected) {
		}
	}

	@Test
	public void aRecordedTableIsRebuiltFromABundle() throws Exception {
		String wire = table(new ColumnDeclaration[] {column(WidthMode.USE_GIVEN_SHARE, 1f, 0)},
				new String[] {"Acetone"}, new String[] {"Propane"});
		TableReceiver receiver = new TableReceiver();
		// The true argument records the table, so addToBundle stores it; the unrecorded receiver
		// below stores nothing, and rebuilding from that bundle gives null.
		receiver.receiveQt(ECSerializerFactory.makeNew().setInput(wire), new LinearLayout(ctx), true);
		Bundle bun = new Bundle();
		receiver.addToBundle(bun);
		assertTrue(TableReceiver.containsRecordedTable(bun));

		LinearLayout again = new LinearLayout(ctx);
		assertNotNull(TableReceiver.createTabulatorFromBundle(again, bun));
		assertEquals(4, again.getChildCount());
		// Child 2 is the second row, so its first cell holds Propane.
		assertEquals("Propane", ((TextView) ((ViewGroup) again.getChildAt(2)).getChildAt(0)).getText().toString());

		TableReceiver unrecorded = new TableReceiver();
		unrecorded.receiveQt(ECSerializerFactory.makeNew().setInput(wire), new LinearLayout(ctx));
		Bundle none = new Bundle();
		unrecorded.addToBundle(none);
		assertFalse(TableReceiver.containsRecordedTable(none));
		assertEquals(null, TableReceiver.createTabulatorFromBundle(new LinearLayout(ctx), none));
		assertFalse(TableReceiver.containsRecordedTable(new Bundle()));
	}
}
