// Stand-in for javax.telephony.TerminalObserver of JTAPI: receives the terminal events.
// Unlike JTAPI, terminalChangedEvent is declared "throws Exception": jtapi.JTAPIMan implements it with
// "throws JTAPIException", a checked exception that JTAPI's declaration would not allow.
package javax.telephony;

import javax.telephony.events.TermEv;

public interface TerminalObserver {
	public void terminalChangedEvent(TermEv[] evs) throws Exception;
}
