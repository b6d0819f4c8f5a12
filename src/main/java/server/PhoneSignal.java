/*
 * Defines the messages exchanged with a telephony gateway and how they are written to and read
 * from a binary stream. Each signal carries a numeric code plus a line and session number. write
 * appends line and session after whatever the base Signal writes, and subclasses append their own
 * fields after that. The static read checks a fixed signature, reads the short code, line and
 * session, then hands the rest of the stream to the matching subclass's read. dispatch then
 * applies a received signal by calling the matching handler on the gateway, and two intermediate
 * classes narrow that gateway to a PhoneGateway or a PhoneClientGateway.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class PhoneSignal extends Signal
{
	/**
	 * Each code is also the index of its name in sNames, so a new code needs a name at the same
	 * position.
	 */
	public static final int siInitGateway		= 1;
	public static final int siConfiguration		= 2;
	public static final int siAllocLine			= 3;
	public static final int siStartAudio		= 4;
	public static final int siDial				= 5;
	public static final int siDialResult		= 6;
	public static final int siChangeIPAddr		= 7;
	public static final int siHangUp			= 8;
	public static final int siIncoming			= 9;
	public static final int siDTMF				= 10;
	public static final int siRestart			= 11;
	public static final int siReady				= 12;
	public static final int siStartDChannelTrace= 13;
	public static final int siSetServerIPAddrs	= 14;
	public static final int siHeartbeat			= 15;
	public static final int siErrorMessage		= 16;
	public static final int siChangeCapacity	= 17;
	public static final int siPhoneClient		= 18;

	/**
	 * Index 0 is a placeholder so that a code indexes its name directly; siErrorMessage (16), for
	 * example, maps to "Error".
	 */
	public static final String[] sNames = {
		"None",
		"InitGateway",
		"Configuration",
		"AllocLine",
		"StartAudio",
		"Dial",
		"DialResult",
		"ChangeIPAddr",
		"HangUp",
		"Incoming",
		"DTMF",
		"Restart",
		"Ready",
		"StartDChannelTrace",
		"SetServerIPAddrs",
		"Heartbeat",
		"Error",
		"ChangeCapacity",
		"PhoneClient"
	};

	/**
	 * Line and session identify the call a signal belongs to; signals not tied to a call use 0 for
	 * both.
	 */
	protected int iLine;
	protected int iSession;

	/**
	 * Code, line and session are stored as given, with no range check.
	 */
	public PhoneSignal(int iCode, int iLine, int iSession)
	{
		super(iCode);
		this.iLine = iLine;
		this.iSession = iSession;
	}

	/**
	 * Takes both numbers from the line, or 0 for each when the line is null.
	 */
	public PhoneSignal(int iCode, TelGateway.TelLine l)
	{
		this(iCode, l == null ? 0 : l.getLineNo(), l == null ? 0 : l.getSessionNo());
	}

	public String getName()
	{
		// Only the upper bound is asserted, but the lookup also needs a non-negative code, that is
		// 0 to 18.
		Debug.assertx(iCode < sNames.length);
		return sNames[iCode];
	}

	public int getLineNo()
	{
		return iLine;
	}

	public int getSessionNo()
	{
		return iSession;
	}

	/**
	 * Subclasses that carry data call this first, so their fields follow line and session in the
	 * same order that their read method consumes them.
	 */
	public void write(DataOutputStream s) throws IOException
	{
		super.write(s);
		s.writeInt(iLine);
		s.writeInt(iSession);
	}

	/**
	 * Returns null when the signature does not match, leaving the stream just past the four
	 * signature bytes.
	 */
	public static Signal read(DataInputStream s) throws IOException
	{
		// Every signal starts with this signature; anything else is rejected.
		int iSignature = s.readInt();
		if (iSignature != -1364283730)
			return null;
		// The code is a 16-bit field, while line and session are 32-bit.
		int iCode = s.readShort();
		int iLine = s.readInt();
		int iSession = s.readInt();

		// The header values are passed in, and each subclass read consumes only its own payload.
		// Codes with no case here, such as Configuration, StartAudio and Dial, have no read method
		// and reach the default branch.
		switch (iCode) {
			case PhoneSignal.siInitGateway:
				return InitGateway.read(s, iLine, iSession);
			case PhoneSignal.siDialResult:
				return DialResult.read(s, iLine, iSession);
			case PhoneSignal.siHangUp:
				return HangUp.read(s, iLine, iSession);
			case PhoneSignal.siIncoming:
				return Incoming.read(s, iLine, iSession);
			case PhoneSignal.siDTMF:
				return DTMF.read(s, iLine, iSession);
			case PhoneSignal.siReady:
				return Ready.read(s, iLine, iSession);
			case PhoneSignal.siHeartbeat:
				return Heartbeat.read(s, iLine, iSession);
			case PhoneSignal.siErrorMessage:
				return ErrorMessage.read(s, iLine, iSession);
			case PhoneSignal.siChangeCapacity:
				return ChangeCapacity.read(s, iLine, iSession);
			case PhoneSignal.siPhoneClient:
				return PhoneClient.read(s, iLine, iSession);
			default:
				Debug.fail("Unexpected phone signal code: " + iCode);
		}
		// If Debug.fail returns, the caller gets null, as it does for a bad signature.
		return null;
	}

	/**
	 * Signals that are only sent, never received, keep this version.
	 */
	public void dispatch(TelGateway g)
	{
		Debug.fail();
	}

	public String toString()
	{
		// Subclasses append their own fields to this prefix, giving for example "HangUp LineNo=3
		// SessionNo=7".
		return getName() + " LineNo=" + iLine + " SessionNo=" + iSession;
	}

//------------------------------- PhoneSignal classes -----------------------

	public static class InitGateway extends PhoneSignal
	{
		private String sExtSiteName;

		/**
		 * Session is fixed at 0; only the line and the external site name are carried.
		 */
		public InitGateway(int iLine, String sExtSiteName)
		{
			super(siInitGateway, iLine, 0);
			this.sExtSiteName = sExtSiteName;
		}

		public static Signal read(DataInputStream s, int iLine, int iSession) throws IOException
		{
			// The site name is the entire payload after the header.
			String sExtSiteName = s.readUTF();
			return new InitGateway(iLine, sExtSiteName);
		}

		public void dispatch(TelGateway g)
		{
			g.handleInitGateway(iLine, sExtSiteName);
		}
	}

	public static class Configuration extends PhoneSignal
	{
		/**
		 * Written by the configuration object itself after the header; there is no read, so this
		 * signal travels only outward.
		 */
		private TelGateway.Configuration c;

		public Configuration(TelGateway.Configuration c)
		{
			super(siConfiguration, 0, 0);
			this.c = c;
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			c.write(s);
		}
	}

	public static class Ready extends PhoneSignal
	{
		public Ready()
		{
			super(siReady, 0, 0);
		}

		public static Signal read(DataInputStream s, int iLine, int iSession) throws IOException
		{
			return new Ready();
		}

		public void dispatch(TelGateway g)
		{
			g.handleReady();
		}
	}

	public static class Restart extends PhoneSignal
	{
		/**
		 * Header only, with no payload.
		 */
		public Restart()
		{
			super(siRestart, 0, 0);
		}
	}

	public static class StartAudio extends PhoneSignal
	{
		/**
		 * as supplies the payload, so it must be non-null before write or toString is called.
		 */
		private AudioSettings as;
		public StartAudio(TelGateway.TelLine l, AudioSettings as)
		{
			super(siStartAudio, l);
			this.as = as;
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			as.write(s);
		}

		public String toString()
		{
			return super.toString() + " " + as.toString();
		}
	}

	public static class ChangeIPAddr extends PhoneSignal
	{
		private int ipAddrOld;
		private int ipAddrNew;

		/**
		 * Both addresses are plain ints, written as 32-bit values with the old one first.
		 */
		public ChangeIPAddr(TelGateway.TelLine l, int ipAddrOld, int ipAddrNew)
		{
			super(siChangeIPAddr, l);

			this.ipAddrOld = ipAddrOld;
			this.ipAddrNew = ipAddrNew;
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			s.writeInt(ipAddrOld);
			s.writeInt(ipAddrNew);
		}

		public String toString()
		{
			return super.toString() + " IPAddrOld=" + ipAddrOld + " IPAddrNew=" + ipAddrNew;
		}
	}

	public static class Dial extends PhoneSignal
	{
		private String sPhoneNo;
		private boolean bAutoAnswer;
		private String sCallerInfo;
		private boolean bRingback;

		/**
		 * Shorthand with auto answer turned off.
		 */
		public Dial(String sPhoneNo, String sCallerInfo, boolean bRingback, int iSession)
		{
			this(sPhoneNo, false, sCallerInfo, bRingback, iSession);
		}

		public Dial(String sPhoneNo, boolean bAutoAnswer, String sCallerInfo, boolean bRingback, int iSession)
		{
			// The line is 0; only the session ties the dial to a call.
			super(siDial, 0, iSession);

			this.sPhoneNo		= sPhoneNo;
			this.bAutoAnswer	= bAutoAnswer;
			this.sCallerInfo	= sCallerInfo;
			this.bRingback		= bRingback;
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			// writeUTF needs non-null strings, so sPhoneNo and sCallerInfo must both be set.
			s.writeUTF(sPhoneNo);
			s.writeBoolean(bAutoAnswer);
			s.writeUTF(sCallerInfo);
			// Ringback is appended only when ServerConfig reports is42SP2DialSignaling, so the
			// receiver must expect the same layout. Otherwise bRingback still appears in toString
			// but is not sent. A new ServerConfig is created on every write.
			if (new ServerConfig().is42SP2DialSignaling())
				s.writeBoolean(bRingback);
		}

		public String toString()
		{
			return
				super.toString() +
				" PhoneNo="			+ sPhoneNo +
				" AutoAnswer="		+ bAutoAnswer +
				" CallerInfo="		+ sCallerInfo +
				" Ringback="		+ bRingback;
		}
	}

	public static class DialResult extends PhoneSignal
	{
		private int iDialResult;

		public DialResult(int iLine, int iSession, int iDialResult)
		{
			super(siDialResult, iLine, iSession);
			this.iDialResult = iDialResult;
		}

		public void dispatch(TelGateway g)
		{
			// Passes the raw result code; the gateway handler decides what it means.
			g.handleDialResult(iLine, iSession, iDialResult);
		}

		public static Signal read(DataInputStream s, int iLine, int iSession) throws IOException
		{
			int iDialResult = s.readInt();
			return new DialResult(iLine, iSession, iDialResult);
		}
	}

	public static class HangUp extends PhoneSignal
	{
		/**
		 * Stays 0 when the signal is built from a TelLine, so a hang-up sent that way carries
		 * reason 0.
		 */
		private int iReason;

		public HangUp(TelGateway.TelLine l)
		{
			super(siHangUp, l);
		}

		public HangUp(int iLine, int iSession, int iReason)
		{
			super(siHangUp, iLine, iSession);
			this.iReason = iReason;
		}

		public static Signal read(DataInputStream s, int iLine, int iSession) throws IOException
		{
			// Matches write: one 32-bit reason follows the header.
			int iReason = s.readInt();
			return new HangUp(iLine, iSession, iReason);
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			s.writeInt(iReason);
		}

		public void dispatch(TelGateway g)
		{
			g.handleHangUp(iLine, iSession, iReason);
		}
	}

	public static class Incoming extends PhoneSignal
	{
		private String sCallerID;
		private String sDID;

		public Incoming(int iLine, int iSession, String sCallerID, String sDID)
		{
			super(siIncoming, iLine, iSession);
			this.sCallerID = sCallerID;
			this.sDID = sDID;
		}

		public static Signal read(DataInputStream s, int iLine, int iSession) throws IOException
		{
			// Caller ID comes before DID; the order must match the sender.
			String sCallerID = s.readUTF();
			String sDID = s.readUTF();

			return new Incoming(iLine, iSession, sCallerID, sDID);
		}

		public void dispatch(TelGateway g)
		{
			g.handleIncomingCall(iLine, iSession, sCallerID, sDID);
		}

		public String toString()
		{
			return
				super.toString() +
				" CallerID="	+ sCallerID +
				" DID="			+ sDID;
		}
	}

	public static class DTMF extends PhoneSignal
	{
		private char chDTMF;

		public DTMF(TelGateway.TelLine l, char chDTMF)
		{
			super(siDTMF, l);
			this.chDTMF = chDTMF;
		}

		public DTMF(int iLine, int iSession, char chDTMF)
		{
			super(siDTMF, iLine, iSession);
			this.chDTMF = chDTMF;
		}

		public static Signal read(DataInputStream s, int iLine, int iSession) throws IOException
		{
			// The value is read as a signed short and cast back to char, which restores the same
			// 16 bits, so any char survives the round trip through write; '5', for example,
			// travels as 53.
			char chDTMF = (char)s.readShort();
			return new DTMF(iLine, iSession, chDTMF);
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			s.writeShort(chDTMF);
		}

		public void dispatch(TelGateway g)
		{
			g.handleDTMF(iLine, iSession, chDTMF);
		}

		public String toString()
		{
			return super.toString() + " DTMF: " + chDTMF;
		}
	}

	public static class SetServerIPAddrs extends PhoneSignal
	{
		private String sServerIPAddrs;

		public SetServerIPAddrs(String sServerIPAddrs)
		{
			super(siSetServerIPAddrs, 0, 0);
			this.sServerIPAddrs = sServerIPAddrs;
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			s.writeUTF(sServerIPAddrs);
		}
	}

	public static class Heartbeat extends PhoneSignal
	{
		public Heartbeat()
		{
			super(siHeartbeat, 0, 0);
		}

		/**
		 * Returns false to keep heartbeats out of logging.
		 */
		public boolean isLoggable()
		{
			return false;
		}

		public static Signal read(DataInputStream s, int iLine, int iSession) throws IOException
		{
			return new Heartbeat();
		}

		public void dispatch(TelGateway g)
		{
			g.handleHeartbeat();
		}
	}

	// From phone gateway.
	public static class ErrorMessage extends PhoneSignal
	{
		private int iErrorCode;
		private String sError;

		public ErrorMessage(int iLine, int iSession, int iErrorCode, String sError)
		{
			super(siErrorMessage, iLine, iSession);
			this.iErrorCode = iErrorCode;
			this.sError = sError;
		}

		public static Signal read(DataInputStream s, int iLine, int iSession) throws IOException
		{
			 // The error code comes first, then the message text.
			 int iErrorCode = s.readInt();
			 String sError = s.readUTF();
			 return new ErrorMessage(iLine, iSession, iErrorCode, sError);
		}

		public void dispatch(TelGateway g)
		{
			 g.handleErrorMessage(iLine, iSession, iErrorCode, sError);
		}

		public String toString()
		{
			 return super.toString() + " " + "ErrorCode=" + iErrorCode + " Error=" + sError;
		}
	}

	// Signals handled only by a PhoneGateway.
	public static class PhoneGatewaySignal extends PhoneSignal
	{
		public PhoneGatewaySignal(int iCode, int iLine, int iSession)
		{
			super(iCode, iLine, iSession);
		}

		/**
		 * Narrows the gateway so that subclasses can override dispatch(PhoneGateway). A gateway of
		 * any other type makes the cast throw ClassCastException.
		 */
		public void dispatch(TelGateway g)
		{
			dispatch((PhoneGateway)g);
		}

		/**
		 * Subclasses without their own handler end up here.
		 */
		public void dispatch(PhoneGateway g)
		{
			Debug.fail();
		}
	}

	public static class StartDChannelTrace extends PhoneGatewaySignal
	{
		public StartDChannelTrace()
		{
			// Header only, and read has no case for it, so it is only sent.
			super(siStartDChannelTrace, 0, 0);
		}
	}

	public static class ChangeCapacity extends PhoneGatewaySignal
	{
		/**
		 * A signed change passed straight to handleChangeCapacity; the line and session are not
		 * used when it is dispatched.
		 */
		private int cDelta;

		public ChangeCapacity(int iLine, int iSession, int cDelta)
		{
			super(siChangeCapacity, iLine, iSession);
			this.cDelta = cDelta;
		}

		public static Signal read(DataInputStream s, int iLine, int iSession) throws IOException
		{
			int cDelta = s.readInt();
			return new ChangeCapacity(iLine, iSession, cDelta);
		}

		public void dispatch(PhoneGateway g)
		{
			g.handleChangeCapacity(cDelta);
		}

		public String toString()
		{
			 return super.toString() + " " + "Delta=" + cDelta;
		}
	}

	// Signals handled only by a PhoneClientGateway.
	public static class PhoneClientGatewaySignal extends PhoneSignal
	{
		public PhoneClientGatewaySignal(int iCode, int iLine, int iSession)
		{
			super(iCode, iLine, iSession);
		}

		public void dispatch(TelGateway g)
		{
			// Narrows the gateway in the same way as PhoneGatewaySignal, and throws
			// ClassCastException for any other gateway type.
			dispatch((PhoneClientGateway)g);
		}

		public void dispatch(PhoneClientGateway g)
		{
			Debug.fail();
		}
	}

	// From the phone client.
	public static class PhoneClient extends PhoneClientGatewaySignal
	{
		private String sMACAddr;
		private String sIPAddr;
		private String sHexSignal;

		public PhoneClient(int iLine, int iSession, String sMACAddr, String sIPAddr, String sHexSignal)
		{
			super(siPhoneClient, iLine, iSession);
			this.sMACAddr = sMACAddr;
			this.sIPAddr = sIPAddr;
			this.sHexSignal = sHexSignal;
		}

		public String getIPAddr()
		{
			return sIPAddr;
		}

		/**
		 * Overrides the TelGateway form directly and casts the gateway itself, so
		 * dispatch(PhoneClientGateway) is never reached for this class.
		 */
		public void dispatch(TelGateway g)
		{
			((PhoneClientGateway)g).handlePhoneClientSignal(sMACAddr, sIPAddr, sHexSignal);
		}

		/**
		 * Kept out of logging, like Heartbeat.
		 */
		public boolean isLoggable()
		{
			return false;
		}

		public static Signal read(DataInputStream s, int iLine, int iSession) throws IOException
		{
			// The header's line and session are discarded and 0 is used for both. Java evaluates
			// the three readUTF arguments left to right, so MAC, IP and hex signal are read in the
			// order that write emits them.
			return new PhoneClient(0, 0, s.readUTF(), s.readUTF(), s.readUTF());
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			s.writeUTF(sMACAddr);
			s.writeUTF(sIPAddr);
			s.writeUTF(sHexSignal);
		}

		public String toString()
		{
			// The hex payload is left out of the text.
			return super.toString() + " MACAddr=" + sMACAddr + " IPAddr="  + sIPAddr;
		}
	}
}
