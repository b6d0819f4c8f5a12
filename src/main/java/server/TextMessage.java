/*
 * A message record (type, sequence number, header, text, status flags, timestamp and sender) with
 * binary serialization and a log-friendly text form. The static read and instance write handle the
 * same fields in the same order through DataInputStream and DataOutputStream, so a message written
 * by one can be rebuilt by the other. Status is a byte of bit flags that getStatusString turns
 * into letters, which toString uses along with a shortened text.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//
// Message object
//
public class TextMessage {
    // message type
    public static final int
        mtGeneric=0,
        mtConsole=1,
        mtEMail=2,
        mtVMI=3,
        mtAlert = 4;

    // status
    // status uses bit flags in case we need to
    // hold multiple values - e.g. received & archived
    public static final int
        msNew=0x0000,
        msDelivered=0x0001,
        msRead=0x0002,

        msDeleted=0x0004,
        msArchived=0x0008,

        msAlerted=0x0010,
        msUrgent=0x0020;

    // status string
    private final static String[] saStatus = {
        "D",
        "R",
        "X",

        "S",
        "A",

        "U"
    };

    public int iType;
    public int iSeqNo;
    public String sHeader;   // text message (header)
    public String sText;     // text message
    /**
     * Holds the ms* bit flags, so several can be set at once; every defined flag, up to 0x20, fits
     * in the byte.
     */
    public byte byStatus;
    public long iTimeStamp;
    public String sFrom;
    public String sFromUserName;

    //
    // construct with all data
    //
    public TextMessage(
            int iType,
            int iSeqNo,
            String sHeader,
            String sText,
            byte byStatus,
            long iTimeStamp,
            String sFrom,
            String sFromUserName) {
        this.iType = iType;
        this.iSeqNo = iSeqNo;
        this.sHeader = sHeader;
        this.sText = sText;
        this.byStatus = byStatus;
        this.iTimeStamp = iTimeStamp;
        this.sFrom = sFrom;
        this.sFromUserName = sFromUserName;
    }

    //
    // construct with defaults
    //
    public TextMessage() {
        // The default message is marked msDeleted and uses empty strings rather than null, so
        // write can serialize it without a null string reaching writeUTF.
        this(
                mtGeneric,
                0,
                "",
                "",
                (byte) msDeleted,
                0L,
                "",
                ""
        );
    }

    //
    // construct from TextMessage object
    //
    public TextMessage(TextMessage tm) {
        this(tm.iType, tm.iSeqNo, tm.sHeader, tm.sText, tm.byStatus, tm.iTimeStamp, tm.sFrom, tm.sFromUserName);
    }

    /**
     * Every field is a primitive or an immutable String, so the copy shares nothing mutable with
     * the original.
     */
    public TextMessage copy() {
        return new TextMessage(this);
    }

    //
    // read (TextMessage)
    //
    public static TextMessage read(DataInputStream s) throws IOException {
        // Fields are consumed in exactly the order write emits them: two ints, two UTF strings, a
        // byte, a long, then two UTF strings. Changing the order in only one of the two methods
        // misaligns the stream.
        int
                iType    = s.readInt(),
                iSeqNo   = s.readInt();

        String sHeader = s.readUTF(),
                sText = s.readUTF();

        byte byStatus   = s.readByte();

        long iTimeStamp = s.readLong();

        String  sFrom   = s.readUTF(),
                sFromUserName = s.readUTF();

        return new TextMessage(iType, iSeqNo, sHeader, sText, byStatus, iTimeStamp, sFrom, sFromUserName);
    }

    //
    // write (TextMessage)
    //
    public void write(DataOutputStream dos) throws IOException {
        // writeUTF throws on a null string and on one whose modified UTF-8 form exceeds 65535
        // bytes.
        dos.writeInt(iType);
        dos.writeInt(iSeqNo);
        dos.writeUTF(sHeader);
        dos.writeUTF(sText);
        dos.writeByte(byStatus);
        dos.writeLong(iTimeStamp);
        dos.writeUTF(sFrom);
        dos.writeUTF(sFromUserName);
    }

    //
    // getStatusString
    //
    public static String getStatusString(byte byStatus) {
        // msNew is zero, so no bit is set, and the loop alone would return an empty string.
        if (byStatus == msNew) {
            return "N";
        }

        String sStatus = "";

        for (int i=0; i < saStatus.length; i++) {
            // Bit i maps to saStatus[i], so the array order must follow the flag values. For
            // example, 0x03 (delivered and read) gives "DR", and 0x24 (deleted and urgent) gives
            // "XU".
            if (((byStatus >> i) & 1) == 1) {
                sStatus += saStatus[i];
            }
        }

        return sStatus;
    }

    //
    // toString
    //
    public String toString() {
        return  "SeqNo=" + iSeqNo +
                " Status=" + getStatusString(byStatus) +
                " From=" + sFrom +
                " FromUserName=" + sFromUserName +
                " Timestamp=" + iTimeStamp +
                " Header=" + sHeader +
                " Text=" + getTextPrefix();
    }

    //
    // getTextPrefix
    //
    private String getTextPrefix() {
        // A 60-character text becomes its first 50 characters plus "...", giving 53 characters.
        if (sText.length() <= 50) {
            return sText;
        }

        return sText.substring(0, 50) + "...";
    }
}
