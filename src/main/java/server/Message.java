/*
 * Abstract base for a message that carries a millisecond timestamp, a bit-flag status word, and
 * sender and recipient user names. Subclasses supply urgency, newness, prompts and their own
 * serialization. Subclass write methods are expected to call writeBase, and their readers
 * readBase; together these fix the shared field order: long, int, UTF, UTF. Ordering through
 * precedes and conversion to a KVSet both build on these subclass hooks.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public abstract class Message {

    protected static long iLastTimeStamp = 0;
    
    protected long      iTimeStamp;
    protected int       iStatus;
    protected String    sFrom;
    protected String    sTo;

    public
    Message(long iTimeStamp, int iStatus, String sFrom, String sTo) {
        this.iTimeStamp = iTimeStamp;
        this.iStatus    = iStatus;
        this.sFrom      = sFrom;
        this.sTo        = sTo;
    }
    
    public
    Message(Message m) {
        this(m.iTimeStamp, m.iStatus, m.sFrom, m.sTo);
    }
    
    /**
     * Leaves every field at its default so a subclass can fill them later, for instance through
     * readBase.
     */
    protected
    Message() {}

    public boolean isVMessage() { return false; }
    
    public long getTimeStamp() { return iTimeStamp; }
    public void setTimeStamp(long iTimeStamp) { this.iTimeStamp = iTimeStamp; }

    public int getStatus() { return iStatus; }
    public void setStatus(int iStatus) { this.iStatus = iStatus; }

    public String getFrom() { return sFrom; }
    public String getTo() { return sTo; }
    
    public String getResponses() { return ""; }

    public User getToUser(Server s) { return s.getUserMan().getUser(this.sTo); }
    public User getFromUser(Server s) { return s.getUserMan().getUser(this.sFrom); }

    /**
     * True when any bit of the mask is set, not only when all are set. With status 0b0101 and mask
     * 0b0110 the AND is 0b0100, so this returns true.
     */
    public boolean hasStatus(int iStatusMask) { return (this.iStatus & iStatusMask) != 0; }
    public void addStatus(int iStatusMask) { this.iStatus |= iStatusMask; }
    public void removeStatus(int iStatusMask) { this.iStatus &= ~iStatusMask; }
    
    public abstract boolean isNew();
    public abstract boolean isUrgent();
    
    public abstract Party getFromParty(Server s);
    public abstract Prompt getFromPrompt(Server s);
    public abstract Prompt getPrompt();

    /**
     * Urgent messages come before non-urgent ones, and at equal urgency the timestamps decide.
     * With bOlderFirst true and timestamps 100 against 200, true XOR false gives true. With equal
     * timestamps the comparison is false, so the result equals bOlderFirst.
     */
    public boolean precedes(boolean bOlderFirst, Message m)
    {
        return (isUrgent() && !m.isUrgent()) ||
               (isUrgent() == m.isUrgent() && (bOlderFirst ^ (this.iTimeStamp > m.iTimeStamp)));
    }
    
    public abstract void write(DataOutputStream s) throws IOException;
    public abstract void write(VSDataOutputStream d);

    protected void writeBase(DataOutputStream s) throws IOException {
        s.writeLong(this.iTimeStamp);
        s.writeInt(this.iStatus);
        s.writeUTF(this.sFrom);
        s.writeUTF(this.sTo);
    }

    /**
     * Must read in exactly the order writeBase writes, or the later fields are misparsed.
     */
    protected void readBase(DataInputStream s) throws IOException {
        this.iTimeStamp = s.readLong();
        this.iStatus    = s.readInt();
        this.sFrom      = s.readUTF();
        this.sTo        = s.readUTF();
    }
    
    public String getDateString() { 
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(this.iTimeStamp));
    }

    public KVSet toKVSet() {
        VSDataOutputStream s = new VSDataBackupStream();
        write(s);
        return s.getKVSet();
    }
    
    public String toString() {
        return "Message: TimeStamp: " + iTimeStamp + " Status: " + iStatus + " From: " + sFrom + " To: " + sTo;
    }                   
}
