/*
 * Holds one enterprise's id, name, server url, password and single-enterprise flag, and converts
 * it to and from a string through a SimpleSerializer. serialize and deserialize must keep the same
 * field order, because decoding reads values back by position: id, name, url, password, isAlone.
 */
package com.velbenia.android.simplelisttt;

import com.velbenia.util.ECSerializerFactory;
import com.velbenia.util.SimpleSerializer;

import java.io.StringWriter;

public class EnterpriseInfo {
	public int id;
	public String name;
	public String url;
	public String password;
	public boolean isAlone;
	
	public String saveToString() {
		return saveToString(ECSerializerFactory.makeNew());
	}
	
	private String saveToString(SimpleSerializer ss) {
		if (ss == null)
			return saveToString();
		StringWriter sw = new StringWriter();
		ss.setOutput(sw);
		serialize(ss);
		// flushQt runs before sw is read so the encoded values are in the returned string.
		ss.flushQt();
		return sw.toString();
	}
	
	public void serialize(SimpleSerializer ss) {
		ss.encodeQt(id);
		ss.encodeQt(name);
		ss.encodeQt(url);
		ss.encodeQt(password);
		ss.encodeQt(isAlone);
	}
	
	public static EnterpriseInfo restoreFromString(CharSequence s) {
		return s == null ? null : deserialize(ECSerializerFactory.makeNew()
				.setInput(s));
	}

	public static EnterpriseInfo restoreFromString(SimpleSerializer ss,
			CharSequence s) {
		// A null serializer falls back to a new one from the factory, and a null string gives
		// null. A supplied serializer has resetDecoder called before its input is set.
		return ss == null ? restoreFromString(s) : s == null ? null
				: deserialize(ss.resetDecoder().setInput(s));
	}
	
	public static EnterpriseInfo deserialize(SimpleSerializer ss) {
		EnterpriseInfo entInfo = new EnterpriseInfo();
		entInfo.id = ss.decodeIntQt();
		entInfo.name = ss.decodeStringQt();
		entInfo.url = ss.decodeStringQt();
		entInfo.password = ss.decodeStringQt();
		entInfo.isAlone = ss.decodeBooleanQt();
		return entInfo;
	}
}
