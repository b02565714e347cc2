/*
 * Describes a kind of license parameter: an id, the value column it uses, a visibility flag and a
 * name. It is built from four consecutive result-set columns or from explicit values, and it
 * serializes those four fields in fixed order. Equality and hash use only the id, while compareTo
 * orders by name.
 */
package com.velbenia.license;

import com.velbenia.util.SimpleSerializer;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LicenseParameterType implements Comparable<LicenseParameterType> {

	private int id;
	private int dataColumnId;
	private boolean userVisible;
	private String name;


	/**
	 * Reads columns p through p+3 in order: id, data column id, visibility flag, name.
	 */
	LicenseParameterType(ResultSet r, int p) throws SQLException {
		id = r.getInt(p);
		dataColumnId = r.getInt(p+1);
		userVisible = r.getBoolean(p+2);
		name = r.getString(p+3);
		return;
	}


	LicenseParameterType(int id, int dataColumnId, boolean userVisible, String name) {
		this.id = id;
		this.dataColumnId = dataColumnId;
		this.userVisible = userVisible;
		this.name = name;

		return;
	}


	// CAUTION: cannot do subclassing with this serialization scheme.
	public void serialize(SimpleSerializer ss) throws IOException {
		ss.encode(id);
		ss.encode(dataColumnId);
		ss.encode(userVisible);
		ss.encode(name);
		return;
	}


	public static LicenseParameterType deserialize(SimpleSerializer ss)
		throws IOException
	{
		int id = ss.decodeInt();
		int dataColumnId = ss.decodeInt();
		boolean userVisible = ss.decodeBoolean();
		String name = ss.decodeString();
		return new LicenseParameterType(id, dataColumnId, userVisible, name);
	}


	/**
	 * Named types sort before unnamed ones, and two unnamed types order by id, so ids 3 and 5 give
	 * -2. Because equals uses only the id, two types with the same name but different ids compare
	 * as 0 yet are unequal.
	 */
	public int compareTo(LicenseParameterType other) {
		return
			name == null ?
				(other.name == null ? (id - other.id) : 1) :
				(other.name == null ? -1 : name.compareTo(other.name));
	}


	public boolean equals(Object other) {
		return
			this == other ||
			(other instanceof LicenseParameterType &&
			id == ((LicenseParameterType)other).id);
	}


	public int hashCode() {
		return id;
	}


	public int getId() {
		return id;
	}


	public int getDataColumnId() {
		return dataColumnId;
	}


	public boolean isUserVisible() {
		return userVisible;
	}


	public String getName() {
		return name;
	}
}
