package server;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Provides utilities regarding network names and addresses.
 */
public class NetworkMan {

	private static InetAddress inaHost;
	private static int         ipHost;	
	
	/**
	 * Must run before getHostIPAddr, getHostName or isThisHost, which read the fields set here.
	 */
	public static void init() {
		setHostIPAddr();
	}

	/**
	 * Set host name of this server.<br>
	 * In multi-hosted mode, i.e. when running multiple sites
	 * in a single JVM, we read in the host name from ServerConfig.
	 */
	private static void setHostIPAddr() {

		inaHost = null;

		if (ServerConfig.isSingleHosted()) {
			// Single-hosted: get hostname from DNS
			try {
				inaHost = InetAddress.getLocalHost();
			} catch (Exception e) {
				DebugX.fail(e);
			}
		} else {
			// Multi-hosted: host address comes from ServerConfig
			inaHost = ServerConfig.getHostInetAddress();
		}

		ipHost = getIPAddr(inaHost);
	}


	/**
	 * Returns an integer containing the IP address of the
	 * current host.
	 */
	public static int getHostIPAddr() {
		return ipHost;
	}

	/**
	 * Extract the 32-bit IP address from a host name
	 * and returns it as a 32-bit integer, or 0 if the host name
	 * is invalid.
	 */
	public static int getIPAddr(String sHost) {
		try {
			return getIPAddr(InetAddress.getByName(sHost));
		} catch (UnknownHostException e) {
			return 0;
		}
	}

	/**
	 * Extract the 32-bit IP address from an InetAddress
	 * and return it as a 32-bit integer.
	 */
	public static int getIPAddr(InetAddress ina) {
		byte[] by = ina.getAddress();

		// Only 4-byte IPv4 addresses are accepted; an IPv6 address has 16 bytes and fails this
		// check.
		Debug.assertx(by.length == 4);

		return	(toUnsigned(by[0]) << 24) |
				(toUnsigned(by[1]) << 16) |
				(toUnsigned(by[2]) <<  8) |
				(toUnsigned(by[3]) <<  0);
	}

	/**
	 * Return the IP address in dotted form
	 */
	public static String getDottedAddr(int ipAddr) {
	
		// The int may be negative. Widening it to an unsigned long makes each shifted part come
		// out as 0 to 255, so 0xC0A8010A prints as 192.168.1.10.
		long i = toUnsigned(ipAddr);

		return ""
			+ (i >> 24) + "."
			+ ((i >> 16) & 0xFF) + "."
			+ ((i >>  8) & 0xFF) + "."
			+ (i & 0xFF);
	}
	
	/**
	 * Returns the InetAddress corresponding to a host name.
	 */
	public static InetAddress getInetAddr(String sHost) {
		try {
			return InetAddress.getByName(sHost);
		} catch (Exception e) {
			// isValidIPAddr relies on this null. The failure is also reported through Debug.fail.
			Debug.fail(e);
			return null;
		}
	}
	 

    /**
     * Tells whether a string is a valid IP address 
     * @param sIPAddr string repr of an IP address (i.e. any possibly unresolved name)
     * @return boolean indicating whether was an IP address
     */
    public static boolean isValidIPAddr(String sIPAddr) {
        // Any resolvable host name passes, not only a literal address.
        return getInetAddr(sIPAddr) != null;
    }
    
	/**
	 * Get the textual IP address of the current host.
	 */
	public static String getHostName() {
		return inaHost.getHostAddress();
	}

	/**
	 * Returns true if the current host
	 * is the *same host* as that described by a name
	 * @param sHost machine name; does not have to be a canonical name
	 */
	public static boolean isThisHost(String sHost) {
		try {
			// Compares resolved addresses, so another name for this host matches. An unknown name
			// gives false.
			return inaHost.equals(InetAddress.getByName(sHost));
		} catch (UnknownHostException e) {
			return false;
		}
	}
	
	/**
	 * Returns true if two strings represents hosts with the same IP Address.
	 */
	public static boolean areSameHost(String sHostA, String sHostB) {
		if(sHostA.equals(sHostB))
			return true;
				
		int ipA = getIPAddr(sHostA);
		int ipB = getIPAddr(sHostB);
		
		// The ipA != 0 test keeps two different unresolvable names from counting as the same host.
		return ((ipA == ipB) && (ipA != 0));
	}
	
	/**
	 * Find the difference between a pair of StringSets, based on string equality
	 * @param ssHostA minuend
	 * @param ssHostB subtrahend
	 * @return set with any string in ssHostA that isn't contained in ssHostB
	 */
	public static StringSet difference(StringSet ssHostA, StringSet ssHostB){
		StringSet ssDif = new StringSet();
		
		for(int i=0; i<ssHostA.size(); i++){
			// Plain string comparison, so two names for one host count as different here, unlike
			// in contains.
			if(!ssHostB.contains(ssHostA.elementAt(i))){
				ssDif.add(ssHostA.elementAt(i));
			}
		}
		return ssDif;
	}
	
	public static boolean contains(StringSet ssHost, String sHost){
		for(int i=0; i<ssHost.size(); i++){
			// Each comparison may resolve names, so a lookup can happen for every element.
			if(areSameHost(sHost, ssHost.elementAt(i))){
				return true;
			}
		}
		return false;
	}

	/**
	 * Convert a signed byte to an unsigned integer.
	 */
	private static int toUnsigned(byte by) {
		// Without this, a negative byte would sign-extend and set the high bits when ORed.
		// Example: -64 becomes 192.
		return (by < 0) ? by + 256 : by;
	}

	/**
	 * Convert a signed integer to an unsigned long.
	 */
	private static long toUnsigned(int i) {
		// Adds 2^32, so -1 becomes 4294967295.
		return (i < 0) ? i + 4294967296L : i;
	}
	
	
}
