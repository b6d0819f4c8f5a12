/*
 * Keeps an ordered list of dialog results with no duplicates: every insertion, including the copy
 * and merge constructors, goes through add, which skips any result the Vector already holds as
 * judged by equals.
 */
package server;

import java.util.Vector;

public class DialogResultSet {
	private Vector vDialogResults = new Vector();

	public DialogResultSet() {}
	
	public DialogResultSet(DialogResult r) {
		this();
		add(r);
	}

	public DialogResultSet(DialogResultSet rs) {
		this();
		add(rs);
	}

	public DialogResultSet copy() {
		return new DialogResultSet(this);
	}
	
	/**
	 * Returns false and leaves the list unchanged when an equal result is present, so the first
	 * occurrence keeps its position.
	 */
	public boolean add(DialogResult r) {
		if (vDialogResults.contains(r))
			return false;
		vDialogResults.addElement(r);
		return true;
	}
	
	/**
	 * Merges rs in its own order, silently dropping results already held here.
	 */
	public void add(DialogResultSet rs) {
		for (int i = 0; i < rs.size(); i++)
			add(rs.elementAt(i));
	}
	
	public DialogResult elementAt(int i) {
		Debug.assertx(0 <= i && i < size());
		return (DialogResult)vDialogResults.elementAt(i);
	}        

	public DialogResult getFirst() { return elementAt(0); }
	
	public DialogResult getSecond() { return elementAt(1); }

	public void remove(DialogResult r) {
		vDialogResults.removeElement(r);
	}
	
	public int size() { return vDialogResults.size(); }
	
	public String toString() {
		String sResults = "";
		for (int i = 0; i < size(); i++) {
			if (i != 0)
				sResults += "; ";
			// Entries are joined by "; " with none before the first, so two results give "A
			// Conf=x; B Conf=y".
			sResults += elementAt(i) + " Conf=" + elementAt(i).getConfidence();
		}
		return sResults;
	}
}
