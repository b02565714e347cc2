/*
 * Supplies an empty file at a fixed path under the app's internal files directory, and never reads
 * the url argument. openFile creates any missing parent directories, then either truncates an
 * existing file to zero length or creates a new one.
 */
package com.velbenia.android.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class InternalStorageFileGetter
		extends FileGetterCommon
	{
	// Class members

	private static final String TAG = "velbeNia";

	// Instance members

	private String pathNameTail = null;

	// Instance methods

	public InternalStorageFileGetter(Context ctx, String pathNameTail)
		{
		super(ctx);
		this.pathNameTail = pathNameTail;
		}



	protected File openFile(String url)
			throws IOException, SecurityException
		{
		Log.i(TAG, "ctx.getFilesDir().getCanonicalPath() = " + ctx.getFilesDir().getCanonicalPath());
		java.io.File f = new java.io.File(ctx.getFilesDir(), pathNameTail);
		Log.i(TAG, "f.getCanonicalPath() = " + f.getCanonicalPath());
		java.io.File p = f.getParentFile();
		if(p != null)
			p.mkdirs();
		if(f.exists())
			{
			// Truncating the channel to zero length means later writes start on an empty file.
			FileChannel ch = new FileOutputStream(f, true).getChannel();
			ch.truncate(0);
			ch.close();
			}
		else if(!f.createNewFile())
			throw new Error("Unable to create file " + f.getCanonicalPath());

		return f;
		}
	}
// InternalStorageFileGetter
