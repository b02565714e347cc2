/*
 * Posts a search query to a servlet URL: the inherited addPasswordAndEtc adds its fields, the
 * query goes under "query", and the inherited read returns the reply. Any IOException becomes an
 * Error.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;

import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.license.License;
import com.velbenia.util.SimpleWebPost;

import java.io.IOException;

public class SearchGetter extends StringGetter {
	public SearchGetter(License lic) {
		super(lic);
	}

	public SearchGetter(EnterpriseInfo entInfo) {
		super(entInfo);
	}

	public String fetchSearchResultsByPost(String urlStr, String searchQuery,
			InterThreadDialogShower itdShower, Context ctx) {
		try {
			SimpleWebPost swp = new SimpleWebPost();
			addPasswordAndEtc(swp);
			swp.addParam("query", searchQuery);
			return read(urlStr, swp, itdShower, ctx);
		} catch (IOException e) {
			throw new Error(e);
		}
	}

}
