package server;

import java.net.InetAddress;

/**
 * Sends signals stop-and-wait. Only the oldest queued signal is on the wire. The rest wait in the
 * queue until handleAck takes the oldest off and sends the next one.
 */
public abstract class ClientSignalMan extends SignalMan
	{
	public static final int iDefaultRetryMillis= 800;
	public static final int cMaxRetries= 10;	// Give up after waiting for 1 + cMaxRetries responses

	private SignalQueue sq;
	private int iLastSerialTx;
	private int iLastSerialRx;
	private int cRetries;

	/**
	 * Shared by every instance. It stays 0 until init() runs.
	 */
	private static long iRetryMillis;


	public static void init()
		{
		iRetryMillis= s.getConfig().getSignalRetryMillis();
		}


	public ClientSignalMan (User u)
		{
		super(u);

		sq= new SignalQueue(this);
		}


	/**
	 * A new signal gets a fresh serial number only when it is first sent. Retries of it reuse
	 * iLastSerialTx.
	 */
	public synchronized void sendSignal (BadgeSignal si)
		{
		sq.enqueue(si);
		// Only the signal that made the queue non-empty goes out now. Later ones are sent from
		// handleAck once the one ahead is acked.
		if (sq.size() == 1)
			{
			cRetries= 0;
			writeSignal(si, ++iLastSerialTx);
			}
		}


	// Build the ServerNames signal listing the cluster members and the active server
	protected static BadgeSignal.ServerNames getServerNamesSignal (int iSerialNo, MACAddr ma, InetAddress ina, boolean bRedirect)
		{
		ClusterMan clm= s.getClusterMan();
		return (new BadgeSignal.ServerNames(iSerialNo, ma, ina, clm.getClusterMembers().toDelimited(","), clm.getMasterHostName(), bRedirect));
		}


	public void flush ()
		{
		sq.empty();
		// Serial numbers are not reset here, so the next signal continues from iLastSerialTx.
		cRetries= 0;
		}

	// Send the specified signal, with the specified serial #
	// Handle timeouts
	private synchronized void writeSignal (final BadgeSignal si, final int iSerialNo)
		{
		si.setSerialNo(iSerialNo);

		send(si);
		Log.log(15, u, "TX " + si);

		if (si.getCode() != 2)
			{
			// The timer keeps the exact signal it was posted for. timerTick uses it to tell a
			// stale tick from a live one.
			class TimerTickEvent extends Q.Event
				{
				private BadgeSignal si;

				public TimerTickEvent (BadgeSignal si)
					{
					this.si= si;
					}


				public void log () {}
				
				public void dispatch ()
					{
					timerTick(si);
					}

				public String toString ()
					{
					return "Signal Retry TimerTickEvent: " + u;					
					}
				}

			// Acks are not retried; other signals get a retry timer
			s.post(iRetryMillis, new TimerTickEvent(si));
			}
		}


	abstract void send (BadgeSignal si);

	
	// If the signal is still the oldest unacknowledged one, send a retry
	private void timerTick (BadgeSignal si)
		{
		synchronized (this)
			{
			// Reference comparison. A tick for a signal already acked or flushed is ignored. Each
			// resend posts its own timer, so only the tick for the current oldest signal acts.
			if (sq.getOldest() != si)
				return;

			// With cMaxRetries 10, ticks that see cRetries 0 to 9 resend. The tick that sees 10
			// gives up, so there are 11 sends in all. The resend keeps the same serial, so the
			// device can treat it as a duplicate.
			if (cRetries++ != cMaxRetries)		// +1 for first try
				{
				Log.log(15, u, "Ack timeout retry for: ", si);
				writeSignal(sq.getOldest(), iLastSerialTx);
				return;
				}
			}

		// Since device hasn't responded after significant time, close device session and cancel pending signals
		Log.log(15, u, "Too many retries! Giving up: ", si);
		linkFailed();
		}

	
	public void linkFailed ()
		{
		super.linkFailed();

		// Reset serial number, so device can resume sending signals when it returns.
		iLastSerialRx= 0;
		}

	
	// Handle the specified received signal
	protected static void receiveSignal (BadgeSignal si)
		{
		// Received signals are dropped unless this server is ready or is a standby in sync mode.
		if (!s.isReady() && !s.getClusterMan().isSyncMode())
			return;

		MACAddr ma= si.getMACAddr();
		User u= s.getUserMan().getUser(ma);
		Log.log(u, "RX " + si);

		SignalMan sm= u.getSignalMan();
		sm.handleSignal(si);
		}


	public void handleSignal (BadgeSignal si)
		{
		switch (si.getCode())
			{
			case 1:
				handleVersion(si);
				break;
			case 2:
				handleAck(si);
				break;
			default:
				handleNonAck(si);
				break;
			}
		}

	
	protected void handleVersion (BadgeSignal si)
		{
		// Acknowledge the signal
		sendAck(si);

		Log.log("RX  Version Mismatch from " + si.getMACAddr());

		// Send Version signal in response
		Log.log("TX " + si);
		// The received Version signal itself is echoed back. It goes through send(), so it is
		// neither queued nor retried.
		send(si);
		}


	protected void handleAck (BadgeSignal siAck)
		{
		BadgeSignal si;
		synchronized (this)
			{
			// A retry reuses its serial, so an ack for any copy of the oldest signal matches. Late
			// acks for earlier serials fail this test.
			if (siAck.getSerialNo() != iLastSerialTx || sq.getOldest() == null)
				{
				// Ignore acks that don't match the oldest pending signal
				return;
				}

			BadgeSignal siOldest= sq.getOldest();
			Debug.assertx(siOldest.getSerialNo() == iLastSerialTx);

			si= sq.dequeue();
			if (sq.size() > 0)
				{
				cRetries= 0;
				// The next signal goes out with the next serial while the monitor is still held.
				// This keeps serial assignment and queue order in step.
				writeSignal(sq.getOldest(), ++iLastSerialTx);
				}
			}

		// Runs after the monitor is released.
		si.dispatchAck(u);
		}

	// Respond to the signal via an Ack, and handle the serial numbers appropriately
	protected void handleNonAck (BadgeSignal si)
		{
		int iSerialNo= si.getSerialNo();

		Debug.assertx(u != null);
		if (u.getLocalSite() == null)
			Log.log("Local site of u is null!");

		// The ack is sent before the duplicate check, so a resend whose ack was lost is acked
		// again. Its code is 2, so writeSignal posts no retry timer for it.
		writeSignal(new BadgeSignal.Ack(u, si.getInetAddr(), si.isFirstPing()), iSerialNo);

		// Reset serial # upon 1 or a jump ahead in serial numbers
		if (iSerialNo == 1 || iSerialNo > iLastSerialRx + 1)
			{
			synchronized (this)
				{
				// Outgoing serials restart, so the next signal is sent as 1. Pending signals are
				// dropped. For example, with iLastSerialRx 5, serial 7 resets and serial 6 does
				// not.
				iLastSerialTx= 0;
				cRetries= 0;
				sq.empty();
				}
			}

		// Don't process duplicates unless they are the very first message since a phone reboot
		if (iSerialNo != 1 && iSerialNo == iLastSerialRx)
			return;
		
		iLastSerialRx= iSerialNo;
		si.dispatch(u);
		}


	public void changeIPAddr (InetAddress inaOld, InetAddress inaNew)
		{
		sq.changeIPAddr(inaOld, inaNew);
		}

	protected void sendAck (BadgeSignal si)
		{
		// Bypasses the queue and the retry timer. It carries the received serial.
		BadgeSignal siAck= new BadgeSignal.Ack(si.getSerialNo(), si.getMACAddr(), si.getInetAddr(), 0L);
		send(siAck);
		Log.log("TX " + siAck);
		}


	//
	// Ordered queue of signals awaiting acknowledgement
	//
	private static class SignalQueue extends Queue
		{
		private final ClientSignalMan man;

		public SignalQueue (ClientSignalMan man)
			{
			super(10);

			this.man= man;
			}

		public synchronized void enqueue (BadgeSignal si)
			{
			enqueueObject(si);
			}


		public synchronized BadgeSignal dequeue ()
			{
			return ((BadgeSignal)dequeueObject());
			}


		public BadgeSignal getOldest ()
			{
			return ((BadgeSignal)getOldestObject());
			}


		public BadgeSignal getNewest (int n)
			{
			return ((BadgeSignal)getNewestObject(n));
			}

		// Update signals with the specified IP address
		public void changeIPAddr (InetAddress inaOld, InetAddress inaNew)
			{
			// getNewest(0) up to getNewest(size()-1) visits every queued signal. Signals are
			// changed in place, so a later retry of the oldest goes to the new address.
			for (int i= 0; i < size(); i++)
				{
				BadgeSignal si= getNewest(i);

				if (si.getInetAddr().equals(inaOld))
					si.setInetAddr(inaNew);
				}
			}
		}
	}
