/*
 * Request parameter names and servlet paths that are appended to an enterprise's base URL; for
 * example, DetailsList posts to entInfo.url plus SERVLET_DETAILS_LIST.
 */
package com.velbenia.android.simplelisttt;

public interface Constants {
	public static final String PASSWORD_PARAMETER_NAME = "pword";
	public static final String ENTERPRISE_ID_PARAMETER_NAME = "entpid";
	public static final String SERVLET_SITE_INFOS = "/servlet/AndroidSiteInfoServlet";
	public static final String SERVLET_SITE_LIST = "/servlet/AndroidFacilityListServlet";
	public static final String SERVLET_DETAILS_LIST = "/servlet/AndroidDetailsServletTT_2";
	public static final String SERVLET_SITE_DOC = "/servlet/AndroidSiteDocServlet";
}
