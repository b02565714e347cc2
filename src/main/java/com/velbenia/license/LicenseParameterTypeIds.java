/*
 * Type ids used as keys into License's type index. License implements this interface to use them
 * directly, and its validity logic relies on ids 1 to 3.
 */
package com.velbenia.license;

public interface LicenseParameterTypeIds {

	public static final int LICENSE_PARAMETER_VALIDITY_INTERVAL = 1;
	public static final int LICENSE_PARAMETER_VALID_FROM = 2;
	public static final int LICENSE_PARAMETER_VALID_UNTIL = 3;
	public static final int LICENSE_PARAMETER_LICENSED_TO = 4;
	public static final int LICENSE_PARAMETER_SERVER_NAME = 5; // server name
	public static final int LICENSE_PARAMETER_SERVER_URL = 6;
	public static final int LICENSE_PARAMETER_PASSWORD = 7;
	public static final int LICENSE_PARAMETER_ENTERPRISE_ID = 8;
	public static final int LICENSE_PARAMETER_ENTERPRISE_NAME = 9;
}
