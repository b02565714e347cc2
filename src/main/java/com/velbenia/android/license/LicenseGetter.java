/*
 * Fetches a License from the license server and decodes the reply. The request string goes either
 * as URL query parameters or as posted form parameters, with the same three values each way. After
 * makeReader, the reply is decoded from the inherited ss field. disconnect runs in a finally
 * block, so the connection is closed even when decoding throws. The shorter overloads pass null
 * for the dialog shower and context, and the variants without Ex turn IOException into Error.
 */
package com.velbenia.android.license;

import android.content.Context;

import com.velbenia.android.util.GetterCommon;
import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.license.License;
import com.velbenia.util.SimpleWebPost;

import java.io.IOException;
import java.net.URLEncoder;

class LicenseGetter extends GetterCommon {
	
	@SuppressWarnings("unused")
	private static final boolean VERBOSE = false;
	@SuppressWarnings("unused")
	private static final String TAG = "SimpleListTT";
	
	License fetchLicense(String licenseRequestStr) {
		return fetchLicense(licenseRequestStr,null,null);
	}

	/**
	 * Wraps the checked IOException in an unchecked Error, so a failed fetch ends the calling
	 * thread unless someone catches Error.
	 */
	License fetchLicense(String licenseRequestStr, InterThreadDialogShower itdShower, Context appContext) {
		try {
			return fetchLicenseEx(licenseRequestStr,itdShower,appContext);
		} catch( IOException e ) {
			throw new Error(e);
		}
	}
	License fetchLicenseEx(String licenseRequestStr) throws IOException {
		return fetchLicenseEx(licenseRequestStr,null,null);
	}
	
	License fetchLicenseEx(String licenseRequestStr, InterThreadDialogShower itdShower, Context appContext) throws IOException {
		try {
			// The request string is URL-encoded as UTF-8 so that characters such as '&' or '='
			// inside it cannot split or add query parameters; the app and user values are fixed
			// literals.
			String urlWithParams = LicenseConstants.LICENSE_SERVER_URL + "/servlet/LicenseServlet_2?" +
				"LicenseRequestStr=" + URLEncoder.encode(licenseRequestStr,"UTF-8") + "&" +
				"LicenseApp=com.velbenia.SimpleList.2&" +
				"LicenseUser=Andriod";
			makeReader(urlWithParams,itdShower, appContext);
			return License.deserialize(ss);
		} finally {
			// Closing here, after deserialize has consumed ss, keeps the stream open for exactly
			// as long as decoding needs it.
			disconnect();
		}
	}
	
	/**
	 * @param licenseRequestStr
	 * @return license object
	 */
	License fetchLicenseByPost(String licenseRequestStr) {
		return fetchLicenseByPost(licenseRequestStr,null,null);
	}
	
	/**
	 * @param licenseRequestStr
	 * @param itdShower
	 * @return license object
	 */
	License fetchLicenseByPost(String licenseRequestStr, InterThreadDialogShower itdShower, Context appContext) {
		try {
			return fetchLicenseByPostEx(licenseRequestStr,itdShower,appContext);
		} catch( IOException e ) {
			throw new Error(e);
		}
	}

	/**
	 * @param licenseRequestStr
	 * @return license object
	 * @throws IOException
	 */
	License fetchLicenseByPostEx(String licenseRequestStr) throws IOException {
		return fetchLicenseByPostEx(licenseRequestStr,null,null);
	}
	/**
	 * @param licenseRequestStr
	 * @param itdShower
	 * @return license object
	 * @throws IOException
	 */
	License fetchLicenseByPostEx(String licenseRequestStr, InterThreadDialogShower itdShower, Context appContext) throws IOException {
		
		// Sends the same three parameters as fetchLicenseEx, but in a POST body, so the request
		// string needs no manual encoding here.
		String urlStr = LicenseConstants.LICENSE_SERVER_URL + "/servlet/LicenseServlet_2";
		SimpleWebPost swp = new SimpleWebPost();
		swp.addParam("LicenseRequestStr",licenseRequestStr);
		swp.addParam("LicenseApp","com.velbenia.SimpleList.2");
		swp.addParam("LicenseUser","Andriod");
		
		try {
			makeReader(urlStr,swp,itdShower, appContext);
			return License.deserialize(ss);
		} finally {
			disconnect();
		}
	}
	
}
