package server;

//
//
// This class manages the syncing of the NameInfo delta queue with the client
// 
//
public class NameInfoSyncMan {

	/**
	 * The fields below are written only inside dispatch methods run from cs's callback queue.
	 */
	private ConsoleStream cs;	// in order to dispatch events from callback thread
	private NameInfoDeltaQueue nidq;       // the queue of NameInfo changes (deltas)
	private int iDelta;	   // the delta number client is currently under 
	private long iStartTime;   // the start time the client last synced against
	private SyncEvent ev;	   // the event object currently being used to sync clients.
	private int cDeltas;	   // the real number of deltas that have ever been made
	private ErrorInfo ei;
	private static final int cMaxDeltas = 1000;
	private static final long cSyncMillis = 20000L;	// The time interval in milliseconds between calles to SyncEvent()

	public NameInfoSyncMan(ConsoleStream cs)
	{
		this.cs = cs;
		nidq = new NameInfoDeltaQueue();
		ei = new ErrorInfo();
	}

	// This client has just made contact or is re-establishing communication after losing contact
	// Instantiates a timer and and posts an event to cs's callbackQ
	public void startSync(final int iDelta, final long iStartTime)
	{
		class StartSync extends Q.Event {
			public void dispatch() {
				// Assign local variables
				NameInfoSyncMan.this.iDelta = iDelta;
				NameInfoSyncMan.this.iStartTime = iStartTime;
				// Instantiate a syncEvent and start a timer thread
				ev = new SyncEvent();
				// Replacing ev makes any earlier timer chain stop at its next wakeup, because each
				// Timer continues only while its event is the current one.
				new Timer(NameInfoSyncMan.this, ev).start();
			}
		}
		cs.getCallbackQ().post(new StartSync());
	}

	// This client is being ended.  
	// Posts an event to cs's callback queue
	public void stopSync()
	{
		class StopSync extends Q.Event {
			public void dispatch() {
				// Blow away and create a null syncEvent whose timer will die on
				// next call by dispatchable.
				ev = null;
			}
		}
		cs.getCallbackQ().post(new StopSync());
	}
	
	// Posts an event to cs's callbackQ so that the addition can be done by callback thread
	public void addDeltas(final NameInfoDeltaSet nidsNew, final int cDeltas, final boolean bEmpty)
	{
		class AddDeltas extends Q.Event {
			public void dispatch() {

				// Empty the queue if necessary
				if(bEmpty) nidq.empty();
				
				// Enqueue the given new deltas
				nidq.enqueue(nidsNew);
				
				// Assign local variable: cDeltas.  This is used in keeping track of actual number of changes
				NameInfoSyncMan.this.cDeltas = cDeltas;
				System.out.println("Adding " + nidsNew.size() + "  deltas.  cDeltas=" + cDeltas + " bEmpty=" + bEmpty);
			}				
		}			
		cs.getCallbackQ().post(new AddDeltas());
	}


	// Class whose dispatch() method deals with synchronizing with the Client.
	// These events are posted by a timer thread at regular intervals, 20 seconds.
	// All steps, calls to this queue, and calls from dispatch to the client should be asynchronous.
	// dispatch() sends notification to the client of the deltas that were made in the last time interval
	// and calls for a resync of NameInfo
	private class SyncEvent extends Q.Event {
		
		// Constructor; does nothing really.
		public SyncEvent() {}
		
		// Method called by Q.  Executed by callback thread
		// Updates client's list of NameInfo
		public void dispatch() {
			// If we have no interface stuff, no biggie.  The timer will end on next call.
			ConsoleStream.NameInfoSyncListener nisl = cs.getNameInfoSyncListener();
			// A SyncEvent posted before a restart or stop is no longer ev and does nothing.
			if (ev != this || nisl == null) return;

			// Do a little checking:
			// If the start time changed, reset iDelta to -1 so that we refresh name list (No harm starting at -1).
			if(iStartTime != cs.getStartTime()) iDelta=-1;
			System.out.println("IN SyncEvent. iDelta=" + iDelta + " cDeltas=" + cDeltas + "nidq size=" + nidq.size());

			// If cDeltas hasn't changed since last sync, do nothing...
			if(cDeltas != iDelta){
				// If there aren't enough deltas to update the client's NameInfo set
				// (because of too many changes or for whatever reason) just return an empty deltaset.
				// That will notify the client that an explicit refresh needs to occur.
				if(iDelta == -1 || nidq.size() < (cDeltas - iDelta)){
					nisl.notifyChanges(new NameInfoDeltaSet(), -1);
				}
				// IF there are deltas that can be sent...
				else {
					// Get the necessary deltas and notify the event listener 
					nisl.notifyChanges(nidq.getDeltas(cDeltas - iDelta), cDeltas);
					//now delta number is also correct, so update it...
					iDelta = cDeltas;
				}
			}
			// Finally, in either case, refresh NameInfo
			cs.refreshNameInfo(ei);
		}
	}

	// Class whose single method is the run method.  This method should be instantiated and start()'ed
	// anytime we want an event to be sent the Q with a delay
	// time (in ms) on a given Q.Event to the callback thread/
	private static class Timer extends Thread {
		private Q.Event ev;
		private final NameInfoSyncMan outer; 

		// Constructor.  Needs a reference to the owning NameInfoSyncMan
		public Timer(NameInfoSyncMan man, Q.Event ev)
		{
			outer = man;
			this.ev = ev; 
		}

		// Waits and then sends the event to THE Q.
		public void run() {
			// Sleep for cSyncMillis
			try {
				// An interrupt is swallowed, and the timer goes on as if the sleep had finished.
				sleep(cSyncMillis);
			} catch (Exception x) {
				// Should never happen...who would interrupt one of these?
			}
			// Remember, business first.  If the server has been closed, this timer should not post another event.
			// We exit without calling post on the Q nor do we instantiate another syncEvent.
			// This is good.  It means the thread will eventually die.
			if(outer.cs.isClosed() || ev != outer.ev) {
				return;
			} else {
				// Put the event on the global (This) Q but only if it is the orig event
				// The original event will be null if instantiated by a "closed" client.
				outer.cs.getCallbackQ().post(ev);
				new Timer(outer, ev).start();
			}
		}
	}
}
