// Stand-in for javax.telephony.events.ProvEv of JTAPI: an event of the provider (the Cisco provider
// events of com.cisco.jtapi.extensions extend it).
package javax.telephony.events;

public interface ProvEv extends Ev {
}
