package com.velbenia.android.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
   FileGetter for .getContentsIntoFile(url)
	 into a temporary file.
*/
public class TemporaryFileGetter
    extends FileGetterCommon
  {
	// Ctor

	/**
		 @param ctx Normally, Activity.this .
	*/
   public TemporaryFileGetter(Context ctx)
     {
     super(ctx);
		 }

	// FileGetterCommon class methods

	protected File openFile(String url)
			throws IOException
		{
		File f = null;
		String prefix = null;
		String suffix = null;
		try
			{
			String name = Uri.parse(url).getLastPathSegment();
			// A URL with no path segment gives no name, which is then padded like a short one.
			if(name == null)
				name = "";
			int pos = name.lastIndexOf('.');
			// pos is -1 when there is no dot and 0 for a name like ".txt". Both cases keep the
			// whole name and no suffix.
			if(pos < 1)
				prefix = name;
			else
				{
				prefix = name.substring(0, pos);
				suffix = name.substring(pos);
				}
			// File.createTempFile() needs a prefix of at least 3 characters.
			switch(pos)
				{
				case 0:
					// A leading-dot name such as ".txt" becomes prefix "___" with no suffix.
					prefix = "___";
					break;
				case 1:
					// For example, "a.pdf" gives prefix "a__" and suffix ".pdf".
					prefix += "__";
					break;
				case 2:
					prefix += "_";
					break;
				default:
					break;
				}
			// Pads short names that have no dot, for example "ab" becomes "ab_".
			while(prefix.length() < 3)
				prefix += "_";
			f = File.createTempFile(prefix, suffix, ctx.getCacheDir());
			}
		finally
			{
			// The file is removed only at normal VM exit. Until then it stays in the cache
			// directory.
			if(f != null)
				f.deleteOnExit();
			}
		return f;
		}
	}
// TemporaryFileGetter
