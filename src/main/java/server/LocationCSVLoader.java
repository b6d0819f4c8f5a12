/*
 * Imports and exports locations and access points as comma separated files. Each public method
 * builds a subclass of CSVLoader or CSVUnloader and calls its load or unload. The subclass
 * supplies the column reader or writer, the per-record action and the status and error messages.
 * Validate mode swaps in a LocationLoader subclass whose create or addAP does nothing, so records
 * go through the same loading path without changing the system. All helpers share the server and
 * session number given to the constructor.
 */
package server;

/**
 * LocationCSVLoader loads locations and APs from comma separated value
 * files and unloads them to such files.
 */

public class LocationCSVLoader {
	/**
	 * These are shared by every inner loader and unloader, and iSession is passed to each
	 * LocationLoader they create.
	 */
	private Server s;
	private int iSession;


	public LocationCSVLoader( Server s, int iSession ) 
	{
		this.s = s;
		this.iSession = iSession;
	}


	 // 
     // Loading Locations
     //

	/**
	 * Loads locations from sFileName.  This may be run to validate the file
	 * or actually add the locations.
	 */
	public void loadLocationsFromCSV( String sFileName, boolean bValidate )
	{
		// The counts and messages come from the CSVLoader base, which calls back into the report
		// hooks of the chosen subclass.
		getLoader( sFileName, bValidate ).load();
	}

	private CSVLoader getLoader( String sFileName, boolean bValidate )
	{
		// With bValidate true, every record is read and checked through a loader that does not
		// create locations.
		if (bValidate)
			return new ValidateAddLoader( s, sFileName );
		else
			return new AddLoader( s, sFileName );
	}

	private class AddLoader extends CSVLoader {
		private LocationLoader l;
		private LocationData ldDefault;

		public AddLoader( Server s, String sFileName )
		{
			super( s, sFileName );
			// The LocationLoader parses each record and also carries the status, error and done
			// reporting used by the hooks below.
			l = new LocationLoader( s, iSession );
			// These defaults fill fields that a record leaves out: an empty name and a fresh
			// LocationInfo, reused for every record of the file.
			ldDefault = new LocationData( "", new LocationInfo() );
		}

		protected CSVReader getCSVReader()
	    {
	    	return new LocationReader();
	    }

	    protected void load( VSDataImportStream dis ) throws DLException
	    {
			// The parsed record's external name is shown as the progress item after it loads.
			LocationData ld = l.loadLocation( dis, ldDefault );
			l.reportStatus( Text.get( "T.Loading locations..." ),
                            ld.li.p.sExtName, getPercentDone() );	
	    }

		protected void reportLoadError( DLException e )
		{
			l.reportError( Text.get("T.Loading locations..."),
			               Text.format("T.Error loading location: %1",
			                           e.getMessage()), getPercentDone() );
		}

		protected void reportDone()
		{
			// cLoaded and cRead are counters kept by the CSVLoader base; for example, "Loaded 48
			// of 50" means two records that were read did not load.
			l.reportDone( "", Text.format("T.Loaded %1 of %2 locations.",
			                              new Integer(cLoaded), new Integer(cRead)) );
		}

		protected void reportTooManyErrors()
		{
			// The third argument is the literal 50, not a counted value.
			l.reportDone( "", Text.format("T.Loaded %1 of %2 locations.  "
			                              + "Stopped after %3 errors.",
			                              new Integer(cLoaded), new Integer(cRead),
			                              new Integer( 50 )) );
		}

		protected void reportReadError( DLException e )
		{
			l.reportError( "", Text.format("T.Error reading location load file %1: %2",
			                               sFileName, e.getMessage()), 0 );
		}
	}

	private class ValidateAddLoader extends CSVLoader {
		private LocationLoader l;
		private LocationData ldDefault;

		public ValidateAddLoader( Server s, String sFileName )
		{
			super( s, sFileName );
			// This loader differs from AddLoader only in using the inner ValidateLocationLoader,
			// whose create does nothing.
			l = new ValidateLocationLoader( s, iSession );
			ldDefault = new LocationData( "", new LocationInfo() );
		}

		protected CSVReader getCSVReader()
	    {
	    	return new LocationReader();
	    }

	    protected void load( VSDataImportStream dis ) throws DLException
	    {
			LocationData ld = l.loadLocation( dis, ldDefault );
			// This is a duplicate check within the file: the name is upper-cased before addLoaded,
			// so "Lobby" and "LOBBY" collide, and a false return marks the later record as an
			// error.
			if (!addLoaded( Text.toUpperCase(ld.li.p.sExtName), ld.li.p.sSite ))
				l.error( Text.format("T.Cannot create location with name %1 - "
				                     + "that name appears in an earlier record",
				                     ld.li.p.sExtName) );
			// Progress is reported after the duplicate check, so a duplicate record still advances
			// the status line.
			l.reportStatus( Text.get("T.Validating location records..."),
			                ld.li.p.sExtName, getPercentDone() );
	    }

		protected void reportLoadError( DLException e )
		{
			l.reportError( Text.get("T.Validating location records..."),
			               Text.format("T.Error validating record: %1",
			                           e.getMessage()), getPercentDone() );
		}

		protected void reportDone()
		{
			l.reportDone( "", Text.format("T.Validated %1 of %2 location records.",
			                              new Integer(cLoaded), new Integer(cRead)) );
		}

		protected void reportTooManyErrors()
		{
			l.reportDone( "", Text.format("T.Validated %1 of %2 location records.  "
			                              + "Stopped after %3 errors.",
			                              new Integer(cLoaded), new Integer(cRead),
			                              new Integer( 50 )) );
		}

		protected void reportReadError( DLException e )
		{
			l.reportError( "", Text.format("T.Error reading location load file %1: %2",
			                               sFileName, e.getMessage()), 0 );
		}

		/**
		 * Only create is overridden, so the inherited loadLocation path still runs for each
		 * record.
		 */
		private class ValidateLocationLoader extends LocationLoader {
			public ValidateLocationLoader( Server s, int iSession )
			{
				super( s, iSession );
			}

			// Validation only: locations are not created
			protected void create( LocationData ld )
			{
			}
		}
	}

	private class LocationReader extends CSVReader {
		protected void processLine() throws DLException
		{
			// Columns are taken by position: 0 Name, 1 Spoken Name, 2 Description, 3 Site, so the
			// file's column order must match.
			getField( "Name", 0 );
			getField( "Spoken Name", 1 );
			getField( "Description", 2 );
			getField( "Site", 3 );
		}
	}

	 // 
     // Dumping Locations
     //

   /**
     * Unloads the locations of site sSite to sFileName.
     */
    public void unloadLocationsToCSV( String sFileName, String sSite )
    {
        // Only the locations of sSite are exported; their names come from the name info manager
        // for that site.
        new LocationUnloader( s, iSession, sFileName, sSite ).unload();
    }

    private class LocationUnloader extends CSVUnloader {
    	/**
    	 * These are protected so that APUnloader can reuse the site filter and the reporting
    	 * loader.
    	 */
    	protected String sSite;
		protected LocationLoader l;

        public LocationUnloader( Server s, int iSession, String sFileName,
        						    String sSite )
        {
            super( s, sFileName );
            this.sSite = sSite;
            l = new LocationLoader( s, iSession );
        }

        protected StringSet getEntityNames()
        {
            return s.getNameInfoMan().getLocationNames( sSite );
        }

        protected CSVWriter getCSVWriter()
        {
            return new LocationWriter( s, this, sFileName );
        }

        /**
         * The cast assumes every entity named by getEntityNames is a Location. The whole data
         * record is written, and the CSVWriter decides which fields become columns.
         */
        protected void unload( VSDataExportStream dos, Entity e )
        {
            ((Location) e).getLocationData().write( dos );
            l.reportStatus( Text.get( "T.Unloading locations..." ),
                            e.getExtName(), getPercentDone() );
        }

        protected void reportDone()
        {
            l.reportDone( "",
                          Text.format("T.Unloaded %1 locations.", new Integer(cUnloaded)) );
        }

        protected void reportError( DLException e )
        {
            l.reportError( "", Text.format("T.Error unloading locations to %1: %2",
                                           sFileName, e.getMessage()), 0 );
            // After an error, the done message always reports zero records, whatever cUnloaded had
            // reached.
            l.reportDone( "", Text.format("T.Unloaded 0 records") );
        }
    }

     private class LocationWriter extends CSVWriter {
     	public LocationWriter( Server s, LocationUnloader ul, String sFileName ) 
     	{
     		super( s, ul, sFileName );
     	}

     	public void write() throws DLException
     	{
     		// The column headers and their order match the fields that LocationReader reads.
     		putString( "Name" );
			putString( "Spoken Name" );
			putString( "Description" );
			putString( "Site" );
     	}
     }


     //
     // Loading AP's
     //

    /**
     * Loads AP's from sFileName.  This may be run to validate the file
     * or actually add the AP's.
     */
    public void loadAPsFromCSV( String sFileName, boolean bValidate )
    {
        // This mirrors loadLocationsFromCSV, with AP readers and loaders in place of location
        // ones.
        getAPLoader( sFileName, bValidate ).load();
    }

    private CSVLoader getAPLoader( String sFileName, boolean bValidate )
    {
        // With bValidate true, each AP record is parsed but addAP does nothing.
        if (bValidate)
            return new ValidateAPLoader( s, sFileName );
        else
            return new APLoader( s, sFileName );
    }

    private class APLoader extends CSVLoader {
        private LocationLoader l;

        public APLoader( Server s, String sFileName )
        {
            super( s, sFileName );
            l = new LocationLoader( s, iSession );
        }

        protected CSVReader getCSVReader()
        {
            return new APReader();
        }

        protected void load( VSDataImportStream dis ) throws DLException
        {
            // The record's location is looked up again to show its external name, and the MAC
            // address is shown in hex.
            APData ad = l.loadAP( dis );
            l.reportStatus( Text.get("T.Loading AP's..."),
                            Text.format( "T.Loading %1 into %2", ad.ma.toHexString(),
                            		     s.getLocationMan().getLocation(ad.sLocationName).getExtName()),
                            getPercentDone() );
        }

        protected void reportLoadError( DLException e )
        {
            l.reportError( Text.get("T.Loading AP's..."),
                           Text.format("T.Error loading AP: %1", e.getMessage()), 
                           getPercentDone() );
        }

        protected void reportDone()
        {
            l.reportDone( "", Text.format("T.Loaded %1 of %2 AP's.",
                                          new Integer(cLoaded), new Integer(cRead)) );
        }

        protected void reportTooManyErrors()
        {
            l.reportDone( "", Text.format("T.Loaded %1 of %2 AP's.  "
                                          + "Stopped after %3 errors.",
                                          new Integer(cLoaded), new Integer(cRead),
                                          new Integer( 50 )) );
        }

        protected void reportReadError( DLException e )
        {
            l.reportError( "", Text.format("T.Error reading AP load file %1: %2",
                                           sFileName, e.getMessage()), 0 );
        }
    }

    private class ValidateAPLoader extends CSVLoader {
        private LocationLoader l;

        public ValidateAPLoader( Server s, String sFileName )
        {
            super( s, sFileName );
            // This ValidateLocationLoader is a separate inner class from the one in
            // ValidateAddLoader: it suppresses addAP instead of create.
            l = new ValidateLocationLoader( s, iSession );
        }

        protected CSVReader getCSVReader()
        {
            return new APReader();
        }

        protected void load( VSDataImportStream dis ) throws DLException
        {
            APData ad = l.loadAP( dis );
            // The status text is the same as a real load apart from the wording, so users can
            // follow validation record by record.
            l.reportStatus( Text.get("T.Validating AP records..."),
                            Text.format( "T.Validating load of %1 into %2", ad.ma.toHexString(),
                            		     s.getLocationMan().getLocation(ad.sLocationName).getExtName()),
                            getPercentDone() );
        }

        protected void reportLoadError( DLException e )
        {
            l.reportError( Text.get("T.Validating AP records..."),
                           Text.format("T.Error validating record: %1", e.getMessage()),
                           getPercentDone() );
        }

        protected void reportDone()
        {
            l.reportDone( "", Text.format("T.Validated %1 of %2 AP records.",
                                          new Integer(cLoaded), new Integer(cRead)) );
        }

        protected void reportTooManyErrors()
        {
            l.reportDone( "", Text.format("T.Validated %1 of %2 AP records.  "
                                          + "Stopped after %3 errors.",
                                          new Integer(cLoaded), new Integer(cRead),
                                          new Integer( 50 )) );
        }

        protected void reportReadError( DLException e )
        {
            l.reportError( "", Text.format("T.Error reading AP load file %1: %2",
                                           sFileName, e.getMessage()), 0 );
        }

        /**
         * Only addAP is overridden, so loadAP still parses and returns the record used for the
         * status line above.
         */
        private class ValidateLocationLoader extends LocationLoader {
            public ValidateLocationLoader( Server s, int iSession )
            {
                super( s, iSession );
            }

            // Validation only: AP's are not added
            protected void addAP( String sLocationName, MACAddr ma )
            {
            }
        }
    }

    private class APReader extends CSVReader {
        protected void processLine() throws DLException
        {
            // Columns are taken by position: 0 is the location, 1 is the MAC address.
            getField( "Location", 0 );
            getField( "MAC Address", 1 );
        }
    }

     // 
     // Dumping AP's
     //

    /**
     * Unloads AP's to sFileName.  
     */
    public void unloadAPsToCSV( String sFileName, String sSite )
    {
        // Like unloadLocationsToCSV, only the locations of sSite are exported, here with their
        // access points.
        new APUnloader( s, iSession, sFileName, sSite ).unload();
    }

    /**
     * Site selection and name listing are inherited from LocationUnloader. Each unloaded unit is a
     * location, so cUnloaded counts locations, not AP's.
     */
    private class APUnloader extends LocationUnloader {
        public APUnloader( Server s, int iSession, String sFileName, String sSite )
        {
			super( s, iSession, sFileName, sSite );
        }

        protected CSVWriter getCSVWriter()
        {
            return new APWriter( s, this, sFileName );
        }

        /**
         * The full location record is written, and APWriter emits only its internal name and
         * access points as columns.
         */
        protected void unload( VSDataExportStream dos, Entity e )
        {
            ((Location) e).getLocationData().write( dos );
            l.reportStatus( Text.get( "T.Unloading AP's..." ),
                            e.getExtName(), getPercentDone() );
        }

        protected void reportDone()
        {
            l.reportDone( "", Text.format("T.Unloaded AP's for %1 locations.", new Integer(cUnloaded)) );
        }

        protected void reportError( DLException e )
        {
            l.reportError( "", Text.format("T.Error unloading AP's to %1: %2", 
            			 		sFileName, e.getMessage()), 0 );
            // As in LocationUnloader, an error always ends with a zero count.
            l.reportDone( "", Text.format("T.Unloaded 0 records") );
        }
    }

    private class APWriter extends CSVWriter {
        public APWriter( Server s, APUnloader ul, String sFileName ) 
        {
            super( s, ul, sFileName );
        }

        protected void write() throws DLException
        {
        	// The output columns are the internal name and the Access Points set, with no other
        	// location fields.
        	putStringSet( "Internal Name", "Access Points" );
        }
    }
}
