/*
 * A list of TMessage objects with a deep-copy constructor, a filter by sender, and two readers:
 * one for a binary stream with a leading count, and one for a keyed set stream that falls back to
 * a copy of a default set.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

public class TMessageSet extends MessageSet {
    // constructors
    public TMessageSet() {
    }

    public TMessageSet(TMessageSet ms) {
        for (int i = 0; i < ms.size(); i++) {
            // Each element is copied, so the new set does not share messages with the source.
            addMulti(ms.elementAt(i).copy());
        }
    }

    // virtuals
    public TMessageSet copy() {
        return new TMessageSet(this);
    }

    // overrides
    public TMessage elementAt(int i) {
        Debug.assertx(0 <= i && i < size());
        return (TMessage)get(i);
    }

    // public interface
    public TMessageSet getFrom(StringSet ssFrom) {
        TMessageSet ms = new TMessageSet();
        int c = size();
        for (int i = 0; i < c; i++) {
            // Elements are shared with this set, not copied.
            if (ssFrom.contains(elementAt(i).getFrom())) {
                ms.add(elementAt(i));
            }
        }
        return ms;
    }

    // serialization
    public static TMessageSet read(DataInputStream s) throws IOException {
        TMessageSet ms = new TMessageSet();
        // A count comes first, then that many messages.
        int c = s.readInt();
        for (int i = 0; i < c; i++) {
            ms.add(TMessage.read(s));
        }
        return ms;
    }

    public static TMessageSet read(VSDataInputStream s, String sKey, String sUserName, TMessageSet tmsDefault) throws DLException {
        if (!s.readSetX(sKey)) {
            // When the keyed set is absent, a copy of the default is returned, so callers never
            // share the default's elements.
            return tmsDefault.copy();
        }
        TMessageSet tms = new TMessageSet();
        for (int i = 0; i < s.size(); i++) {
            // Each element is read inside its own readSet/endReadSet pair; the last endReadSet
            // closes the outer set opened by readSetX.
            s.readSet(i);
            tms.addMulti(TMessage.read(s, sUserName));
            s.endReadSet();
        }
        s.endReadSet();
        return tms;
    }
}
