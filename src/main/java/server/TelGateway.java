/*
 * Links the server to one telephony gateway over a TCP signal stream. Each received signal is
 * logged and passed to its own dispatch with this gateway, and each sent signal is logged before
 * being written. The ready code, set to rcReady by handleReady, controls isReady, the status text
 * and the line count that isBetterChoice uses to rank gateways. Once the gateway is ready, a
 * heartbeat event posted to the server sends a heartbeat every msHeartRate milliseconds. It fails
 * the connection if handleHeartbeat has not run between two ticks. Nested types hold per-line
 * data, the line list, and a gateway configuration that can be compared and written out.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class TelGateway extends TCPSignalStream
	{
	public static final int rcInitializing = 0;
	public static final int rcReady = 1;
	public static final int rcError = 2;
	/**
	 * Indexed by iReadyCode, so the order must match rcInitializing, rcReady and rcError; each
	 * entry is a key looked up through Text.get.
	 */
	public static final String[] saReadyStatus = {"T.Starting", "T.Ready", "T.Error"};
	public static final int hrNormal = 0;
	public static final int hrBusy = 9;
	public static final int emcConnectionFailed = 0;
	/**
	 * A heartbeat sent at one tick must be acknowledged before the next tick, so the gateway has
	 * up to this many milliseconds to answer.
	 */
	public static final int msHeartRate = 10000;
	public static final int cDefaultWarningInterval = 600;
	/**
	 * Results of Configuration.compare, ordered from no change to a change that needs a restart.
	 */
	public static final int ccNone = 0;
	public static final int ccRestart = 1;
	public static final int ccConfiguration = 2;
	protected Server s;
	protected Configuration c;
	protected int iReadyCode;
	protected Hashtable ht;
	protected int cLicenses;
	protected int cLinesAvailable;
	protected int iBasePort;
	/**
	 * Static, so it is shared by every gateway rather than kept per connection.
	 */
	protected static int cSessions;
	protected LineSet ls;
	/**
	 * Only the event stored here keeps rescheduling itself; an older event finds it is no longer
	 * this reference and stops.
	 */
	private Q.Event evHeartbeat;
	/**
	 * Cleared each time a heartbeat is sent and set again by handleHeartbeat; if it is still false
	 * at the next tick, no acknowledgement came back.
	 */
	private boolean bHeartbeatReceived;
	protected int cWarningInterval;

	public TelGateway(String sName, Server s, int iBasePort)
		{
		super(sName);
		this.s = s;
		ht = new Hashtable();
		ls = new LineSet();
		this.iBasePort = iBasePort;
		cWarningInterval = s.getConfig().getTelephonyWarningInterval(cDefaultWarningInterval);
		}

	public void updateClusterInfo()
		{
		// Sends all enabled cluster host names to the gateway as one comma-separated string in a
		// single signal.
		String sServerIPAddrs = s.getSystemInfo().ci.getEnabledHostNames().toDelimited(",");
		sendSignal(new PhoneSignal.SetServerIPAddrs(sServerIPAddrs));
		}

	public void handleReady()
		{
		// The ready code is set before the heartbeat starts. A second call replaces evHeartbeat,
		// which silently ends the earlier event chain.
		setReadyCode(rcReady);
		startHeartbeat();
		}

	public String getReadyStatusString()
		{
		// iReadyCode must be 0, 1 or 2 here, since any other value stored through setReadyCode
		// falls outside saReadyStatus.
		return Text.get(saReadyStatus[iReadyCode]);
		}

	public void setReadyCode(int iReadyCode)
		{
		this.iReadyCode = iReadyCode;
		}

	public int getReadyCode()
		{
		return iReadyCode;
		}

	public boolean isReady()
		{
		return iReadyCode == rcReady;
		}

	/**
	 * A ready gateway beats a non-ready one, and between two ready ones ties go to this one: 5
	 * lines against 5 gives true. Non-ready against ready gives false. An errored gateway only
	 * ties with another errored one. An initializing gateway wins against anything that is not
	 * ready, including an errored one.
	 */
	public boolean isBetterChoice(TelGateway g)
		{
		if (isReady())
			return !g.isReady() || getCountLinesAvailable() >= g.getCountLinesAvailable();
		if (g.isReady())
			return false;
		if (getReadyCode() == rcError)
			return g.getReadyCode() == rcError;
		return true;
		}

	public int getCountLinesAvailable()
		{
		// Gateways that are not ready report zero lines, so they never win on capacity even if
		// cLinesAvailable still holds an earlier count.
		if (iReadyCode == rcReady)
			return cLinesAvailable;
		return 0;
		}

	public Signal readSignal(DataInputStream is) throws IOException
		{
		return PhoneSignal.read(is);
		}

	public void receiveSignal(Signal si)
		{
		// Only signals that call themselves loggable are written; received signals use log code 27
		// and sent ones use 26.
		if (si.isLoggable())
			Log.log(27, null, "RX ", si + " [" + getDottedIPAddr() + "]");
		((PhoneSignal)si).dispatch(this);
		}

	public void sendSignal(Signal si)
		{
		if (si.isLoggable())
			Log.log(26, null, "TX ", si + " [" + getDottedIPAddr() + "]");
		super.sendSignal(si);
		}

	public void handleChangeCapacity(int cDelta)
		{
		// logLinesAvailable runs before the delta is applied, so it sees the old count. cDelta may
		// be negative: 4 with a delta of -1 leaves 3.
		logLinesAvailable();
		cLinesAvailable += cDelta;
		}

	public void handlePhoneClientSignal(MACAddr ma, String sIPAddr, byte[] bySignal)
		{
		// The base gateway does not accept phone-client signals and reports any call here through
		// Debug.fail.
		Debug.fail();
		}

	/**
	 * Sends a heartbeat every msHeartRate milliseconds and fails the connection
	 * if the previous heartbeat was not acknowledged.
	 */
	private void startHeartbeat()
		{
		// Starts as true so that the first dispatch sends a heartbeat instead of failing the
		// connection at once.
		bHeartbeatReceived = true;
		class HeartbeatEvent extends Q.Event
			{
			public void log()
				{
				}

			public void dispatch()
				{
				// a newer heartbeat event supersedes this one
				if (this == evHeartbeat && !isClosed())
					{
					// The isClosed test also ends the chain once the stream is closed.
					if (bHeartbeatReceived)
						{
						TelGateway.this.sendSignal(new PhoneSignal.Heartbeat());
						s.post(msHeartRate, this);
						// The flag is cleared only after the send and the repost. The event that
						// runs msHeartRate later finds it true only if handleHeartbeat ran in the
						// meantime.
						bHeartbeatReceived = false;
						}
					else
						{
						Log.log(27, null, "Did not receive heartbeat acknowledgement from Telephony Server - failing connection");
						// Nothing is reposted on this path, so the heartbeat chain ends with the
						// failure.
						handleConnectionFailed();
						}
					}
				}
			}
		// The event is stored before it is posted so it counts as the current one. This first post
		// has no delay argument, unlike the repost in dispatch.
		evHeartbeat = new HeartbeatEvent();
		s.post(evHeartbeat);
		}

	public void handleHeartbeat()
		{
		bHeartbeatReceived = true;
		}

	protected abstract void handleInitGateway(int p0, String p1);

	protected abstract void handleDialResult(int p0, int p1, int p2);

	protected abstract void handleIncomingCall(int p0, int p1, String p2, String p3);

	protected abstract void handleErrorMessage(int p0, int p1, int p2, String p3);

	protected abstract void handleDTMF(int p0, int p1, char p2);

	protected abstract void handleHangUp(int p0, int p1, int p2);

	protected abstract void logLinesAvailable();

	/**
	 * getIPAddr and getDottedIPAddr forward to the owning gateway, so a line always reports that
	 * gateway's current address.
	 */
	public static class TelLine
		{
		protected TelGateway g;
		private int iLine;
		private int iSession;
		private int iPort;

		public TelLine(TelGateway g, int iLine, int iPort)
			{
			this.g = g;
			this.iLine = iLine;
			this.iPort = iPort;
			}

		public int getLineNo()
			{
			return iLine;
			}

		public void setSessionNo(int iSession)
			{
			this.iSession = iSession;
			}

		public int getSessionNo()
			{
			return iSession;
			}

		public int getPortNo()
			{
			return iPort;
			}

		public int getIPAddr()
			{
			return g.getIPAddr();
			}

		public String getDottedIPAddr()
			{
			return g.getDottedIPAddr();
			}
		}

	/**
	 * Not static, so each set belongs to a gateway instance. remove drops only the first matching
	 * element.
	 */
	public class LineSet
		{
		private Vector vLines = new Vector();

		public void clear()
			{
			vLines = new Vector();
			}

		public void add(TelLine l)
			{
			vLines.addElement(l);
			}

		public void remove(TelLine l)
			{
			vLines.removeElement(l);
			}

		public TelLine elementAt(int i)
			{
			// An index outside 0..size()-1 makes Vector.elementAt throw
			// ArrayIndexOutOfBoundsException.
			return (TelLine)vLines.elementAt(i);
			}

		public int size()
			{
			return vLines.size();
			}
		}

	protected static class Configuration
		{
		private boolean bEnabled;
		private int cLines;
		private int iInterface;
		private int iProtocol;
		private int iISDNProtocol;
		private String sCallingPartyNo;
		private int iFraming;
		private int iLineCode;
		private int cLinesAllowed;
		private String sCallSignalingAddr;

		public Configuration(TelephonyInfo ti, int cLinesAllowed)
			{
			bEnabled = ti.bEnabled;
			cLines = ti.cLines;
			iInterface = ti.iInterface;
			iProtocol = ti.iProtocol;
			iISDNProtocol = ti.iISDNProtocol;
			// The calling number is stored in its filtered form, so compare and isEqual also work
			// on filtered numbers.
			sCallingPartyNo = PhoneNumber.filterPhoneNo(ti.sCallingPartyNo);
			iFraming = ti.iFraming;
			iLineCode = ti.iLineCode;
			this.cLinesAllowed = cLinesAllowed;
			sCallSignalingAddr = ti.sCallSignalingAddr;
			}

		/**
		 * Sets the line count to the allowed count, leaves the other numeric settings at 0, and
		 * sets both strings to empty, not null, so the equals checks in compare and isEqual have a
		 * value to call.
		 */
		public Configuration(boolean bEnabled, int cLinesAllowed)
			{
			this.bEnabled = bEnabled;
			cLines = cLinesAllowed;
			this.cLinesAllowed = cLinesAllowed;
			sCallingPartyNo = "";
			sCallSignalingAddr = "";
			}

		/**
		 * Returns ccRestart, ccConfiguration or ccNone depending on what differs.
		 */
		public int compare(Configuration c)
			{
			if (bEnabled != c.bEnabled)
				return ccRestart;
			if (cLines != c.cLines)
				return ccRestart;
			if (iInterface != c.iInterface)
				return ccRestart;
			if (iProtocol != c.iProtocol)
				return ccRestart;
			if (iISDNProtocol != c.iISDNProtocol)
				return ccRestart;
			if (iFraming != c.iFraming)
				return ccRestart;
			if (iLineCode != c.iLineCode)
				return ccRestart;
			if (cLinesAllowed != c.cLinesAllowed)
				return ccRestart;
			if (iInterface == 2 && !sCallSignalingAddr.equals(c.sCallSignalingAddr))
				return ccConfiguration;
			if (!sCallingPartyNo.equals(c.sCallingPartyNo))
				return ccConfiguration;
			return ccNone;
			}

		/**
		 * Unlike compare, this checks the signaling address for every interface. With interface 1
		 * and different addresses, compare gives ccNone while this returns false.
		 */
		public boolean isEqual(Configuration c)
			{
			if (bEnabled != c.bEnabled)
				return false;
			if (cLines != c.cLines)
				return false;
			if (iInterface != c.iInterface)
				return false;
			if (iProtocol != c.iProtocol)
				return false;
			if (iISDNProtocol != c.iISDNProtocol)
				return false;
			if (!sCallingPartyNo.equals(c.sCallingPartyNo))
				return false;
			if (iFraming != c.iFraming)
				return false;
			if (iLineCode != c.iLineCode)
				return false;
			if (cLinesAllowed != c.cLinesAllowed)
				return false;
			if (!sCallSignalingAddr.equals(c.sCallSignalingAddr))
				return false;
			return true;
			}

		/**
		 * The write order here is the wire format, so a reader must take the fields in this same
		 * sequence.
		 */
		public void write(DataOutputStream s) throws IOException
			{
			s.writeBoolean(bEnabled);
			s.writeInt(cLines);
			s.writeInt(iInterface);
			s.writeInt(iProtocol);
			s.writeInt(iISDNProtocol);
			s.writeUTF(sCallingPartyNo);
			s.writeInt(iFraming);
			s.writeInt(iLineCode);
			s.writeInt(cLinesAllowed);
			s.writeUTF(sCallSignalingAddr);
			}
		}
	}
