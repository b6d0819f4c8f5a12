/*
 * Requests sit in a Vector and are matched to users by reference. checkResponseRequest prunes
 * expired entries before the lookup, so a response arriving after the five seconds finds nothing
 * and returns false; otherwise the request is dispatched and then removed.
 */
package server;

import java.util.Vector;

/**
 * Queues the expected responses of Cisco users (such as pressing a softkey) and
 * performs the matching action when the user responds. A queued request
 * expires after a few seconds; each user has at most one request.
 */
public class CiscoResponseMan {

    private final static long cTimeoutMillis = 5000; // 5 seconds
    private Server s;
    private ResponseRequestSet rrs;

    public CiscoResponseMan(Server s) {
	this.s = s;
	rrs = new ResponseRequestSet();
    }

    public void postCallbackRequest(User u, TMessage m) {
	rrs.add(new CallbackRequest(u, m));
    }

    public void postPlayRequest(User u, TMessage m) {
	rrs.add(new PlayRequest(u, m));
    }

    public void postThirdPartyCallRequest(User u, ThirdPartyCaller tpc) {
	rrs.add(new ThirdPartyCallRequest(u, tpc));
    }

    public boolean checkResponseRequest(User u) {
	rrs.removeExpired();
	ResponseRequest rr = rrs.find(u);
	if (rr == null)
	    return false;
	rr.dispatch();
	rrs.remove(rr);
	return true;
    }

    private abstract class ResponseRequest {
	protected User u;
	private long iExpireTime;

	public ResponseRequest(User u) {
	    this.u = u;
	    // Expiry is fixed when the request is made: posted at t=1000 ms, it expires once the clock
	    // passes 6000 ms, because isExpired uses a strict greater-than.
	    iExpireTime = System.currentTimeMillis() + cTimeoutMillis;
	}

	public boolean isExpired() {
	    return System.currentTimeMillis() > iExpireTime;
	}

	/**
	 * Take whatever steps are appropriate when the user responds with the expected input.
	 */
	public abstract void dispatch();
    }
    
    private class PlayRequest extends ResponseRequest {
	TMessage tm;
	
	public PlayRequest(User u, TMessage tm) {
	    super(u);
	    this.tm = tm;
	}

	public void dispatch() {
	    // Replaces the user's current state with playback of the stored message.
	    u.getState().setState(new PlayTMessagesCMState(u.getCallMan(), tm, true, null));
	}
    }

    private class CallbackRequest extends ResponseRequest {
	TMessage tm;

	public CallbackRequest(User u, TMessage tm) {
	    super(u);
	    this.tm = tm;
	}

	public void dispatch() {
	    // Moves the user into a call-back state for the message, handing it a new GoodbyeCMState.
	    u.getState().setState(new CallBackCMState(u.getCallMan(), tm, new GoodbyeCMState(u.getCallMan())));
	}
    }

    private class ThirdPartyCallRequest extends ResponseRequest {
	private ThirdPartyCaller tpc;
	
	public ThirdPartyCallRequest(User u, ThirdPartyCaller tpc) {
	    super(u);
	    this.tpc = tpc;
	}

	public void dispatch() {
	    tpc.placeToBadge();
	}
    }
    
    private class ResponseRequestSet {
	private Vector vRequests = new Vector();

	public ResponseRequestSet() {
	}

	public void add(ResponseRequest rr) {
	    // Dropping the old entry first keeps at most one request per user. Matching is by
	    // reference, so two distinct User objects with the same name count as different users.
	    if (find(rr.u) != null)
		remove(find(rr.u));
	    vRequests.addElement(rr);
	}

	public void remove(ResponseRequest rr) {
	    vRequests.removeElement(rr);
	}

	public ResponseRequest find(User u) {
            for (int i = 0; i < size(); i++)
                if (elementAt(i).u == u)
                    return elementAt(i);
	    return null;
	}

	public void removeExpired() {
            // Walks backwards so that removing an element does not shift the indexes still to be
            // visited.
            for (int i = size(); i-- > 0;)
                if (elementAt(i).isExpired())
                    remove(elementAt(i));
	}

	public ResponseRequest elementAt(int i) {
            Debug.assertx(0 <= i && i < size());
	    return (ResponseRequest) vRequests.elementAt(i);
	}
        
        public int size()
            {return vRequests.size();}
    }
}
