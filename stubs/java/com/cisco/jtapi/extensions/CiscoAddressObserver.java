// Stand-in for com.cisco.jtapi.extensions.CiscoAddressObserver of Cisco's JTAPI: an address observer that
// also receives Cisco's address events (line in service, out of service, restricted).
package com.cisco.jtapi.extensions;

import javax.telephony.AddressObserver;

public interface CiscoAddressObserver extends AddressObserver {
}
