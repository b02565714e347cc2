/*
 * Fetches documents from the enterprise server's document servlet through TemporaryFileGetter and
 * InternalStorageFileGetter, then checks the one-file cache. A successful fetch is kept and handed
 * to a later getter instance asking with the same parameters, even with the server stopped. A
 * different request replaces it and deletes the earlier file, and a refused fetch is never cached.
 * Every response, good or not, comes back as a FileInfo with its response code, length, file and
 * error.
 */
package com.velbenia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import com.velbenia.stubs.EnterpriseServer;
import com.velbenia.util.SimpleWebPost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-file cache and the failure reports that document fetching rests on. */
@RunWith(RobolectricTestRunner.class)
public class FileGetterCommonTest {

	private EnterpriseServer server;
	private String url;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = new EnterpriseServer(0);
		url = server.getUrl() + "/servlet/AndroidSiteDocServlet";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The enterprise id, password and document id are sent as post parameters; equal values make
	 * two requests count as the same for the cache.
	 */
	private SimpleWebPost request(int id, String password) {
		return new SimpleWebPost().addParam("entpid", server.getEnterpriseId())
				.addParam("pword", password).addParam("id", id);
	}

	@Test
	public void theSameRequestComesFromTheCacheAndAnotherReplacesIt() throws Exception {
		FileGetterCommon.FileInfo png = new TemporaryFileGetter(ctx).blockAndFetch(url, request(501, server.getPassword()));
		assertTrue(png.transferredOK());
		// The reported length and the written file's length agree, both 162 bytes for document
		// 501.
		assertEquals(162, png.getLen());
		assertEquals(162, png.getFile().length());
		// Temporary files go directly into the app's cache directory.
		assertTrue(png.getFile().getParentFile().equals(ctx.getCacheDir()));

		// With the server stopped, the same FileInfo can only come from the cache, and it does so
		// for a new getter instance.
		server.stop();
		assertSame(png, new TemporaryFileGetter(ctx).uncacheOrBlockAndFetch(url, request(501, server.getPassword())));

		// The fetch for 502 fails with response code -1 and an error, yet it still evicts 501 and
		// deletes its file.
		FileGetterCommon.FileInfo other = new TemporaryFileGetter(ctx).uncacheOrBlockAndFetch(url, request(502, server.getPassword()));
		assertNotSame(png, other);
		assertFalse(png.getFile().exists());
		assertFalse(other.transferredOK());
		assertEquals(-1, other.getResponseCode());
		assertNotNull(other.getError());
	}

	@Test
	public void aFileFetchedWithoutAReceiverIsHandedFromTheCacheToTheOneWhoAsksNext() throws Exception {
		FileGetterCommon.FileInfo png = new InternalStorageFileGetter(ctx, "docs/map.png")
				.blockAndFetch(url, request(501, server.getPassword()));
		assertTrue(png.transferredOK());
		// The file is stored under the app's files directory at the relative path given to the
		// getter.
		assertEquals(new File(ctx.getFilesDir(), "docs/map.png").getCanonicalPath(), png.getFile().getCanonicalPath());

		ArrayList<FileGetterCommon.FileInfo> told = new ArrayList<FileGetterCommon.FileInfo>();
		// With the file cached, the listener is called once, before the call returns, with that
		// same FileInfo, which now carries the new user parameter.
		assertTrue(new InternalStorageFileGetter(ctx, "docs/map.png").uncacheOrFetchAndNotify(url,
				request(501, server.getPassword()), null, (fi, fromCache) -> told.add(fi), "again"));
		assertEquals(1, told.size());
		assertSame(png, told.get(0));
		assertEquals("again", png.getUserParam());
	}

	@Test
	public void aRefusalIsReportedAndNotCached() throws Exception {
		// A wrong password gives 403, and the FileInfo reports neither an OK code nor a good
		// transfer.
		FileGetterCommon.FileInfo refused = new TemporaryFileGetter(ctx).blockAndFetch(url, request(501, "wrong"));
		assertEquals(403, refused.getResponseCode());
		assertFalse(refused.responseCodeIsOK());
		assertFalse(refused.transferredOK());
		// The refused request is fetched again rather than served from the cache.
		FileGetterCommon.FileInfo again = new TemporaryFileGetter(ctx).uncacheOrBlockAndFetch(url, request(501, "wrong"));
		assertNotSame(refused, again);

		// An unknown id gives 404, and the FileInfo still carries a file, of length 0.
		FileGetterCommon.FileInfo missing = new TemporaryFileGetter(ctx).blockAndFetch(url, request(999, server.getPassword()));
		assertEquals(404, missing.getResponseCode());
		assertEquals(0, missing.getFile().length());
	}
}
