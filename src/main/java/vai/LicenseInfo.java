/*
 * Copies a server license record into public fields: the licensed limits come from its liVocera
 * part and the current usage counts from the record itself, so cUsers is the limit and
 * cCurrentUsers the count in use.
 */
package vai;

import server.VoceraLicense;

public class LicenseInfo {

	public String sProduct;
	public int iLicenseNo;
	public int cUsers;
	public int cLogins;
	public int cAnalogLines;
	public int cDigitalLines;
	public int cLanguages;
	public int cVMI;
	public int cDictation;
	public int cDevices;
	public int cPhoneAccess;	
	public String sApps;
	public int iVRS;
	public int iGovernment;
	public String sExpire;
	
	public int cCurrentUsers;
	public int cCurrentLogins;
	public int cCurrentAnalogLines;
	public int cCurrentDigitalLines;
	public int cCurrentDictation;
	public int cCurrentDevices;
	public int cCurrentPhoneAccess;
	public String sCurrentApps;
	public String sCurrentAppUses;
	
	/**
	 * Pairs each limit with the matching current count where the record has one, for example
	 * cDictation with info.cDictation.
	 */
	LicenseInfo (server.LicenseInfo info) {
		VoceraLicense vl = info.liVocera;
		sProduct = vl.sProduct;
		iLicenseNo = vl.iLicenseNo;
		cUsers = vl.cUsers;
		cLogins = vl.cLogins;
		cAnalogLines = vl.cAnalogLines;
		cDigitalLines = vl.cDigitalLines;
		cLanguages = vl.cLanguages;
		cVMI = vl.cVMI;
		cDictation = vl.cDictation;
		cDevices = vl.cDevices;
		cPhoneAccess = vl.cPhoneAccess;
		iVRS = vl.iVRS;
		sExpire =vl.sExpire;
		sApps = vl.sApps;
		iGovernment = vl.iGovernment;
		cCurrentUsers = info.cUsers;
		cCurrentLogins = info.cLogins;
		cCurrentAnalogLines = info.cAnalog;
		cCurrentDigitalLines = info.cDigital;
		cCurrentDictation = info.cDictation;
		cCurrentDevices = info.cDevices;
		cCurrentPhoneAccess = info.cPhoneAccess;
		// The current app uses come from the record's sAppUses, while sApps holds the licensed
		// apps.
		sCurrentAppUses = info.sAppUses;
	}
		
}
