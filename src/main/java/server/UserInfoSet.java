/*
 * Keeps an ordered Vector of UserInfo entries, stored as a count followed by each entry. add
 * refuses an entry equal to one already present, but insert does not check.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class UserInfoSet
{
	public UserInfoSet() { }

	/**
	 * Returns false and leaves the list unchanged when an equal entry is already present.
	 */
	public boolean add(UserInfo ui)
	{
                if (vUserInfo.contains(ui))
                        return false;
		vUserInfo.addElement(ui);
                return true;
	}
	public void insert(UserInfo ui, int i) { vUserInfo.insertElementAt(ui, i); }
	public void remove(UserInfo ui) { vUserInfo.removeElement(ui); }
	public int indexOf(UserInfo ui) { return vUserInfo.indexOf(ui); }
	public boolean contains(UserInfo ui) { return vUserInfo.contains(ui); }
	public UserInfo elementAt(int i)
        {
                Debug.assertx(0 <= i && i < size());
                return (UserInfo) vUserInfo.elementAt(i);
        }
	public int size() { return vUserInfo.size(); }

        /**
         * Scans in order and returns the first index whose MAC address equals ma, or -1 if none
         * does.
         */
        public int find(MACAddr ma)
        {
                int c = size();
		for (int i = 0; i < c; i++)
                        if (elementAt(i).getMACAddr().equals(ma))
                                return i;
		return -1;
        }

	public void write(DataOutputStream s) throws IOException
	{
		s.writeInt(size());
		for (int i = 0; i < size(); i++)
			elementAt(i).write(s);
	}

	public static UserInfoSet read(DataInputStream s) throws IOException
	{
		UserInfoSet uis = new UserInfoSet();

		int c = s.readInt();
		// Entries go through add, so duplicates in the stream are dropped and the set may end up
		// smaller than c.
		for (int i = 0; i < c; i++)
			uis.add(UserInfo.read(s));

		return uis;
	}

	private Vector vUserInfo = new Vector();		// Vector<UserInfo>
}
