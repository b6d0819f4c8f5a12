/*
 * Holds users in insertion order in a Vector and keeps them distinct when filled through add,
 * which checks membership with equals; addMulti appends without that check. Lookups, set
 * operations and sorting walk the vector from the front, so results follow its order and each find
 * returns the first match.
 */
package server;

import java.util.Vector;

/* A set of users. */

public class UserSet {

	private Vector vUsers;

	public UserSet () {
		vUsers = new Vector();
	}

	public UserSet (User u) {
		vUsers = new Vector();
		add(u);
	}

	/**
	 * Returns the live vector, so changes made through it show up in this set.
	 */
	public Vector getVector () {
		return vUsers;
	}

	/* Return true if added, false if not. */

	public boolean add (User u) {
		if (vUsers.contains(u))
			return false;
		vUsers.addElement(u);
		return true;
	}

	public void add (UserSet us) {
		for (int i = 0; i < us.size(); i++)
			add(us.elementAt(i));
	}

	/* Add a user without checking. */

	public void addMulti (User u) {
		vUsers.addElement(u);
	}

	public void remove (User u) {
		vUsers.removeElement(u);
	}

	public void remove (UserSet us) {
		for (int i = 0; i < us.size(); i++)
			remove(us.elementAt(i));
	}

	public int indexOf (User u) {
		return vUsers.indexOf(u);
	}

	public boolean contains (User u) {
		return vUsers.contains(u);
	}

	public boolean contains (UserSet us) {
		for (int i = 0; i < us.size(); i++)
			if (!contains(us.elementAt(i)))
				return false;
		return true;
	}

	public User elementAt (int i) {
		// Indexes must lie between 0 and size() - 1.
		Debug.assertx(0 <= i && i < size());
		return (User)vUsers.elementAt(i);
	}

	public void setElementAt (int i, User u) {
		Debug.assertx(0 <= i && i <= size());
		vUsers.setElementAt(u, i);
	}

	public int size () {
		return vUsers.size();
	}

	/* Return user with name sUserName, if any. Else return null. */

	public User find (String sUserName) {
		for (int i = 0; i < size(); i++)
			if (elementAt(i).getUserName().equals(sUserName))
				return elementAt(i);
		return null;
	}

	/**
	 * c must not exceed size(), since each index passes elementAt's check; the first c users come
	 * back in order.
	 */
	public UserSet getFirstN (int c) {
		UserSet us = new UserSet();
		for (int i = 0; i  < c; i++)
			us.add(this.elementAt(i));
		return us;
	}

	/* Return user with device address ma, if any. Else return null. */

	public User find (MACAddr ma) {
		for (int i = 0; i < size(); i++)
			if (elementAt(i).getMACAddr().equals(ma))
				return elementAt(i);
		return null;
	}

	/* Return intersection of us and this. */

	public UserSet intersection (UserSet us) {
		// Keeps this set's order, e.g. {a, b, c} with {c, a} gives {a, c}.
		UserSet usI = new UserSet();
		int c = size();
		for (int i = 0; i < c; i++)
			if (us.contains(elementAt(i)))
				usI.add(elementAt(i));
		return usI;
	}

	/* Return all elements of this not in us. */

	public UserSet difference (UserSet us) {
		UserSet usD = new UserSet();
		int c = size();
		for (int i = 0; i < c; i++)
			if (!us.contains(elementAt(i)))
				usD.add(elementAt(i));
		return usD;
	}

	public String toString () {
		// Users are joined by single spaces with no trailing separator.
		String s = "";
		int c = size();
		for (int i = 0; i < c; i++) {
			if (i != 0)
				s += " ";
			s += elementAt(i);
		}
		return s;
	}

	public StringSet getNames () {
		return new EntitySet(this).getNames();
	}

	public void sortLastFirst () {
		// Sorts case-insensitively on "Last,First" keys, built in vector order so each key lines
		// up with its user.
		Text.sortCI(vUsers, getLastFirstKeys());
	}

	private StringSet getLastFirstKeys () {
		StringSet ss = new StringSet();
		int c = size();
		for (int i = 0; i < c; i++) {
			UserInfo ui = elementAt(i).getUserInfo();
			ss.addMulti(ui.p.sLast + "," + ui.p.sFirst);
		}
		return ss;
	}

	public void empty () {
		vUsers.removeAllElements();
	}

	public boolean isEmpty () {
		return size() == 0;
	}

}
