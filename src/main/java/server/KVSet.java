/*
 * Holds a list of KV entries, looked up by a linear, case-insensitive key scan in which the first
 * match wins when keys repeat. Typed getters read the stored string and parse it. They return the
 * caller's default when the key is absent or the stored value is null, and report through error
 * when the value has the wrong type or format. Typed putters store values as strings or nested
 * sets. Path methods walk nested sets key by key, and read rebuilds a set from a count-prefixed
 * stream of KV records.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

import util.Util;

/**
 * KVSet = "key value set" is a set of KV records whose keys are
 * unordered and not necessarily unique.  Note: KV records contain
 * keys, but KVSets do not contain keys (rather they are contained
 * within keys, which together form a KV tree).
 */

public class KVSet extends VSet {
	
	public KVSet() {
		super(0);
	}

	public KVSet(KV kv) {
		this();
		add(kv);
	}
	
	public KVSet(KVSet kvs) {
		this();
		add(kvs);
	}
	
	public KVSet copy() {
		return new KVSet(this);
	}

	public void remove(String sKey) {
		// Removes only the first matching entry; later entries with the same key stay.
		for (int i = 0; i < size(); i++) {
			if (sKey.equalsIgnoreCase((elementAt(i)).getKey())) {
				vKV.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * Returns null both when the key is missing and when its stored value is null, so callers
	 * cannot tell these apart.
	 */
	public Object get(String sKey) {
		for (int i = 0; i < size(); i++) {
			if (sKey.equalsIgnoreCase((elementAt(i)).getKey())) {
				return (elementAt(i)).getValue();
			}
		}
		return null;
	}

	public KV find(String sKey) {
		for (int i = 0; i < size(); i++) {
			if (sKey.equalsIgnoreCase((elementAt(i)).getKey())) {
				return (elementAt(i));
			}
		}
		return null;
	}

	/**
	 * An existing entry is updated in place, which keeps its position and any later duplicates;
	 * otherwise a new entry is added.
	 */
	public void put(String sKey, Object oValue, int iLine) {
		KV kv;
		if ((kv = find(sKey)) == null)
			add(new KV(sKey, oValue, iLine));
		else
			kv.updateValue(oValue, iLine);
	}

	public void put(String sKey, Object oValue) {
		put(sKey, oValue, 0);
	}

	/**
	 * A nested set stored under the key is an error here, not a reason to use the default.
	 */
	public String get(String sKey, String sDefault) throws DLException {
		Object oValue = get(sKey);
		if (oValue == null)
			return sDefault;
		if (!(oValue instanceof String))
			error(sKey, Text.format("T.Invalid string value for key %1", sKey),
					28);
		return (String) oValue;
	}

	/**
	 * Replace "\r", and "\n" with "<RET>" and "<NL>"
	 */
	
	public void putText(String sKey, String sValue)
	{
		// Null is stored as is, so a later getText returns the caller's default.
		if (sValue == null)
			put(sKey, sValue);
		else
		{
			// "a\r\nb" becomes "a\r<NL>b" and then "a<RET><NL>b"; getText undoes the replacements
			// in reverse order to restore "a\r\nb".
			String sVal = Util.replaceString(sValue, "\n", "<NL>");
			put(sKey, Util.replaceString(sVal, "\r", "<RET>"));
		}
	}
	
	public String getText(String sKey, String sDefault) throws DLException
	{
		Object oValue = get(sKey);
		if (oValue == null)
			return sDefault;
		if (!(oValue instanceof String))
			error(sKey, Text.format("T.Invalid string value for key %1", sKey),
					28);
		String sVal = (String) oValue;
		sVal = Util.replaceString(sVal, "<RET>", "\r");
		return Util.replaceString(sVal, "<NL>", "\n");
	}
	
	public void putFingerPrint(String sKey, String sValue) {
		put(sKey, sValue == null ? null : PKCrypto.makeFingerPrint(sValue));
	}

	public void putPhoneFingerPrint(String sKey, String sValue) {
		put(sKey, sValue == null ? null : PhoneNumber.makeFingerPrint(sValue));
	}
	
	public String getFingerPrint(String sKeyOld, String sKeyNew, String sDefault) throws DLException {
		// The value under the old key, converted to a fingerprint, becomes the default for the new
		// key, so the new key wins whenever it is present.
		return getFingerPrint(sKeyNew, getFingerPrintOld(sKeyOld, sDefault));
	}

	private final static String sEmptyEncrypted =
		"0000000000000000000000000000000000000000000000000000000000000000";

	private String getFingerPrintOld(String sKey, String sDefault) throws DLException {
		Object oValue = get(sKey);
		if (oValue == null)
			return sDefault;
		if (!(oValue instanceof String))
			error(sKey, Text.format("T.Invalid string value for key %1", sKey),
				28);
		String sValue = (String)oValue;
		// The sEmptyEncrypted constant maps to ""; any other value is decrypted and then
		// fingerprinted.
		if (sValue.equals(sEmptyEncrypted))
			return "";
		else
			return PKCrypto.makeFingerPrint(PKCrypto.decryptString(sValue));
	}
	
	public String getFingerPrint(String sKey, String sDefault) throws DLException {
		String sFingerPrint = get(sKey, sDefault);
		// The default also passes this check, so the caller's default must itself be a valid
		// fingerprint.
		if (PKCrypto.getFingerPrintPlainTextLength(sFingerPrint) == -1)
			error(sKey, Text.format("T.Invalid value for key %1", sKey),
					28);
		return sFingerPrint;
	}

	public void putEncrypted(String sKey, String sValue) {
		put(sKey, sValue == null ? null : PKCrypto.encryptString(sValue));
	}
	
	public String getEncrypted(String sKeyOld, String sKeyNew, String sDefault) throws DLException {
		return getEncrypted(sKeyNew, getEncryptedOld(sKeyOld, sDefault));
	}
	
	private String getEncryptedOld(String sKey, String sDefault) throws DLException {
		Object oValue = get(sKey);
		if (oValue == null)
			return sDefault;
		if (!(oValue instanceof String))
			error(sKey, Text.format("T.Invalid string value for key %1", sKey), 
					28);
		String sValue = (String) oValue;
		if (sValue.equals(sEmptyEncrypted))
			return "";
		else
			return sValue;
	}

	public String getEncrypted(String sKey, String sDefault) throws DLException {
		String sEncrypted = get(sKey, sDefault);
		if (PKCrypto.getPlainTextLength(sEncrypted) == -1)
			error(sKey, Text.format("T.Invalid value for key %1", sKey),
					28);
		return sEncrypted;
	}

	/**
	 * A missing key and an empty string both yield iDefault; only a non-empty value is parsed.
	 */
	public int get(String sKey, int iDefault) throws DLException {
		String sValue = get(sKey, "");
		if (sValue.equals(""))
			return iDefault;
		try {
			return Integer.parseInt(sValue);
		}
		catch (NumberFormatException e) {
			error(sKey, Text.format("T.Invalid integer value for key %1: %2",
					sKey, sValue), 28);
		}
		return 0;
	}

	public void put(String sKey, int iValue, int iLine) {
		put(sKey, "" + iValue, iLine);
	}

	public void put(String sKey, int iValue) {
		put(sKey, iValue, 0);
	}

	public long get(String sKey, long iDefault) throws DLException {
		String sValue = get(sKey, "");
		if (sValue.equals(""))
			return iDefault;
		try {
			return Long.parseLong(sValue);
		}
		catch (NumberFormatException e) {
			error(sKey, Text.format("T.Invalid long value for key %1: %2",
					sKey, sValue), 28);
		}
		return 0;
	}

	public void put(String sKey, long iValue) {
		put(sKey, "" + iValue);
	}

	public double get(String sKey, double dDefault) throws DLException {
		String sValue = get(sKey, "");
		if (sValue.equals(""))
			return dDefault;
		try {
			return Double.parseDouble(sValue);
		}
		catch (NumberFormatException e) {
			error(sKey, Text.format("T.Invalid double value for key %1: %2",
					sKey, sValue), 28);
		}
		return 0;
	}

	public void put(String sKey, double dValue) {
		put(sKey, "" + dValue);
	}

	/**
	 * iaDefault must have at least saKey.length entries. The whole array is returned when the
	 * nested set is absent; otherwise each missing element falls back to its own default.
	 */
	public long[] get(String sKey, String[] saKey, long[] iaDefault) throws DLException {
		KVSet kvs = get(sKey, (KVSet)null);
		if (kvs == null)
			return iaDefault;
		long[] ia = new long[saKey.length];
		for (int i = 0; i < saKey.length; i++)
			ia[i] = kvs.get(saKey[i], iaDefault[i]);
		return ia;		
	}

	public void put(String sKey, String[] saKey, long[] ia) {
		KVSet kvs = new KVSet();
		for (int i = 0; i < saKey.length; i++)
			kvs.put(saKey[i], ia[i]);
		put(sKey, kvs);		
	}

	public boolean get(String sKey, boolean bDefault) throws DLException {
		// Matching is case-insensitive, and an empty string counts as false.
		String sValue = get(sKey, (String) null);
		if (sValue == null)
			return bDefault;
		if (sValue.equalsIgnoreCase("true"))
			return true;
		else if (sValue.equals("") || sValue.equalsIgnoreCase("false"))
			return false;
		else
			error(sKey, Text.format("T.Invalid boolean value of key %1: %2",
					sKey, sValue), 28);
		return false;
	}

	public void put(String sKey, boolean bValue) {
		put(sKey, bValue ? "true" : "false");
	}

	public Boolean get(String sKey, Boolean bDefault) throws DLException {
		String sValue = get(sKey, (String) null);
		if (sValue == null)
			return bDefault;
		if (sValue.equalsIgnoreCase("true"))
			return new Boolean(true);
		else if (sValue.equals("") || sValue.equalsIgnoreCase("false"))
			return new Boolean(false);
		else
			error(sKey, Text.format("T.Invalid boolean value of key %1: %2",
					sKey, sValue), 28);
		return null;
	}

	public KVSet get(String sKey, KVSet kvsDefault) throws DLException {
		Object oValue = get(sKey);
		if (oValue == null)
			return kvsDefault;
		if (!(oValue instanceof KVSet))
			error(sKey,
					Text.format("T.Expecting a keyed set as value of key %1",
							sKey), 28);
		return (KVSet) oValue;
	}

	public XVSet get(String sKey, XVSet xvsDefault) throws DLException {
		Object oValue = get(sKey);
		if (oValue == null)
			return xvsDefault;
		// A keyed set is wrapped in a new XVSet, so callers asking for an indexed set also accept
		// one written as <KVSET>.
		if (oValue instanceof KVSet)
			return new XVSet((KVSet) oValue);
		if (!(oValue instanceof XVSet))
			error(sKey,
					Text.format("T.Expecting an indexed set as value of key %1",
							sKey), 28);
		return (XVSet) oValue;
	}
	
	public VSet get(String sKey, VSet vsDefault) throws DLException
	{
		Object oValue = get(sKey);
		if (oValue == null)
			return vsDefault;
		if (!(oValue instanceof VSet))
			error(sKey, Text.format("T.Expecting a keyed or indexed set " +
					"as value of key %1", sKey), 28);
		return (VSet)oValue;
	}

	public StringSet get(String sKey, StringSet ssDefault) throws DLException {
		XVSet xvs = get(sKey, (XVSet) null);
		if (xvs == null)
			return ssDefault;
		StringSet ss = new StringSet();
		for (int i = 0; i < xvs.size(); i++)
			ss.addMulti(xvs.getString(i));
		return ss;
	}

	public void put(String sKey, StringSet ss, int iLine) {
		XVSet xvs = new XVSet();
		for (int i = 0; i < ss.size(); i++)
			xvs.put(ss.elementAt(i));
		put(sKey, xvs, iLine);
	}

	public void put(String sKey, StringSet ss) {
		put(sKey, ss, 0);
	}

	/**
	 * Returns the case-insensitive position of the value in saOptions; with options
	 * {"low","high"}, a stored "HIGH" gives 1. A missing or empty value gives iDefault.
	 */
	public int get(String sKey, String[] saOptions, int iDefault) throws DLException {
		String sOption = get(sKey, (String) null);
		if (sOption == null || sOption.equals(""))
			return iDefault;
		int iOption;
		if ((iOption = Util.findStringInArrayCI(sOption, saOptions)) == -1)
			error(Text.format("T.Invalid value %1 for key %2.  " +
					"Value must be one of %3", sOption, sKey,
					new StringSet(saOptions).toDelimited(",")),
					28);
		return iOption;
	}

	public void put(String sKey, String[] saOptions, int iOption) {
		put(sKey, saOptions[iOption]);
	}

	/**
	 * Bit i of the result reflects saKeys[i]; a missing key takes bit i from iDefault. With keys
	 * {a,b}, a=true, b absent and iDefault 2, the result is 1|2 = 3.
	 */
	public int get(String[] saKeys, int iDefault) throws DLException {
		int iMask = 0;
		Boolean b;
		for (int i = 0; i < saKeys.length; i++) {
			if ((b = get(saKeys[i], (Boolean) null)) == null)
				iMask |= (iDefault & (1 << i));
			else if (b.booleanValue())
				iMask |= (1 << i);
		}
		return iMask;
	}

	public void put(String[] saKeys, int iMask) {
		for (int i = 0; i < saKeys.length; i++)
			put(saKeys[i], ((iMask & (1 << i)) != 0));
	}

	/**
	 * Uses 1L shifts, so the long form covers up to 64 keys.
	 */
	public long get(String[] saKeys, long iDefault) throws DLException {
		long iMask = 0;
		Boolean b;
		for (int i = 0; i < saKeys.length; i++) {
			if ((b = get(saKeys[i], (Boolean) null)) == null)
				iMask |= (iDefault & (1L << i));
			else if (b.booleanValue())
				iMask |= (1L << i);
		}
		return iMask;
	}

	public void put(String[] saKeys, long iMask) {
		for (int i = 0; i < saKeys.length; i++)
			put(saKeys[i], ((iMask & (1L << i)) != 0));
	}
	
	/**
	 * Returns a reference to the set that is a known by a given path.
	 * @param ssPath a string set specifying the path
	 * @return the set
	 * @throws an exception if any key along the way is not found or refers to
	 * a value that is not a VSet. 
	 */
	protected VSet getSetOnPath(StringSet ssPath) throws DLException
	{
		// An empty path yields this set. Otherwise the first element must name a nested set, and
		// the rest of the path is resolved from that set, which may be keyed or indexed.
		if (ssPath.isEmpty())
			return this;
		else
		{
			VSet vs = get(ssPath.elementAt(0), (VSet)null);
			if (vs == null)
				error(Text.get("T.Expecting a keyed or indexed set " +
						"as value of path %1", ssPath.elementAt(0)),
						28);
			return vs.getSetOnPath(ssPath.getTail());
		}
	}

	/**
	 * Replaces or adds a set known by a given path.
	 * @param ssPath a string set specifying the path
	 * @throws an exception if any key along the way leads
	 * to a dead end, or results in a value that is not a VSet. 
	 */
	protected void putSetOnPath(StringSet ssPath, VSet vs) throws DLException
	{
		// A one-element path stores vs directly, replacing or adding it. Longer paths need every
		// intermediate set to exist already; they are not created.
		if (ssPath.isEmpty())
			error(Text.get("T.Expecting a non-empty path for put operation"),
					28);
		else if (ssPath.size() == 1)
			put(ssPath.elementAt(0), vs);
		else
		{
			VSet vsA = get(ssPath.elementAt(0), (VSet)null);
			if (vsA == null)
				error(Text.get("T.Expecting a keyed or indexed set " +
						"as value of path %1", ssPath.elementAt(0)),
						28);
			vsA.putSetOnPath(ssPath.getTail(), vs);
		}
	}

	public static KVSet read(DataInputStream s) throws IOException {
		KVSet kvs = new KVSet();
		// The stream holds an entry count followed by that many KV records.
		int c = s.readInt();
		for (int i = 0; i < c; i++)
			kvs.add(KV.read(s));
		return kvs;
	}

	protected void error(String sKey, String sError, int iResultCode) throws DLException
	{
		// Looks up the entry itself, which is null when the key is absent, so error receives the
		// KV rather than just the key.
		error(find(sKey), sError, iResultCode);
	}
}
