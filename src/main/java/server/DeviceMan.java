/*
 * Keeps an in-memory index of devices read from the database, keyed by name, MAC address,
 * lower-cased serial number, lower-cased label and owner group, and keeps it in step with database
 * writes and cluster notices. Each change to a device's info goes through updateDeviceInfo, which
 * takes the device out of every index, updates references and name info, stores the new info,
 * reindexes it and writes it back, all inside one pushTrans/popTrans pair. Removals asked for
 * through removeDevice are queued and carried out only when the reaper reports no active entries,
 * either at once or later through handleAllInactive.
 */
package server;

import java.util.Enumeration;
import java.util.Hashtable;

public class DeviceMan {
	
	private Server s;
	private DB db;
	/**
	 * Device name to Device; its size is the device count that createOrUpdateDevice compares with
	 * the license count.
	 */
	private Hashtable htName;
	/**
	 * MACAddr to Device; devices whose MAC is null are not entered.
	 */
	private Hashtable htMACAddr;
	/**
	 * Serial number lower-cased with Text.toLowerCase to Device, so serial lookups ignore case.
	 */
	private Hashtable htSerialNo;
	/**
	 * Lower-cased label to a DeviceSet of the devices carrying it; a key is dropped once its set
	 * empties.
	 */
	private Hashtable htLabel;
	/**
	 * Exact group string to a DeviceSet of the devices it owns; emptied keys are dropped as for
	 * labels.
	 */
	private Hashtable htGroup;
	/**
	 * Names waiting for removal until the reaper has no active entries.
	 */
	private StringSet ssRemove;
	
	public DeviceMan(Server s)
	{
		this.s = s;
		initialize();
	}
	
	public void clear()
	{
		initialize();
	}

	/**
	 * Rereads the DB from the server and replaces every map and the queue with new empty ones, so
	 * clear drops all indexed devices and pending removals.
	 */
	private void initialize()
	{
		db = s.getDB();
		htName = new Hashtable();
		htMACAddr = new Hashtable();
		htSerialNo = new Hashtable();
		htLabel = new Hashtable();
		htGroup = new Hashtable();
		ssRemove = new StringSet();
	}
	
	/**
	 * Adds on top of whatever is already indexed; a name already present is overwritten by
	 * addToHash.
	 */
	public void load()
	{
		Log.log("Loading devices into memory"); //$NON-NLS-1$
		DeviceSet ds = db.getDevices();
		for(int i=0;i<ds.size();i++)
			addToHash(ds.elementAt(i));
	}
	
	/**
	 * The external name is read as a hex MAC address; names that are not valid hex give null, and
	 * an empty site name accepts a device at any site.
	 */
	public Device getDeviceWithExtName(String sExtName, String sSiteName) 
	{
		if(!MACAddr.isValidHex(sExtName))
			return null;
		Device d = getDeviceWithMACAddr(MACAddr.fromHexString(sExtName));
		if(d != null && (sSiteName.equals("") || sSiteName.equals(d.getSiteName())))  //$NON-NLS-1$
			return d;
		return null;
	}
	
	
	/**
	 * A name listed twice gives one entry, since DeviceSet.add skips devices already present.
	 */
	public DeviceSet getDevices(StringSet ssDeviceNames)
	{
		DeviceSet ds = new DeviceSet();
		for(int i=0;i<ssDeviceNames.size();i++) {
			Device d = getDevice(ssDeviceNames.elementAt(i));
			ds.add(d);
		}
		return ds;
	}

	public int getCountDevices() 
	{
		return htName.size();
	}

	
	public Device getDevice(String sDeviceName)
	{
		return (Device)htName.get(sDeviceName);
	}

	public Device getDeviceWithMACAddr(MACAddr ma)
	{
		return (Device)htMACAddr.get(ma);
	}
	
	public StringSet getDeviceNamesWithSerialNo(String sSerialNo)
	{
		Device d;
		if((d = getDeviceWithSerialNo(sSerialNo)) != null)
			return new StringSet(d.getName());
		else
			return new StringSet();
	}
	
	public Device getDeviceWithSerialNo(String sSerialNo)
	{
		return (Device)htSerialNo.get(Text.toLowerCase(sSerialNo));
	}

	public StringSet getDeviceNamesWithLabel(String sLabel)
	{
		return getDevicesWithLabel(sLabel).getNames();
	}
	
	public DeviceSet getDevicesWithLabel(String sLabel)
	{
		return getDevicesWithLabel(sLabel, ""); //$NON-NLS-1$
	}
		
	public DeviceSet getDevicesWithLabel(String sLabel, String sSite)
	{
		DeviceSet ds = new DeviceSet();
		// The label match ignores case; the site is compared exactly against the profile's site
		// field, with an empty site accepting all.
		DeviceSet dsL = (DeviceSet)htLabel.get(Text.toLowerCase(sLabel));
		if(dsL != null) 
		{
			for(int i=0;i<dsL.size();i++) 
			{
				Device d = dsL.elementAt(i);
				if(sSite.equals("") || d.getDeviceInfo().p.sSite.equals(sSite)) //$NON-NLS-1$
					ds.add(d);
			}
		}
		return ds;
	}
	
	public DeviceSet getDevicesOwnedByGroup(String sGroup)
	{
		// Hands back the same DeviceSet instance held in htGroup, or a new empty set when the
		// group owns nothing.
		DeviceSet ds = (DeviceSet)htGroup.get(sGroup);
		return (ds == null) ? new DeviceSet() : ds;
	}

	public NameInfoSet getDeviceNameInfo()
	{
		NameInfoSet nis = new NameInfoSet();
		Enumeration e = htName.elements();
		// Counts down from the map size so exactly one element is taken per entry.
		for(int i=htName.size();i>0;i--)
		{
			Device d = (Device)e.nextElement();
			nis.insertSorted(new NameInfo.DeviceNameInfo(d.getName(), d.getDeviceInfo()));
		}
		return nis;
	}
	
	public String createDevice(DeviceInfo di)
	{
		return createDevice("", di); //$NON-NLS-1$
	}
	
	public String createDevice(String sDeviceName, DeviceInfo di)
	{
		// The device is first indexed and stored with diNull, then moved to di by
		// updateDeviceInfo, so reference, name-info and status-log updates run as for any change,
		// all inside this outer transaction.
		db.pushTrans();
		if(sDeviceName.equals(""))  //$NON-NLS-1$
			sDeviceName = makeDeviceName(di);
		addToHash(new Device(s, sDeviceName, DeviceInfo.diNull));
		db.addDevice(sDeviceName, DeviceInfo.diNull);
		updateDeviceInfo(sDeviceName, di);
		s.getClusterMan().notifyCreate(sDeviceName);
		db.popTrans();
		return sDeviceName;
	}
	
	private String makeDeviceName(DeviceInfo di)
	{
		// Example: an external name "Ab Cd" gives root d-ab_cd; if that is taken, d-ab_cd0,
		// d-ab_cd1 and so on are tried until a free name is found.
		String sRoot = "d-" + di.getExtName().replace(' ', '_').toLowerCase();   //$NON-NLS-1$
		String sDeviceName = sRoot;
		for(int i=0;getDevice(sDeviceName)!=null;i++)
			sDeviceName = sRoot + i;
		return sDeviceName;
	}
	
	public void removeDevice(String sDeviceName)
	{
		// Queues rather than deletes and tells the cluster the removal is deferred;
		// checkRemoveDevices deletes at once only when nothing is active.
		ssRemove.add(sDeviceName);
		s.getClusterMan().notifyDeferredRemove(sDeviceName);
		checkRemoveDevices();
	}
	
	public void removeDevicesAtSite(String sSiteName)
	{
		db.pushTrans();
		// Names are gathered first so removals do not disturb the map enumeration, and each is
		// dropped from the queue so a later checkRemoveDevices does not remove it again.
		StringSet ssNames = getDeviceNames(sSiteName);
		for(int i=0;i<ssNames.size();i++)
		{
			removeDeviceImmediate(ssNames.elementAt(i));
			ssRemove.remove(ssNames.elementAt(i));
		}
		db.popTrans();
	}
	
	public void setSite(String sDeviceName, String sSite)
	{
		DeviceInfo diOld = getDevice(sDeviceName).getDeviceInfo();
		// The profile is copied into a new DeviceInfo so the stored info stays unchanged until
		// updateDevice swaps it in.
		DeviceInfo diNew = new DeviceInfo(diOld.p.copy());
		diNew.p.sSite = sSite;
		updateDevice(sDeviceName, diNew);
	}
	
	public void setStatus(Device d, String sStatus)
	{
		DeviceInfo diNew = d.getDeviceInfo().copy();
		diNew.p.sStatus = sStatus;
		updateDevice(d.getName(), diNew);
	}
	

	public void handleAllInactive() 
	{
		checkRemoveDevices();
	}
	
	private void checkRemoveDevices()
	{
		// Queued removals run only when there are some and the reaper's active count is zero;
		// otherwise they wait for handleAllInactive.
		if(ssRemove.size() > 0 && s.getReaper().getCountActive() == 0)
		{
			for(int i=0;i<ssRemove.size();i++)
				removeDeviceImmediate(ssRemove.elementAt(i));
			ssRemove.empty();
		}
	}
	
	
	private void removeDeviceImmediate(String sDeviceName)
	{
		db.pushTrans();
		// Sets the device to diNull through updateDeviceInfo first, so references, owner groups
		// and name info are released as in any update; only then is the database row removed and
		// the name unmapped.
		s.getClusterMan().notifyPreUpdate(sDeviceName);
		updateDeviceInfo(sDeviceName, DeviceInfo.diNull);
		db.removeDevice(sDeviceName);
		htName.remove(sDeviceName);
		s.getClusterMan().notifyRemove(sDeviceName);
		db.popTrans();
	}
	
	public void updateDevice(String sDeviceName, DeviceInfo diNew)
	{
		// Pre- and post-update cluster notices bracket the change; createOrUpdateDevice calls
		// updateDeviceInfo directly and sends neither.
		s.getClusterMan().notifyPreUpdate(sDeviceName);
		updateDeviceInfo(sDeviceName, diNew);
		s.getClusterMan().notifyUpdate(sDeviceName);
	}

	/**
	 * Does nothing unless device auto-load is configured. Invalid serials, and serials already
	 * held by a device with another MAC, are blanked. An unknown MAC creates a device, with its
	 * site taken from the access point's location; a known MAC whose non-empty serial differs gets
	 * that serial.
	 */
	public void createOrUpdateDevice(MACAddr ma, String sSerialNo, MACAddr maAP)
	{
		if(!s.getConfig().isDeviceAutoLoad())
			return;
		if(!DeviceInfo.isValidSerialNo(sSerialNo)) {
			Log.log("WARNING - inventory record for device with MAC address " + ma + " has invalid serial number " + sSerialNo); //$NON-NLS-1$ //$NON-NLS-2$
			sSerialNo = ""; //$NON-NLS-1$
		}
		Device dSerial = getDeviceWithSerialNo(sSerialNo);
		if(dSerial != null && !ma.equals(dSerial.getMACAddr()))
		{
			Log.log("WARNING - inventory record for device with MAC address " + ma +  " has serial number " + sSerialNo + " matching that of device with MAC address " + dSerial.getMACAddr());  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			sSerialNo = ""; //$NON-NLS-1$
		}
		Device d = getDeviceWithMACAddr(ma);
		if(d == null)
		{
			// Example: a license count of 50 with 50 devices indexed skips creation; 51 allows one
			// more.
			if(s.getLicenseMan().getCountDevices() > getCountDevices())
			{ 
				Log.log("Adding new device with MAC address " + ma + " serial number " + sSerialNo + " AP "  + maAP); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				createDevice(new DeviceInfo(ma, sSerialNo, "", "", 0L, "", "", getSiteName(maAP), true));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
			}
		}
		else if (!sSerialNo.equals("") && !d.getSerialNo().equals(sSerialNo)) { //$NON-NLS-1$
			Log.log("Updating serial number of device with MAC address " + ma + " to be " + sSerialNo); //$NON-NLS-1$ //$NON-NLS-2$
			DeviceInfo diNew = d.getDeviceInfo().copy();
			diNew.p.sSerialNo = sSerialNo;
			updateDeviceInfo(d.getName(), diNew);
		}
	}
	
	private String getSiteName(MACAddr ma)
	{
		Location l = s.getLocationMan().getLocation(ma);
		// An access point with no known location places the device in the global site.
		return (l == null) ? SiteMan.getGlobal() : l.getSiteName();
	}
	
	public void removeStatusChoice(String sStatus, String sReplace)
	{
		SystemInfo siNew = s.getSystemInfo().copy();
		siNew.dei.ssStatus.remove(sStatus);
		s.getSystemInfoMan().updateSystem(siNew);
		replaceStatus(sStatus, sReplace);
	}
	
	/**
	 * Each matching device's stored info is edited in place after telling the name-info manager,
	 * without reindexing; the database then gets one bulk rename and the cluster one notice.
	 */
	public void replaceStatus(String sStatusOld, String sStatusNew)
	{
		NameInfoMan nim = s.getNameInfoMan();
		// The size is read once to bound the enumeration, which takes one element per entry.
		int c = htName.size();
		Enumeration e = getDeviceEnum();
		for(int i=0;i<c;i++) {
			Device d = (Device)e.nextElement();
			if(d.getStatus().equals(sStatusOld))
			{
				DeviceInfo diOld = d.getDeviceInfo();
				DeviceInfo diNew = diOld.copy();
				diNew.p.sStatus = sStatusNew;
				nim.update(d.getName(), diOld, diNew);
				diOld.p.sStatus = sStatusNew;
			}
		}
		db.pushTrans();
		db.renameDeviceStatus(sStatusOld, sStatusNew);
		db.popTrans();
		s.getClusterMan().notifyReplaceDeviceStatus(sStatusOld, sStatusNew);
	}

	private void updateDeviceInfo(String sDeviceName, DeviceInfo diNew)
	{
		db.pushTrans();
		// The device must exist, as the result is used without a check; removal uses the old
		// info's keys, so it precedes setDeviceInfo, and reindexing follows it.
		Device d = getDevice(sDeviceName); //assume found
		DeviceInfo diOld = d.getDeviceInfo();
		removeFromHash(d);
		updateRefs(sDeviceName, diOld, diNew);
		logStatusChange(d, diOld, diNew);
		d.setDeviceInfo(diNew);
		addToHash(d);
		s.getNameInfoMan().update(sDeviceName, diOld, diNew);
		updateDB(d);
		db.popTrans();
	}
	
	private void updateRefs(String sDeviceName, DeviceInfo diOld, DeviceInfo diNew)
	{
		RefMan rm = s.getRefMan();
		// Old and new owner groups are passed as StringSets built by getOwnerGroupNames.
		rm.updateRefs(sDeviceName, 10, getOwnerGroupNames(diOld), getOwnerGroupNames(diNew));
	}
	
	private void logStatusChange(Device d, DeviceInfo diOld, DeviceInfo diNew)
	{
		// A report entry is written only when the status actually differs.
		if(!diNew.p.sStatus.equals(diOld.p.sStatus))
			ReportLog.log("DeviceStatusChange", 0, null, d.getReportName() + "," + diNew.p.sStatus); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private StringSet getOwnerGroupNames(DeviceInfo di)
	{
		StringSet ssNames = new StringSet();
		ssNames.addMultiNonEmpty(di.p.sGroup);
		return ssNames;
	}
	
	public Enumeration getDeviceEnum()
	{
		return htName.elements();
	}
	
	public StringSet getDeviceNames()
	{
		return getDeviceNames(""); //$NON-NLS-1$
	}

	public StringSet getDeviceNames(String sSiteName)
	{
		StringSet ss = new StringSet();
		Enumeration e = htName.elements();
		for(int i=htName.size();i>0;i--)
		{
			Device d = (Device)e.nextElement();
			// An empty site name accepts every device.
			if(sSiteName.equals("") || sSiteName.equals(d.getSiteName())) //$NON-NLS-1$
				ss.addMulti(d.getDeviceName());
		}
		return ss;
	}
	
	public DeviceSet getDevices()
	{
		DeviceSet ds = new DeviceSet();
		Enumeration e = htName.elements();
		for(int i=htName.size();i>0;i--)
			ds.add((Device)e.nextElement());
		return ds;
	}

	public void setOwnerGroup(String sDeviceName, String sGroup)
	{
		Device d = getDevice(sDeviceName);
		DeviceInfo diNew = d.getDeviceInfo().copy();
		diNew.p.sGroup = sGroup;
		updateDevice(sDeviceName, diNew);
	}

	
	private void updateDB(Device d)
	{
		db.pushTrans();
		db.updateDevice(d.getDeviceName(), d.getDeviceInfo());
		db.popTrans();
	}
	
	public boolean isDevice(String sDeviceName)
	{
		return getDevice(sDeviceName) != null;
	}
	
	
	public void uploadBadgeLogs(MACAddr ma)
	{
	}
	
	
	/**
	 * Empty fields and null MACs are not indexed, so lookups by them find nothing; a later device
	 * with the same name, MAC or serial replaces the earlier entry.
	 */
	private void addToHash(Device d)
	{
		htName.put(d.getDeviceName(), d);
		DeviceInfo.Profile p = d.getDeviceInfo().p;
		if(!p.ma.isNull())
			htMACAddr.put(p.ma, d);
		if(!p.sSerialNo.equals("")) //$NON-NLS-1$
			htSerialNo.put(Text.toLowerCase(p.sSerialNo), d);
		if(!p.sLabel.equals("")) //$NON-NLS-1$
			addToLabelHash(p.sLabel, d);
		if(!p.sGroup.equals("")) //$NON-NLS-1$
			addToGroupHash(p.sGroup, d);
	}

	/**
	 * Must be called while the device still holds the info it was indexed with, since keys are
	 * recomputed from its current profile.
	 */
	private void removeFromHash(Device d)
	{
		htName.remove(d.getDeviceName());
		DeviceInfo.Profile p = d.getDeviceInfo().p;
		if(!p.ma.isNull())
			htMACAddr.remove(p.ma);
		if(!p.sSerialNo.equals("")) //$NON-NLS-1$
			htSerialNo.remove(p.sSerialNo.toLowerCase());
		if(!p.sLabel.equals("")) //$NON-NLS-1$
			removeFromLabelHash(p.sLabel, d);
		if(!p.sGroup.equals("")) //$NON-NLS-1$
			removeFromGroupHash(p.sGroup, d);
	}
	
	/**
	 * The first device for a key creates its set; later ones join it without duplicates.
	 */
	private void addToLabelHash(String sLabel, Device d)
	{
		String sKey = Text.toLowerCase(sLabel);
		DeviceSet ds = (DeviceSet)htLabel.get(sKey);
		if(ds == null)
			htLabel.put(sKey, new DeviceSet(d));
		else
			ds.add(d);
	}
	
	/**
	 * Drops the key once its set is empty, so htLabel holds only non-empty sets.
	 */
	private void removeFromLabelHash(String sLabel, Device d)
	{
		String sKey = Text.toLowerCase(sLabel);
		DeviceSet ds = (DeviceSet)htLabel.get(sKey);
		if(ds == null)
			return;
		ds.remove(d);
		if(ds.size() == 0)
			htLabel.remove(sKey);
	}
	
	private void addToGroupHash(String sGroup, Device d)
	{
		DeviceSet ds = (DeviceSet)htGroup.get(sGroup);
		if(ds == null)
			htGroup.put(sGroup, new DeviceSet(d));
		else
			ds.add(d);
	}
	
	private void removeFromGroupHash(String sGroup, Device d)
	{
		DeviceSet ds = (DeviceSet)htGroup.get(sGroup);
		if(ds == null)
			return;
		ds.remove(d);
		if(ds.size() == 0)
			htGroup.remove(sGroup);
	}
	
}
