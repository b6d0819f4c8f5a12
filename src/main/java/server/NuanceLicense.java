/*
 * Holds a license key and the port count parsed from it, and serializes both to data streams.
 * write and read use the same field order, key then count, so the two must change together.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class NuanceLicense {
	
	public String sLicenseKey;
    public int cPorts;
    
    public NuanceLicense(String sLicenseKey) {
    	this.sLicenseKey = sLicenseKey;
    	this.cPorts = getCountPorts(sLicenseKey);
    }
    
    // For read()
    public NuanceLicense() {}

    public void write(DataOutputStream s) throws IOException {
        s.writeUTF(sLicenseKey);
        s.writeInt(cPorts);    
    }
    
    /**
     * The port count is taken from the stream as written, not re-parsed from the key.
     */
    public static NuanceLicense read(DataInputStream s) throws IOException {
        NuanceLicense li = new NuanceLicense();
        li.sLicenseKey = s.readUTF();
        li.cPorts = s.readInt();
        return li;
    }
    
    private int getCountPorts(String sLicenseKey) {
    	StringSet ssTokens = parseKey(sLicenseKey);
    	
    	// Keys that do not split on hyphens into exactly six tokens leave this empty. parseInt
    	// then throws, and the catch reports 0 ports.
    	String sPorts = "";
    	// Number of ports is the second of six tokens.
    	if(ssTokens.size() == 6){
    		sPorts = ssTokens.elementAt(1);
    	}
    	
    	try { 
    	    return ( Integer.parseInt(sPorts, 10) );
    	} catch(Exception e) {
    		return 0;
    	}
	}
    
    private StringSet parseKey(String sLicenseKey) {
    	StringTokenizer st = new StringTokenizer(sLicenseKey, "-", false); //$NON-NLS-1$
    	StringSet ssTokens = new StringSet();
		try {
			while(st.hasMoreTokens()){
				ssTokens.add(st.nextToken());
			}
		} catch (NoSuchElementException e) {
			Debug.fail(e);
		}
    	return ssTokens;
	}       
}
