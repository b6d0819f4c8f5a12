/*
 * Defines the messages exchanged with badges and how they go onto and come off the wire. Every
 * message carries a code, a version, a serial number, the badge MAC address and its IP address.
 * The static read checks the signature, then reads the code, version, serial and MAC. It then
 * either replaces the message with a Version reply when the firmware does not match, or hands the
 * remaining bytes to the nested type for that code. Incoming types override dispatch to pass their
 * data to the user's managers, and outgoing types override write to append their payload after the
 * common header. init must run before any read, because read reaches the updater through the
 * stored server.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public abstract class BadgeSignal extends Signal {

    /**
     * Each code is also the index of its name in sNames, whose slot 0 is "None"; for example
     * siPing = 3 gives sNames[3] = "Ping".
     */
    public static final int siVersion           = 1;
    public static final int siAck               = 2;
    public static final int siPing              = 3;
    public static final int siTouch             = 4;
    public static final int siName              = 5;
    public static final int siAPName            = 6;
    public static final int siStartAudio        = 7;
    public static final int siChangeIPAddr      = 8;
    public static final int siEndCall           = 9;
    public static final int siCallerName        = 10;
    public static final int siMessageStatus     = 11;
    public static final int siMessage           = 12;
    public static final int siPlayPrompt        = 13;
    public static final int siOptions           = 14;
    public static final int siHold              = 15;
    public static final int siVMessages         = 16;
    public static final int siLog               = 17;
    public static final int siLogOut            = 18;
    public static final int siPowerDown         = 19;
    public static final int siHint              = 20;
    public static final int siResponses         = 21;
    public static final int siBinaryLog         = 22;
    public static final int siServerNames       = 23;
    public static final int siGetBadgeSettings  = 24;
    public static final int siBadgeSettings     = 25;
    public static final int siUploadLogs        = 26;
    public static final int siLabel             = 27;

    /**
     * The order must stay in step with the code constants: 27 codes plus "None" give 28 entries,
     * so a new code needs its name appended at the same index.
     */
    public static final String[] sNames = { "None", "Version", "Ack", "Ping", "Touch", "Name", "APName", 
    	"StartAudio", "ChangeIPAddr", "EndCall", "CallerName", "MessageStatus", "Message", "PlayPrompt", 
    	"Options", "Hold", "VMessages", "Log", "LogOut", "PowerDown", "Hint", "Responses", "BinaryLog",
    	"ServerNames", "GetBadgeSettings", "BadgeSettings", "UploadLogs", "Label" };

    // static class functions

    protected static Server s;

    /**
     * Stores the server in a static field shared by all signals; read calls getUpdater() on it, so
     * reading before init fails with a NullPointerException.
     */
    public static void init(Server s)
    {
        BadgeSignal.s = s;
    }

    // instance data
    
    protected int iVersion;
    protected int iSerialNo;
    protected MACAddr ma;
    /**
     * The badge's IP address is used for sending and logging only; write does not put it in the
     * stream.
     */
    protected InetAddress ina;
    
    // instance methods

    public BadgeSignal(int iCode, int iSerialNo, MACAddr ma, InetAddress ina)
    {
    	// Leaves the version at 0; only the five-argument form and Version set it to something
    	// else.
    	this (iCode, iSerialNo, ma, ina, 0);
    }
    
    /**
     * Passes the code up to Signal; every other constructor ends here.
     */
    public BadgeSignal(int iCode, int iSerialNo, MACAddr ma, InetAddress ina, int iVersion)
    {
        super(iCode);
        this.iVersion = iVersion;
        this.iSerialNo = iSerialNo;
        this.ma = ma;
        this.ina = ina;
    }
    
	/**
	 * Uses serial number 0; ServerNames uses this and then sets the serial itself.
	 */
	public BadgeSignal(int iCode, MACAddr ma, InetAddress ina)
	{
	    this(iCode, 0, ma, ina);
	}

	public BadgeSignal(int iCode, User u)
	{
	    // Outgoing signals built from a user take that user's current MAC and IP address and
	    // serial 0.
	    this(iCode, 0, u.getMACAddr(), u.getInetAddr());
	}

	public int getSerialNo()
	{
		return iSerialNo;
	}
	
	public void setSerialNo(int iSerialNo)
	{
		this.iSerialNo = iSerialNo;
	}

	public MACAddr getMACAddr()
	{
	    return ma;
	}

    public void setMACAddr(MACAddr ma)
    {
        this.ma = ma;
    }

	public InetAddress getInetAddr()
	{
	    return ina;
	}

    public void setInetAddr(InetAddress ina)
    {
        this.ina = ina;
    }

	public String getName()
	{
	    // Turns the code into a display name by indexing the table, for example code 21 gives
	    // "Responses".
	    Debug.assertx(iCode < sNames.length);
	    return sNames[iCode];
	}

    /**
     * Only Ping overrides this, so every other signal answers false.
     */
    public boolean isFirstPing()
    {
        return false;
    }
	    
	public String toString()
	{
	    // Gives for example "[5] Touch" for a Touch with serial 5; subclasses append their own
	    // fields to this.
	    return "[" + iSerialNo + "] " + getName();
	}

	// write to stream

	public void write(DataOutputStream s) throws IOException
	{
	    // After the Signal header come the version, the serial as 4-byte ints, and then the MAC,
	    // in the same order that read takes them back.
	    super.write(s);
	    s.writeInt(iVersion);
	    s.writeInt(iSerialNo);
	    ma.write(s);
	}

	// read from stream
	
	public static Signal read(DataInputStream s, InetAddress ina) throws IOException
	{
		// Passes an empty phone-client address, so a Ping read this way is parsed with
		// PingInfo.read rather than readFromPhoneClient.
		return read(s, ina, "");
	}
	
	public static Signal read(DataInputStream s, InetAddress ina, String sPhoneClientIPAddr) throws IOException
	{
	    // signature

	    int iSignature = s.readInt();
		// On a wrong signature only the 4 signature bytes have been read; the rest of the packet
		// is ignored and null goes back to the caller after logging the sender's address.
		if (iSignature != 0xAEAEAEAE)
		{
		    server.Log.log("Received corrupt signal from IP address " +
		    	ina.getHostAddress());
		    return null;
		}
		
		// code
		
		int iCode = s.readShort();

        // version
        
        int iVersion = s.readInt();
        
		// serial number
		
		int iSerialNo = s.readInt();
		
		// MAC address
		
		MACAddr ma = MACAddr.read(s);
		
		// Check for firmware version mismatch
		
		if (BadgeSignal.s.getUpdater().isVersionMismatch(iVersion))
		{
			// On a firmware mismatch the code and payload are ignored and nothing more is read; a
			// Version signal carrying the updater's version word is returned to the same MAC and
			// address instead.
			return Version.read(ina, ma, BadgeSignal.s.getUpdater().getVersionSignalVersionWord());
		}
		
		// handle message
		
		switch (iCode)
		{
			// Only eight codes are parsed here; a code for a server-to-badge signal such as Name
			// or Hold ends in the default branch like an unknown code.
			case BadgeSignal.siAck:
				return Ack.read(s, iSerialNo, ma, ina);
			case BadgeSignal.siPing:
				// Ping is the only type that also receives the header version and the phone-client
				// address.
				return Ping.read(s, iSerialNo, ma, ina, iVersion, sPhoneClientIPAddr);
			case BadgeSignal.siTouch:
				return Touch.read(s, iSerialNo, ma, ina);
			case BadgeSignal.siLog:
				return Log.read(s, iSerialNo, ma, ina);
			case BadgeSignal.siResponses:
			    return Responses.read(s, iSerialNo, ma, ina);
			case BadgeSignal.siBinaryLog:
			    return BinaryLog.read(s, iSerialNo, ma, ina);
			case BadgeSignal.siGetBadgeSettings:
			    return GetBadgeSettings.read(s, iSerialNo, ma, ina);
			case BadgeSignal.siBadgeSettings:
			    return BadgeSettings.read(s, iSerialNo, ma, ina);
			// Unknown or send-only codes give null without reading their payload.
			default:
				return null;
		}
	}

	// dispatch on other side
	
	public void dispatch(User u)
	{
	    // Signals that are only sent never override this, so dispatching one of them stops in
	    // Debug.fail.
	    Debug.fail(); // should be overridden if needed
	}

	/**
	 * Does nothing by default; StartAudio and Message override it to react when the badge
	 * acknowledges them.
	 */
	public void dispatchAck(User u)
	{
	    // optionally overridden if needed
	}

    // Classes representing specific signals
    
	public static class Version extends BadgeSignal
	{
		/**
		 * The serial is fixed at 1, and the version is set after super because the four-argument
		 * constructor stores 0.
		 */
		private Version(InetAddress ina, MACAddr ma, int iVersion)
		{
			super(BadgeSignal.siVersion, 1, ma, ina);
			this.iVersion = iVersion;
		}
		
		/**
		 * Reads nothing from the stream; it only wraps the values already taken from the header.
		 */
		public static Version read(InetAddress ina, MACAddr ma, int iVersion)
		{
			return new Version(ina, ma, iVersion);
		}
		
		public String toString()
		{
		    return super.toString() + " Firmware version compatibility level: " + iVersion;
		}
	}

    public static class Ack extends BadgeSignal
    {
        /**
         * A millisecond time split in two; 0 in both when the ack carries no time.
         */
        private int iSeconds;
        private int iMillis;

        public Ack(User u, InetAddress ina, boolean bFirstPing)
        {
            // Only the ack for a first ping carries the local site time; all other acks send 0.
            this(0, u.getMACAddr(), ina, bFirstPing ? u.getLocalSite().getLocalTime() : 0L);
        }

        public Ack(int iSerialNo, MACAddr ma, InetAddress ina, long iTime)
        {
            super(BadgeSignal.siAck, iSerialNo, ma, ina);
            // For example iTime = 1234567 gives iSeconds = 1234 and iMillis = 567.
            iSeconds = (int) (iTime / 1000);
            iMillis = (int) (iTime % 1000);
        }
        
        public static BadgeSignal read(DataInputStream s, int iSerialNo, MACAddr ma, InetAddress ina) throws IOException
        {
            // An ack from a badge has no payload to read here, so it is built with time 0.
            return new Ack(iSerialNo, ma, ina, 0);
        }
        
        /**
         * The seconds and milliseconds follow the common header as two 4-byte ints.
         */
        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSeconds);
            s.writeInt(iMillis);
        }
    }
	
	public static class Ping extends BadgeSignal
	{
	    private PingInfo pi;
	    private String sPhoneClientIPAddr;
	    
	    private Ping(int iSerialNo, MACAddr ma, InetAddress ina, PingInfo pi, int iVersion, String sPhoneClientIPAddr)
		{
			super(BadgeSignal.siPing, iSerialNo, ma, ina, iVersion);
			this.pi = pi;
			this.sPhoneClientIPAddr = sPhoneClientIPAddr;
		}

	    public static Signal read(DataInputStream s, int iSerialNo, MACAddr ma, InetAddress ina, int iVersion, String sPhoneClientIPAddr) throws IOException
	    {
			// An empty address selects the badge format; any other value selects the phone-client
			// format of PingInfo.
			PingInfo pi = sPhoneClientIPAddr.equals("") ? PingInfo.read(s) : PingInfo.readFromPhoneClient(s);
	        return new Ping(iSerialNo, ma, ina, pi, iVersion, sPhoneClientIPAddr);
		}
	    
	    public void dispatch(User u)
	    {
	        // Hands the address, ping data, header version and phone-client address to the user's
	        // badge manager.
	        u.getBadgeMan().handlePing(ina, pi, iVersion, sPhoneClientIPAddr);
	    }
	    
	    public boolean isFirstPing()
	    {
	        // True only when the ping reports badge state 2, which decides isFirstPing for the
	        // caller.
	        return pi.iBadgeState == 2;
	    }
	    
	    public String toString()
		{
	        return super.toString() + " IP=" +
	        	ina.getHostAddress() + " MAC=" + ma + " " + pi;
		}
	}
	
	public static class Touch extends BadgeSignal
	{
		/**
		 * Read as a signed 16-bit value, so values above 32767 on the wire become negative.
		 */
		int iTouchCode;
	
		private Touch(int iSerialNo, MACAddr ma, InetAddress ina, int iTouchCode)
		{
			super(BadgeSignal.siTouch, iSerialNo, ma, ina);
			this.iTouchCode = iTouchCode;
		}
	
	    public static Signal read(DataInputStream s, int iSerialNo, MACAddr ma, InetAddress ina) throws IOException
		{
			int iTouchCode = s.readShort();
			return new Touch(iSerialNo, ma, ina, iTouchCode);
		}
		
		public void dispatch(User u)
		{
			// The touch code is passed to the badge manager together with the sender address.
			u.getBadgeMan().handleTouch(ina, iTouchCode);
		}
	    
	    public String toString()
		{
            return super.toString() + " Code=" + iTouchCode;
		}
	}
	
	public static class Name extends BadgeSignal
  	{
  	    private String sUserName;
  	    private String sFullName;

  	    public Name(User u)
  	    {
  	        super(BadgeSignal.siName, u);
  	        sUserName = u.getUserName();
  	        // The user object is passed to its own getFullNameOnBadge.
  	        sFullName = u.getFullNameOnBadge(u);

  	    }
  
  	    public void write(DataOutputStream s) throws IOException
  	    {
  	        super.write(s);
  	        // writeUTF writes a 2-byte length and then the modified UTF-8 bytes; a null string
  	        // throws a NullPointerException.
  	        s.writeUTF(sUserName);
  	        s.writeUTF(sFullName);
  	    }
  	}
  
 	public static class APName extends BadgeSignal
 	{
  	    private String sName;

  	    public APName(User u, String sName)
  	    {
  	        super(BadgeSignal.siAPName, u);
  	        this.sName = sName;
  	    }
  
  	    public void write(DataOutputStream s) throws IOException
  	    {
  	        super.write(s);
  	        s.writeUTF(sName);
  	    }
  
  	    public String toString()
  	    {
  	        return super.toString() + " Name=" + sName;
   	    }
  	}
 
   	public static class StartAudio extends BadgeSignal
   	{
   	    private AudioSettings as;
        /**
         * The call state is not written to the badge; it is kept only for dispatchAck.
         */
        private CMState cs;
  
  	    public StartAudio(User u, AudioSettings as, CMState cs)
  	    {
  	        super(BadgeSignal.siStartAudio, u);
  	    	this.as = as;
            this.cs = cs;
  	    }

  	    public AudioSettings getAudioSettings()
  	    {
  	    	return as;
  	    }

  	    public void write(DataOutputStream s) throws IOException
  	    {
  	        super.write(s);
  	        as.write(s);
  	    }

        /**
         * When the badge acknowledges, the call manager is told that audio started, unless the
         * call state is already dead by then.
         */
        public void dispatchAck(User u)
        {
            if (!cs.isDead())
            {
                u.getCallMan().handleAudioStarted(cs);
            }
        }

  	    public String toString()
  	    {
  	        return super.toString() + " " + as.toString();
  	    }
    }

    public static class ChangeIPAddr extends BadgeSignal
   	{
   	    /**
   	     * Both addresses are plain ints and are written as 4 bytes each, old first.
   	     */
   	    public int ipAddrOld;
   	    public int ipAddrNew;
  
  	    public ChangeIPAddr(User u, int ipAddrOld, int ipAddrNew)
  	    {
  	        super(BadgeSignal.siChangeIPAddr, u);
  	        this.ipAddrOld = ipAddrOld;
  	        this.ipAddrNew = ipAddrNew;
  	    }
  
  	    public int getOldIPAddr()
  	    {
        	return ipAddrOld;
    	}

   	    public int getNewIPAddr()
   	    {
        	return ipAddrNew;
    	}

   	    public void write(DataOutputStream s) throws IOException
  	    {
  	        super.write(s);
  	        s.writeInt(ipAddrOld);
  	        s.writeInt(ipAddrNew);
  	    }
    }

    public static class EndCall extends BadgeSignal
  	{
  	    public EndCall(User u)
  	    {
  	        super(BadgeSignal.siEndCall, u);
  	    }
  	}
  	
	public static class CallerName extends BadgeSignal
	{
	    private String sCaller;
	    private String sCallerEntityNo;
	    private int iCallType;
	    private int iPriority;

	    public CallerName(User u, String sCaller)
	    {
	        // A caller name alone is sent with an empty entity number, call type 0 and priority 0.
	        this(u, sCaller, "", 0, 0);
	    }

	    public CallerName(User u, String sCaller, String sCallerEntityNo, int iCallType,
	    	int iPriority)
	    {
	        super(BadgeSignal.siCallerName, u);
	        this.sCaller = sCaller;
	        this.sCallerEntityNo = sCallerEntityNo;
	        this.iCallType = iCallType;
	        this.iPriority = iPriority;
	    }
  
  	    public void write(DataOutputStream s) throws IOException
  	    {
  	        super.write(s);
  	        s.writeUTF(sCaller);
  	        s.writeUTF(sCallerEntityNo);
  	        s.writeInt(iCallType);
  	        s.writeInt(iPriority);
  	    }

  	    public String toString()
  	    {
  	        return super.toString() + " " + sCaller;
  	    }
  	}
  	
	public static class MessageStatus extends BadgeSignal
	{
  		/**
  		 * write always sends the first 20 bytes, so an array shorter than 20 throws
  		 * IndexOutOfBoundsException.
  		 */
  		private byte[] byStatus;
	  
	    public MessageStatus(User u, byte[] byStatus)
	    {
	        super(BadgeSignal.siMessageStatus, u);
	        this.byStatus = byStatus;
	    }

	    public void write(DataOutputStream s) throws IOException
	    {
	        super.write(s);
	        s.write(byStatus, 0, 20);
	    }
  	}
  	
	public static class Message extends BadgeSignal
	{
	    private TMessage m;
	    /**
	     * Kept because writeToBadge needs the user as well as the message.
	     */
	    private User u;

	    public Message(User u, TMessage m)
	    {
	        super(BadgeSignal.siMessage, u);
	        this.m = m;
	        this.u = u;
	    }

	    public void write(DataOutputStream s) throws IOException
	    {
	        super.write(s);
	        m.writeToBadge(s, u);
	    }
	    
        public void dispatchAck(User u)
        {
            // The badge's ack is reported to the message manager with the message that was sent.
            u.getTMessageMan().handleMessageAck(m);
        }
	}

    public static class PlayPrompt extends BadgeSignal
    {
        private String sPromptFile;
        private boolean bForceSpeaker;

        PlayPrompt(User u, String sPrompt, boolean bForceSpeaker)
        {
            super(BadgeSignal.siPlayPrompt, u);
            // Drops the first two characters and adds ".wav", for example "xyintro" becomes
            // "intro.wav"; a name shorter than 2 characters throws
            // StringIndexOutOfBoundsException.
            this.sPromptFile = sPrompt.substring(2) + ".wav";
            this.bForceSpeaker = bForceSpeaker;
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeUTF(sPromptFile);
            s.writeBoolean(bForceSpeaker);
        }

        public String toString()
        {
            return super.toString() + " Prompt=" + sPromptFile;
        }
    }

    public static class Options extends BadgeSignal
    {
        private int iOptions;

        public Options(User u)
        {
            super(BadgeSignal.siOptions, u);
            // Takes the user's option bits at construction, so later changes need a new Options
            // signal.
            this.iOptions = u.getOptions();
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iOptions);
        }

        public String toString()
        {
            return super.toString() + " BitMask=" + iOptions;
        }
    }

    public static class Hold extends BadgeSignal
    {
        private boolean bHold;

        public Hold(User u, boolean bHold)
        {
            super(BadgeSignal.siHold, u);
            this.bHold = bHold;
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeBoolean(bHold);
        }
    }

    public static class VMessages extends BadgeSignal
    {
        private int cUndelivered;
        private boolean bAlert;
        private String sSender;

        public VMessages(User u, int cUndelivered, boolean bAlert, String sSender)
        {
            super(BadgeSignal.siVMessages, u);
            this.cUndelivered = cUndelivered;
            this.bAlert = bAlert;
            this.sSender = sSender;
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            // writeShort keeps only the low 16 bits of the count.
            s.writeShort(cUndelivered);
            s.writeBoolean(bAlert);
            s.writeUTF(sSender);
        }
    }

    public static class Log extends BadgeSignal
    {
        private int iType;
        private String sLog;

		private Log(int iSerialNo, MACAddr ma, InetAddress ina, int iType, String sLog)
		{
            super(BadgeSignal.siLog, iSerialNo, ma, ina);
            this.iType = iType;
            this.sLog = sLog;
		}

        public static Signal read(DataInputStream s, int iSerialNo, MACAddr ma, InetAddress ina) throws IOException
        {
            // The type is read as a signed short, then the text as a UTF string, in that order.
            int iType = s.readShort();
            String sLog = s.readUTF();
            return new Log(iSerialNo, ma, ina, iType, sLog);
        }
		
		public void dispatch(User u)
		{
		    // The MAC from the header goes to the badge manager along with the log.
		    u.getBadgeMan().handleLog(ina, iType, sLog, ma);
		}
    }

    public static class LogOut extends BadgeSignal
    {
        public LogOut(User u)
        {
            super(BadgeSignal.siLogOut, u);
        }
    }

    public static class PowerDown extends BadgeSignal
    {
        public PowerDown(User u)
        {
            super(BadgeSignal.siPowerDown, u);
        }
    }

    public static class Hint extends BadgeSignal
    {
        private String sHint;

        public Hint(User u, String sHint)
        {
            super(BadgeSignal.siHint, u);
            this.sHint = sHint;
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeUTF(sHint);
        }

        public String toString()
        {
            return super.toString() + " Hint=" + sHint;
        }
    }

	/**
	 * Travels both ways: the public constructor builds it for a user to send, and read uses the
	 * private one for replies from the badge.
	 */
	public static class Responses extends BadgeSignal
	{
	    private int iSeqNo;
	    private String sResponses;
	    
	    public Responses(User u, int iSeqNo, String sResponses)
	    {
	        super(BadgeSignal.siResponses, u);
	        this.iSeqNo = iSeqNo;
	        this.sResponses = sResponses;
	    }
	    
	    private Responses(int iSerialNo, MACAddr ma, InetAddress ina, int iSeqNo, String sResponses)
	    {
	        super(BadgeSignal.siResponses, iSerialNo, ma, ina);
	        this.iSeqNo = iSeqNo;
	        this.sResponses = sResponses;
	    }
	    
	    public static Signal read(DataInputStream s, int iSerialNo, MACAddr ma, InetAddress ina) throws IOException
	    {
	        // The sequence number and text are read in the same order that write emits them.
	        int iSeqNo = s.readInt();
	        String sResponses = s.readUTF();
	    	return new Responses(iSerialNo, ma, ina, iSeqNo, sResponses);
	    }

	    public void write(DataOutputStream s) throws IOException
	    {
	        super.write(s);
	        s.writeInt(iSeqNo);
	        s.writeUTF(sResponses);
	    }

	    public void dispatch(User u)
	    {
	        // The sequence number lets the message manager match the responses to what was sent.
	        u.getTMessageMan().handleResponses(iSeqNo, sResponses);
	    }
	}
	
	public static class BinaryLog extends BadgeSignal
	{
	    private int iType;
	    private byte[] byLog;
	        
	    private BinaryLog(int iSerialNo, MACAddr ma, InetAddress ina, int iType, byte[] byLog)
	    {
	        super(BadgeSignal.siBinaryLog, iSerialNo, ma, ina);
	        this.iType = iType;
	        this.byLog = byLog;
	    }
	        
	    public static Signal read(DataInputStream s, int iSerialNo, MACAddr ma, InetAddress ina) throws IOException
	    {
	        int iType = s.readShort();
	        // The length is a signed short, so it is at most 32767, and a length whose top bit is
	        // set arrives negative and is rejected.
	        int cbLog = s.readShort();
	        if (cbLog < 0)
	        {
	            throw new IOException("Invalid binary log length: " + cbLog);
	        }
	        byte[] byLog = new byte[cbLog];
	        // readFully blocks until all the bytes arrive, or throws EOFException if the stream
	        // ends first.
	        s.readFully(byLog, 0, byLog.length);
	        return new BinaryLog(iSerialNo, ma, ina, iType, byLog);
	    }
	    
	    public void dispatch(User u)
	    {
	        u.getBadgeMan().handleBinaryLog(ina, iType, byLog, ma);
	    }
	}
	
	public static class ServerNames extends BadgeSignal
	{
	    private String sServerNames;
	    private String sMaster;
	    private boolean bRedirect; // should the badge only use master?
	    
	    public ServerNames(int iSerialNo, MACAddr ma, InetAddress ina, String sServerNames, String sMaster, boolean bRedirect)
	    {
	    	// Goes through the constructor that sets serial 0, so the serial is set afterwards.
	    	super(BadgeSignal.siServerNames, ma, ina);
	    	this.sServerNames = sServerNames;
	        this.sMaster = sMaster;
	        this.iSerialNo = iSerialNo;
	        this.bRedirect = bRedirect;
	    }
	
	    public void write(DataOutputStream s) throws IOException
	    {
	        super.write(s);
	        s.writeUTF(sServerNames);
	        s.writeUTF(sMaster);
	        // The names, the master and the redirect flag follow the header in this order.
	        s.writeBoolean(bRedirect);
	    }
	    
	    public String toString()
	    {
	        return super.toString() + " ServerNames=" + sServerNames + " Master=" + sMaster + 
	        	" bRedirect=" + bRedirect;
	    }
	}
	
	public static class GetBadgeSettings extends BadgeSignal
	{
	    private int iDeviceType;
	    
	    public GetBadgeSettings(int iSerialNo, MACAddr ma, InetAddress ina, int iDeviceType)
	    {
	        super(BadgeSignal.siGetBadgeSettings, iSerialNo, ma, ina);
	        this.iDeviceType = iDeviceType;
	    }

	    public static Signal read(DataInputStream s, int iSerialNo, MACAddr ma, InetAddress ina) throws IOException
	    {
	        int iDeviceType = s.readInt();
	        return new GetBadgeSettings(iSerialNo, ma, ina, iDeviceType);
	    }
	    
	    public void dispatch(User u)
	    {
	        // Only the device type is passed on; the badge manager decides how to reply.
	        u.getBadgeMan().handleGetBadgeSettings(iDeviceType);
	    }

	    public String toString()
	    {
	        return super.toString() + " DeviceType=" + iDeviceType;
	    }
	}
	
	public static class BadgeSettings extends BadgeSignal
	{
	    private BadgeSettingSet bss;

	    /**
	     * Used by read for settings sent from a badge.
	     */
	    public BadgeSettings(int iSerialNo, MACAddr ma, InetAddress ina, BadgeSettingSet bss)
	    {
	        super(BadgeSignal.siBadgeSettings, iSerialNo, ma, ina);
	        this.bss = bss;
	    }
	    
	    /**
	     * Outgoing settings are taken from the user for the requested device type.
	     */
	    public BadgeSettings(User u, int iDeviceType)
	    {
	        super(BadgeSignal.siBadgeSettings, u);
	        this.bss = u.getBadgeSettings(iDeviceType);
	    }
	    
	    public static Signal read(DataInputStream s, int iSerialNo, MACAddr ma, InetAddress ina) throws IOException
	    {
	        BadgeSettingSet bss = BadgeSettingSet.read(s);
	        return new BadgeSettings(iSerialNo, ma, ina, bss);
	    }
	    
	    public void write(DataOutputStream s) throws IOException
	    {
	        super.write(s);
	        bss.write(s);
	    }
	    
	    public void dispatch(User u)
	    {
	        u.getBadgeMan().handleBadgeSettings(bss);
	    }

	    public String toString()
	    {
	        return super.toString() + " " + bss;
	    }
	}
	
	public static class UploadLogs extends BadgeSignal
	{
	    /**
	     * Carries no payload; the code in the header is the whole message.
	     */
	    public UploadLogs(User u)
	    {
	        super(BadgeSignal.siUploadLogs, u);
	    }
	}
	
	public static class Label extends BadgeSignal
	{
	    private String sLabel;
	    
	    public Label(User u, String sLabel)
	    {
	        super(BadgeSignal.siLabel, u);
	        this.sLabel = sLabel;
	    }
	    
        /**
         * The label follows the header as one UTF string.
         */
        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeUTF(sLabel);
        }
	}
}
