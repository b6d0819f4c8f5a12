package server;

/**
 *
 * HeartbeatMan
 *
 * Manager heart beats and time-out detection.
 *
 * For both the Heart (sending heartbeats) and Monitor (receiving
 * them), it is assumed that they are allocated on the correct thread
 * context, and only used on that context.
 *
 * Heartbeat rate and timeout are fixed for all customers.  These
 * both use approximate "heart beat" timing: that is, they are
 * measured relative to the last heartbeat (for a particular customer),
 * NOT the last receipt of a heartbeat.
 *
 */

public class HeartbeatMan
{
	private Heart h;
	private Monitor m;
	private TimerQ tq;
	private FailureEvent fe;   // last created failure event (if any)

	public static final long msHeartRate = 10000;
	/**
	 * 30000 ms, that is, three heart rates without a reset before failure.
	 */
	public static final long msTimeout = (msHeartRate * 3);

	public interface Heart
	{
		void handleHeartbeat();
	}

	public interface Monitor
	{
		void handleHeartFailure();
	}

	/**
	 * Heart-only or monitor-only: the other side is null, so only the matching start method may be
	 * used.
	 */
	public HeartbeatMan(Heart h, Q q)
	{
		this(h, null, q);
	}

	public HeartbeatMan(Monitor m, Q q)
	{
		this(null, m, q);
	}

	public HeartbeatMan(Heart h, Monitor m, Q q)
	{
		this.h = h;
		this.m = m;
		this.tq = new TimerQ(q);
	}

	public void startHeartbeat()
	{
		tq.start();

		class HeartbeatEvent extends Q.Event
		{
			public void log() { }

			public void dispatch()
			{
				// The event re-arms itself only after handleHeartbeat returns, so an exception
				// there stops further heartbeats.
				h.handleHeartbeat();

				tq.addTimer(msHeartRate, this);
			}
		}

		tq.addTimer(msHeartRate, new HeartbeatEvent());
	}

	public void startMonitor()
	{
		tq.start();
		postFailureEvent();
	}

	/**
	 * Removes the pending failure timer first, so at most one failure event is queued at a time.
	 */
	public void resetMonitor()
	{
		if (fe != null)
			tq.removeTimer(fe);
		postFailureEvent();
	}

	private void postFailureEvent()
	{
		fe = new FailureEvent();
		tq.addTimer(msTimeout, fe);
	}

	private class FailureEvent extends Q.Event
	{
		public void log() { }

		public void dispatch()
		{
			// Cleared before the callback, so a resetMonitor from inside it does not try to remove
			// a timer that already fired.
			fe = null;
			m.handleHeartFailure();
		}
	}
}
