/*
 * Fetches the details string for one record id from a servlet, either by query string or by posted
 * parameters. Both methods use StringGetter's addPasswordAndEtc and read, and turn IOException
 * into Error.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;

import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.license.License;
import com.velbenia.util.SimpleWebPost;

import java.io.IOException;

public class DetailsGetter extends StringGetter {
	
	@SuppressWarnings("unused")
	private static final boolean VERBOSE = false;
	@SuppressWarnings("unused")
	private static final String TAG = "SimpleListTT";
	
	public DetailsGetter(final License lic) {
		super(lic);
	}
	
	public DetailsGetter(final EnterpriseInfo entInfo) {
		super(entInfo);
	}
	
	public String fetchDetails(final String urlStr, final int id, final InterThreadDialogShower itdShower, final Context appContext) {
		try {
			// The id is joined with '?', so urlStr must not already carry a query; the combined
			// URL then goes through addPasswordAndEtc before it is read.
			String urlWithParams = addPasswordAndEtc(urlStr + "?id=" + id,true);
			return read(urlWithParams,itdShower, appContext);
		} catch(IOException e) {
			throw new Error(e);
		}
	}
	
	public String fetchDetailsByPost(final String urlStr, final int id, final InterThreadDialogShower itdShower, final Context appContext) {
		try {
			SimpleWebPost swp = new SimpleWebPost();
			// Here the same helper adds its parameters to the post body, and the id is added after
			// them.
			addPasswordAndEtc(swp);
			swp.addParam("id",id);
			return read(urlStr,swp,itdShower,appContext);
		} catch(IOException e) {
			throw new Error(e);
		}
	}
}
