// Stand-in for javax.telephony.events.TermEv of JTAPI: an event of a terminal.
package javax.telephony.events;

import javax.telephony.Terminal;

public interface TermEv extends Ev {
	public Terminal getTerminal();
}
