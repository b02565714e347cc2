/*
 * Holds one license parameter: its type, a value kept in one of three fields (text, long,
 * timestamp), and a sequence number that groups parameters inside a License. serialize writes the
 * fields in a fixed order, nesting the type's own serialization, and deserialize reads them back
 * in the same order. getValueAsString uses the type's data column id to pick which field to show.
 */
package com.velbenia.license;

import com.velbenia.util.SimpleSerializer;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;

/**
 * Holder of a License parameter.
 */
public class LicenseParameter {

	private int id = 0;
	private LicenseParameterType parameterType = null;
	private String textData = null;
	private long longData = 0;
	private Timestamp dateData = null;
	private int seqNum = 0;


	LicenseParameter(
		int id,
		LicenseParameterType parameterType,
		String textData,
		long longData,
		Timestamp dateData,
		int seqNum)
	{
		this.id = id;
		this.parameterType = parameterType;
		this.textData = textData;
		this.longData = longData;
		this.dateData = dateData;
		this.seqNum = seqNum;
		return;
	}


	// CAUTION: cannot do subclassing with this serialization scheme.
	public void serialize(SimpleSerializer ss) throws IOException {
		// This field order must match deserialize exactly.
		ss.encode(id);
		parameterType.serialize(ss);
		ss.encode(textData);
		ss.encode(longData);
		ss.encode(dateData);
		ss.encode(seqNum);
		return;
	}


	public static LicenseParameter deserialize(SimpleSerializer ss)
		throws IOException
	{
		int id = ss.decodeInt();
		LicenseParameterType parameterType = LicenseParameterType.deserialize(ss);
		String textData = ss.decodeString();
		long longData = ss.decodeLong();
		Timestamp dateData = ss.decodeTimestamp();
		int seqNum = ss.decodeInt();
		return
			new LicenseParameter(
				id, parameterType, textData, longData, dateData, seqNum);
	}


	public String getValueAsString(DateFormat formatter) {
		String s = null;
		// A null text shows as an empty string, a long as its decimal digits and a date through
		// the given formatter; any other column id throws an Error.
		switch (parameterType.getDataColumnId()) {
			case LicenseParameterDataColumnIds.TEXTDATA:
				s = textData != null ? textData : "";
				break;
			case LicenseParameterDataColumnIds.LONGDATA:
				s = Long.toString(longData);
				break;
			case LicenseParameterDataColumnIds.DATEDATA:
				s =	formatter.format(dateData);
				break;
			default:
				throw new Error(
					"data column id unknown to LicenseParameter.getValueAsString()");
		}
		return s;
	}


	public int getId() {
		return id;
	}


	public LicenseParameterType getParameterType() {
		return parameterType;
	}


	public String getTextData() {
		return textData;
	}


	public long getLongData() {
		return longData;
	}


	public Timestamp getDateData() {
		return dateData;
	}


	/**
	 * Returns the low 32 bits as a signed int: a longData of 2,147,483,648 gives -2,147,483,648,
	 * and 5 gives 5.
	 */
	public int getIntData() {
		return
			(longData > 0 && (longData & 0xffffffff80000000L) != 0L) ?
			(int)(longData | 0xffffffff00000000L) : (int)longData;
	}


	public int getSequenceNumber() {
		return seqNum;
	}
}
