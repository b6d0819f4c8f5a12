/*
 * Records one call-history entry: when it happened, whether it was incoming, outgoing or a
 * broadcast, the other party, the called group and a result code. The result code indexes a table
 * of text keys turned into a message through Text.get, and the type indexes saTypes for display.
 * Entries can be written and read in two formats: a binary DataOutputStream form with fields in a
 * fixed order, and a VSDataOutputStream form that handles each field by name.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RecentCall
{
    /**
     * Type codes double as indexes into saTypes.
     */
    public static final int rctIncoming = 0;
    public static final int rctOutgoing = 1;
    public static final int rctBroadcast = 2;

    public static final String[] saTypes =
    {
        "Incoming",
        "Outgoing",
        "Broadcast",
    };

    public long iTimestamp;
    public int iType;
    public String sOther;
    public String sCalledGroup;
    public int iResult;

    /**
     * Indexed by iResult, so result codes run from 0 to 10; several codes share one message.
     */
    private static final String[] saResults =
    {
        "T.Call completed",
        "T.Party not logged in",
        "T.Party not on the network",
        "T.Party busy on another call",
        "T.Party not accepting calls",
        "T.Party unavailable",
        "T.Party unavailable",
        "T.No phone line available",
        "T.No answer",
        "T.Conference too large",
        "T.Party unavailable",
    };

    public RecentCall(long iTimestamp, int iCallType, boolean bOutgoing,
        String sOther, String sCalledGroup, int iResult)
    {
        // Converts a call's type code and direction into a history type.
        this(iTimestamp, getRecentCallType(iCallType, bOutgoing),
            sOther, sCalledGroup, iResult);
    }

    public RecentCall(long iTimestamp, int iType,
        String sOther, String sCalledGroup, int iResult)
    {
        this.iTimestamp = iTimestamp;
        this.iType = iType;
        this.sOther = sOther;
        this.sCalledGroup = sCalledGroup;
        this.iResult = iResult;
    }

    public String getResultMessage()
    {
        // Text.get turns the key into display text; result 8, for example, looks up "T.No answer".
        return Text.get(saResults[iResult]);
    }

    private static int getRecentCallType(int iCallType, boolean bOutgoing)
    {
        switch (iCallType)
        {
        // Call type 1 splits by direction; 2 becomes a broadcast.
        case 1:
            return (bOutgoing ?
                RecentCall.rctOutgoing : RecentCall.rctIncoming);

        case 2:
            return RecentCall.rctBroadcast;

        default:
            // Any other call type hits Debug.fail and is then recorded as incoming.
            Debug.fail();
            return RecentCall.rctIncoming;
        }
    }

    public static String getTypeString(int iType)
    {
        return saTypes[iType];
    }

    public RecentCall copy()
    {
        // The strings are shared rather than copied, which is harmless because Java strings are
        // immutable.
        return new RecentCall(iTimestamp, iType, sOther, sCalledGroup, iResult);
    }

    public static RecentCall read(DataInputStream s) throws IOException
    {
        // Reads must follow the order write uses: timestamp, type, other party, called group,
        // result.
        long iTimestamp = s.readLong();
        int iType = s.readInt();
        String sOther = s.readUTF();
        String sCalledGroup = s.readUTF();
        int iResult = s.readInt();
        return new RecentCall(iTimestamp, iType, sOther, sCalledGroup, iResult);
    }

    public void write(DataOutputStream s) throws IOException
    {
        s.writeLong(iTimestamp);
        s.writeInt(iType);
        // writeUTF needs non-null strings.
        s.writeUTF(sOther);
        s.writeUTF(sCalledGroup);
        s.writeInt(iResult);
    }

    public static RecentCall read(VSDataInputStream s) throws DLException
    {
        long iTimestamp = s.read("Timestamp", 0L);
        // Type is read by name against saTypes, with 1 passed as the last argument.
        int iType = s.read("Type", saTypes, 1);
        String sOther = s.read("Other", "");
        String sCalledGroup = s.read("Called Group", "");
        int iResult = s.read("Result", 0);
        return new RecentCall(iTimestamp, iType, sOther, sCalledGroup, iResult);
    }

    public void write(VSDataOutputStream s)
    {
        s.write("Timestamp", iTimestamp);
        // Type is written through saTypes, matching the table-based read above.
        s.write("Type", saTypes, iType);
        s.write("Other", sOther);
        s.write("Called Group", sCalledGroup);
        s.write("Result", iResult);
    }
}
