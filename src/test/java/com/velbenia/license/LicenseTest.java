/*
 * Tests License through saveToString and restoreFromString. A licence with only a timestamp reads
 * as refused, and validity and expiry follow the VALID_FROM to VALID_UNTIL window. Parameters come
 * back ordered by sequence number and grouped under their parent parameter, and
 * fixupValidityParams derives a missing bound from the validity interval. Licences come from the
 * Licenses helpers, which give each enterprise's four parameters one shared sequence number.
 */
package com.velbenia.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/** How a stored licence reads: refused, expired or valid, and its parameters. */
public class LicenseTest implements LicenseParameterTypeIds, LicenseParameterDataColumnIds {

	/**
	 * Read once so that every window and expected bound below refers to the same instant. The
	 * clock keeps moving while tests run, which is why the windows leave a second or more of
	 * margin.
	 */
	private static final long NOW = System.currentTimeMillis();

	@Test
	public void aRefusedLicenceIsNeitherValidNorExpired() {
		// A licence made from a timestamp alone carries no parameters. After a save and restore it
		// counts as refused, and any lookup, such as the server URL, gives null.
		License lic = License.restoreFromString(new License(new Timestamp(NOW)).saveToString());
		assertTrue(lic.wasRefused());
		assertFalse(lic.isExpired());
		assertFalse(lic.isValid());
		assertEquals(NOW, lic.getWhenIssued().getTime());
		assertNull(lic.get1stStringParameter(LICENSE_PARAMETER_SERVER_URL));
	}

	@Test
	public void validityFollowsTheWindow() {
		// Windows around the present: one from NOW-1s to NOW+60s contains it and is valid. One
		// that ended a second ago is expired, and one that has not begun also reports expired and
		// not valid.
		assertTrue(Licenses.issued(NOW - 1000, NOW + 60000).isValid());
		assertTrue(Licenses.issued(NOW - 60000, NOW - 1000).isExpired());
		assertTrue(Licenses.issued(NOW + 60000, NOW + 120000).isExpired());
		assertFalse(Licenses.issued(NOW + 60000, NOW + 120000).isValid());
	}

	@Test
	public void parametersSurviveStorageInSequenceOrderWithTheirChildren() {
		// Enterprise 9 gets sequence number 1 and enterprise 7 gets 2, so reading the first
		// enterprise id or password yields 9 and pw9.
		License stored = Licenses.valid(
				new Object[] {9, "Inland", "http://b", "pw9"},
				new Object[] {7, "Harbour", "http://a", "pw7"});
		License lic = License.restoreFromString(stored.saveToString());
		assertEquals(stored.getParameterCount(), lic.getParameterCount());
		assertEquals(2, lic.getParameterCount(LICENSE_PARAMETER_ENTERPRISE_ID));
		assertEquals(9, lic.get1stIntParameter(LICENSE_PARAMETER_ENTERPRISE_ID));
		assertEquals("pw9", lic.get1stStringParameter(LICENSE_PARAMETER_PASSWORD));

		List<String> names = new ArrayList<String>();
		for (LicenseParameter id : lic.iterable(LICENSE_PARAMETER_ENTERPRISE_ID)) {
			// Iterating a parameter yields its children. The two-entry list checks that each
			// enterprise id has only its own name among them, in sequence order, 9 before 7.
			for (LicenseParameter child : lic.iterable(id)) {
				if (child.getParameterType().getId() == LICENSE_PARAMETER_ENTERPRISE_NAME) {
					names.add(id.getIntData() + " " + child.getTextData());
				}
			}
		}
		assertEquals(List.of("9 Inland", "7 Harbour"), names);
		// A type with no parameters gives an empty iterable rather than null.
		assertFalse(lic.iterable(LICENSE_PARAMETER_LICENSED_TO).iterator().hasNext());
	}

	@Test
	public void parametersOfATypeAreKeptInSequenceOrder() {
		License lic = Licenses.issued(NOW - 1000, NOW + 1000);
		// Added out of order and with 3 twice. Iteration must give 1,3,3,5,7,9, so both duplicates
		// are kept and the order comes from the sequence numbers, not from insertion.
		for (int seq : new int[] {5, 1, 9, 3, 7, 3}) {
			lic.addParameter(Licenses.param(LICENSE_PARAMETER_LICENSED_TO, TEXTDATA, "s" + seq, 0, null, seq));
		}
		StringBuilder order = new StringBuilder();
		for (LicenseParameter lp : lic.iterable(LICENSE_PARAMETER_LICENSED_TO)) {
			order.append(lp.getSequenceNumber());
		}
		assertEquals("133579", order.toString());
	}

	private static License withInterval(Long from, Long until) {
		// A licence carrying a validity interval of 1,000,000 ms as long data; the from and until
		// bounds are added only when given.
		License lic = new License(1, 5, new LicensableItem(1, "x"), new Timestamp(NOW), null, null, null);
		lic.addParameter(Licenses.param(LICENSE_PARAMETER_VALIDITY_INTERVAL, LONGDATA, null, 1000000, null, 0));
		if (from != null) {
			lic.addParameter(Licenses.param(LICENSE_PARAMETER_VALID_FROM, DATEDATA, null, 0, new Timestamp(from), 0));
		}
		if (until != null) {
			lic.addParameter(Licenses.param(LICENSE_PARAMETER_VALID_UNTIL, DATEDATA, null, 0, new Timestamp(until), 0));
		}
		// These two types are what fixupValidityParams uses for any bound it has to create.
		lic.fixupValidityParams(new LicenseParameterType(LICENSE_PARAMETER_VALID_FROM, DATEDATA, true, "from"),
				new LicenseParameterType(LICENSE_PARAMETER_VALID_UNTIL, DATEDATA, true, "until"));
		return lic;
	}

	private static long bound(License lic, int type) {
		return lic.get1stTimestampParameter(type).getTime();
	}

	@Test
	public void fixupFillsAMissingBoundFromTheInterval() {
		// Expected values: from NOW alone gives until NOW+1,000,000, and until NOW alone gives
		// from NOW-1,000,000. With neither, from is one day before NOW (the timestamp the licence
		// was built with) and until is NOW+1,000,000. With both present nothing is added, so there
		// is only one until and it stays NOW+5.
		License fromOnly = withInterval(NOW, null);
		assertEquals(NOW + 1000000, bound(fromOnly, LICENSE_PARAMETER_VALID_UNTIL));
		License untilOnly = withInterval(null, NOW);
		assertEquals(NOW - 1000000, bound(untilOnly, LICENSE_PARAMETER_VALID_FROM));
		License neither = withInterval(null, null);
		assertEquals(NOW - Licenses.DAY, bound(neither, LICENSE_PARAMETER_VALID_FROM));
		assertEquals(NOW + 1000000, bound(neither, LICENSE_PARAMETER_VALID_UNTIL));
		License both = withInterval(NOW - 5, NOW + 5);
		assertEquals(1, both.getParameterCount(LICENSE_PARAMETER_VALID_UNTIL));
		assertEquals(NOW + 5, bound(both, LICENSE_PARAMETER_VALID_UNTIL));
	}

	@Test
	public void parameterValuesReadAsIntAndAsString() {
		// getIntData keeps the low 32 bits of the long, as a Java int cast does: 0xffffffff
		// becomes -1 and 2^31 becomes Integer.MIN_VALUE, while -7 is unchanged.
		assertEquals(-1, Licenses.param(8, LONGDATA, null, 0xffffffffL, null, 0).getIntData());
		assertEquals(Integer.MIN_VALUE, Licenses.param(8, LONGDATA, null, 2147483648L, null, 0).getIntData());
		assertEquals(-7, Licenses.param(8, LONGDATA, null, -7, null, 0).getIntData());

		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Set to UTC so that the one-day timestamp below formats as the day after the epoch,
		// whatever zone the machine runs in.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Text data that is null reads as the empty string.
		assertEquals("", Licenses.param(9, TEXTDATA, null, 0, null, 0).getValueAsString(f));
		assertEquals("12", Licenses.param(8, LONGDATA, null, 12, null, 0).getValueAsString(f));
		assertEquals("1970-01-02", Licenses.param(3, DATEDATA, null, 0, new Timestamp(Licenses.DAY), 0).getValueAsString(f));
		try {
			// Column 3 is expected to be one that getValueAsString has no case for, and it must
			// throw an Error; an Exception would not be caught and would fail the test.
			Licenses.param(3, 3, null, 0, null, 0).getValueAsString(f);
			fail();
		} catch (Error expected) {
		}
	}
}
