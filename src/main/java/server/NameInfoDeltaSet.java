/*
 * Ordered list of deltas that can be replayed onto a cache in index order, and written or read as
 * an int count followed by each delta with its type code.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// set of delta commands

public class NameInfoDeltaSet {
    private Vector vDeltas; // NIDs

    public NameInfoDeltaSet() {
	vDeltas = new Vector();
    }

    /**
     * Order matters: an add followed by a remove of the same name leaves the name absent, while
     * the reverse order leaves it present.
     */
    public void apply(NameInfoCache nic) {
	int c = size();
	for (int i = 0; i < c; i++) {
	    elementAt(i).apply(nic);
	}
    }

    public void add(NameInfoDelta nid) {
	vDeltas.addElement(nid);
    }

    public void add(NameInfoDeltaSet nids) {
	for (int i = 0; i < nids.size(); i++) {
	    add(nids.elementAt(i));
	}
    }

    public void remove(NameInfoDelta nid) {
	vDeltas.removeElement(nid);
    }

    /**
     * Drops the c entries at the front; a c larger than size makes Vector.remove throw
     * ArrayIndexOutOfBoundsException.
     */
    public void removeFirstN(int c) {
	while (c-- > 0) {
	    vDeltas.remove(0);
	}
    }

    public NameInfoDelta elementAt(int i) {
	Debug.assertx(0 <= i && i < size());

	return (NameInfoDelta)vDeltas.elementAt(i);
    }

    public int size() {
	return vDeltas.size();
    }

    public static NameInfoDeltaSet read(DataInputStream s) throws IOException{
	NameInfoDeltaSet nids = new NameInfoDeltaSet();

	int c = s.readInt();

	for (int i = 0; i < c; i++) {
	    nids.add(NameInfoDelta.read(s));
	}

	return nids;
    }

    public void write(DataOutputStream s) throws IOException {
	int c = size();

	s.writeInt(c);

	for (int i = 0; i < c; i++) {
	    elementAt(i).write(s);
	}
    }

    /**
     * Entries are joined with only an index prefix and no separator between them.
     */
    public String toString() {
	StringBuffer sb = new StringBuffer();

	for (int i = 0; i < size(); i++) {
	    sb.append(i + ": " + elementAt(i));
	}

	return sb.toString();
    }
}
