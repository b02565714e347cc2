/*
 * A relative servlet path, and the request parameter names used when requesting a license from it.
 */
package com.velbenia.license;

public interface LicenseServletUrlParamNames {

	public static final String LICENSE_ISSUING_SERVLET = "servlet/LicenseServlet_2";
	public static final String LICENSE_REQUEST_STR = "LicenseRequestStr";
	public static final String LICENSE_USER = "LicenseUser";
	public static final String LICENSE_APP = "LicenseApp";
}
