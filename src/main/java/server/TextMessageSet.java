package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

//
// Messages object
//
public class TextMessageSet {
    private Vector vTextMessage;   // vector of TextMessage objects

    //
    // construct
    //
    public TextMessageSet() {
        vTextMessage = new Vector();
    }

    //
    // addMulti
    //
    public void addMulti(TextMessage m) {
        vTextMessage.addElement(m);
    }

    //
    // elementAt
    //
    public TextMessage elementAt(int i) {
        return (TextMessage)vTextMessage.elementAt(i);
    }

    //
    // setElementAt
    //
    public void setElementAt(TextMessage tm, int i) {
        vTextMessage.setElementAt(tm, i);
    }

    //
    // size
    //
    public int size() {
        return vTextMessage.size();
    }

    //
    // sort
    //
    public void sort() {
        // do a basic sort algorithm here - this will need to be
        // more efficient if the calling client handles many messages
        for (int i = 0; i < size(); i++) {
            for (int j = i + 1; j < size(); j++) {
                // Exchange sort into ascending timestamp order with O(n²) comparisons. The strict
                // < leaves equal timestamps unswapped against each other, but their final relative
                // order is not guaranteed.
                if (elementAt(j).iTimeStamp < elementAt(i).iTimeStamp) {
                    TextMessage tmI = elementAt(i);
                    setElementAt(elementAt(j), i);
                    setElementAt(tmI, j);
                }
            }
        }
    }

    //
    // read (TextMessageSet)
    //
    public static TextMessageSet read(DataInputStream s) throws IOException {
        TextMessageSet tms = new TextMessageSet();

        // The wire format is an int count followed by that many messages, matching write. A zero
        // or negative count yields an empty set.
        int c = s.readInt();
        while (c-- > 0) {
            tms.addMulti(TextMessage.read(s));
        }

        return tms;
    }

    //
    // write (TextMessageSet)
    //
    public void write(DataOutputStream s) throws IOException {
        int c = size();

        s.writeInt(c);

        for (int i=0; i < c; i++) {
            elementAt(i).write(s);
        }
    }
}
