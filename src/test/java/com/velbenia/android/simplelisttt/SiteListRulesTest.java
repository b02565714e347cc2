/*
 * Checks two private SiteList rules through reflection: which of two location fixes wins, and how
 * a coordinate is written with its hemisphere suffix. The activity is only constructed and never
 * set up, so the rules run without its lifecycle. Every fix lies due north of one point and is
 * stamped a whole number of seconds after T, so each case's distance and age can be read straight
 * from its arguments.
 */
package com.velbenia.android.simplelisttt;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SiteList's choice between two fixes and its latitude and longitude text. */
@RunWith(RobolectricTestRunner.class)
public class SiteListRulesTest {

	/**
	 * Base time in milliseconds; a fix's time is this plus whole seconds, so only the differences
	 * between fixes matter.
	 */
	private static final long T = 1700000000000L;
	/**
	 * With this factor a fix 30 metres north sits 30/111195, about 0.00027 degrees, above latitude
	 * 45.
	 */
	private static final double METRE = 1 / 111195.0; // of latitude, in degrees

	private final SiteList list = Robolectric.buildActivity(SiteList.class).get();

	/**
	 * getDeclaredMethod needs the exact parameter types, which is why format asks for Double.class
	 * rather than double.class; setAccessible lets it reach members that are not public.
	 */
	private Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method m = SiteList.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(list, args);
	}

	private static Location fix(double metresNorth, float accuracy, long secondsAfterT) {
		Location l = new Location("gps");
		l.setLatitude(45 + metresNorth * METRE);
		l.setLongitude(-73);
		// An accuracy of 0 leaves the accuracy unset rather than setting it to zero, which is how
		// the no-accuracy case is built.
		if (accuracy > 0) {
			l.setAccuracy(accuracy);
		}
		l.setTime(T + secondsAfterT * 1000);
		return l;
	}

	private boolean better(Location l1, Location l2) throws Exception {
		return (Boolean) call("secondLocationBetterThanFirst", new Class<?>[] {Location.class, Location.class}, l1, l2);
	}

	@Test
	public void aNewFixReplacesTheHeldOneByAgreementAgeAndAccuracy() throws Exception {
		// Agreeing within both accuracies: the older stays, whichever is passed first.
		assertEquals(false, better(fix(0, 100, 0), fix(30, 80, 10)));
		// The same pair, swapped, now gives true, so the rule picks by age and not by argument
		// order.
		assertEquals(true, better(fix(30, 80, 10), fix(0, 100, 0)));
		// Without an accuracy a fix counts as good to 200 m.
		assertEquals(false, better(fix(0, 0, 0), fix(90, 0, 10)));
		// The newer is at least as accurate.
		assertEquals(true, better(fix(0, 50, 0), fix(1000, 50, 10)));
		// The older lies within the newer, less accurate one: drift, kept, unless it is stale.
		assertEquals(false, better(fix(0, 10, 0), fix(1000, 2000, 60)));
		// 60 seconds keeps the older fix and 121 replaces it, so the staleness limit falls
		// somewhere in between.
		assertEquals(true, better(fix(0, 10, 0), fix(1000, 2000, 121)));
		// The newer is less accurate but far off.
		assertEquals(true, better(fix(0, 10, 0), fix(1000, 500, 10)));
	}

	private String format(double d) throws Exception {
		// The double is boxed to match the Double parameter; " N" and " S" are the suffixes for
		// positive and negative values.
		return (String) call("formatLatLong", new Class<?>[] {Double.class, String.class, String.class}, d, " N", " S");
	}

	@Test
	public void positionsShowInThousandthsWithTheirHemisphere() throws Exception {
		assertEquals("0.000 N", format(0.0));
		// Negative zero is written as north, with no minus sign.
		assertEquals("0.000 N", format(-0.0));
		assertEquals("3.142 S", format(-3.14159));
		assertEquals("0.004 N", format(0.0042));
		assertEquals("0.040 N", format(0.04));
		assertEquals("0.400 S", format(-0.4));
		// Rounding to three places carries into the integer part: 45.4999 becomes 45.500.
		assertEquals("45.500 N", format(45.4999));
	}
}
