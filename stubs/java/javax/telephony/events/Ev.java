// Stand-in for javax.telephony.events.Ev of JTAPI: the base of all events; getID() tells the kind of event
// (JTAPIMan switches on the ids, which are fixed by JTAPI and Cisco's extensions).
package javax.telephony.events;

public interface Ev {
	public int getID();
}
