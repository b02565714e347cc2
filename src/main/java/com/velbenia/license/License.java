/*
 * Holds one license, either issued or refused: its identifying fields plus a set of typed
 * parameters. Each parameter is filed twice, by type id in paramsByType and by sequence number in
 * paramsBySeqNum. addParameter inserts into both with a binary insertion, so each type bucket
 * stays sorted by sequence number and each sequence bucket by type id, and get1stParameter returns
 * the lowest-numbered parameter of a type. serialize and deserialize use one fixed field order,
 * and saveToString and restoreFromString wrap them around strings. An issuanceId of 0 marks a
 * refusal, which drives wasRefused, isValid and the short serialized form.
 */
package com.velbenia.license;

import com.velbenia.util.ECSerializerFactory;
import com.velbenia.util.IntMap;
import com.velbenia.util.SimpleSerializer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Holder of a License.
 */
public class License implements LicenseParameterTypeIds {

	/**
	 * Orders by type id; used inside each sequence-number bucket.
	 */
	private static final Comparator<LicenseParameter> TYPE_COMPARATOR = new LPTypeComparator();
	/**
	 * Orders by sequence number; used inside each type bucket.
	 */
	private static final Comparator<LicenseParameter> SEQ_NUM_COMPARATOR = new LPSeqNumComparator();

	private int licenseId = 0;
	private int issuanceId = 0;
	private LicensableItem item = null;
	/**
	 * Maps a type id to the parameters of that type, sorted by sequence number. It stays null in
	 * License() and License(Timestamp), and get1stParameter and isExpired then report no
	 * parameters.
	 */
	private IntMap<Vector<LicenseParameter>> paramsByType = null;
	/**
	 * Maps a sequence number to the parameters sharing it, sorted by type id.
	 */
	private IntMap<Vector<LicenseParameter>> paramsBySeqNum = null;
	/**
	 * Incremented by addParameter and written before the parameters, so deserialize knows how many
	 * to read.
	 */
	private int paramCount = 0;
	private Timestamp whenIssued = null;
	private String issuedToIp = null;
	private String issuedToApp = null;
	private String issuedToUser = null;


	/**
	 * Leaves issuanceId at 0 and both maps null, so the license counts as refused and holds no
	 * parameters.
	 */
	License() {
		whenIssued = new Timestamp(System.currentTimeMillis());
		return;
	}


	/**
	 * Used by deserialize; it creates empty indexes that addParameter then fills.
	 */
	License(
		int licenseId,
		int issuanceId,
		LicensableItem item,
		Timestamp whenIssued,
		String issuedToIp,
		String issuedToApp,
		String issuedToUser)
	{
		this.licenseId = licenseId;
		this.issuanceId = issuanceId;
		this.item = item;
		this.whenIssued = whenIssued;
		this.issuedToIp = issuedToIp;
		this.issuedToApp = issuedToApp;
		this.issuedToUser = issuedToUser;
		paramsByType = new IntMap<Vector<LicenseParameter>>(8, (float)0.25);
		paramsBySeqNum = new IntMap<Vector<LicenseParameter>>(8, (float)0.25);
		return;
	}


	/**
	 * Stamps the current time; issuanceId stays 0 until setIssuanceId is called.
	 */
	License(
		int licenseId,
		String issuedToIp,
		String issuedToApp,
		String issuedToUser)
	{
		this.licenseId = licenseId;
		this.issuedToIp = issuedToIp;
		this.issuedToApp = issuedToApp;
		this.issuedToUser = issuedToUser;
		whenIssued = new Timestamp(System.currentTimeMillis());
		paramsByType = new IntMap<Vector<LicenseParameter>>(8, (float)0.25);
		paramsBySeqNum = new IntMap<Vector<LicenseParameter>>(8, (float)0.25);
		return;
	}


	/**
	 * Used for a refused license read back by deserialize; the maps stay null.
	 */
	License(Timestamp whenIssued) {
		this.whenIssued = whenIssued;
		return;
	}


	// CAUTION: cannot do subclassing with this serialization scheme.
	public void serialize(SimpleSerializer ss) throws IOException {
		// A refused license writes only a false flag and its issue time, so its ids, addresses and
		// parameters are not kept. In the issued branch, the order of encode calls must match
		// deserialize exactly.
		if (issuanceId == 0) {
			ss.encode(false);
			ss.encode(whenIssued);
		} else {
			ss.encode(true);
			ss.encode(licenseId);
			ss.encode(issuanceId);
			item.serialize(ss);
			ss.encode(whenIssued);
			ss.encode(issuedToIp);
			ss.encode(issuedToApp);
			ss.encode(issuedToUser);
			// The count goes first so deserialize can loop; each parameter is written once, taken
			// from the type index.
			ss.encode(paramCount);
			for (Vector<LicenseParameter> lpv : paramsByType.valuesIterable())
				for (LicenseParameter lp : lpv)
					lp.serialize(ss);
		}
		return;
	}


	public static License deserialize(SimpleSerializer ss) throws IOException {
		// The leading flag picks the form: true reads the full issued layout, false reads only a
		// timestamp.
		if (ss.decodeBoolean()) {
			int licenseId = ss.decodeInt();
			int issuanceId = ss.decodeInt();
			LicensableItem item = LicensableItem.deserialize(ss);
			Timestamp whenIssued = ss.decodeTimestamp();
			String issuedToIp = ss.decodeString();
			String issuedToApp = ss.decodeString();
			String issuedToUser = ss.decodeString();
			License lic =
				new License(
					licenseId,
					issuanceId,
					item,
					whenIssued,
					issuedToIp,
					issuedToApp,
					issuedToUser);
			// Runs exactly paramCount times: a count of 3 reads three parameters, and 0 or a
			// negative count reads none. addParameter rebuilds the count and both indexes.
			for (int paramCount = ss.decodeInt(); paramCount-- > 0; )
				lic.addParameter(LicenseParameter.deserialize(ss));
			return lic;
		} else
			return new License(ss.decodeTimestamp());
	}


	public String saveToString() {
		try {
			StringWriter sw = new StringWriter();
			SimpleSerializer ss = ECSerializerFactory.makeNew().setOutput(sw);
			serialize(ss);
			// Flushes before the writer is read, so the string holds everything serialize wrote.
			ss.flush();
			return sw.toString();
		}
		catch (IOException ioe) {
			// An IOException is rethrown as an Error, so callers see no checked exception;
			// restoreFromString does the same.
			throw new Error(ioe);
		}
	}


	public static License restoreFromString(String s) {
		try {
			return
				deserialize(
					ECSerializerFactory.makeNew().setInput(new StringReader(s)));
		}
		catch (IOException ioe) {
			throw new Error(ioe);
		}
	}


	void setIssuanceId(int issuanceId) {
		this.issuanceId = issuanceId;
		return;
	}


	void setItem(LicensableItem item) {
		this.item = item;
		return;
	}


	/**
	 * Files the parameter in both indexes and counts it. Duplicates are not detected, so adding
	 * the same parameter twice stores it twice.
	 */
	void addParameter(LicenseParameter param) {
		insertInOrder(
			findOrMakeLPV(paramsByType, param.getParameterType().getId()),
			param,
			SEQ_NUM_COMPARATOR);
		insertInOrder(
			findOrMakeLPV(paramsBySeqNum, param.getSequenceNumber()),
			param,
			TYPE_COMPARATOR);
		++paramCount;
		return;
	}


	/**
	 * Inserts lp into a vector kept sorted by comp. Empty and one-element vectors are handled
	 * directly, a value not below the last element is appended, and a value not above the first
	 * goes to the front. Otherwise a binary search narrows below and above. Example with sequence
	 * numbers 1,3,5,7 and a new 4: below ends at 1 and above at 2, so 4 lands at index 2, giving
	 * 1,3,4,5,7.
	 */
	private void insertInOrder(
		Vector<LicenseParameter> lpv,
		LicenseParameter lp,
		Comparator<LicenseParameter> comp)
	{
		int above = lpv.size() - 1;
		if (above < 0)
			lpv.add(lp);
		else if (above == 0) {
			if (comp.compare(lp, lpv.get(above)) <= 0)
				lpv.insertElementAt(lp, 0);
			else
				lpv.insertElementAt(lp, 1);
		} else if (comp.compare(lp, lpv.get(above)) >= 0)
			lpv.insertElementAt(lp, above + 1);
		else {
			int below = 0;
			if (comp.compare(lp, lpv.get(below)) > 0) {
				for (; above - below > 1; ) {
					int middle = (above + below) >> 1;
					int c = comp.compare(lp, lpv.get(middle));
					if (c < 0)
						above = middle;
					else if (c > 0)
						below = middle;
					else {
						// When the search finds an equal element, the new one is placed directly
						// before it.
						lpv.insertElementAt(lp, middle);
						return;
					}
				}
				// Here above minus below is 1, so the new element goes between them.
				lpv.insertElementAt(lp, above);
			} else
				lpv.insertElementAt(lp, below);
		}
		return;
	}


	/**
	 * Returns the bucket for key n, creating and storing an empty one on first use so callers can
	 * always insert.
	 */
	private Vector<LicenseParameter> findOrMakeLPV(
		IntMap<Vector<LicenseParameter>> map, int n)
	{
		Vector<LicenseParameter> lpv = map.get(n);
		if (lpv == null) {
			lpv = new Vector<LicenseParameter>(16);
			map.put(n, lpv);
		}
		return lpv;
	}


	/**
	 * Derives whichever validity dates are missing from the validity-interval parameter, read as
	 * milliseconds. The two type objects are passed in so the new parameters carry the right
	 * types; each new parameter gets id 0 and sequence number 0.
	 */
	void fixupValidityParams(
		LicenseParameterType validFromParameterType,
		LicenseParameterType validUntilParameterType)
	{
		LicenseParameter validFromParam;
		// Runs only for an issued license that lacks a valid-from or valid-until date.
		// validFromParam is always assigned inside the block, because it is the first operand of
		// the or.
		if (issuanceId != 0 &&
			((validFromParam = get1stParameter(LICENSE_PARAMETER_VALID_FROM)) == null ||
			get1stParameter(LICENSE_PARAMETER_VALID_UNTIL) == null))
		{
			LicenseParameter validityParam =
				get1stParameter(LICENSE_PARAMETER_VALIDITY_INTERVAL);
			// Without a validity interval nothing can be derived, so nothing is added.
			if (validityParam != null) {
				if (validFromParam != null) {
					// Until equals from plus the interval: a from time of 1,000,000 ms and an
					// interval of 500 give until 1,000,500.
					long validUntilTime =
						(validFromParam.getDateData().getTime() +
						validityParam.getLongData());
					Timestamp timestamp = new Timestamp(validUntilTime);
					addParameter(
						new LicenseParameter(
							0,
							validUntilParameterType,
							null,
							0,
							timestamp,
							0));
				} else if (get1stParameter(LICENSE_PARAMETER_VALID_UNTIL) != null) {
					// From equals until minus the interval.
					long validFromTime =
						(get1stParameter(LICENSE_PARAMETER_VALID_UNTIL)
							.getDateData().getTime() -
						validityParam.getLongData());
					Timestamp timestamp = new Timestamp(validFromTime);
					addParameter(
						new LicenseParameter(
							0,
							validFromParameterType,
							null,
							0,
							timestamp,
							0));
				} else {
					long whenIssuedMillis = whenIssued.getTime();
					// 24*60*60*1000 ms is one day, so from is set a day before the issue time.
					// With whenIssued 1,000,000,000,000 and an interval of 86,400,000, from
					// becomes 999,913,600,000 and until 1,000,086,400,000.
					long validFromMillis = whenIssuedMillis - 24 * 60 * 60 * 1000;
					long validUntilMillis =
						whenIssuedMillis + validityParam.getLongData();
					Timestamp timestamp = new Timestamp(validFromMillis);
					addParameter(
						new LicenseParameter(
							0,
							validFromParameterType,
							null,
							0,
							timestamp,
							0));
					timestamp = new Timestamp(validUntilMillis);
					addParameter(
						new LicenseParameter(
							0,
							validUntilParameterType,
							null,
							0,
							timestamp,
							0));
				}
			}
		}
		return;
	}


	/**
	 * Marks the license refused in place and returns it for chaining; afterwards wasRefused,
	 * isValid and serialize treat it as refused.
	 */
	License invalidate() {
		issuanceId = 0;
		return this;
	}


	public boolean isValid() {
		return !wasRefused() && !isExpired();
	}


	/**
	 * Expired means now is strictly before valid-from or strictly after valid-until. A missing
	 * date imposes no limit, and a license without parameter maps never expires.
	 */
	public boolean isExpired() {
		if (paramsByType == null)
			return false;
		long now = System.currentTimeMillis();
		LicenseParameter validFromParam = get1stParameter(LICENSE_PARAMETER_VALID_FROM);
		if (validFromParam != null &&
			now < validFromParam.getDateData().getTime())
			return true;
		LicenseParameter validUntilParam =
			get1stParameter(LICENSE_PARAMETER_VALID_UNTIL);
		if (validUntilParam != null &&
			now > validUntilParam.getDateData().getTime())
			return true;
		return false;
	}


	/**
	 * These overloads fall back to null or 0 when the type is absent. Like the defaulted versions
	 * below, they read the type's lowest-sequence parameter.
	 */
	public String get1stStringParameter(int paramType) {
		return get1stStringParameter(paramType, null);
	}


	public long get1stLongParameter(int paramType) {
		return get1stLongParameter(paramType, 0);
	}


	public int get1stIntParameter(int paramType) {
		return get1stIntParameter(paramType, 0);
	}


	public Timestamp get1stTimestampParameter(int paramType) {
		return get1stTimestampParameter(paramType, null);
	}


	public String get1stStringParameter(int paramType, String defaultValue) {
		LicenseParameter lp = get1stParameter(paramType);
		return lp != null ? lp.getTextData() : defaultValue;
	}


	public long get1stLongParameter(int paramType, long defaultValue) {
		LicenseParameter lp = get1stParameter(paramType);
		return lp != null ? lp.getLongData() : defaultValue;
	}


	public int get1stIntParameter(int paramType, int defaultValue) {
		LicenseParameter lp = get1stParameter(paramType);
		return lp != null ? lp.getIntData() : defaultValue;
	}


	public Timestamp get1stTimestampParameter(int paramType, Timestamp defaultValue) {
		LicenseParameter lp = get1stParameter(paramType);
		return lp != null ? lp.getDateData() : defaultValue;
	}


	/**
	 * Returns the head of the type bucket, which is the smallest sequence number because
	 * addParameter keeps the bucket sorted.
	 */
	public LicenseParameter get1stParameter(int paramType) {
		if (paramsByType == null)
			return null;
		Vector<LicenseParameter> lpv = paramsByType.get(paramType);
		return (lpv != null && lpv.size() > 0) ? lpv.get(0) : null;
	}


	/**
	 * Returns how many parameters are filed under the type, or 0 if none are.
	 */
	public int getParameterCount(int paramType) {
		Vector<LicenseParameter> lpv = paramsByType.get(paramType);
		return lpv != null ? lpv.size() : 0;
	}


	/**
	 * Walks the other parameters that share param's sequence number, in type order, skipping param
	 * itself by identity. An unknown sequence number yields an empty iterable.
	 */
	public Iterable<LicenseParameter> iterable(LicenseParameter param) {
		Vector<LicenseParameter> lpv =paramsBySeqNum.get(param.getSequenceNumber());
		return
			lpv != null ?
				new SkippingIterable(lpv.iterator(), param) : new EmptyIterable();
	}


	/**
	 * Each iterator call reads the type bucket afresh, so this iterable can be walked many times.
	 */
	public Iterable<LicenseParameter> iterable(int paramType) {
		return new ByTypeIterable(paramType);
	}


	public int getParameterCount() {
		return paramCount;
	}


	/**
	 * A zero issuanceId, whether set at construction or by invalidate, means refused.
	 */
	public boolean wasRefused() {
		return issuanceId == 0;
	}


	public int getLicenseId() {
		return licenseId;
	}


	public int getIssuanceId() {
		return issuanceId; // 0 means refused
	}


	public LicensableItem getLicensableItem() {
		return item;
	}


	public Timestamp getWhenIssued() {
		return whenIssued;
	}


	public String getIssuedToIp() {
		return issuedToIp;
	}


	public String getIssuedToApp() {
		return issuedToApp;
	}


	public String getIssuedToUser() {
		return issuedToUser;
	}


	/*
	 * The null iterable.
	 */
	private class EmptyIterable implements Iterable<LicenseParameter> {

		public Iterator<LicenseParameter> iterator() {
			return new EmptyIterator();
		}
	}


	/*
	 * The null iterator.
	 */
	private class EmptyIterator implements Iterator<LicenseParameter> {

		public boolean hasNext() {
			return false;
		}


		public LicenseParameter next() {
			throw new NoSuchElementException();
		}


		public void remove() {
			throw new UnsupportedOperationException();
		}
	}


	/*
	 * Parameter iterable over the parameters sharing the given parameter's
	 * sequence number, skipping that parameter itself.
	 */
	private class SkippingIterable implements Iterable<LicenseParameter> {

		/**
		 * Shared by every iterator this iterable hands out, so the parameters can be walked only
		 * once per iterable.
		 */
		private Iterator<LicenseParameter> realIterator = null;
		private LicenseParameter paramNotToIterate = null;


		private SkippingIterable(
			Iterator<LicenseParameter> realIterator, LicenseParameter paramNotToIterate)
		{
			this.realIterator = realIterator;
			this.paramNotToIterate = paramNotToIterate;
			return;
		}


		public Iterator<LicenseParameter> iterator() {
			return new SkippingIterator(realIterator, paramNotToIterate);
		}
	}


	/**
	 * Looks one element ahead: currentParam holds the next value to return, and finished becomes
	 * true when none remain. After that, next returns null.
	 */
	private class SkippingIterator implements Iterator<LicenseParameter> {

		private Iterator<LicenseParameter> realIterator = null;
		private LicenseParameter currentParam = null;
		private LicenseParameter paramNotToIterate = null;
		private boolean finished = false;


		private SkippingIterator(
			Iterator<LicenseParameter> realIterator, LicenseParameter paramNotToIterate)
		{
			this.realIterator = realIterator;
			this.paramNotToIterate = paramNotToIterate;
			advance(); // sets the first value state

			return;
		}


		public boolean hasNext() {
			return !finished;
		}


		public LicenseParameter next() {
			LicenseParameter lp = currentParam;
			advance();
			return lp;
		}


		public void remove() {
			throw new UnsupportedOperationException();
		}


		/**
		 * Pulls from the wrapped iterator until it finds an element other than paramNotToIterate,
		 * or else marks the end.
		 */
		private void advance() {
			while (realIterator.hasNext()) {
				currentParam = realIterator.next();
				if (currentParam != paramNotToIterate)
					return;
			}
			currentParam = null;
			finished = true;
			return;
		}
	}


	private class ByTypeIterable implements Iterable<LicenseParameter> {

		private int paramType;


		private ByTypeIterable(int paramType) {
			this.paramType = paramType;
			return;
		}


		public Iterator<LicenseParameter> iterator() {
			return new ByTypeIterator(paramType);
		}
	}


	private class ByTypeIterator implements Iterator<LicenseParameter> {

		private Iterator<LicenseParameter> realIterator = null;


		/**
		 * Takes the bucket's iterator when this iterator is created; a missing type leaves
		 * realIterator null and hasNext false. A Vector iterator fails fast if the bucket changes
		 * while it is being walked.
		 */
		private ByTypeIterator(int paramType) {
			Vector<LicenseParameter> lpv = paramsByType.get(paramType);
			if (lpv != null)
				realIterator = lpv.iterator();
			return;
		}


		public boolean hasNext() {
			return realIterator != null && realIterator.hasNext();
		}


		public LicenseParameter next() {
			return realIterator.next();
		}


		public void remove() {
			throw new UnsupportedOperationException();
		}
	}


	private static class LPTypeComparator implements Comparator<LicenseParameter> {

		public int compare(LicenseParameter lp1, LicenseParameter lp2) {
			// Subtracts type ids, so a negative result puts lp1 first.
			return lp1.getParameterType().getId() - lp2.getParameterType().getId();
		}
	}


	private static class LPSeqNumComparator implements Comparator<LicenseParameter> {

		public int compare(LicenseParameter lp1, LicenseParameter lp2) {
			// Subtracts sequence numbers: 2 against 5 gives -3, so 2 comes first.
			return lp1.getSequenceNumber() - lp2.getSequenceNumber();
		}
	}
}
