/*
 * Robolectric tests that inflate layout XML held in strings through XmlLayoutInflater and check
 * the widgets it builds. The first checks that LinearLayout and TextView attributes arrive as the
 * widgets' getters report them, and that the root is attached to the parent. The second checks
 * that an element with no factory is left out, together with everything nested in it.
 */
package com.velbenia.android.inflater;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The appliers that draw the server's row and cell layouts (jobs 5 and 7). */
@RunWith(RobolectricTestRunner.class)
public class XmlLayoutInflaterTest {

	@Test
	public void textViewAndLinearLayoutAttributesAreApplied() {
		Context ctx = RuntimeEnvironment.getApplication();
		LinearLayout parent = new LinearLayout(ctx);
		// inflate takes the XML text, a parent and an attach flag; with true, the root becomes the
		// parent's child, as checked next.
		LinearLayout row = (LinearLayout) new XmlLayoutInflater(ctx).inflate(
				"<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\""
						+ " android:orientation=\"vertical\" android:gravity=\"center_horizontal|bottom\">"
						+ "<TextView android:tag=\"name\" android:text=\"Acetone\" android:textColor=\"#ff112233\""
						+ " android:textSize=\"18sp\" android:gravity=\"right|center_vertical\"/>"
						+ "<TextView android:text=\"20 L\"/></LinearLayout>",
				parent, true);
		assertEquals(row, parent.getChildAt(0));
		assertEquals(LinearLayout.VERTICAL, row.getOrientation());
		// Both gravity words must be ORed into the layout's gravity.
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, row.getGravity());
		assertEquals(2, row.getChildCount());

		TextView name = (TextView) row.findViewWithTag("name");
		assertEquals("Acetone", name.getText().toString());
		// The #AARRGGBB colour text must come back as the same int.
		assertEquals(0xff112233, name.getCurrentTextColor());
		// 18sp is compared with the framework's own sp-to-pixel conversion for the test display,
		// since getTextSize reports pixels; 1e-3 allows for float rounding.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, ctx.getResources().getDisplayMetrics()),
				name.getTextSize(), 1e-3f);
		assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, name.getGravity());
		assertEquals("20 L", ((TextView) row.getChildAt(1)).getText().toString());
	}

	@Test
	public void anElementWithNoFactoryIsSkippedWithWhatItHolds() {
		Context ctx = RuntimeEnvironment.getApplication();
		// With a null parent and false, inflate returns the root without attaching it anywhere.
		LinearLayout row = (LinearLayout) new XmlLayoutInflater(ctx).inflate(
				"<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\">"
						+ "<Button android:text=\"Go\"><TextView android:text=\"inside\"/></Button>"
						+ "<TextView android:text=\"after\"/></LinearLayout>",
				null, false);
		// The Button and the TextView inside it are both missing, so a skipped element takes its
		// children with it; only the TextView after it remains.
		assertEquals(1, row.getChildCount());
		assertEquals("after", ((TextView) row.getChildAt(0)).getText().toString());
	}
}
