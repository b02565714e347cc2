/*
 * Identifies a licensable item by id and name. It is built either from two consecutive result-set
 * columns or from explicit values, and it is serialized as id then name, the order deserialize
 * reads.
 */
package com.velbenia.license;

import com.velbenia.util.SimpleSerializer;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LicensableItem {

	private int id = 0;
	private String name = null;


	/**
	 * Reads the id from column p and the name from column p+1.
	 */
	LicensableItem(ResultSet r, int p) throws SQLException {
		id = r.getInt(p);
		name = r.getString(p+1);
		return;
	}


	LicensableItem(int id, String name) {
		this.id = id;
		this.name = name;
		return;
	}


	// CAUTION: cannot do subclassing with this serialization scheme.
	public void serialize(SimpleSerializer ss) throws IOException {
		ss.encode(id);
		ss.encode(name);
		return;
	}


	public static LicensableItem deserialize(SimpleSerializer ss) throws IOException {
		int id = ss.decodeInt();
		String name = ss.decodeString();
		return new LicensableItem(id, name);
	}


	public int getId() {
		return id;
	}


	public String getName() {
		return name;
	}
}
