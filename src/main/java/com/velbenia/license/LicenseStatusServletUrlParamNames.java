/*
 * A relative status servlet path, and the request parameter name for an issuance id.
 */
package com.velbenia.license;

public interface LicenseStatusServletUrlParamNames {

	public static final String LICENSE_STATUS_SERVLET = "servlet/LicenseStatusServlet_2";
	public static final String LICENSE_ISSUANCE_ID = "IssuanceId";
}
