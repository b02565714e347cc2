/*
 * Tests SimpleSerializer as made by ECSerializerFactory. Every item type and null round-trip in
 * order, and wrong types or unknown or missing items raise Errors. An item cut across two inputs
 * resumes, a long Reader is read through, and a recorded stretch of input decodes again on its
 * own.
 */
package com.velbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.sql.Timestamp;

import org.junit.Test;

/** The wire form that every screen's server data and the stored licence go through. */
public class SerializerJTest {

	private static SimpleSerializer writer() {
		// Records everything encoded, so that getRecordedOutput can hand it back as a string to
		// decode.
		return ECSerializerFactory.makeNew().setOutputToRecordToString(64);
	}

	@Test
	public void everyItemAndNullComesBackAsWritten() throws Exception {
		SimpleSerializer out = writer();
		Timestamp t = Timestamp.valueOf("2026-12-15 10:20:30.5");
		out.encode("a#b\nc");
		out.encode("");
		out.encode((String) null);
		out.encode(-42);
		out.encode(Integer.MIN_VALUE);
		out.encode(-9000000000L);
		out.encode(t);
		out.encode((Timestamp) null);
		out.encode(1.5f);
		out.encode(-2.25e-7);
		out.encode(true);
		out.encode(false);
		out.encodeMark();
		String wire = out.getRecordedOutput();
		// A string is written as #, its length, the type letter S and then the raw characters. The
		// length, 5 here, marks where the text ends, so # and a newline inside it need no
		// escaping.
		assertTrue(wire, wire.startsWith("#5Sa#b\nc"));

		SimpleSerializer in = ECSerializerFactory.makeNew().setInput(wire);
		assertEquals("a#b\nc", in.decodeString());
		assertEquals("", in.decodeString());
		// A null string is kept apart from the empty string, and a null timestamp likewise decodes
		// as null.
		assertNull(in.decodeString());
		assertEquals(-42, in.decodeInt());
		assertEquals(Integer.MIN_VALUE, in.decodeInt());
		assertEquals(-9000000000L, in.decodeLong());
		assertEquals(t, in.decodeTimestamp());
		assertNull(in.decodeTimestamp());
		assertEquals(1.5f, in.decodeFloat(), 0f);
		assertEquals(-2.25e-7, in.decodeDouble(), 0d);
		assertTrue(in.decodeBoolean());
		assertFalse(in.decodeBoolean());
		// A mark decodes as the DECODED_MARK type rather than as a value.
		assertEquals(SimpleSerializer.DECODED_MARK, in.decode());
	}

	@Test
	public void aWrongTypeOrReadingPastTheEndIsAnError() throws Exception {
		// #1I7 is one item: length 1, type I, text 7.
		SimpleSerializer in = ECSerializerFactory.makeNew().setInput("#1I7");
		try {
			in.decodeString();
			fail();
		} catch (Error expected) {
			// The failed string read still consumes the item, which then stays readable as the int
			// 7.
			assertEquals(SimpleSerializer.DECODED_INT, in.getTypeOfDecode());
		}
		assertEquals(7, in.getDecodedInt());
		try {
			// The input is used up, so any further decode is an Error.
			in.decode();
			fail();
		} catch (Error expected) {
		}
		try {
			// Q is not a known type letter, so decoding fails.
			ECSerializerFactory.makeNew().setInput("#2Q12").decode();
			fail();
		} catch (Error expected) {
		}
	}

	@Test
	public void anItemSplitAcrossInputsIsFinishedByTheNext() {
		SimpleSerializer in = ECSerializerFactory.makeNew();
		in.setInput("#11Shello");
		// The item claims 11 characters but only 5 have arrived, so the Qt call reports
		// DECODE_IN_PROGRESS instead of failing.
		assertEquals(SimpleSerializer.DECODE_IN_PROGRESS, in.decodeQt());
		// The new input supplies the missing 6 characters. The decode resumes where it stopped,
		// and the int after it is read next.
		in.setInput(" world#1I3");
		assertEquals(SimpleSerializer.DECODED_STRING, in.decodeQt());
		assertEquals("hello world", in.getDecodedString());
		assertEquals(3, in.decodeIntQt());

		// Setting new input drops the unread #1I5, so the next int read is 6.
		in.setInput("#1I4#1I5");
		assertEquals(4, in.decodeIntQt());
		in.setInput(new StringReader("#1I6"));
		assertEquals(6, in.decodeIntQt());
	}

	@Test
	public void aReaderIsRefilledPastItsBufferAndInputCanBeRecorded() throws Exception {
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 3000; i++) {
			big.append((char) ('a' + i % 26));
		}
		SimpleSerializer out = writer().setOutputLineEndings(false);
		out.encode(1);
		out.encode(big.toString());
		out.encode(2);
		String wire = out.getRecordedOutput();

		SimpleSerializer in = ECSerializerFactory.makeNew().setInput(new StringReader(wire));
		assertEquals(1, in.decodeInt());
		// Recording starts after the first int, so the recorded text is exactly the string item
		// and can be decoded by itself.
		in.startRecordingInput();
		assertEquals(big.toString(), in.decodeString());
		String recorded = in.stopRecordingInput();
		assertEquals(2, in.decodeInt());
		// The input position counts every character consumed from the Reader.
		assertEquals(wire.length(), in.getInputPosition());
		assertEquals("#3000S" + big, recorded);
		assertEquals(big.toString(), ECSerializerFactory.makeNew().setInput(recorded).decodeStringQt());
	}
}
