package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * KV = "key value" is a record in a KVSet or XVSet consisting of a key
 * and a value.
 */

public class KV {
	/**
	 * Type codes written before each value in the binary form; readValue dispatches on the same
	 * numbers, so they must not change once data has been stored.
	 */
	private static final int vtString = 0;
	private static final int vtKVSet = 1;
	private static final int vtXVSet = 2;

	private String sKey; // Key
	private Object oValue; // Could be a String, KVSet, or XVSet
	private int iLine; // Line number in data file for error reporting


	public KV(String sKey, Object oValue, int iLine) {
		this.sKey = sKey;
		this.oValue = oValue;
		this.iLine = iLine;
	}

	public KV(String sKey, int iValue, int iLine) {
		this(sKey, "" + iValue, iLine);
	}

	public KV(String sKey, boolean bValue, int iLine) {
		this(sKey, "" + bValue, iLine);
	}

	public KV(Object oValue) {
		this("", oValue, 0);
	}

	public KV(int iValue) {
		this("" + iValue);
	}

	public KV(long iValue) {
		this("" + iValue);
	}

	public KV(boolean b) {
		this(b ? "true" : "false");
	}

	public String getKey() {
		return sKey;
	}

	/**
	 * An entry with an empty key is named by its 1-based position, so index 2 prints as "3"; a
	 * non-empty key ignores i.
	 */
	public String getKey(int i) {
		if (sKey.equals(""))
			return "" + (i + 1);
		else
			return sKey;
	}

	public Object getValue() {
		return oValue;
	}

	public int getLine() {
		return iLine;
	}

	/**
	 * Only String, KVSet and XVSet values have a code; any other value, including null, reaches
	 * DebugX.fail().
	 */
	public int getValueType() {
		if (isString())
			return vtString;
		else if (isKVSet())
			return vtKVSet;
		else if (isXVSet())
			return vtXVSet;
		else {
			DebugX.fail();
			return -1;
		}
	}

	public boolean isString() {
		return oValue instanceof String;
	}

	public boolean isKVSet() {
		return oValue instanceof KVSet;
	}

	public boolean isXVSet() {
		return oValue instanceof XVSet;
	}

	public boolean isVSet() {
		return isKVSet() || isXVSet();
	}

	public void updateValue(Object oValue, int iLine) {
		this.oValue = oValue;
		this.iLine = iLine;
	}

	/**
	 * Writes the key, value type, value and line number to the stream.
	 */
	public void write(DataOutputStream s) throws IOException {
		s.writeUTF(sKey);
		// The type code must come before the value so readValue can pick a reader; the field order
		// key, type, value, line must match read().
		s.writeInt(getValueType());
		if (isString())
			s.writeUTF((String) oValue);
		else
			((VSet) oValue).write(s);
		s.writeInt(iLine);
	}

	/**
	 * Writes the value type followed by the value.
	 */
	private void writeValue(DataOutputStream s) throws IOException {
		int iType = getValueType();
		s.writeInt(iType);
		switch (iType) {
		case vtString:
			s.writeUTF((String) oValue);
			break;
		case vtKVSet:
		case vtXVSet:
			((VSet) oValue).write(s);
		default:
			DebugX.fail();
		}
	}

	public static KV read(DataInputStream s) throws IOException {
		String sKey = s.readUTF();
		Object oValue = readValue(s);
		int iLine = s.readInt();
		return new KV(sKey, oValue, iLine);
	}

	/**
	 * Reads and returns a value of the type given by the leading type code.
	 */
	private static Object readValue(DataInputStream s) throws IOException {
		switch (s.readInt()) {
		case vtString:
			return s.readUTF();
		case vtKVSet:
			return KVSet.read(s);
		case vtXVSet:
			return XVSet.read(s);
		default:
			DebugX.fail();
		}
		return null;
	}

	public String toString() {
		return toString(0, 0);
	}

	public String toString(int i, int cIndent) {
		return pad(getKey(i), 25) + "= "
				+ (isString() ? oValue.toString() : ((VSet) oValue).toString(cIndent));
	}

	/**
	 * Keys longer than cWidth are returned unchanged, not truncated.
	 */
	private String pad(String s, int cWidth) {
		for (int cPad = Math.max(0, cWidth - s.length()); cPad-- > 0; )
			s += " ";
		return s;
	}

}
