/*
 * Pairs a name with a byte array. Set keeps pairs in insertion order with no duplicate check, and
 * elementAt asserts that the index lies within 0 to size-1.
 */
package server;

import java.util.Vector;

public class NamePair {
	public String sName;
	public byte[] bya;

	public NamePair(String sName, byte[] bya) {
		this.sName = sName; this.bya = bya;
	}
	public static class Set {
		private Vector vNamePairs = new Vector();
		public void addMulti(NamePair np)
			{ vNamePairs.addElement(np); }
		public NamePair elementAt(int i) {
			Debug.assertx(0 <= i && i < size());
			return (NamePair)vNamePairs.elementAt(i);
		}
		public int size()
			{ return vNamePairs.size(); }
	};
}
