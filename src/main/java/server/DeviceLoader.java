/*
 * Creates, updates, removes and backs up devices through the server's DeviceMan, and edits the
 * list of allowed device status choices. Loading reads a set of device records from a
 * VSDataInputStream, builds each with DeviceData.read over a default, then passes it to
 * createDevice. createDevice checks the license count, serial number, MAC address, uniqueness of
 * MAC, serial, name and label, and the status before storing. Updates read the new data over the
 * device's current DeviceData and run similar checks, but the device itself does not count as a
 * conflict. Unloading posts a self-reposting queue event that writes one device per dispatch and
 * finally posts the caller's done event.
 */
package server;

import java.util.Enumeration;

/**
 *	Device loader
 */
public class DeviceLoader extends Loader {
//=============================================================================
	protected DeviceMan dm;

	//-----------------------------------------------------------------------------
	public DeviceLoader(Server s, int iSession)
	//-----------------------------------------------------------------------------
	{
		// Delegates with a null error buffer.
		this(s, iSession, null);
	}

	//-----------------------------------------------------------------------------
	public DeviceLoader(Server s, int iSession, StringBuffer sbError)
	//-----------------------------------------------------------------------------
	{
		super(s, iSession, sbError);
		// Cached once so that every lookup and change in this loader goes through the same
		// DeviceMan.
		dm = s.getDeviceMan();
	}

	//-----------------------------------------------------------------------------
	public void load(VSDataInputStream dis, String sKey) throws DLException {
	//-----------------------------------------------------------------------------
		if (!dis.readSetX(sKey)) return;
		// One blank default, with an empty name, is shared by every record in the set, so each
		// record starts from the same baseline.
		DeviceData ddDefault = new DeviceData("", new DeviceInfo());
		// The progress value is i * 100 / c; with c = 4 the records report 0, 25, 50 and 75, never
		// 100. When c is 0 the loop body never runs, so there is no division by zero.
		int c = dis.size();
		for (int i = 0; i < c; i++) {
			dis.readSet(i, "loadDevices");
			// The catch is per record, so one invalid device is reported as an error and the
			// remaining records still load.
			try {
				DeviceData dd = loadDevice(dis, ddDefault);
				reportStatus(Text.get("T.Adding devices..."),
						dd.di.getExtName(), i * 100 / c);
			} catch (DLException e) {
				reportError(Text.get("T.Adding devices..."), e.getMessage(), i * 100 / c);
			}
			// Closes the record's set on both the success and the caught-error path, so the next
			// readSet starts at the right nesting.
			dis.endReadSet("loadDevices");
		}
		dis.endReadSet();
	}

	//-----------------------------------------------------------------------------
	public EntityData load(VSDataInputStream dis) throws DLException
	//-----------------------------------------------------------------------------
	{
		// Single-record load, starting from a fresh default with no name.
		return loadDevice(dis, new DeviceData(new DeviceInfo()));
	}

	//-----------------------------------------------------------------------------
	protected DeviceData loadDevice(VSDataInputStream dis, DeviceData ddDefault)
	//-----------------------------------------------------------------------------
	throws DLException {
		// Fields absent from the stream keep the values of ddDefault; the returned dd carries the
		// internal name assigned by create.
		DeviceData dd = DeviceData.read(dis, ddDefault);
		createDevice(dd);
		return dd;
	}

	//-----------------------------------------------------------------------------
	public EntityData create(EntityData ed)
	//-----------------------------------------------------------------------------
	throws DLException {
		// A caller passing a non-DeviceData gets a ClassCastException here.
		return createDevice((DeviceData)ed);
	}

	//-----------------------------------------------------------------------------
	public EntityData createDevice(DeviceData dd)
	//-----------------------------------------------------------------------------
	throws DLException {
		// first validate device data
		DeviceInfo di = dd.di;
		StringBuffer sb = new StringBuffer();
		// Counts are compared before adding, so with 10 licensed devices and 10 existing, the
		// eleventh is refused.
		if (s.getLicenseMan().getCountDevices() <= dm.getCountDevices())
			error(Text.format("T.Cannot create device %1 - device management license limit exceeded.", di.getExtName()), 11);
		String sSerialNo = di.p.sSerialNo;
		// An empty serial number skips validation; sb receives the validation message.
		if (!sSerialNo.equals("") && !DeviceInfo.isValidSerialNo(sSerialNo, sb)) error(sb.toString(), 28);
		if (!di.p.ma.isNull() && !DeviceInfo.isValidMACAddr(di.p.ma, sb)) error(sb.toString(), 28);
		// When the serial number yields a MAC address, it fills in a missing one; a different
		// explicit MAC is kept and only logged.
		MACAddr ma = DeviceInfo.getMACAddr(sSerialNo);
		if (!ma.isNull()) {
			if (di.p.ma.isNull())
				di.p.ma = ma;
			else if (!ma.equals(di.p.ma))
				Log.log("WARNING -  Device MAC Address " + di.getExtName() + " is inconsistent with serial no " + sSerialNo);
		}
		// Checked after the serial-derived fill-in, so a record with only a MAC-bearing serial
		// number still passes.
		if (di.p.ma.isNull())
			error(Text.get("T.Cannot create device. Device must have a MAC Address"));
		Device d;
		// The MAC, serial number, internal name and label (within its site) must each be unused;
		// empty serial, name or label skip their checks.
		if ((d = dm.getDeviceWithMACAddr(di.p.ma)) != null)
			error(Text.format("T.Cannot create device %1 - device with that MAC Address already exists.", di.getExtName()), 33);
		if (!sSerialNo.equals("") && (d = dm.getDeviceWithSerialNo(sSerialNo)) != null)
			error(Text.format("T.Cannot create device %1 with serial no %2 - device %3 with that serial no already exists.", di.getExtName(), sSerialNo, d.getExtName()), 33);
		if (!dd.sName.equals("") && (d = dm.getDevice(dd.sName)) != null)
			error(Text.format("T.Cannot create device with internal name %1 - internal name is already used by %2.", dd.sName, d.getExtName()), 33);
		if (!di.p.sLabel.equals("") && dm.getDevicesWithLabel(di.p.sLabel, di.p.sSite).size() > 0)
			error(Text.format("T.Cannot create device %1 with label %2 - device with that label already exists at site %3.", di.getExtName(), di.p.sLabel, getExtName(di.p.sSite)), 33);
		// May rewrite di.p.sStatus to the stored capitalization before the device is created.
		checkDeviceStatus(di);
		// Overload resolution picks the protected create(DeviceData), not create(EntityData), so
		// this does not recurse.
		create(dd);
		return dd;
	}

	//-----------------------------------------------------------------------------
	private void checkDeviceStatus(DeviceInfo di)
	//-----------------------------------------------------------------------------
	throws DLException {
		// An empty status is allowed and left unchecked.
		if (!di.p.sStatus.equals("")) {
			StringSet ssStatus = s.getSystemInfo().dei.ssStatus;
			// An exact match is accepted as is; otherwise a case-insensitive match, e.g. "active"
			// against "Active", is replaced by the stored spelling.
			if (!ssStatus.contains(di.p.sStatus)) {
				int iStatus = ssStatus.findIgnoreCase(di.p.sStatus);
				if (iStatus == -1)
					error(Text.format("T.Cannot create device %1 - status %2 is not a valid status choice", di.getExtName(), di.p.sStatus), 28);
				else
					// fix case sensitivity of status
					di.p.sStatus = ssStatus.elementAt(iStatus);
			}
		}
	}

	//-----------------------------------------------------------------------------
	protected void create(DeviceData dd)
	//-----------------------------------------------------------------------------
	{
		// Clears a group reference that no longer exists before the record is stored.
		trimRemoved(dd.di);
		// DeviceMan returns the name actually used, which is stored back so callers see it even
		// when sName was empty.
		dd.sName = dm.createDevice(dd.sName, dd.di);
	}

	//-----------------------------------------------------------------------------
	public EntityData update(VSDataInputStream dis)
	//-----------------------------------------------------------------------------
	throws DLException {
		// The new data is read over the device's current data, so fields missing from the stream
		// keep their present values.
		String sName = dis.readDeviceName("Internal Name", "", true);
		Device d = dm.getDevice(sName);
		if (d == null) error(Text.format("T.Cannot update device with internal name %1 - no such device exists.", sName), 24);
		return update(DeviceData.read(dis, d.getDeviceData()));
	}

	//-----------------------------------------------------------------------------
	public EntityData update(EntityData edNew, EntityData edBase)
	//-----------------------------------------------------------------------------
	throws DLException {
		return updateDevice((DeviceData)edNew, (DeviceData)edBase);
	}

	//-----------------------------------------------------------------------------
	public EntityData updateDevice(DeviceData ddNew, DeviceData ddBase)
	//-----------------------------------------------------------------------------
	throws DLException {
		// Only the existence of ddNew.sName is checked here; the full validation happens in
		// update(DeviceData).
		Device d = dm.getDevice(ddNew.sName);
		if (d == null) error(Text.format("T.Cannot update device with internal name %1 - no such device exists.", ddNew.sName), 24);
		return update(ddNew);
	}

	//-----------------------------------------------------------------------------
	public DeviceData updateDeviceWithMACAddr(VSDataInputStream dis)
	//-----------------------------------------------------------------------------
	throws DLException {
		// A missing MAC field reads as maNull, and the lookup then finds no device.
		MACAddr ma = dis.read("MAC Address", MACAddr.maNull);
		Device d = dm.getDeviceWithMACAddr(ma);
		if (d == null) error(Text.format("T.Cannot update device with MAC address %1 - no such device exists.", ma.toString()), 28);
		return update(DeviceData.read(dis, d.getDeviceData()));
	}

	//-----------------------------------------------------------------------------
	public DeviceData updateOrAddDeviceWithMACAddr(VSDataInputStream dis, DeviceData ddDefault)
	//-----------------------------------------------------------------------------
	throws DLException {
		MACAddr ma = dis.read("MAC Address", MACAddr.maNull);
		Device d = dm.getDeviceWithMACAddr(ma);
		// No device with that MAC, so the record is created as new from ddDefault instead.
		if (d == null) return loadDevice(dis, ddDefault);
		return update(DeviceData.read(dis, d.getDeviceData()));
	}

	//-----------------------------------------------------------------------------
	private DeviceData update(DeviceData dd)
	//-----------------------------------------------------------------------------
	throws DLException {
		// d is the device being updated; each conflict check below excludes it by reference, so a
		// device may keep its own MAC, serial and label.
		Device d = dm.getDevice(dd.sName);
		DeviceInfo di = dd.di;
		// check for errors
		MACAddr ma = di.getMACAddr();
		if (ma.isNull())
			error(Text.format("T.Cannot update device with internal name %1 - device must have a MAC Address", dd.sName), 28);
		Device dN = dm.getDeviceWithMACAddr(ma);
		if (dN != null && dN != d)
			error(Text.format("T.Cannot update device %1 - another device with MAC address %2 already exists.", d.getExtName(), ma), 33);
		String sSerialNo = di.getSerialNo();
		StringBuffer sb = new StringBuffer();
		if (!sSerialNo.equals("") && !DeviceInfo.isValidSerialNo(sSerialNo, sb)) error(sb.toString(), 28);
		MACAddr maS = DeviceInfo.getMACAddr(sSerialNo);
		// Unlike create, a serial number whose derived MAC disagrees with the MAC is refused, not
		// just logged.
		if (!maS.isNull() && !maS.equals(ma))
			error(Text.format("T.Cannot update device %1 - Serial no %2 is not consistent with MAC address.", d.getExtName(), sSerialNo), 28);
		Device dS;
		if (!sSerialNo.equals("") && (dS = dm.getDeviceWithSerialNo(sSerialNo)) != null && dS != d)
			error(Text.format("T.Cannot update device %1 - another device with serial number %2 already exists.", d.getExtName(), sSerialNo), 33);
		// Only the first device found with this label at the site is compared against d.
		DeviceSet ds = dm.getDevicesWithLabel(di.p.sLabel, di.p.sSite);
		if (ds.size() > 0 && ds.elementAt(0) != d)
			error(Text.format("T.Cannot update device %1 with label %2 - another device with that label already exists at site %3.", d.getExtName(), di.p.sLabel, getExtName(di.p.sSite)), 33);
		checkDeviceStatus(di);
		// Calls the protected update(String, DeviceInfo), which trims removed references and then
		// stores.
		update(dd.sName, di);
		return dd;
	}

	//-----------------------------------------------------------------------------
	protected void update(String sName, DeviceInfo di)
	//-----------------------------------------------------------------------------
	throws DLException {
		// Same trimming as create, so updated records also drop groups that no longer exist.
		trimRemoved(di);
		dm.updateDevice(sName, di);
	}

	//-----------------------------------------------------------------------------
	public MACAddr removeDeviceWithMACAddr(VSDataInputStream dis)
	//-----------------------------------------------------------------------------
	throws DLException {
		// Returns the MAC read from the stream, so the caller can report which device went.
		MACAddr ma = dis.read("MAC Address", MACAddr.maNull);
		Device d = dm.getDeviceWithMACAddr(ma);
		if (d == null) error(Text.format("T.Cannot remove device with MAC address %1 - no such device exists.", ma.toString()), 28);
		remove(d.getName());
		return ma;
	}

	//-----------------------------------------------------------------------------
	public void remove(String sName)
	//-----------------------------------------------------------------------------
	throws DLException {
		// Refuses unknown names, whereas removeDevice below passes the name to DeviceMan without a
		// check.
		Device d = dm.getDevice(sName);
		if (d == null) error(Text.format("Cannot remove device with internal name %1 - no such device exists.", sName), 34);
		dm.removeDevice(sName);
	}

	//-----------------------------------------------------------------------------
	public void removeDevice(String sName)
	//-----------------------------------------------------------------------------
	{
		dm.removeDevice(sName);
	}

	//-----------------------------------------------------------------------------
	public void replaceDeviceStatus(String sOldStatus, String sNewStatus)
	//-----------------------------------------------------------------------------
	// Gives every device having sOldStatus the status sNewStatus.
	{
		dm.replaceStatus(sOldStatus, sNewStatus);
	}

	//-----------------------------------------------------------------------------
	public void addStatusChoice(String sStatus, String sDescription)
	//-----------------------------------------------------------------------------
	throws DLException {
		// Works on a copy so that, if validation refuses the change, the live SystemInfo is
		// untouched; with bRemoveDups false, a status that duplicates an existing one ignoring
		// case is refused.
		SystemInfo siNew = s.getSystemInfo().copy();
		siNew.dei.ssStatus.addMulti(sStatus);
		siNew.dei.ssDescriptions.addMulti(sDescription);
		checkDeviceStatusChoices(siNew, false);
		s.getSystemInfoMan().updateSystem(siNew);
	}

	//-----------------------------------------------------------------------------
	public void removeStatusChoice(String sStatus, String sReplace)
	//-----------------------------------------------------------------------------
	// Removes the status choice; devices having that status get sReplace instead.
	throws DLException {
		// The index is found ignoring case; an empty sReplace is not checked, so devices with the
		// removed status get a blank status.
		int iStatus = checkStatusChoice(sStatus);
		if (!sReplace.equals("")) checkStatusChoice(sReplace);
		SystemInfo siNew = s.getSystemInfo().copy();
		// Status and description lists are parallel, so both lose the same index.
		siNew.dei.ssStatus.remove(iStatus);
		siNew.dei.ssDescriptions.remove(iStatus);
		s.getSystemInfoMan().updateSystem(siNew);
		// Runs only after the system info has been committed.
		dm.replaceStatus(sStatus, sReplace);
	}

	//-----------------------------------------------------------------------------
	public void renameStatusChoice(String sStatusOld, String sStatusNew, String sDescriptionNew)
	//-----------------------------------------------------------------------------
	// Renames a status choice, keeping the same number of choices, and updates
	// the devices having the old status.
	throws DLException {
		// The renamed entry keeps its index, so its position in the choice list does not change.
		int iStatus = checkStatusChoice(sStatusOld);
		SystemInfo siNew = s.getSystemInfo().copy();
		siNew.dei.ssStatus.setElementAt(sStatusNew, iStatus);
		siNew.dei.ssDescriptions.setElementAt(sDescriptionNew, iStatus);
		// Refuses a new name that is blank, reserved, or equal, ignoring case, to another choice.
		checkDeviceStatusChoices(siNew, false);
		s.getSystemInfoMan().updateSystem(siNew);
		dm.replaceStatus(sStatusOld, sStatusNew);
	}

	//-----------------------------------------------------------------------------
	private int checkStatusChoice(String sStatus)
	//-----------------------------------------------------------------------------
	throws DLException {
		SystemInfo si = s.getSystemInfo();
		int iStatus = si.dei.ssStatus.findIgnoreCase(sStatus);
		if (iStatus == -1) error(Text.format("Status code %1 does not exist", sStatus), 28);
		return iStatus;
	}

	//-----------------------------------------------------------------------------
	public void checkDeviceStatusChoices(SystemInfo siNew, boolean bRemoveDups)
	//-----------------------------------------------------------------------------
		throws DLException {
		StringSet ssStatus = siNew.dei.ssStatus;
		StringSet ssDescriptions = siNew.dei.ssDescriptions;
		// The two lists pair up by index, so their sizes must match.
		if (ssStatus.size() != ssDescriptions.size())
			error(Text.get("T.The number of device status descriptions must equal the number of device status choices."), 28);

		for (int i = 0; i < ssStatus.size(); i++) {
			String sStatus = ssStatus.elementAt(i);
			// Whitespace is trimmed in place in siNew, so the committed list holds the trimmed
			// value.
			if (sStatus.equals("")) error(Text.get("T.Blank is not a valid device status."), 28);
			if (!sStatus.equals(sStatus.trim())) {
				Log.log("Warning - trimming white space at beginning or end of device status " + sStatus);
				sStatus = sStatus.trim();
				ssStatus.setElementAt(sStatus, i);
			}
			// The localized "Unregistered" value is reserved and cannot be a user-defined choice.
			if (sStatus.equalsIgnoreCase(Text.get("T.Unregistered")))
				error(Text.get("T.Unregistered is already a device status."), 28);
		}
		StringSet ssDups;
		// Duplicates are found again on every pass; each pass removes one entry and the
		// description at the same index, so three case variants of one status take two passes.
		while ((ssDups = ssStatus.getDupsCI()).size() > 0) {
			if (bRemoveDups) {
				Log.log("Warning - removing duplicate device status: " + ssDups.elementAt(0));
				int iDup = ssStatus.find(ssDups.elementAt(0));
				ssStatus.remove(iDup);
				ssDescriptions.remove(iDup);
			} else
				error(Text.format("T.Device status %1 is a duplicate.", ssDups.elementAt(0)), 28);
		}
	}

	//-----------------------------------------------------------------------------
	public void unload(final VSDataOutputStream dos, String sKey, final Q.Event evDone)
	//-----------------------------------------------------------------------------
	{
		// The keyed set opened here is closed by the final dispatch, after the last device is
		// written.
		dos.writeSetX(sKey);
		//---------------------------------------------------------------------------
		class UnloadDevicesEvent extends Q.Event {
		//---------------------------------------------------------------------------
			private StringSet ssDevices;
			private int cUnloaded;
			
			public UnloadDevicesEvent()
			{
				// The name list is a snapshot taken when the event is built; devices added later
				// are not backed up.
				ssDevices = s.getNameInfoMan().getDeviceNames();
				cUnloaded = 0;
			}

			public void log() {}

			public void dispatch() {
				// With no devices, the first dispatch closes the set and posts evDone at once.
				if (cUnloaded == ssDevices.size()) {
					dos.endWriteSet();
					s.post(evDone);
				} else {
					// A device may have been deleted between the snapshot and this dispatch; that
					// case is reported instead of written.
					String sDevice = ssDevices.elementAt(cUnloaded++);
					Device d = dm.getDevice(sDevice);
					if (d!= null) {
						dos.writeSet();
						d.getDeviceData().write(dos);
						dos.endWriteSet();
						reportStatus(Text.get("T.Backing up devices..."),
								d.getExtName(), getPercentDone());
					} else
						reportStatus(Text.get("T.Backup up devices..."),
								Text.format("T.Device with internal name %1 was deleted.", sDevice),
								getPercentDone());
					// Reposting itself writes one device per dispatch, so other queued events can
					// run between devices.
					s.post(this);
				}
			}

			private int getPercentDone()
			{
				// Only reached from the else branch, where size is above zero; after the first of
				// 4 devices cUnloaded is 1, giving 25.
				return cUnloaded * 100 / ssDevices.size();
			}
			
			public String toString()
			{
				return "Unload device";
			}
		}
		s.post(new UnloadDevicesEvent());
	}

	//-----------------------------------------------------------------------------
	public void trimRemoved()
	//-----------------------------------------------------------------------------
	{
		// Each device's info is copied and stored back only when at least one field was trimmed.
		Enumeration e = dm.getDeviceEnum();
		while (e.hasMoreElements()) {
			Device d = (Device)e.nextElement();

			DeviceInfo diC = d.getDeviceInfo().copy();
			if (trimRemoved(diC) > 0) dm.updateDevice(d.getName(), diC);
		}
	}

	//-----------------------------------------------------------------------------
	public int trimRemoved(DeviceInfo di)
	//-----------------------------------------------------------------------------
	{
		int cTrimmed = 0;
		// A group that no longer exists as an entity is cleared; the returned count is 0 or 1.
		if (!di.p.sGroup.equals("") && !checkEntityExists(di.p.sGroup)) {
			di.p.sGroup = "";
			cTrimmed++;
		}
		return cTrimmed;		
	}
}
