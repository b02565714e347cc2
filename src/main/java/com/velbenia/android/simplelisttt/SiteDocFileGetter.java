/*
 * Maps a document name to a file in the "public" subfolder of the app's files dir, creating that
 * folder if it is missing. Names whose canonical path leaves that folder are refused.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;

import com.velbenia.android.util.FileGetterCommon;

import java.io.File;
import java.io.IOException;

public class SiteDocFileGetter extends FileGetterCommon {
	private static final String DIR_NAME = "public";

	private String fileName = null;

	public SiteDocFileGetter(Context ctx, String fileName) {
		super(ctx);

		this.fileName = fileName;
	}

	@Override
	protected File openFile(String url) throws IOException {
		File publicRoot = new File(ctx.getFilesDir(), DIR_NAME);

		publicRoot.mkdir();

		File file = new File(publicRoot, fileName);
		// The trailing separator stops a sibling such as "public2" from passing the prefix test;
		// "../x" resolves outside and throws.
		String rootPath = publicRoot.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(rootPath)) {
			throw new IOException("File name is not within " + DIR_NAME + ": " + fileName);
		}

		return file;
	}

}
