/*
 * Keeps a list of NameInfo entries and takes every ordering from a pluggable SortKey, which by
 * default asks each entry for its own key. The sorted operations (insertSorted, removeSorted,
 * findFirstMatch, findLastMatch, findMatches, getSubset) rely on findInsertPoint's binary search,
 * so the list must already be in sk order, for example after sort(). find and findIgnoreCase scan
 * linearly and need no order. read and write store a count followed by each entry.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

import util.QuickSort;

public class NameInfoSet {
	private Vector vNameInfo = new Vector();
	private SortKey sk;		// IMMUTABLE; 

	public static interface SortKey {
		public String getSortKey(NameInfo ni);
	}
	private static class DefaultSortKey implements SortKey {
		public String getSortKey(NameInfo ni) {
			return ni.getSortKey(); 
		}
	}

	public NameInfoSet() { this(new DefaultSortKey()); }
	public NameInfoSet(SortKey sk) {
		this.sk = sk;
	}
	/**
	 * Shares the source's sort key and copies its entries with addMulti, so duplicates survive the
	 * copy.
	 */
	public NameInfoSet(NameInfoSet nis) {
		this(nis.sk);
		this.addMulti(nis); 
	}
	// Rejects duplicate ni
	public boolean add(NameInfo n) {
		if (vNameInfo.contains(n)) return false;
		else {
			vNameInfo.addElement(n);
			return true;
		}
	}
	public void addMulti(NameInfo n) {
		vNameInfo.addElement(n);
	}
	public void addMultiNonNull(NameInfo n) {
		if (n != null)
			vNameInfo.addElement(n);
	}
	public void add(NameInfoSet nis) {
		for (int i = 0; i < nis.size(); i++) 
			this.add(nis.elementAt(i));
	}
	public void addMulti(NameInfoSet nis) {
		for (int i = 0; i < nis.size(); i++) 
			addMulti(nis.elementAt(i)); 
	}
	public NameInfoSet copy() {
		return new NameInfoSet(this); 
	}
	public void remove(NameInfo ni) {
		vNameInfo.removeElement(ni);
	}
	public NameInfo elementAt(int i) {
		return (NameInfo)vNameInfo.elementAt(i);
	}
	public void setElementAt(NameInfo ni, int i) {
		Debug.assertx(0 <= i && i <= size()); 
		vNameInfo.setElementAt(ni, i);
	}
	public int size() {
		return vNameInfo.size();
	}
	public void sort() {
		// Builds one key per entry, in list order, and passes the keys to Text.sortCI along with
		// the vector.
		Text.sortCI(vNameInfo, getSortKeys());
	}
	public String getSortKey(NameInfo ni) {
		return sk.getSortKey(ni);
	}
	private StringSet getSortKeys() {
		StringSet ssKeys = new StringSet();
		for (int i = 0; i < size(); i++)
			ssKeys.addMulti(sk.getSortKey(elementAt(i))); 
		return ssKeys;
	}
	public StringSet getNames() {
		StringSet ssNames = new StringSet();
		for (int i = 0; i < size(); i++)
			ssNames.addMulti(elementAt(i).getName()); 
		return ssNames;
	}
	public StringSet getUserNames() {
		return getNamesOfType(3); 
	}
	public StringSet getGroupNames() {
		return getNamesOfType(2); 
	}
	public StringSet getLocationNames() {
		return getNamesOfType(4); 
	}
	public StringSet getSiteNames() {
		return getNamesOfType(1);
	}
	private StringSet getNamesOfType(int iEntityType) {
		StringSet ssNames = new StringSet();
		for (int i = 0; i < size(); i++)
			if(elementAt(i).getType() == iEntityType)
				ssNames.addMulti(elementAt(i).getName());
		return ssNames;
	}
	// No assumptions on sort order...linear
	public NameInfo find(String sName) {
		for (int i = 0; i < size(); i++) {
			if (sName.equals(elementAt(i).getName()))
				return elementAt(i); 
		}
		return null; 
	}
	public NameInfo findIgnoreCase(String sName) {
		int c = size();
		for (int i = 0; i < c; i++) {
			if (Text.equalsIgnoreCase(sName, elementAt(i).getName()))
				return elementAt(i);
		}
		return null; 
	}
	// Assumes that set is sorted in order to find insert point.
	public void insertSorted(NameInfoSet nis) {
		int c = nis.size();
		for (int i = 0; i < c; i++)
			insertSorted(nis.elementAt(i)); 
	}
	/**
	 * Scans the run of entries whose key equals ni's key and skips the insert only if that same
	 * object is already there. Otherwise ni goes in front of the run.
	 */
	public void insertSorted(NameInfo ni) {
		int iInsert = findInsertPoint(ni);
		for (int i = iInsert; i < size(); i++) {
			if (ni == elementAt(i)) return;	// Just a quick answer; find will give the definitive answer
			if (compare(elementAt(i), ni) != 0) break;
		}
		vNameInfo.insertElementAt(ni, iInsert);
	}
	public void removeSorted(NameInfo ni) {
		// Removes only the identical object, and searches for it only within the run of entries
		// whose key equals ni's key.
		for (int i = findInsertPoint(ni); i < size(); i++) {
			if (ni == elementAt(i)) { vNameInfo.removeElementAt(i); break; }
			if (compare(elementAt(i), ni) != 0) break;
		}
	}
	public int findFirstMatch(String sMatch) {
		int i = findInsertPoint(sMatch); 
		// Returns the index of the first entry whose sort key starts with sMatch, as judged by
		// Text.startsWithCI, or -1 when the set is empty or nothing there matches.
		return ((size() > 0 && i < size() && matches(elementAt(i), sMatch))
			    ? i : -1); 
	}
	public int findLastMatch(String sMatch) {
		int i = findFirstMatch(sMatch); 
		if (i != -1)
			while (i+1 < size() && matches(elementAt(i+1), sMatch)) i++; 
		return i; 
	}
	public NameInfoSet findMatches(String sMatch) {
		return findMatches(sMatch, size());
	}
	public NameInfoSet findMatches(String sMatch, int cElements) {
		NameInfoSet nis = new NameInfoSet();
		int i = findFirstMatch(sMatch);
		if (i != -1)
			do {
				// cElements caps the result, so a cap of 0 returns an empty set.
				if (nis.size() == cElements) break;
				nis.addMulti(elementAt(i++));
			} while (i < size() && matches(elementAt(i), sMatch));
		return nis;
	}
	// If element not found, returns next higher ni.
	// Returns size() if all elements are < ni.
	public int findInsertPoint(NameInfo ni) {
		return findInsertPoint(sk.getSortKey(ni));
	}
	// Returns size() if all elements are < sSortKey.
	private int findInsertPoint(String sSortKey) {
		// The loop keeps the entry at iFirst below the key and the entry at iLast at or above it.
		// With keys a,c,e and key d: e is not below d and a is, so it starts at 0..2. Middle 1 (c)
		// is below d, so iFirst becomes 1. Middle is 1 again, which equals iFirst, so it returns
		// 2.
		int iFirst = 0, iMiddle, iLast = size()-1, iCompare;
		if (iLast == -1) return 0; 
		if (compare(elementAt(iLast), sSortKey) < 0) return (iLast + 1); 
		if (compare(elementAt(iFirst), sSortKey) >= 0) return iFirst;
		while (true) {
			iMiddle = (iLast + iFirst) / 2;
			iCompare = compare(elementAt(iMiddle), sSortKey);
			if (iCompare >= 0) { iLast = iMiddle; } 
			else {
				if (iFirst == iMiddle) return iLast;
				else iFirst = iMiddle;
			}
		}
	}
	public NameInfoSet getSubset(String sSortKey, int cElements) {
		int iStart, iEnd;
		// The start moves past every entry whose key equals sSortKey, so the subset begins after
		// them.
		for (iStart = findInsertPoint(sSortKey);
			 iStart < size() && sSortKey.equals(sk.getSortKey(elementAt(iStart)));
			 iStart++);
		// The end grows while entries at end-1 and end share a key, so a run is never split. With
		// keys b,c,c,c,d, key b and count 2: start is 1 and end grows from 3 to 4, giving three
		// entries.
		for (iEnd = Math.min(size(), iStart + cElements);
			 iEnd > 0 && iEnd < size() && sk.getSortKey(elementAt(iEnd-1)).equals(sk.getSortKey(elementAt(iEnd)));
			 iEnd++);
		NameInfoSet nis = new NameInfoSet();
		for (int i = iStart; i < iEnd; i++)
			nis.addMulti(elementAt(i));
		return nis;
	}
	// Returns a new set holding these elements sorted with sk
	public NameInfoSet sort(SortKey sk)
	{
		// Sorts a copy of the entries. This set and its order stay unchanged, and the new set
		// keeps sk for later sorted operations.
		Object oa[] = vNameInfo.toArray();

		class SortKeyComparator implements java.util.Comparator
		{
			private SortKey sk;

			public SortKeyComparator(SortKey sk)
				{ this.sk = sk; }

			public int compare(Object oA, Object oB)
			{
				NameInfo niA = (NameInfo)oA;
				NameInfo niB = (NameInfo)oB;

				return Text.compare(this.sk.getSortKey(niA), this.sk.getSortKey(niB));
			}
		};

		QuickSort qs = new QuickSort(oa, new SortKeyComparator(sk));
		qs.sort();

		NameInfoSet nis = new NameInfoSet(sk);
		int cLength = oa.length;
		for (int i = 0; i < cLength; i++)
			nis.addMulti((NameInfo)oa[i]);
		return nis;
	}
	// Compare target to (ni, or unique key)
	private int compare(NameInfo ni, String sKey) {
		return Text.compare(sk.getSortKey(ni), sKey);
	}
	private int compare(NameInfo niA, NameInfo niB) {
		return Text.compare(sk.getSortKey(niA), sk.getSortKey(niB));
	}
	// Handy macro to have assumptions about match encoded
	private boolean matches(NameInfo ni, String sMatch) {
		return Text.startsWithCI(sk.getSortKey(ni), sMatch); 
	}
	public static NameInfoSet read(DataInputStream s) throws IOException {
		int c = s.readInt();
		// Entries go in through add, so an entry equal to one already read is dropped and the set
		// can end up smaller than the count.
		NameInfoSet nis = new NameInfoSet(); 
		for (int i = 0; i < c; i++) 
			nis.add(NameInfo.read(s)); 
		return nis; 
	}
	public void write(DataOutputStream s) throws IOException {
		int c = size(); 
		s.writeInt(c);
		for (int i = 0; i < c; i++) 
			elementAt(i).write(s); 
	}
}
