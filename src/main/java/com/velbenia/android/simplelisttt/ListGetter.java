/*
 * Fetches a location-based list from a server, either as a GET with latitude and longitude in the
 * query string or as a POST with them as parameters. Both go through the inherited
 * addPasswordAndEtc. Any IOException is rethrown as an Error.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;

import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.license.License;
import com.velbenia.util.SimpleWebPost;

import java.io.IOException;

public class ListGetter extends StringGetter {

	public ListGetter(License lic) {
		super(lic);
	}

	public ListGetter(EnterpriseInfo ent) {
		super(ent);
	}

	public String fetchList(String urlStr, double latitude,
			double longitude, InterThreadDialogShower servantDialogShower,
			Context servantAppContext) {
		String result;
		try {
			// Coordinates use Java's default double formatting, so 51.5 and -0.12 give
			// ?latitude=51.5&longitude=-0.12.
			String url = addPasswordAndEtc(urlStr + "?latitude=" + latitude
					+ "&longitude=" + longitude, true);
			result = super.read(url, servantDialogShower, servantAppContext);
		} catch (IOException e) {
			throw new Error(e);
		}

		return result;
	}

	public String fetchListByPost(String urlStr, double latitude,
			double longitude, InterThreadDialogShower servantDialogShower,
			Context servantAppContext) {
		String result;
		try {
			SimpleWebPost swp = new SimpleWebPost();
			addPasswordAndEtc(swp);
			swp.addParam("latitude", latitude);
			swp.addParam("longitude", longitude);

			result = super.read(urlStr, swp, servantDialogShower,
					servantAppContext);
		} catch (IOException e) {
			throw new Error(e);
		}

		return result;
	}
}
