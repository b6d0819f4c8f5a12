// Stand-in for com.cisco.jtapi.extensions.CiscoProviderObserver of Cisco's JTAPI: a provider observer that
// also receives Cisco's provider events (terminals and lines created, removed, registered...).
package com.cisco.jtapi.extensions;

import javax.telephony.ProviderObserver;

public interface CiscoProviderObserver extends ProviderObserver {
}
