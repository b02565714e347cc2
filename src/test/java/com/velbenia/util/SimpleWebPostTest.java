/*
 * Tests SimpleWebPost form bodies: URL encoding of values in UTF-8, the content length and type,
 * refusal of new parameters once the body is used until reset, and equality by body text.
 */
package com.velbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The form bodies that every request to the servers is posted with. */
public class SimpleWebPostTest {

	@Test
	public void theBodyIsTheEncodedPairsJoinedByAmpersands() {
		SimpleWebPost swp = new SimpleWebPost().addParam("id", 7).addParam("q", "a b&é").addParam("empty", (String) null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		swp.writeContentQt(out);
		// Traced: the space becomes +, & becomes %26, é becomes its UTF-8 bytes %C3%A9, and a null
		// value leaves nothing after =.
		assertEquals("id=7&q=a+b%26%C3%A9&empty=", new String(out.toByteArray(), StandardCharsets.UTF_8));
		assertEquals(out.size(), swp.getContentByteLength());
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", swp.getContentType(true));
		try {
			// Once the body has been written, further parameters are refused with an Error; reset
			// empties the post so it can be filled again.
			swp.addParam("late", 1);
			fail("a parameter after the body was used");
		} catch (Error expected) {
		}
		swp.reset().addParam("late", 1);
		assertEquals("late=1", swp.toString());
		try {
			// A post with no parameters has no body, and asking for its length is an Error.
			new SimpleWebPost().getContentByteLength();
			fail("no parameters");
		} catch (Error expected) {
		}
	}

	@Test
	public void postsAreEqualWhenTheirBodiesAre() {
		SimpleWebPost a = new SimpleWebPost().addParam("id", 501).addParam("pword", "x");
		// Equality compares bodies, so the int 501 and the string "501" give the same text, and an
		// explicit UTF-8 matches the default. A different parameter order, or a String holding the
		// same text, is not equal.
		assertTrue(a.equals(new SimpleWebPost("UTF-8").addParam("id", "501").addParam("pword", "x")));
		assertFalse(a.equals(new SimpleWebPost().addParam("id", 502).addParam("pword", "x")));
		assertFalse(a.equals(new SimpleWebPost().addParam("pword", "x").addParam("id", 501)));
		assertFalse(a.equals("id=501&pword=x"));
		// Two empty posts are equal, even though asking either one for its length is an Error.
		assertTrue(new SimpleWebPost().equals(new SimpleWebPost()));
	}
}
