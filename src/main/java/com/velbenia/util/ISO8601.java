package com.velbenia.util;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Allows easy time conversion from and into string format
 * prescribed by the ISO8601 standard.
 */
public class ISO8601 {
	
	/**
	 * Parse an ISO8601 string representing a time instance and use 
	 * it to construct a GregorianCalendar
	 *
	 * @param iso8601string String to parse
	 * @return GregorianCalendar with the content based on the input data
	 */
	public static GregorianCalendar toCalendar(final String iso8601string)
	{
		return (GregorianCalendar)parse(null, iso8601string);
	}

	/**
	 * Parse an ISO8601 string representing a time instance and use 
	 * it to compute the milliseconds value
	 *
	 * @param iso8601string String to parse
	 * @return Milliseconds since January 1, 1970, 00:00:00 GMT to represent the input data.
	 */
	public static long toMillis(final String iso8601string)
	{
		return parse(null, iso8601string).getTimeInMillis();
	}

	/**
	 * Parse a string representing a time instance and use 
	 * it to construct equivalent instance of java.util.Date
	 *
	 * @param iso8601string String to parse
	 * @return java.util.Date with the content based on the input data
	 */
	public static Date toDate(final String iso8601string)
	{
		return parse(null, iso8601string).getTime();
	}
	
	/**
	 * Parse a string representing a time instance and use 
	 * it to construct equivalent instance of java.sql.Timestamp
	 *
	 * @param iso8601string String to parse
	 * @return java.sql.Timestamp with the content based on the input data
	 */
	public static Timestamp toTimestamp(final String iso8601string)
	{
		return new Timestamp(parse(null, iso8601string).getTimeInMillis());
	}
	
	/**
	 * Parse a string representing a time instance and use 
	 * it to fill given GregorianCalendar structure
	 *
	 * @param gc The structure to fill. Will be created if null.
	 * @param iso8601string String to parse
	 * @return Reference to the calendar that was filled in.
	 */
	public static GregorianCalendar setGregorian(final GregorianCalendar gc, final String iso8601string)
	{
		return (GregorianCalendar)parse(gc, iso8601string);
	}
	
	/**
	 * Parse a string representing a time instance and use 
	 * it to fill given Calendar structure
	 *
	 * @param iso8601string String to parse
	 * @param cal The structure to fill. GregorianCalendar will be used if null.
	 * @return Reference to the instance that was filled in.
	 */
	public static Calendar set(final Calendar cal, final String iso8601string)
	{
		return parse(cal, iso8601string);
	}

	/**
	 * Parse a whole ISO format string.
	 */
	private static Calendar parse(final Calendar basicCalendar, final String str)
	{
		// A leading '-' selects the BC era. It does not negate the year.
		boolean negativeYear = false;	// Negative date is possible to covert successfully
		boolean time = true;					// Date only is also fine
		boolean thereIsTimeZone = false;
		boolean negativeTimeZone = false;
		// A year of -1 marks a time-only string. Only the time-of-day fields are then set, and the
		// calendar keeps its date.
		int year = -1;
		int month = 1;
		int day = 1;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		int nanosec = 0;
		int timeZoneHours = 0;
		int timeZoneMinutes = 0;

		Calendar calendar = basicCalendar;
		Parser p = new Parser(str);

		// Date section

		switch (p.charAt()) {
			case '-':
				negativeYear = true;
				p.index++;
			break;
			case '+':
				negativeYear = false;
				p.index++;
			break;
		}
		
		// Up to four digits are read. If a ':' follows, the digits were really the hour of a
		// time-only value.
		year = p.parseInt(4).intValue;
		if (':' == p.charAt()) {
			// Time only: the number read so far is the hour
			hours = year;
			year = -1;
		}
		else {
			switch (p.charAt()) {
				case '-':
					p.index++;
					month = p.parseInt(2).intValue;
					if ('-' == p.charAt()) {
						p.index++;
						day = p.parseInt(2).intValue;
					}
				break;
				case '0': case '1': case '2': case '3': case '4':
				case '5': case '6': case '7': case '8': case '9':
					// Basic format without separators (for instance, YYYYMMDD)
					month = p.parseInt(2).intValue;
					if (Character.isDigit(p.charAt())) day = p.parseInt(2).intValue;
				break;
			}
			// Without a 'T', the string is a date only. The time stays at 00:00:00, but a zone
			// suffix is still parsed.
			if ('T' == p.charAt()) {	// Date and Time separator
				p.index++;
				hours = p.parseInt(2).intValue;
			}
			else time = false;
		}
		
		// Time section
	
		if (time) {

			switch(p.charAt()) {
				case ':':
					p.index++;
					minutes = p.parseInt(2).intValue;
					if (':' == p.charAt()) {
						p.index++;
						seconds = p.parseInt(2).intValue;
					}
				break;
				// Basic format without separators (for instance, hhmmss)
				case '0': case '1': case '2': case '3': case '4':
				case '5': case '6': case '7': case '8': case '9':
					minutes = p.parseInt(2).intValue;
					if (Character.isDigit(p.charAt())) seconds = p.parseInt(2).intValue;
				break;
			}
			
			// Optional fraction-of-seconds section (in case nanosecond resolution)
		
			if (('.' == p.charAt()) || (',' == p.charAt())) {

				int d;

				p.index++;
				d = p.index;
				// Up to 9 digits are read and then scaled to nanoseconds by the count of digits
				// consumed. For example, ".1234" gives 1234 × 10^5 = 123400000 ns, which is 123
				// ms. ".006" gives 6000000 ns, which is 6 ms.
				nanosec = p.parseInt(9).intValue;
				if (0 != nanosec) {
					for (d = 9 - (p.index - d); d > 0; --d) nanosec *= 10;
				}
				while (Character.isDigit(p.charAt())) ++p.index;	// skip all the rest of fraction (keep the most significant part)
			}
		}  // if (time)
		
		
		// Time Zone section (if precent)
		
		switch (p.charAt()) {
			case 'Z':
			case 'z':		// UTC+0
				thereIsTimeZone = true;
			break;
			// The '-' case deliberately falls through into '+', so both signs share the parsing of
			// the offset.
			case '-':
				negativeTimeZone = true;
			case '+':
				// The sign character is skipped by reading from index + 1. parseIntFrom then
				// leaves the index just past the hour digits.
				timeZoneHours = p.parseIntFrom(p.index + 1, 2).intValue;
				if (':' == p.charAt()) {
					timeZoneMinutes = p.parseIntFrom(p.index + 1, 2).intValue;
				}
				else if (Character.isDigit(p.charAt())) {
					// Basic format without separator (for instance, +0517)
					timeZoneMinutes = p.parseInt(2).intValue;
				}
				thereIsTimeZone = true;
		}						
		
		// Bindings to java calendar data storage.
		
		if (null == calendar) calendar = new GregorianCalendar();
		if (thereIsTimeZone) {
			// We use un-globalized custom time zone.
			int tz = (60 * timeZoneHours + timeZoneMinutes) * 60000;
			if (negativeTimeZone) tz = -tz;
			// The zone ID is "GMT" only for a zero offset. Every nonzero offset gets the same
			// placeholder ID, so the offset alone distinguishes zones.
			calendar.setTimeZone(new SimpleTimeZone(tz, ((tz==0) ? "GMT" : "???")));
		}
		if (year >= 0) {
			// The era can only be set on a GregorianCalendar. Other Calendar types keep whatever
			// era they hold.
			if (calendar instanceof GregorianCalendar) calendar.set(Calendar.ERA, (negativeYear ? GregorianCalendar.BC : GregorianCalendar.AD));
			// Calendar months are zero-based, so ISO month 12 becomes 11.
			calendar.set(year, --month, day, hours, minutes, seconds);
		}
		else {
			calendar.set(Calendar.HOUR_OF_DAY, hours);
			calendar.set(Calendar.MINUTE, minutes);
			calendar.set(Calendar.SECOND, seconds);
		}
		// Precision below a millisecond is truncated here.
		calendar.set(Calendar.MILLISECOND, nanosec / 1000000 /* milliseconds */);

		return calendar;
	}

	/**
	 * Format an calendar based on current system time as an ISO 8601 string.
	 */
	public static String format()
	{
		return append(new StringBuilder(28), new GregorianCalendar(), true, true, true).toString();
	}

	/**
	 * Format an calendar as an ISO 8601 string.
	 */
	public static String format(final long when)
	{
		return append(new StringBuilder(28), when, true, true, true).toString();
	}

	/**
	 * Format an calendar as an ISO 8601 string.
	 */
	public static String format(final Date when)
	{
		return append(new StringBuilder(28), when, true, true, true).toString();
	}

	/**
	 * Format an calendar as an ISO 8601 string.
	 */
	public static String format(final Calendar when)
	{
		return append(new StringBuilder(28), when, true, true, true).toString();
	}

	/**
	 * Format an calendar as an ISO 8601 string.
	 */
	public static String format(final long when, final boolean includeDate, final boolean includeTime, final boolean includeTimeZone)
	{
		return append(new StringBuilder(28), when, includeDate, includeTime, includeTimeZone).toString();
	}

	/**
	 * Format an calendar as an ISO 8601 string.
	 */
	public static String format(final Date when, final boolean includeDate, final boolean includeTime, final boolean includeTimeZone)
	{
		return append(new StringBuilder(28), when, includeDate, includeTime, includeTimeZone).toString();
	}

	/**
	 * Format an calendar as an ISO 8601 string.
	 */
	public static String format(final Calendar when, final boolean includeDate, final boolean includeTime, final boolean includeTimeZone)
	{
		return append(new StringBuilder(28), when, includeDate, includeTime, includeTimeZone).toString();
	}

	/**
	 * Format specified date+time+zone
	 * as an ISO 8601 string.
	 */
	public static String formatDateTimeAndZone(final int year, final int month, final int day, final int hours, final int minutes, final int seconds, final int millisec, final boolean zoneNegative,  final int zoneHours, final int zoneMinutes)
	{
		return appendDateTimeAndZone(new StringBuilder(28), year, month, day, hours, minutes, seconds, millisec, zoneNegative,  zoneHours, zoneMinutes).toString();
	}

	/**
	 * Format specified date+time
	 * as an ISO 8601 string.
	 */
	public static String formatDateAndTime(final int year, final int month, final int day, final int hours, final int minutes, final int seconds, final int millisec) {
		return appendDateAndTime(new StringBuilder(28), year, month, day, hours, minutes, seconds, millisec).toString();
	}

	/**
	 * Format specified time+zone
	 * as an ISO 8601 string.
	 */
	public static String formatTimeAndZone(final int hours, final int minutes, final int seconds, final int millisec, final boolean zoneNegative,  final int zoneHours, final int zoneMinutes)
	{
		return appendTimeAndZone(new StringBuilder(28), hours, minutes, seconds, millisec, zoneNegative,  zoneHours, zoneMinutes).toString();
	}

	/**
	 * Format specified date
	 * as an ISO 8601 string.
	 */
	public static String formatDate(final int year, final int month, final int day) {
		return appendDate(new StringBuilder(28), year, month, day).toString();
	}

	/**
	 * Format specified time
	 * as an ISO 8601 string.
	 */
	public static String formatTime(final int hours, final int minutes, final int seconds, final int millisec) {
		return appendTime(new StringBuilder(28), hours, minutes, seconds, millisec).toString();
	}

	/**
	 * Format specified time zone
	 * as an ISO 8601 string.
	 */
	public static String formatTimeZone(final boolean zoneNegative, final int zoneHours, final int zoneMinutes) {
		return appendTimeZone(new StringBuilder(28), zoneNegative, zoneHours, zoneMinutes).toString();
	}

	/**
	 * Format (and append to a StringBuilder) current system time
	 * as an ISO 8601 string.
	 */
	public static StringBuilder append(final StringBuilder sb)
	{
		return append(sb, new GregorianCalendar(), true, true, true);
	}

	/**
	 * Format (and append to a StringBuilder) specified date
	 * as an ISO 8601 string.
	 */
	public static StringBuilder append(final StringBuilder sb, final long when)
	{
		return append(sb, when, true, true, true);
	}

	/**
	 * Format (and append to a StringBuilder) specified date
	 * as an ISO 8601 string.
	 */
	public static StringBuilder append(final StringBuilder sb, final Date when)
	{
		return append(sb, when, true, true, true);
	}

	/**
	 * Format (and append to a StringBuilder) specified date
	 * as an ISO 8601 string.
	 */
	public static StringBuilder append(final StringBuilder sb, final Calendar when)
	{
		return append(sb, when, true, true, true);
	}

	/**
	 * Format (and append to a StringBuilder) specified date
	 * as an ISO 8601 string.
	 */
	public static StringBuilder append(final StringBuilder sb, final long when, final boolean includeDate, final boolean includeTime, final boolean includeTimeZone)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(when);
		return append(sb, cal, includeDate, includeTime, includeTimeZone);
	}

	/**
	 * Format (and append to a StringBuilder) specified date
	 * as an ISO 8601 string.
	 */
	public static StringBuilder append(final StringBuilder sb, final Date when, final boolean includeDate, final boolean includeTime, final boolean includeTimeZone)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(when);
		return append(sb, cal, includeDate, includeTime, includeTimeZone);
	}

	/**
	 * Format (and append to a StringBuilder) specified date
	 * as an ISO 8601 string.
	 */
	public static StringBuilder append(final StringBuilder sb, final Calendar when, final boolean includeDate, final boolean includeTime, final boolean includeTimeZone)
	{
		
		if (includeDate) {
			// Calendar months are zero-based, so 1 is added back for the ISO form.
			appendDate(sb, when.get(Calendar.YEAR), when.get(Calendar.MONTH) + 1, when.get(Calendar.DAY_OF_MONTH));
			if (includeTime) sb.append('T');
		}

		if (includeTime) {

			appendTime(sb, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), when.get(Calendar.SECOND), when.get(Calendar.MILLISECOND));

			if (includeTimeZone) {
				TimeZone tz = when.getTimeZone();
				if (null != tz) {
					// For time-only output there is no instant tied to the value, so the offset in
					// effect now is used, including daylight saving. The offset is in whole
					// minutes, for example -330 gives "-05:30".
					int tzMinutes = tz.getOffset(includeDate ? when.getTimeInMillis() : System.currentTimeMillis()) / 60000;
					boolean tzNeg = tzMinutes < 0;
					int tzHours;
					if (tzNeg) tzMinutes = -tzMinutes;
					tzHours = tzMinutes / 60;
					appendTimeZone(sb, tzNeg, tzHours, tzMinutes - (tzHours * 60));
				}
			}
		}
		
		return sb;
	}

	/**
	 * Format (and append to a StringBuilder) specified date+time+zone
	 * as an ISO 8601 string.
	 */
	public static StringBuilder appendDateTimeAndZone(final StringBuilder sb, final int year, final int month, final int day, final int hours, final int minutes, final int seconds, final int millisec, final boolean zoneNegative, final int zoneHours, final int zoneMinutes)
	{
		appendDate(sb, year, month, day);
		sb.append('T');
		appendTime(sb, hours, minutes, seconds, millisec);
		appendTimeZone(sb, zoneNegative, zoneHours, zoneMinutes);

		return sb;
	}

	/**
	 * Format (and append to a StringBuilder) specified date+time
	 * as an ISO 8601 string.
	 */
	public static StringBuilder appendDateAndTime(final StringBuilder sb, final int year, final int month, final int day, final int hours, final int minutes, final int seconds, final int millisec)
	{
		appendDate(sb, year, month, day);
		sb.append('T');
		appendTime(sb, hours, minutes, seconds, millisec);

		return sb;
	}

	/**
	 * Format (and append to a StringBuilder) specified time+zone
	 * as an ISO 8601 string.
	 */
	public static StringBuilder appendTimeAndZone(final StringBuilder sb, final int hours, final int minutes, final int seconds, final int millisec, final boolean zoneNegative, final int zoneHours, final int zoneMinutes)
	{
		appendTime(sb, hours, minutes, seconds, millisec);
		appendTimeZone(sb, zoneNegative, zoneHours, zoneMinutes);
		return sb;
	}

	/**
	 * Format (and append to a StringBuilder) specified date
	 * as an ISO 8601 string.
	 */
	public static StringBuilder appendDate(final StringBuilder sb, int year, int month, int day)
	{
		if (year < 100) { // 2digit year case
			// Two-digit years pivot at 70. For example, 5 gives 2005 and 85 gives 1985.
			if (year < 70) year += 100;
			year += 1900;
		}

		// Only one zero is padded, which is enough because years below 100 have already been
		// widened. For example, 999 gives "0999".
		if (year < 1000) sb.append('0');
		sb.append(year);
		sb.append('-');
	
		if (month < 10) sb.append('0');
		sb.append(month);
		sb.append('-');
		
		if (day < 10) sb.append('0'); 
		sb.append(day);
	
		return sb;
	}

	/**
	 * Format (and append to a StringBuilder) specified time
	 * as an ISO 8601 string.
	 */
	public static StringBuilder appendTime(final StringBuilder sb, final int hours, final int minutes, final int seconds, final int millisec)
	{
		if (hours < 10) sb.append('0');
		sb.append(hours);
		sb.append(':');
	
		if (minutes < 10) sb.append('0');
		sb.append(minutes);
		sb.append(':');
	
		if (seconds < 10) sb.append('0');
		sb.append(seconds);
	
		// A zero millisecond value is left out entirely. Otherwise it is padded to three digits,
		// for example 6 gives ".006" and 45 gives ".045".
		if (0 != millisec) {
			sb.append('.');
			if (millisec < 10) sb.append('0');
			if (millisec < 100) sb.append('0');
			sb.append(millisec);
		}
	
		return sb;
	}

	/**
	 * Format (and append to a StringBuilder) specified time zone
	 * as an ISO 8601 string.
	 */
	public static StringBuilder appendTimeZone(final StringBuilder sb, final boolean zoneNegative, final int zoneHours, final int zoneMinutes)
	{
		// A zero offset is written as "Z" regardless of zoneNegative.
		if ((0 == zoneHours) && (0 == zoneMinutes)) {
			sb.append('Z');	// Zero Zulu-time
		}
		else {
			sb.append(zoneNegative ? '-' : '+');
			if (zoneHours < 10) sb.append('0');
			sb.append(zoneHours);
			sb.append(':');
			if (zoneMinutes < 10) sb.append('0');
			sb.append(zoneMinutes);
		}
	
		return sb;
	}


	public static void main(String[] args) throws Exception {
		
		test( "2012-12-14T03:02:19Z");
		test( "20121214T03:02:19Z");
		test( "2012-12-14T030219Z");
		test( "20121214T030219Z");
		test( "2012-12-14T03:02:19.1234Z");
		test( "20121214T03:02:19.006Z");
		test( "2012-12-14T030219.0Z");
		test( "20121214T030219.9Z");
		
		test( "2012-12-14T03:02:19Z");
		test( "20121214T03:02:19Z");
		test( "2012-12-14T030219Z");
		test( "20121214T030219Z");
		test( "2012-12-14T03:02:19.1234Z");
		test( "20121214T03:02:19.006Z");
		test( "2012-12-14T030219.0Z");
		test( "20121214T030219.9Z");
		
		test( "2012-12-14T03:02:19.1234-02");
		test( "20121214T03:02:19.006+03");
		test( "2012-12-14T030219.0-02:30");
		test( "20121214T030219.9+0517");
		
		test( "20121214T030219");
	}
	
	private static void test(String s) {
		Calendar c = toCalendar(s);
		System.out.println(s + " --> " + format(c));
	}

	/**
	 * Parse all ISO8601 values towards java calendar into tokens.
	 */
	private static class Parser
	{
		Parser(final String s, final int from) {
			setString(s, from);
		}

		Parser(final String s) {
			this(s, 0);
		}

		Parser setString(final String s, final int from) {
			str = s;
			strLen = (null == str) ? 0 : str.length();
			index = from;
			return this;
		}

		/**
		 * Past the end this returns '\0', which matches no case in parse(). That lets the parser
		 * probe beyond the string without bounds checks.
		 */
		char charAt() {
			return (index < strLen) ? str.charAt(index) : '\0';
		}

		Parser parseInt(int len) {
			return parseIntFrom(index, len);
		}

		/**
		 * Reads at most len digits, or without limit when len is 0 or less. It stops at the first
		 * non-digit. index ends just after the last digit consumed, and intValue is 0 when no
		 * digit is found. A negative from is clamped to 0.
		 */
		Parser parseIntFrom(final int from, final int len)
		{
			char d;
			int i = (0 <= from) ? from : 0;
			final int start = i;
			
			index = i;
			intValue = 0;
			while ((i < strLen) && ((0 >= len) || ((i - start) < len))) {
				d = str.charAt(i++);
				if (!Character.isDigit(d)) break;
				intValue = intValue * 10 + (d - '0');
				++index;
			}
			return this;
		}


		String str = null;
		int strLen = 0;
		int intValue = 0;
		int index = 0;
	}
}
