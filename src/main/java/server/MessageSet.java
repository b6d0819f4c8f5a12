/*
 * An ordered list of messages backed by a Vector. add skips a message already present by equals,
 * while addMulti appends duplicates. remove instead drops every entry with the same timestamp and
 * recipient. Sort and both write methods walk the list in index order.
 */
package server;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MessageSet
{ 
    protected Vector vMessages; 
    
    public MessageSet() { vMessages = new Vector(); }
    public MessageSet(Message m) { this(); this.add(m); }

    protected Message get(int i) { return (Message) vMessages.elementAt(i); }
    
    public boolean add(Message m)
    { 
        if (vMessages.contains(m)) {
            return false;
        } else {
            vMessages.addElement(m);
            return true;
        }
    }

    public void addMulti(Message m)
    {
        vMessages.addElement(m);
    }   

    public void add(MessageSet ms) {
        int c = ms.size();
        for (int i=0; i<c; ++i) {
            this.add(ms.get(i));
        }
    }
    
    public void remove(Message m) {
        remove(m.getTimeStamp(), m.getTo());
    }

    /**
     * After a removal the later elements shift down by one, so i is decremented to examine the
     * element that moved into slot i.
     */
    private void remove(long iTimeStamp, String sTo) {
        Message m;
        for (int i=0; i<size(); ++i) {
            m = get(i);
            if (m.getTimeStamp() == iTimeStamp && m.getTo().equals(sTo)) {
                vMessages.removeElement(m);
                i--;
            }
        }
    }

    public int indexOf(Message m) { return vMessages.indexOf(m); }
    public boolean contains(Message m) { return vMessages.contains(m); }
        
    public void setElementAt(Message m, int i) { Debug.assertx(0<=i && i<=size()); vMessages.setElementAt(m, i); }
    
    public int size() { return vMessages.size(); }
    public boolean isEmpty() { return size() == 0; }
    
    public boolean hasUrgent()
    { 
        for (int i = 0; i < size(); i++) {
            if (get(i).isUrgent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each pass moves into slot i whichever later element precedes it, and the cost is quadratic
     * in size. For timestamps 300, 100, 200 with bOlderFirst true, the list becomes 100, 300, 200
     * and then 100, 200, 300.
     */
    public void sort(boolean bOlderFirst)
    {
        // Simple exchange sort

        int     c = size();

        for (int i = 0; i < c; i++) {
            for (int j = i + 1; j < c; j++) {
                if (get(j).precedes(bOlderFirst, get(i))) {
                    Message mJ = get(j);
                    setElementAt(get(i), j);
                    setElementAt(mJ, i);
                }
            }
        }
    }

    public void write(DataOutputStream s) throws IOException {
        s.writeInt(this.size());
        for (int i=0; i<this.size(); i++) {
            get(i).write(s);
        }       
    }
    
    /**
     * Each message gets its own nested set inside the set opened under sKey, and the final
     * endWriteSet closes that outer set.
     */
    public void write(VSDataOutputStream s, String sKey) {
        s.writeSetX(sKey);
        for (int i=0; i<this.size(); i++) {
            s.writeSet();
            get(i).write(s);
            s.endWriteSet();
        }
        s.endWriteSet();
    }   
}
