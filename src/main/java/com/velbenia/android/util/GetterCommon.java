package com.velbenia.android.util;

import android.content.Context;

import com.velbenia.android.simplelisttt.NoNetInterThreadDialog;
import com.velbenia.util.ECSerializerFactory;
import com.velbenia.util.SimpleSerializer;
import com.velbenia.util.SimpleWebPost;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shared connection and reader code for the getters.
 *
 * Opens the connection, waits for a usable
 * network if asked to, and attaches the
 * reader and the serializer to the response.
 */

public class GetterCommon
	{
	// Class members

	private static final String TAG = "velbeNia";

	private static final boolean VERBOSE = false;

	// Instance members

	protected HttpURLConnection con = null;
	protected Reader in = null;
	protected SimpleSerializer ss = null;

	// Instance methods

	protected boolean makeReader(String urlStr)
			throws MalformedURLException, IOException
		{
		// Only one attempt: without a dialog shower, a failed connection just returns false.
		return makeReader(urlStr, null, null);
		}

	protected boolean makeReader(String urlStr, InterThreadDialogShower itdShower, Context appContext)
			throws MalformedURLException, IOException
		{
		boolean readerMade = false;

		// Open con and get response code.
		URL urlObj = new URL(urlStr);
		int responseCode = openConnectionAndGetResponseCode(urlObj);

		// If response code not OK, maybe show network-connection helper dialog.
		if(itdShower != null)
			{
			// With a shower the retries never stop until HTTP_OK. Each failed attempt shows the
			// no-network dialog again before reconnecting.
			if(responseCode != HttpURLConnection.HTTP_OK)
				{
				NoNetInterThreadDialog nnItd = new NoNetInterThreadDialog(appContext);
				while(responseCode != HttpURLConnection.HTTP_OK)
					{
					itdShower.showInterThreadDialog(nnItd);
					responseCode = openConnectionAndGetResponseCode(urlObj);
					}
				}
			}

		// If response code OK then ..
		if(responseCode == HttpURLConnection.HTTP_OK)
			{
			// Connect reader to server.
			in = new InputStreamReader(con.getInputStream());

			// Associate ss with the new reader.
			if(ss == null)
				ss = ECSerializerFactory.makeNew();
			// resetDecoder() runs before setInput so that decoder state from an earlier response
			// is not carried over. ss is kept and reused across calls.
			ss.resetDecoder().setInput(in);

			readerMade = true;
			}
		else
			{
			in = null;
			// Clearing both means a failed call leaves no reader behind. The next successful call
			// builds a fresh serializer.
			ss = null;
			}
		return readerMade;
		}

	private int openConnectionAndGetResponseCode(URL urlObj)
		{
		// -1 is never a valid HTTP status. An IOException while opening or while reading the
		// status therefore counts as a failed attempt and does not propagate.
		int responseCode = -1;
		try
			{
			con = (HttpURLConnection)urlObj.openConnection();
			responseCode = con.getResponseCode();
			}
		catch(IOException ioExcept)
			{
			;
			}
		return responseCode;
		}

	/**
	 * Same as the makeReader above, but every attempt, retries included, sends a new POST through
	 * swp.
	 */
	protected boolean makeReader(String urlStr, SimpleWebPost swp, InterThreadDialogShower itdShower, Context appContext)
			throws MalformedURLException, IOException
		{
		boolean readerMade = false;

		// Open con and get response code.
		URL urlObj = new URL(urlStr);
		int responseCode = openConnectionAndGetResponseCode(urlObj, swp);

		// If response code not OK, maybe show network-connection helper dialog.
		if(itdShower != null)
			{
			if(responseCode != HttpURLConnection.HTTP_OK)
				{
				NoNetInterThreadDialog nnItd = new NoNetInterThreadDialog(appContext);
				while(responseCode != HttpURLConnection.HTTP_OK)
					{
					itdShower.showInterThreadDialog(nnItd);
					responseCode = openConnectionAndGetResponseCode(urlObj, swp);
					}
				}
			}

		// If response code OK then ..
		if(responseCode == HttpURLConnection.HTTP_OK)
			{
			// Connect reader to server.
			in = new InputStreamReader(con.getInputStream());

			// Associate ss with the new reader.
			if(ss == null)
				ss = ECSerializerFactory.makeNew();
			ss.resetDecoder().setInput(in);

			readerMade = true;
			}
		else
			{
			in = null;
			ss = null;
			}
		return readerMade;
		}

	private int openConnectionAndGetResponseCode(URL urlObj, SimpleWebPost swp)
		{
		int responseCode = -1;
		try
			{
			con = swp.post(urlObj);
			responseCode = con.getResponseCode();
			}
		catch(IOException ioExcept)
			{
			;
			}
		return responseCode;
		}

	protected void disconnect()
		{
		// Needs an earlier makeReader call, because con is null before that.
		con.disconnect();
		con = null;
		}
	}
