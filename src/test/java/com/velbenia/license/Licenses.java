/*
 * Builds License objects for tests. issued adds a VALID_FROM and VALID_UNTIL pair plus four
 * parameters per enterprise, and valid centres a two-day window on the present. param wraps one
 * value in a parameter with a freshly made type, and store saves a licence as a string in shared
 * preferences.
 */
package com.velbenia.license;

import android.content.Context;

import java.sql.Timestamp;

/**
 * Licences that tests write into the app's "License_3" preferences themselves.
 */
public class Licenses implements LicenseParameterTypeIds, LicenseParameterDataColumnIds {

	public static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * An issued licence valid from validFrom to validUntil, with one enterprise for each
	 * {id, name, url, password}, each under its own sequence number.
	 */
	public static License issued(long validFrom, long validUntil, Object[]... enterprises) {
		// The licence fields are fixed, and the issue time is the moment of the call, not the
		// start of the window.
		License lic = new License(1, 42, new LicensableItem(3, "Site lister"),
				new Timestamp(System.currentTimeMillis()), "127.0.0.1", "app", "user");
		lic.addParameter(param(LICENSE_PARAMETER_VALID_FROM, DATEDATA, null, 0, new Timestamp(validFrom), 0));
		lic.addParameter(param(LICENSE_PARAMETER_VALID_UNTIL, DATEDATA, null, 0, new Timestamp(validUntil), 0));
		// Sequence numbers start at 1, and all four parameters of one enterprise share theirs,
		// which is how LicenseTest pairs an id with its name.
		int seqNum = 1;
		for (Object[] e : enterprises) {
			// e[0] must be an Integer or the cast throws ClassCastException; the value is then
			// widened to the long number.
			lic.addParameter(param(LICENSE_PARAMETER_ENTERPRISE_ID, LONGDATA, null, (Integer) e[0], null, seqNum));
			lic.addParameter(param(LICENSE_PARAMETER_ENTERPRISE_NAME, TEXTDATA, (String) e[1], 0, null, seqNum));
			lic.addParameter(param(LICENSE_PARAMETER_SERVER_URL, TEXTDATA, (String) e[2], 0, null, seqNum));
			lic.addParameter(param(LICENSE_PARAMETER_PASSWORD, TEXTDATA, (String) e[3], 0, null, seqNum));
			seqNum++;
		}
		return lic;
	}

	/** Valid from a day ago to a day from now. */
	public static License valid(Object[]... enterprises) {
		long now = System.currentTimeMillis();
		return issued(now - DAY, now + DAY, enterprises);
	}

	/**
	 * The parameter id is 0 and its type is built on the spot, named "type " plus the type id, so
	 * no type table is needed.
	 */
	public static LicenseParameter param(int type, int column, String text, long number, Timestamp date, int seqNum) {
		return new LicenseParameter(0, new LicenseParameterType(type, column, true, "type " + type),
				text, number, date, seqNum);
	}

	public static void store(Context ctx, License lic) {
		// commit writes synchronously, so the licence string is in the preferences by the time
		// store returns.
		ctx.getSharedPreferences("License_3", Context.MODE_PRIVATE).edit()
				.putString("LicenseStr", lic.saveToString()).commit();
	}
}
