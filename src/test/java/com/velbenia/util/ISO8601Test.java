/*
 * Tests ISO8601 parsing of extended, basic and mixed forms, fractional seconds, Z and numeric
 * offsets, and a date alone. It also tests formatting of a calendar in its own zone, so that a
 * formatted time parses back to the same instant.
 */
package com.velbenia.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class ISO8601Test {

	private static final long UTC_0302_19 = 1355454139000L; // 2012-12-14T03:02:19Z

	@Test
	public void extendedAndBasicFormsWithZonesAndFractionsParse() {
		assertEquals(UTC_0302_19, ISO8601.toMillis("2012-12-14T03:02:19Z"));
		assertEquals(UTC_0302_19, ISO8601.toMillis("20121214T030219Z"));
		assertEquals(UTC_0302_19 + 6, ISO8601.toMillis("20121214T03:02:19.006Z"));
		// Only the first three fraction digits count, so .1234 adds 123 ms.
		assertEquals(UTC_0302_19 + 123, ISO8601.toMillis("2012-12-14T03:02:19.1234Z"));
		// A positive offset means local time runs ahead of UTC, so +03 gives an instant three
		// hours earlier and -02:30 one two and a half hours later.
		assertEquals(UTC_0302_19 - 3 * 3600000L, ISO8601.toMillis("2012-12-14T03:02:19+03"));
		assertEquals(UTC_0302_19 + 2 * 3600000L + 30 * 60000L, ISO8601.toMillis("2012-12-14T030219-02:30"));
		// The basic-form offset +0517 reads as 5 hours and 17 minutes.
		assertEquals(UTC_0302_19 - (5 * 60 + 17) * 60000L, ISO8601.toMillis("20121214T030219+0517"));
		GregorianCalendar dateOnly = ISO8601.toCalendar("2012-12-14");
		assertEquals(14, dateOnly.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.DECEMBER, dateOnly.get(Calendar.MONTH));
	}

	@Test
	public void formatsWithItsZone() {
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(UTC_0302_19 + 50);
		// UTC is written as Z with milliseconds padded to three digits. The +05:30 calendar writes
		// its local time, 5.5 hours later, with its offset and no fraction when the milliseconds
		// are zero.
		assertEquals("2012-12-14T03:02:19.050Z", ISO8601.format(utc));
		GregorianCalendar east = new GregorianCalendar(TimeZone.getTimeZone("GMT+05:30"));
		east.setTimeInMillis(UTC_0302_19);
		assertEquals("2012-12-14T08:32:19+05:30", ISO8601.format(east));
		assertEquals(UTC_0302_19, ISO8601.toMillis(ISO8601.format(east)));
		// Two-digit years: 99 becomes 1999 and 5 becomes 2005. The month argument is 1-based,
		// unlike Calendar's.
		assertEquals("1999-01-02", ISO8601.formatDate(99, 1, 2));
		assertEquals("2005-01-02", ISO8601.formatDate(5, 1, 2));
	}
}
