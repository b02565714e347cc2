/*
 * Tests MimeTypeGuesser lookups by MIME name and by file extension, and each type's file extension
 * and image flag. It also tests guessing a file's type from its leading bytes before falling back
 * to its extension.
 */
package com.velbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** How SiteInfo names a fetched document's file and tells an image from other documents. */
public class MimeTypeGuesserTest {

	@Test
	public void namesAndExtensionsLookUp() {
		MimeTypeGuesser.MimeType png = MimeTypeGuesser.lookupMimeTypeByName("image/png");
		assertEquals("png", png.getFileExtension());
		assertTrue(png.isImage());
		assertFalse(MimeTypeGuesser.lookupMimeTypeByName("application/pdf").isImage());
		assertEquals("doc", MimeTypeGuesser.lookupMimeTypeByName("application/msword").getFileExtension());
		// A MIME name missing from the table gives null rather than a default type.
		assertNull(MimeTypeGuesser.lookupMimeTypeByName("text/plain"));
		// Only the part after the last dot counts, matched regardless of case. A name ending in a
		// dot, or with no dot at all, gives null.
		assertEquals(MimeTypeGuesser.MimeType.IMAGE_JPEG, MimeTypeGuesser.guessMimeTypeByFileExtension("/a/b.PHOTO.JPG"));
		assertNull(MimeTypeGuesser.guessMimeTypeByFileExtension("/a/b."));
		assertNull(MimeTypeGuesser.guessMimeTypeByFileExtension("noextension"));
	}

	@Test
	public void aFileIsGuessedByItsHeaderThenItsExtension() throws Exception {
		// The bitmap is named .txt on purpose: its BM header must win over the extension.
		File bmp = File.createTempFile("pic", ".txt");
		File pdf = File.createTempFile("doc", ".pdf");
		try {
			Files.write(bmp.toPath(), new byte[] {'B', 'M', 0, 0});
			// These two bytes match no header, so the type has to come from the .pdf extension.
			Files.write(pdf.toPath(), new byte[] {'x', 'y'});
			assertEquals(MimeTypeGuesser.MimeType.IMAGE_BMP, MimeTypeGuesser.guessMimeType(bmp));
			assertEquals(MimeTypeGuesser.MimeType.APPLICATION_PDF, MimeTypeGuesser.guessMimeType(pdf));
			// A null file gives null, not an exception.
			assertNull(MimeTypeGuesser.guessMimeType(null));
		} finally {
			bmp.delete();
			pdf.delete();
		}
	}
}
