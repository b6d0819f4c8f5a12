/*
 * Typed list of voice messages that finds them by field equality or by timestamp, builds subsets
 * by sender or by difference, and reads lists from the binary and key-value streams.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

public class VMessageSet extends MessageSet {
	public VMessageSet() {
		super();
	}

	/**
	 * Deep copy: every element is copied with copy().
	 */
	public VMessageSet(VMessageSet ms) {
		for (int i = 0; i < ms.size(); i++) {
			addMulti(ms.elementAt(i).copy());
		}
	}

	public VMessage elementAt(int i) {
		return (VMessage)get(i);
	}

	/**
	 * Uses VMessage.equals, so a match has equal field values, not the same object.
	 */
	public boolean contains(VMessage m) {
		for (int i = 0; i < size(); i++) {
			if (m.equals(elementAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * First message with that timestamp, or null when none has it.
	 */
	public VMessage find(long iTimeStamp) {
		for (int i = 0; i < size(); i++) {
			if (elementAt(i).getTimeStamp() == iTimeStamp) {
				return elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Messages in this set with no equal message in ms.
	 */
	public VMessageSet difference(VMessageSet ms) {
		VMessageSet msDiff = new VMessageSet();
		for (int i = 0; i < size(); i++) {
			if (!ms.contains(elementAt(i))) {
				msDiff.addMulti(elementAt(i));
			}
		}
		return msDiff;
	}

	public VMessageSet getFrom(StringSet ssFrom) {
		VMessageSet ms = new VMessageSet();
		int c = size();
		for (int i = 0; i < c; i++) {
			if (ssFrom.contains(elementAt(i).getFrom())) {
				ms.add(elementAt(i));
			}
		}
		return ms;
	}

	/**
	 * An int count, then that many messages in the binary form.
	 */
	public static VMessageSet read(DataInputStream s) throws IOException {
		VMessageSet ms = new VMessageSet();
		int c = s.readInt();
		for (int i = 0; i < c; i++) {
			ms.addMulti(VMessage.read(s));
		}
		return ms;
	}

	/**
	 * Returns vmsDefault when the key's set is absent; each element is read inside its own nested
	 * set, which is closed before the next one.
	 */
	public static VMessageSet read(VSDataInputStream s, String sKey,
		String sUserName, VMessageSet vmsDefault) throws DLException {
		if (!s.readSetX(sKey)) {
			return vmsDefault;
		}
		VMessageSet vms = new VMessageSet();
		for (int i = 0; i < s.size(); i++) {
			s.readSet(i);
			vms.addMulti(VMessage.read(s, sUserName));
			s.endReadSet();
		}
		s.endReadSet();
		return vms;
	}
}
