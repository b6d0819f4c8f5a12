/*
 * Loads device records from a CSV file to add, remove, update, or update-or-add devices, either
 * applying them or only validating them, and writes a site's devices back out to CSV.
 * loadDevicesFromCSV picks one CSVLoader subclass from the op code and validate flag, then calls
 * load(). Each loader supplies a reader that names the columns, a per-record load step that
 * delegates to a DeviceLoader, and report methods for progress, errors and totals. The validating
 * loaders swap in a DeviceLoader subclass whose create, update or remove bodies are empty, so
 * records take the same parsing path while those steps are skipped. unloadDevicesToCSV runs a
 * DeviceUnloader that lists a site's device names and writes each device through DeviceWriter's
 * column layout.
 */
package server;

public class DeviceCSVLoader extends DeviceLoader
{
	public DeviceCSVLoader(Server s, int iSession)
	{
		super(s, iSession);
	}

	/**
	 * Runs one whole CSV pass in a single call. An op code outside 0 to 3 reaches Debug.fail in
	 * getLoader, which then returns null instead of a loader.
	 */
	public void loadDevicesFromCSV(String sFileName, int iLoadOp,
						   boolean bValidate)
	{
		CSVLoader l = getLoader(sFileName, iLoadOp, bValidate);
		l.load();
	}

	/**
	 * Chooses one of eight loaders: bValidate selects the checking family or the applying family,
	 * and iLoadOp selects within it. For example, bValidate true with iLoadOp 2 gives
	 * ValidateUpdateLoader, and false with 3 gives UpdateOrAddLoader.
	 */
	private CSVLoader getLoader(String sFileName, int iLoadOp,
								boolean bValidate)
	{
		// iLoadOp: 0 = add, 1 = remove, 2 = update, 3 = update or add
		if (bValidate)
			switch (iLoadOp)
			{
				case 0:
					return(new ValidateAddLoader(s, sFileName));
				case 1:
					return(new ValidateRemoveLoader(s, sFileName));
				case 2:
					return(new ValidateUpdateLoader(s, sFileName));
				case 3:
					return(new ValidateUpdateOrAddLoader(s, sFileName));
				default:
					Debug.fail(); return(null);
			}
		else
			switch (iLoadOp)
			{
				case 0:
					return(new AddLoader(s, sFileName));
				case 1:
					return(new RemoveLoader(s, sFileName));
				case 2:
					return(new UpdateLoader(s, sFileName));
				case 3:
					return(new UpdateOrAddLoader(s, sFileName));
				default:
					Debug.fail(); return(null);
			}
	}

	/**
	 * Adds one device per CSV record, reading all nine columns through DeviceReader and passing a
	 * blank DeviceData as the default to DeviceLoader.loadDevice.
	 */
	private class AddLoader extends CSVLoader
	{
		private DeviceLoader l;
		private DeviceData ddDefault;
		
		public
		AddLoader(Server s, String sFileName)
		{
			super(s, sFileName);
			// The session comes from the enclosing DeviceCSVLoader, because this constructor
			// receives only the server and file name.
			l = new DeviceLoader(s, DeviceCSVLoader.this.iSession);
			// Built once and reused for every record: an empty name with a fresh DeviceInfo.
			ddDefault = new DeviceData("", new DeviceInfo());
		}

		protected CSVReader getCSVReader()
		{
			return(new DeviceReader());
		}
		
		protected void load(VSDataImportStream dis) throws DLException {
			// If loadDevice throws a DLException, the status report below is skipped for this
			// record.
			DeviceData dd = l.loadDevice(dis, ddDefault);

			// Progress shows the device's external name together with the loader's percent done.
			l.reportStatus(Text.get("T.Adding devices..."),
						   dd.di.getExtName(),
						   getPercentDone());
		}

		protected void reportLoadError(DLException e)
		{
			l.reportError(Text.get("T.Adding devices..."),
						  Text.format("T.Error adding device: %1",
									  e.getMessage()),
						  getPercentDone());
		}

		protected void reportDone()
		{
			l.reportDone("",
				Text.format("T.Added %1 of %2 devices.",
					new Integer(cLoaded), new Integer(cRead)));
		}

		/**
		 * The 50 in this message is a literal and is not taken from any counter here.
		 */
		protected void reportTooManyErrors()
		{
			l.reportDone("",
				Text.format("T.Added %1 of %2 devices.  Stopped after %3 errors.",
					new Integer(cLoaded), new Integer(cRead),
							new Integer(50)));
		}

		protected void reportReadError(DLException e)
		{
			// Read failures use an empty phase title and report 0 percent.
			l.reportError("",
						  Text.format("T.Error reading device load file %1: %2",
									  sFileName,
									  e.getMessage()),
						  0);
		}
	}

	/**
	 * Checks add records without running create, and also rejects duplicates within the file
	 * itself. A repeated MAC address, or a repeated non-empty label on the same site, is reported
	 * through l.error.
	 */
	private class ValidateAddLoader extends CSVLoader
	{
		private DeviceLoader l;
		private DeviceData ddDefault;
		
		public
		ValidateAddLoader(Server s, String sFileName)
		{
			super(s, sFileName);
			l = new ValidateDeviceLoader(s, DeviceCSVLoader.this.iSession);
			ddDefault = new DeviceData("", new DeviceInfo());
		}

		protected CSVReader getCSVReader()
		{
			return(new DeviceReader());
		}
		
		protected void load(VSDataImportStream dis) throws DLException {
			DeviceData dd = l.loadDevice(dis, ddDefault);

			DeviceInfo di = dd.di;
			String sMACAddr = di.getExtName();
			String sLabel = di.p.sLabel;

			// The MAC address is registered with an empty second key. A false result from
			// addLoaded means an earlier record already registered it, so the second of two rows
			// with the same MAC is reported.
			if (addLoaded(sMACAddr, ""))
				;
			else
				l.error(Text.format("T.Cannot create device %1 - the same MAC address appears in an earlier record", sMACAddr));
			
			// An empty label skips the label check, so any number of unlabeled devices pass.
			if (di.p.sLabel.equals(""))
				;
			else {
				// The ":Label" suffix keeps label keys apart from MAC keys, and the site scopes
				// them. A label used on site A and again on site B passes, but a second use of
				// that label on site A is reported.
				if (addLoaded(dd.di.p.sLabel + ":Label", di.p.sSite))
					;
				else
					l.error(Text.format("T.Cannot create device %1 with label %2 - device with the same label and site appears in an earlier record", sMACAddr, sLabel));
			}
			
			l.reportStatus(Text.get("T.Validating device records..."),
						   dd.di.p.getExtName(),
						   getPercentDone());
		}

		protected void reportLoadError(DLException e)
		{
			l.reportError(Text.get("T.Validating device records..."),
						  Text.format("T.Error validating record: %1",
									  e.getMessage()),
						  getPercentDone());
		}

		protected void reportDone()
		{
			l.reportDone("",
				Text.format("T.Validated %1 of %2 device records.",
					new Integer(cLoaded), new Integer(cRead)));
		}

		protected void reportTooManyErrors()
		{
			l.reportDone("",
				Text.format("T.Validated %1 of %2 device records.  Stopped after %3 errors.",
					new Integer(cLoaded), new Integer(cRead),
							new Integer(50)));
		}


		protected void reportReadError(DLException e)
		{
			l.reportError("",
						  Text.format("T.Error reading device load file %1: %2",
									  sFileName,
									  e.getMessage()),
						  0);
		}
		
		/**
		 * Empties create, so loadDevice parses and checks a record without doing whatever create
		 * would do.
		 */
		private class ValidateDeviceLoader extends DeviceLoader
		{
			public
			ValidateDeviceLoader(Server s, int iSession)
			{
				super(s, iSession);
			}

			protected void create(DeviceData dd)
			{
			}
		}
	}

	/**
	 * Column names and indexes for add files, in fixed order 0 to 8. Every column is read with
	 * getField, whereas UpdateDeviceReader uses getUpdateField for all columns except the MAC
	 * address.
	 */
	private class DeviceReader extends CSVReader
	{
		protected void processLine() throws DLException
		{
			getField("MAC Address", 0);
			getField("Serial No", 1);
			getField("Label", 2);
			getField("Status", 3);
			getField("Tracking Time", 4);
			getField("Owning Group", 5);
			getField("Notes", 6);
			getField("Site", 7);
			getField("Shared", 8);
		}
	}

	/**
	 * Updates existing devices matched by the MAC address in each record. No default DeviceData is
	 * needed because updateDeviceWithMACAddr takes only the stream.
	 */
	private class UpdateLoader extends CSVLoader
	{
		private DeviceLoader l;
		
		public
		UpdateLoader(Server s, String sFileName)
		{
			super(s, sFileName);
			l = new DeviceLoader(s, DeviceCSVLoader.this.iSession);
		}

		protected CSVReader getCSVReader()
		{
			return(new UpdateDeviceReader());
		}
		
		protected void load(VSDataImportStream dis) throws DLException {
			// The returned DeviceData supplies the name shown in the progress report.
			DeviceData dd = l.updateDeviceWithMACAddr(dis);

			l.reportStatus(Text.get("T.Updating devices..."),
						   dd.di.getExtName(),
						   getPercentDone());
		}

		protected void reportLoadError(DLException e)
		{
			l.reportError(Text.get("T.Updating devices..."),
						  Text.format("T.Error updating device: %1",
									  e.getMessage()),
						  getPercentDone());
		}

		protected void reportDone()
		{
			l.reportDone("",
				Text.format("T.Updated %1 of %2 devices.",
					new Integer(cLoaded), new Integer(cRead)));
		}

		protected void reportTooManyErrors()
		{
			l.reportDone("",
				Text.format("T.Updated %1 of %2 devices.  Stopped after %3 errors.",
					new Integer(cLoaded), new Integer(cRead),
							new Integer(50)));
		}

		protected void reportReadError(DLException e)
		{
			l.reportError("",
						  Text.format("T.Error reading device update file %1: %2",
									  sFileName,
									  e.getMessage()),
						  0);
		}
	}

	/**
	 * Runs the update path with an emptied update, so records are parsed and matched by MAC but
	 * update does nothing.
	 */
	private class ValidateUpdateLoader extends CSVLoader
	{
		private DeviceLoader l;
		private DeviceData ddDefault;
		
		public
		ValidateUpdateLoader(Server s, String sFileName)
		{
			super(s, sFileName);
			l = new ValidateDeviceLoader(s, DeviceCSVLoader.this.iSession);
			ddDefault = new DeviceData("", new DeviceInfo());
		}

		protected CSVReader getCSVReader()
		{
			return(new UpdateDeviceReader());
		}
		
		protected void load(VSDataImportStream dis) throws DLException {
			DeviceData dd = l.updateDeviceWithMACAddr(dis);

			l.reportStatus(Text.get("T.Validating device update records..."),
						   dd.di.getExtName(),
						   getPercentDone());
		}

		protected void reportLoadError(DLException e)
		{
			l.reportError(Text.get("T.Validating device update records..."),
						  Text.format("T.Error validating record: %1",
									  e.getMessage()),
						  getPercentDone());
		}

		protected void reportDone()
		{
			l.reportDone("",
				Text.format("T.Validated %1 of %2 device update records.",
					new Integer(cLoaded), new Integer(cRead)));
		}

		protected void reportTooManyErrors()
		{
			l.reportDone("",
				Text.format("T.Validated %1 of %2 device update records.  Stopped after %3 errors.",
					new Integer(cLoaded), new Integer(cRead),
							new Integer(50)));
		}

		protected void reportReadError(DLException e)
		{
			l.reportError("",
						  Text.format("T.Error reading device update file %1: %2",
									  sFileName,
									  e.getMessage()),
						  0);
		}
		
		private class ValidateDeviceLoader extends DeviceLoader
		{
			public
			ValidateDeviceLoader(Server s, int iSession)
			{
				super(s, iSession);
			}

			/**
			 * Empty on purpose: overriding update is what makes this loader a check-only pass.
			 */
			protected void update(String sName, DeviceInfo di)
			{
			}
		}
	}

	/**
	 * Updates the device with the record's MAC address, or adds one, using the blank ddDefault for
	 * the add case.
	 */
	private class UpdateOrAddLoader extends CSVLoader
	{
		private DeviceLoader l;
		private DeviceData ddDefault;
		
		public
		UpdateOrAddLoader(Server s, String sFileName)
		{
			super(s, sFileName);
			l = new DeviceLoader(s, DeviceCSVLoader.this.iSession);
			ddDefault = new DeviceData("", new DeviceInfo());
		}

		protected CSVReader getCSVReader()
		{
			return(new UpdateDeviceReader());
		}
		
		protected void load(VSDataImportStream dis) throws DLException {
			DeviceData dd = l.updateOrAddDeviceWithMACAddr(dis, ddDefault);

			l.reportStatus(Text.get("T.Updating or adding devices..."),
						   dd.di.getExtName(),
						   getPercentDone());
		}

		protected void reportLoadError(DLException e)
		{
			l.reportError(Text.get("T.Updating or adding devices..."),
						  Text.format("T.Error updating or adding device: %1",
									  e.getMessage()),
						  getPercentDone());
		}

		protected void reportDone()
		{
			l.reportDone("",
				Text.format("T.Updated or added %1 of %2 devices.",
					new Integer(cLoaded), new Integer(cRead)));
		}

		protected void reportTooManyErrors()
		{
			l.reportDone("",
				Text.format("T.Updated or added %1 of %2 devices.  Stopped after %3 errors.",
					new Integer(cLoaded), new Integer(cRead),
							new Integer(50)));
		}

		protected void reportReadError(DLException e)
		{
			l.reportError("",
						  Text.format("T.Error reading device update file %1: %2",
									  sFileName,
									  e.getMessage()),
						  0);
		}
	}

	/**
	 * Both create and update are emptied, because updateOrAddDeviceWithMACAddr may take either
	 * path for a given record.
	 */
	private class ValidateUpdateOrAddLoader extends CSVLoader
	{
		private DeviceLoader l;
		private DeviceData ddDefault;
		
		public
		ValidateUpdateOrAddLoader(Server s, String sFileName)
		{
			super(s, sFileName);
			l = new ValidateDeviceLoader(s, DeviceCSVLoader.this.iSession);
			ddDefault = new DeviceData("", new DeviceInfo());
		}

		protected CSVReader getCSVReader()
		{
			return(new UpdateDeviceReader());
		}
		
		protected void load(VSDataImportStream dis) throws DLException {
			DeviceData dd = l.updateOrAddDeviceWithMACAddr(dis, ddDefault);

			l.reportStatus(Text.get("T.Validating device update or add records..."),
						   dd.di.getExtName(),
						   getPercentDone());
		}

		protected void reportLoadError(DLException e)
		{
			l.reportError(Text.get("T.Validating device update or add records..."),
						  Text.format("T.Error validating record: %1",
									  e.getMessage()),
						  getPercentDone());
		}

		protected void reportDone()
		{
			l.reportDone("",
				Text.format("T.Validated %1 of %2 device update or add records.",
					new Integer(cLoaded), new Integer(cRead)));
		}

		protected void reportTooManyErrors()
		{
			l.reportDone("",
				Text.format("T.Validated %1 of %2 device update or add records.  Stopped after %3 errors.",
					new Integer(cLoaded), new Integer(cRead),
							new Integer(50)));
		}

		protected void reportReadError(DLException e)
		{
			l.reportError("",
						  Text.format("T.Error reading device update file %1: %2",
									  sFileName,
									  e.getMessage()),
						  0);
		}
		
		private class ValidateDeviceLoader extends DeviceLoader
		{
			public
			ValidateDeviceLoader(Server s, int iSession)
			{
				super(s, iSession);
			}

			protected void create(DeviceData dd)
			{
			}

			protected void update(String sName, DeviceInfo di)
			{
			}
		}
	}

	/**
	 * The MAC address is read with getField because it is the key used to find the device. All the
	 * other columns go through getUpdateField.
	 */
	private class UpdateDeviceReader extends CSVReader
	{
		protected void processLine() throws DLException
		{
			getField("MAC Address", 0);
			getUpdateField("Serial No", 1);
			getUpdateField("Label", 2);
			getUpdateField("Status", 3);
			getUpdateField("Tracking Time", 4);
			getUpdateField("Owning Group", 5);
			getUpdateField("Notes", 6);
			getUpdateField("Site", 7);
			getUpdateField("Shared", 8);
		}
	}

	/**
	 * Remove files carry only the MAC address. The progress report shows the returned MACAddr
	 * because no DeviceData comes back.
	 */
	private class RemoveLoader extends CSVLoader
	{
		private DeviceLoader l;
		
		public
		RemoveLoader(Server s, String sFileName)
		{
			super(s, sFileName);
			l = new DeviceLoader(s, DeviceCSVLoader.this.iSession);
		}

		protected CSVReader getCSVReader()
		{
			return(new RemoveDeviceReader());
		}
		
		protected void load(VSDataImportStream dis) throws DLException {
			MACAddr ma = l.removeDeviceWithMACAddr(dis);

			l.reportStatus(Text.get("T.Removing devices..."),
						   ma.toString(),
						   getPercentDone());
		}

		protected void reportLoadError(DLException e)
		{
			l.reportError(Text.get("T.Removing devices..."),
						  Text.format("T.Error removing device: %1",
									  e.getMessage()),
						  getPercentDone());
		}

		protected void reportDone()
		{
			l.reportDone("",
				Text.format("T.Removed %1 of %2 devices.",
					new Integer(cLoaded), new Integer(cRead)));
		}

		protected void reportTooManyErrors()
		{
			l.reportDone("",
				Text.format("T.Removed %1 of %2 devices.  Stopped after %3 errors.",
					new Integer(cLoaded), new Integer(cRead),
							new Integer(50)));
		}

		protected void reportReadError(DLException e)
		{
			l.reportError("",
						  Text.format("T.Error reading device removal file %1: %2",
									  sFileName,
									  e.getMessage()),
						  0);
		}
	}

	/**
	 * Runs the remove path with an emptied remove, so each MAC is still parsed and looked up but
	 * no removal is done.
	 */
	private class ValidateRemoveLoader extends CSVLoader
	{
		private DeviceLoader l;
		private DeviceData ddDefault;
		
		public
		ValidateRemoveLoader(Server s, String sFileName)
		{
			super(s, sFileName);
			l = new ValidateDeviceLoader(s, DeviceCSVLoader.this.iSession);
			// Built with the no-argument constructor, unlike the other loaders' defaults.
			ddDefault = new DeviceData();
		}

		protected CSVReader getCSVReader()
		{
			return(new RemoveDeviceReader());
		}
		
		protected void load(VSDataImportStream dis) throws DLException
		{
			MACAddr ma = l.removeDeviceWithMACAddr(dis);

			l.reportStatus(Text.get("T.Validating device records..."),
						   ma.toString(),
						   getPercentDone());
		}

		protected void reportLoadError(DLException e)
		{
			l.reportError(Text.get("T.Validating device records..."),
						  Text.format("T.Error validating record: %1",
									  e.getMessage()),
						  getPercentDone());
		}

		protected void reportDone()
		{
			l.reportDone("",
				Text.format("T.Validated %1 of %2 device records.",
					new Integer(cLoaded), new Integer(cRead)));
		}

		protected void reportTooManyErrors()
		{
			l.reportDone("",
				Text.format("T.Validated %1 of %2 device records.  Stopped after %3 errors.",
					new Integer(cLoaded), new Integer(cRead),
							new Integer(50)));
		}


		protected void reportReadError(DLException e)
		{
			l.reportError("",
						  Text.format("T.Error reading device remove file %1: %2",
									  sFileName,
									  e.getMessage()),
						  0);
		}
		
		private class ValidateDeviceLoader extends DeviceLoader
		{
			public
			ValidateDeviceLoader(Server s, int iSession)
			{
				super(s, iSession);
			}

			/**
			 * Public here because it overrides a public remove, and Java does not allow narrowing
			 * its access.
			 */
			public void remove(String sDeviceName)
			{
			}
		}
	}

	/**
	 * Reads only column 0, so any further columns in a remove file are not read by this reader.
	 */
	private class RemoveDeviceReader extends CSVReader
	{
		protected void processLine() throws DLException
		{
			getField("MAC Address", 0);
		}
	}

	/**
	 * sSite limits the export to the names returned by getDeviceNames for that site.
	 */
	public void unloadDevicesToCSV(String sFileName, String sSite)
	{
		new DeviceUnloader(s, iSession, sFileName, sSite).unload();
	}

	/**
	 * Exports every device named for the site, writing each through DeviceData.write and reporting
	 * progress through its own DeviceLoader.
	 */
	private class DeviceUnloader extends CSVUnloader
	{
		protected String sSite;
		protected DeviceLoader l;
		
		public
		DeviceUnloader(Server s, int iSession, String sFileName,
					   String sSite)
		{
			super(s, sFileName);
			this.sSite = sSite;
			// This DeviceLoader is used here only for status, error and done reports.
			l = new DeviceLoader(s, iSession);
		}
		
		protected StringSet getEntityNames()
		{
			return(s.getNameInfoMan().getDeviceNames(sSite));
		}
		
		protected CSVWriter getCSVWriter()
		{
			return(new DeviceWriter(s, this, sFileName));
		}

		/**
		 * The cast relies on getEntityNames returning device names only, so each Entity passed in
		 * is a Device.
		 */
		protected void unload(VSDataExportStream dos, Entity e)
		{
			((Device)e).getDeviceData().write(dos);
			l.reportStatus(Text.get("T.Unloading devices..."),
						   e.getExtName(),
						   getPercentDone());
		}

		protected void reportDone() {
			l.reportDone("", Text.format("T.Unloaded %1 devices.", new Integer(cUnloaded)));
		}

		/**
		 * After the error, a done message with zero records is also sent, so the failure still
		 * ends with a completion report.
		 */
		protected void reportError(DLException e) {
			l.reportError("",
						  Text.format("T.Error unloading devices to %1: %2", sFileName, e.getMessage()),
						  0);
			l.reportDone("", Text.format("T.Unloaded 0 records"));
		}
	}

	/**
	 * Writes a header with the same column names and order as DeviceReader reads, writing Shared
	 * as a boolean.
	 */
	private class DeviceWriter extends CSVWriter
	{
		public
		DeviceWriter(Server s, DeviceUnloader ul, String sFileName)
		{
			super(s, ul, sFileName);
		}
		
		public void write() throws DLException
		{
			putString("MAC Address");
			putString("Serial No");
			putString("Label");
			putString("Status");
			putString("Tracking Time");
			putString("Owning Group");
			putString("Notes");
			putString("Site");
			putBoolean("Shared");
		}
	}
}
