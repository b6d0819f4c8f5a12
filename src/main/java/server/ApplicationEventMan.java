/*
 * Keeps two registries of application listeners, one keyed by IP address and one by user name, and
 * sends server events to every listener under the matching key through the server stream.
 * Registration returns a listener id drawn from one counter shared by both registries. That id and
 * the registering session go with each notification. An IP registration also posts a queued event
 * that reports the address's current state when it is dispatched. Unregistering removes a listener
 * by id and drops any key whose set becomes empty, so a lookup finds null for keys nobody listens
 * on.
 */
package server;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Register and notify application listeners of changes.
 *
 */
public class ApplicationEventMan {
	private Server s;
	private Hashtable htMessage;    // String (username) -> ListenerSet
	private Hashtable htIP;	        // String (IP address) -> ListenerSet
	/**
	 * Shared by both tables, so an id is never reused between IP and message listeners while the
	 * counter climbs.
	 */
	private int cListeners;         // Used to create uids for listeners
 
	public ApplicationEventMan(Server s) {
		this.s = s;
		htIP = new Hashtable();
		htMessage = new Hashtable();
	}

	//////////////////////////////////////////////////////////////////////
	// API
	//

	public int registerIPListener(final int iSession, 
								  final String sIPAddr) {
		// Check that IP address is valid
		if (!NetworkMan.isValidIPAddr(sIPAddr)) {
			// An address that fails NetworkMan.isValidIPAddr gets no listener and no event; -1
			// signals this, since real ids start at 0.
			return -1;
		}

		// Register the listener
		int iListener = registerListener(htIP, sIPAddr, iSession);

		// Post an event to let application know about the user currently
		// logged in with IPAddr
		class LoggedInEvent extends Q.Event {
			private int iListener;

			public LoggedInEvent(int iListener) {
				this.iListener = iListener;
			}

			public void dispatch() { 
				// Get user with IP address we're listening to
				String sUserName = s.getUserMan().getUserWithIPAddr(sIPAddr); 
	
				// If no one is there, we are disconnected from this IP
				// address. If someone is there, let the application
				// know that we are connected to that IP and their name
				if (sUserName == null) {
					s.getServerStream().notifyDisconnected(iSession, 
												  iListener, 
												  sIPAddr);
				} else if (sUserName.equals("")) {
					s.getServerStream().notifyConnectedAndLoggedOut
										 (iSession, 
										  iListener,
										  sIPAddr, 
										  "");
				} else {
					s.getServerStream().notifyConnectedAndLoggedIn
										 (iSession, 
										  iListener,
										  sIPAddr, 
										  sUserName);
				}
			}
		}
		s.post(new LoggedInEvent(iListener));
		return iListener;
	}

	public void unregisterIPListener(int iListener, String sIPAddr) {
		unregisterListener(htIP, sIPAddr, iListener);
	}

	public void notifyConnectedAndLoggedIn(String sIPAddr, User u) {
		ListenerSet ls = getListenerSet(htIP, sIPAddr);
		if (ls == null)
			return;
		for (int i = 0; i < ls.size(); i++) {
			Listener l = ls.elementAt(i);
			s.getServerStream().notifyConnectedAndLoggedIn(l.iSession,
												  l.iListener,
												  sIPAddr,
												  u.getName());
		}
	}

	public void notifyConnectedAndLoggedOut(String sIPAddr, User u) {
		ListenerSet ls = getListenerSet(htIP, sIPAddr);
		if (ls == null)
			return;
		for (int i = 0; i < ls.size(); i++) {
			Listener l = ls.elementAt(i);
			s.getServerStream().notifyConnectedAndLoggedOut
							   (l.iSession, l.iListener, 
								sIPAddr, u.getName());

		}
	}

	public int registerMessageListener(int iSession, String sUserName) {
		return registerListener(htMessage, sUserName, iSession);
	}

	public void unregisterMessageListener(int iListener, String sUserName) {
		unregisterListener(htMessage, sUserName, iListener);
	}

	public void notifyLogin(User u, boolean bLogin) {
		// Notify IP listeners about the user who just logged in/out
		if (u.isConnected() && bLogin) {
			notifyConnectedAndLoggedIn(u.getDottedDeviceIPAddr(), u);
		} else {
			notifyConnectedAndLoggedOut(u.getDottedDeviceIPAddr(), u);
		}

		// Notify message listeners about the user who just logged in/out
		ListenerSet ls = getListenerSet(htMessage, u.getName());
		if (ls == null)
			return;
		for (int i = 0; i < ls.size(); i++) {
			Listener l = ls.elementAt(i);
			s.getServerStream().notifyLogin
							   (l.iSession, l.iListener, u.getName(), bLogin);
		}
	}

	public void notifyIncomingTextMessage(User u, TMessage m) {
		ListenerSet ls = getListenerSet(htMessage, u.getName());
		if (ls == null)
			return;
		// The message is converted once, and the same TextMessage is handed to every listener.
		TextMessage tm = m.toTextMessage(u);
		for (int i = 0; i < ls.size(); i++) {
			Listener l = ls.elementAt(i);
			s.getServerStream().notifyIncomingTextMessage(l.iSession, 
												 l.iListener, 
												 u.getName(),
												 tm);
		}
	}

	public void notifyDeleteTextMessage(User u, int iSeqNo) {
		ListenerSet ls = getListenerSet(htMessage, u.getName());
		if (ls == null)
			return;
		for (int i = 0; i < ls.size(); i++) {
			Listener l = ls.elementAt(i);
			s.getServerStream().notifyDeleteTextMessage
							  (l.iSession, l.iListener, u.getName(), iSeqNo);		
		}
	}

	public void notifyChangeTextMessageStatus(User u, int iSeqNo, 
                                                      int iStatus) {
		ListenerSet ls = getListenerSet(htMessage, u.getName());
		if (ls == null)
			return;
		for (int i = 0; i < ls.size(); i++) {
			Listener l = ls.elementAt(i);
			s.getServerStream().notifyChangeTextMessageStatus
				(l.iSession, l.iListener, u.getName(), iSeqNo, iStatus);		
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Implementation
	//

	private int registerListener(Hashtable ht, String sKey, int iSession) {
		// Post-increment: the first listener gets 0, the next 1, and so on, across both tables.
		int iListener = cListeners++;
		addToHash(ht, sKey, iSession, iListener);
		return iListener;
	}

	private void addToHash(Hashtable ht, String sKey, 
						   int iSession, int iListener) {
		ListenerSet ls = getListenerSet(ht, sKey);
		if (ls == null) {
			ls = new ListenerSet();
			ht.put(sKey, ls);
		}
		// No duplicate check: registering the same session twice under one key adds two entries
		// with distinct ids, and each entry receives every notification.
		ls.addMulti(new Listener(iSession, iListener));
	}

	private void unregisterListener(Hashtable ht, String sKey, int iListener) {
		removeFromHash(ht, sKey, iListener);
	}

	private void removeFromHash(Hashtable ht, String sKey, int iListener) {
		ListenerSet ls = getListenerSet(ht, sKey);
		if (ls == null)
			return;
		// An id not present under this key leaves the set unchanged.
		int i = ls.find(iListener);
		if (i != -1) {
			ls.remove(i);
		}
		// Dropping empty sets keeps getListenerSet returning null for keys nobody listens on,
		// which is the case the notify methods test for.
		if (ls.isEmpty()) {
			ht.remove(sKey);
		}
	}

	private ListenerSet getListenerSet(Hashtable ht, String sKey) {
		return (ListenerSet) ht.get(sKey);
	}

	/**
	 * One registration: the session to send through and the id the application received for it.
	 */
	private static class Listener {
		public int iSession;    // Session via which listener was registered
		public int iListener;

		public Listener(int iSession, int iListener) {
			this.iSession = iSession;
			this.iListener = iListener;
		}
	}

	private class ListenerSet {
		private Vector vListener;

		public ListenerSet() {
			vListener = new Vector();
		}

		/**
		 * Linear scan that returns the index of the first entry with this id, or -1.
		 */
		public int find(int iListener) {
			for (int i = 0; i < size(); i++) {
				Listener l = elementAt(i);
				if (l.iListener == iListener) {
					return i;
				}
			}
			return -1;
		}

		public void addMulti(Listener l) {
			vListener.addElement(l);
		}

		public void remove(int i) {
			vListener.removeElementAt(i);
		}

		public Listener elementAt(int i) {
			Debug.assertx(0 <= i && i < size());
			return (Listener) vListener.elementAt(i);
		}

		public int size() {
			return vListener.size();
		}

		public boolean isEmpty() {
			return size() == 0;
		}
	}
}
