/*
 * Checks how ECSearchButton measures itself under each MeasureSpec mode, and how its clicked flag
 * is set and cleared with and without auto reset. A set-up plain Activity serves as the button's
 * context and as the parent it is attached to.
 */
package com.velbenia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.velbenia.android.simplelisttt.ECSearchButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawn buttons: how they size themselves, and their clicked and disabled states. */
@RunWith(RobolectricTestRunner.class)
public class ECButtonsTest {

	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	private static int[] measure(ECSizableView v, int widthSpec, int heightSpec) {
		v.measure(widthSpec, heightSpec);
		return new int[] {v.getMeasuredWidth(), v.getMeasuredHeight()};
	}

	@Test
	public void aButtonSizesItselfFromWhatItIsGiven() {
		ECSearchButton b = new ECSearchButton(act);
		int exactly = MeasureSpec.EXACTLY, atMost = MeasureSpec.AT_MOST, none = MeasureSpec.UNSPECIFIED;
		assertEquals("[30, 20]", java.util.Arrays.toString(measure(b,
				MeasureSpec.makeMeasureSpec(30, exactly), MeasureSpec.makeMeasureSpec(20, exactly))));
		// With two AT_MOST bounds, 100 and 80, the button becomes a square of the smaller one, 80
		// by 80.
		assertEquals("[80, 80]", java.util.Arrays.toString(measure(b,
				MeasureSpec.makeMeasureSpec(100, atMost), MeasureSpec.makeMeasureSpec(80, atMost))));
		// An exact width with an unspecified height gives a square of that width; an AT_MOST
		// height with an unspecified width gives a square of the height.
		assertEquals("[40, 40]", java.util.Arrays.toString(measure(b,
				MeasureSpec.makeMeasureSpec(40, exactly), MeasureSpec.makeMeasureSpec(0, none))));
		assertEquals("[50, 50]", java.util.Arrays.toString(measure(b,
				MeasureSpec.makeMeasureSpec(0, none), MeasureSpec.makeMeasureSpec(50, atMost))));
		try {
			// With both dimensions unspecified there is nothing to size from, and measuring throws
			// an Error.
			measure(b, MeasureSpec.makeMeasureSpec(0, none), MeasureSpec.makeMeasureSpec(0, none));
			fail();
		} catch (Error expected) {
		}
	}

	@Test
	public void aClickShowsBrieflyWithAutoResetAndADisabledButtonTakesNone() {
		ECSearchButton b = new ECSearchButton(act);
		((FrameLayout) act.findViewById(android.R.id.content)).addView(b, 48, 48);
		int[] clicks = {0};
		b.setOnClickListener(v -> clicks[0]++);
		// With auto reset on, the flag set by the click clears once the main looper has run for
		// STANDARD_FLASH_INTERVAL_MILLIS.
		b.setAutoReset(true);
		assertTrue(b.performClick());
		assertEquals(1, clicks[0]);
		assertTrue(b.beenClickedFlag);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ECButton101.STANDARD_FLASH_INTERVAL_MILLIS));
		assertFalse(b.beenClickedFlag);

		// Disabling the button also makes it unclickable; enabling it again restores clicks.
		b.setEnabled(false);
		assertFalse(b.isClickable());
		b.setAutoReset(false);
		b.setEnabled(true);
		assertTrue(b.isClickable());
		// With auto reset off, the flag is still set a second later and only reset() clears it.
		b.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(b.beenClickedFlag);
		b.reset();
		assertFalse(b.beenClickedFlag);
	}
}
