/*
 * Imports and exports users and address book entries through CSV files for one server session.
 * Each public entry point builds a CSVLoader or CSVUnloader subclass and runs it. A loader pairs a
 * CSVReader, which maps named fields to column indexes, with a UserLoader that applies each record
 * and reports progress, errors and a final count. The validate variants use the same readers and
 * UserLoader calls, but through a UserLoader subclass whose create, update or removeUser step has
 * an empty body. Unloaders list entity names for a site and pass each User's data to a CSVWriter
 * whose column order lines up with the indexes the readers use.
 */
package server;

/**
 * The s and iSession used by every inner loader come from the UserLoader superclass through the
 * constructor below, so each inner class works against the same server and session as this object.
 */
public class UserCSVLoader
    extends UserLoader
{
    public UserCSVLoader (Server s, int iSession)
    {
        super (s, iSession);
    }

    /**
     * Builds the loader for the operation and runs its load at once. With bValidate true, the
     * records are read and processed by the validate variant, whose create, update or removeUser
     * override does nothing.
     */
    public void loadUsersFromCSV (String sFileName, int iLoadOp, boolean bValidate)
    {
        getLoader (sFileName, iLoadOp, bValidate)
            .load ();
    }

    // iLoadOp: 0 = add, 1 = remove, 2 = update
    private CSVLoader getLoader (String sFileName, int iLoadOp, boolean bValidate)
    {
        // Both branches share the same 0, 1 and 2 codes, so a new operation must be added to both
        // switches.
        if (bValidate)
        {
            switch (iLoadOp)
            {
            case 0:
                return new ValidateAddLoader (s, sFileName);
            case 1:
                return new ValidateRemoveLoader (s, sFileName);
            case 2:
                return new ValidateUpdateLoader (s, sFileName);
            }
        }
        else
        {
            switch (iLoadOp)
            {
            case 0:
                return new AddLoader (s, sFileName);
            case 1:
                return new RemoveLoader (s, sFileName);
            case 2:
                return new UpdateLoader (s, sFileName);
            }
        }
        // Reached for any iLoadOp outside 0 to 2 in either branch. For example, iLoadOp 3 with
        // bValidate true matches no case and falls out of the first switch to here.
        Debug.fail ();
        return null;
    }

    private class AddLoader
        extends CSVLoader
    {
        /**
         * Built with the enclosing object's iSession rather than a constructor argument, so
         * records are applied under the session this UserCSVLoader was created with.
         */
        private UserLoader l;
        /**
         * One UserData, created once per file, is passed to loadUser as the default for every
         * record.
         */
        private UserData udDefault;

    	public AddLoader (Server s, String sFileName)
        {
            super (s, sFileName);
            l = new UserLoader (s, UserCSVLoader.this.iSession);
            udDefault = new UserData (s);
        }

        protected CSVReader getCSVReader ()
        {
            return new UserReader ();
        }

        protected void load (VSDataImportStream dis)
        	throws DLException
        {
            // If loadUser throws a DLException, the status report below is skipped for that
            // record.
            UserData ud = l.loadUser (dis, udDefault);
            l.reportStatus (Text.get ("T.Adding users..."), ud.ui.p.getFullName (), getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            l.reportError (Text.get ("T.Adding users..."), Text.format ("T.Error adding user: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            // cLoaded and cRead are counters inherited from CSVLoader. A file with 5 records read
            // and 3 loaded reports "Added 3 of 5 users."
            l.reportDone ("", Text.format ("T.Added %1 of %2 users.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            // The error count shown in the message is the fixed number 50, not a counter.
            l.reportDone ("", Text.format ("T.Added %1 of %2 users.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            // Read errors are reported with a percentage of 0, not getPercentDone.
            l.reportError ("", Text.format ("T.Error reading user load file %1: %2", sFileName, e.getMessage ()), 0);
        }
    }

    private class ValidateAddLoader
        extends CSVLoader
    {
        private UserLoader l;
        private UserData udDefault;

        public ValidateAddLoader (Server s, String sFileName)
        {
            super (s, sFileName);
            // Uses the nested ValidateUserLoader, whose create is empty, so loadUser goes through
            // its steps without that creation call.
            l = new ValidateUserLoader (s, UserCSVLoader.this.iSession);
            udDefault = new UserData (s);
        }

        protected CSVReader getCSVReader ()
        {
            return new UserReader ();
        }

        protected void load (VSDataImportStream dis)
        	throws DLException
        {
            UserData ud = l.loadUser (dis, udDefault);
            // This check exists only in the validate path. For logins a, b, a, the third record's
            // addLoaded call returns false, and l.error gets a message naming login a.
            if (!addLoaded (ud.ui.p.sLogin, ""))
                l.error (Text.format ("T.Cannot create user with login name %1 - that login name appears in an earlier record", ud.ui.p.sLogin));
            l.reportStatus (Text.get ("T.Validating user records..."), ud.ui.p.getFullName (), getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            l.reportError (Text.get ("T.Validating user records..."), Text.format ("T.Error validating record: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            l.reportDone ("", Text.format ("T.Validated %1 of %2 user records.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            l.reportDone ("", Text.format ("T.Validated %1 of %2 user records.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error reading user load file %1: %2", sFileName, e.getMessage ()), 0);
        }

        /**
         * Overrides only create, so every other UserLoader behaviour used by loadUser stays as
         * inherited.
         */
        private class ValidateUserLoader
            extends UserLoader
        {
            public ValidateUserLoader (Server s, int iSession)
            {
                super (s, iSession);
            }

            @Override
			protected void create (UserData ud)
            {
            }
        }
    }

    private class UserReader
        extends CSVReader
    {
        protected void processLine ()
        	throws DLException
        {
            // The second argument is the string "Ordinary User", not a column index, unlike the
            // calls that follow.
            getField ("User Type",					"Ordinary User");
            getField ("Login Name",        			UserCSVLoader.NAME_LOGIN);
            getField ("Last Name",         			UserCSVLoader.NAME_LAST);
            getField ("First Name",        			UserCSVLoader.NAME_FIRST);
            getField ("Ident Phrase",      			UserCSVLoader.NAME_IDENT);
            getField ("Email Address",     			UserCSVLoader.NAME_EMAIL);
            getField ("Desk Phone",        			UserCSVLoader.NAME_DESKPHONE);
            getField ("Cell Phone",        			UserCSVLoader.NAME_CELLPHONE);
            getField ("Home Phone",        			UserCSVLoader.NAME_HOMEPHONE);
            // Reads three consecutive columns, 8, 9 and 10, into one field. Column 12 is never
            // read by this reader.
            getFields ("Alt Spoken Names", 			UserCSVLoader.NAME_ALT1NAME, UserCSVLoader.NAME_ALT2NAME, UserCSVLoader.NAME_ALT3NAME);
            getField ("MAC Address",       			UserCSVLoader.NAME_MAC);
            getField ("Conference Group",       	UserCSVLoader.NAME_CONFERENCEGROUP);
            getField ("Employee ID",       			UserCSVLoader.NAME_EMPLOYEEID);
            getField ("Pager Phone",       			UserCSVLoader.NAME_PAGERPHONE);
            getField ("Site",              			UserCSVLoader.NAME_SITE);
            getField ("Cost Center",       			UserCSVLoader.NAME_COSTCENTER);
            getField ("PIN",               			UserCSVLoader.NAME_PIN);
            getField ("Vocera Phone",				UserCSVLoader.NAME_VOCERAPHONE);
            getField ("Expire Time",      			UserCSVLoader.NAME_EXPIRETIME);
        }
    }

    private class UpdateLoader
        extends CSVLoader
    {
    	private UserLoader l;

    	public UpdateLoader (Server s, String sFileName)
        {
            super (s, sFileName);
            l = new UserLoader (s, UserCSVLoader.this.iSession);
        }

        protected CSVReader getCSVReader ()
        {
            // Update files use UpdateUserReader, so the columns are read through getUpdateField
            // rather than getField.
            return new UpdateUserReader ();
        }

        protected void load (VSDataImportStream dis)
        	throws DLException
        {
            // The record is applied to an existing user found through its login, which is why
            // progress shows sLogin rather than the full name.
            UserData ud = l.updateUserWithLogin (dis);
            l.reportStatus (Text.get ("T.Updating users..."), ud.ui.p.sLogin, getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            l.reportError (Text.get ("T.Updating users..."), Text.format ("T.Error updating user: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            l.reportDone ("", Text.format ("T.Updated %1 of %2 users.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            l.reportDone ("", Text.format ("T.Updated %1 of %2 users.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error reading user update file %1: %2", sFileName, e.getMessage ()), 0);
        }
    }

    private class ValidateUpdateLoader
        extends CSVLoader
    {
        private UserLoader l;
        private UserData udDefault;

        public ValidateUpdateLoader (Server s, String sFileName)
        {
            super (s, sFileName);
            // Swaps in the nested ValidateUserLoader so updateUserWithLogin runs with an empty
            // update step.
            l = new ValidateUserLoader (s, UserCSVLoader.this.iSession);
            udDefault = new UserData (s);
        }

        protected CSVReader getCSVReader ()
        {
            return new UpdateUserReader ();
        }

        protected void load (VSDataImportStream dis)
        	throws DLException
        {
            UserData ud = l.updateUserWithLogin (dis);
            l.reportStatus (Text.get ("T.Validating user update records..."), ud.ui.p.sLogin, getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            l.reportError (Text.get ("T.Validating user update records..."), Text.format ("T.Error validating record: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            l.reportDone ("", Text.format ("T.Validated %1 of %2 user update records.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            l.reportDone ("", Text.format ("T.Validated %1 of %2 user update records.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error reading user update file %1: %2", sFileName, e.getMessage ()), 0);
        }

        private class ValidateUserLoader
            extends UserLoader
        {
            public ValidateUserLoader (Server s, int iSession)
            {
                super (s, iSession);
            }

            /**
             * Overrides only update(String, UserInfo), leaving the rest of updateUserWithLogin as
             * inherited.
             */
            @Override
			protected void update (String sName, UserInfo u)
            {
            }
        }
    }

    private class UpdateUserReader
        extends CSVReader
    {
        protected void processLine ()
        	throws DLException
        {
            getField ("User Type",				"Ordinary User");
            // The login column is read with plain getField because it identifies the user; every
            // other column goes through getUpdateField.
            getField ("Login Name",       		UserCSVLoader.NAME_LOGIN);
            getUpdateField ("Last Name",  		UserCSVLoader.NAME_LAST);
            getUpdateField ("First Name", 		UserCSVLoader.NAME_FIRST);
            getUpdateField ("Ident Phrase",		UserCSVLoader.NAME_IDENT);
            getUpdateField ("Email Address",	UserCSVLoader.NAME_EMAIL);
            getUpdateField ("Desk Phone", 		UserCSVLoader.NAME_DESKPHONE);
            getUpdateField ("Cell Phone", 		UserCSVLoader.NAME_CELLPHONE);
            getUpdateField ("Home Phone", 		UserCSVLoader.NAME_HOMEPHONE);
            getUpdateFields ("Alt Spoken Names", UserCSVLoader.NAME_ALT1NAME, UserCSVLoader.NAME_ALT2NAME, UserCSVLoader.NAME_ALT3NAME);
            getUpdateField ("MAC Address",  	UserCSVLoader.NAME_MAC);
            getUpdateField ("Conference Group", UserCSVLoader.NAME_CONFERENCEGROUP);
            getUpdateField ("Employee ID", 		UserCSVLoader.NAME_EMPLOYEEID);
            getUpdateField ("Pager Phone", 		UserCSVLoader.NAME_PAGERPHONE);
            // Unlike the other update fields, Site passes a third argument, "Global".
            getUpdateField ("Site",        		UserCSVLoader.NAME_SITE, "Global");
            getUpdateField ("Cost Center", 		UserCSVLoader.NAME_COSTCENTER);
            getUpdateField ("PIN",         		UserCSVLoader.NAME_PIN);
            getUpdateField ("Vocera Phone",		UserCSVLoader.NAME_VOCERAPHONE);
            getUpdateField ("Expire Time",      UserCSVLoader.NAME_EXPIRETIME);
        }
    }

    private class RemoveLoader
        extends CSVLoader
    {
        private UserLoader l;

        public RemoveLoader (Server s, String sFileName)
        {
            super (s, sFileName);
            l = new UserLoader (s, UserCSVLoader.this.iSession);
        }

        protected CSVReader getCSVReader ()
        {
            // Removal files carry only the login column, read by RemoveUserReader.
            return new RemoveUserReader ();
        }

        protected void load (VSDataImportStream dis)
        	throws DLException
        {
            // removeUser returns the login it handled, and that login is used as the progress
            // label.
            String sLogin = l.removeUser (dis);
            l.reportStatus (Text.get ("T.Removing users..."), sLogin, getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            l.reportError (Text.get ("T.Removing users..."), Text.format ("T.Error removing user: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            l.reportDone ("", Text.format ("T.Removed %1 of %2 users.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            l.reportDone ("", Text.format ("T.Removed %1 of %2 users.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error reading user removal file %1: %2", sFileName, e.getMessage ()), 0);
        }
    }

    private class ValidateRemoveLoader
        extends CSVLoader
    {
        private UserLoader l;
        private UserData udDefault;

        public ValidateRemoveLoader (Server s, String sFileName)
        {
            super (s, sFileName);
            // The nested ValidateUserLoader below has an empty removeUser(String).
            l = new ValidateUserLoader (s, UserCSVLoader.this.iSession);
            udDefault = new UserData (s);
        }

        protected CSVReader getCSVReader ()
        {
            return new RemoveUserReader ();
        }

        protected void load (VSDataImportStream dis)
        	throws DLException
        {
            String sLogin = l.removeUser (dis);
            l.reportStatus (Text.get ("T.Validating user records..."), sLogin, getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            l.reportError (Text.get ("T.Validating user records..."), Text.format ("T.Error validating record: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            l.reportDone ("", Text.format ("T.Validated %1 of %2 user records.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            l.reportDone ("", Text.format ("T.Validated %1 of %2 user records.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error reading user remove file %1: %2", sFileName, e.getMessage ()), 0);
        }

        private class ValidateUserLoader
            extends UserLoader
        {
            public ValidateUserLoader (Server s, int iSession)
            {
                super (s, iSession);
            }

            /**
             * The empty body overrides removeUser(String), while load above calls removeUser with
             * the import stream.
             */
            @Override
			public void removeUser (String sUserName)
            {
            }
        }
    } 

    private class RemoveUserReader
        extends CSVReader
    {
        protected void processLine ()
        	throws DLException
        {
            // Column 0 (NAME_LOGIN) is the only column read for removals.
            getField ("Login Name", UserCSVLoader.NAME_LOGIN);
        }
    }

    /**
     * sSite limits which users are listed, through getEntityNames in UserUnloader.
     */
    public void unloadUsersToCSV (String sFileName, String sSite)
    {
        new UserUnloader (s, iSession, sFileName, sSite)
            .unload ();
    }

    private class UserUnloader
        extends CSVUnloader
    {
        /**
         * Protected so AddressUnloader, which extends this class, can read the site and reuse the
         * status reporter.
         */
        protected String sSite;
        protected UserLoader l;

    	public UserUnloader (Server s, int iSession, String sFileName, String sSite)
        {
            super (s, sFileName);
            this.sSite = sSite;
            l = new UserLoader (s, iSession);
        }

        @Override
		protected StringSet getEntityNames ()
        {
            // Only ordinary user names for sSite are exported. Address book entries are listed
            // separately by AddressUnloader.
            return s.getNameInfoMan ().getOrdinaryUserNames (sSite);
        }

        @Override
		protected CSVWriter getCSVWriter ()
        {
            // Passes this unloader to the writer, giving UserWriter access to its entity list and
            // counters through CSVWriter.
            return new UserWriter (s, this, sFileName);
        }

        @Override
		protected void unload (VSDataExportStream dos, Entity e)
        {
            ((User) e).getUserData ().write (dos);
            l.reportStatus (Text.get ("T.Unloading users..."), e.getExtName (), getPercentDone ());
        }

        @Override
		protected void reportDone ()
        {
            // cUnloaded is the counter inherited from CSVUnloader.
            l.reportDone ("", Text.format ("T.Unloaded %1 users.", new Integer (cUnloaded)));
        }

        @Override
		protected void reportError (DLException e)
        {
            // On failure, an error is reported and then a done message with zero records, so the
            // operation still ends with a done report.
            l.reportError ("", Text.format ("T.Error unloading users to %1: %2", sFileName, e.getMessage ()), 0);
            l.reportDone ("", Text.format ("T.Unloaded 0 records"));
        }
    }

    private class UserWriter
        extends CSVWriter
    {
        public UserWriter (Server s, UserUnloader ul, String sFileName)
        {
            super (s, ul, sFileName);
        }

        /**
         * Column order fixes the positions the readers expect. User ID at 0 through Home Phone at
         * 7, Alt Spoken Names at 8 to 10, MAC at 11, Departments at 12, and Conference Group
         * through Expire Time at 13 to 20 match the NAME_ constants.
         */
        public void write () throws DLException
        {
            putString ("User ID");
            putString ("Last Name");
            putString ("First Name");
            putString ("Ident Phrase");
            putString ("Email Address");
            putString ("Desk Phone");
            putString ("Cell Phone");
            putString ("Home Phone");
            // Writes three columns, matching the three indexes, 8, 9 and 10, that UserReader reads
            // back with getFields.
            putStrings ("Alt Spoken Names", 3);
            putString ("MAC Address");
            // Departments fills column 12 as one semicolon-delimited value. No NAME_ constant uses
            // 12, so loading an exported file skips this column.
            putDelimited ("Departments", ";");
            putString ("Conference Group");
            putString ("Employee ID");
            putString ("Pager Phone");
            putString ("Site");
            putString ("Cost Center");
            putString ("PIN");
            putString ("Vocera Phone");
            putString ("Expire Time");
        }
    }

    public void loadAddressesFromCSV (String sFileName, boolean bValidate)
    {
        // Address book files support only adding, with or without validation, so this path has no
        // operation code.
        getLoader (sFileName, bValidate)
            .load ();
    }

    /**
     * This overload of getLoader differs by the missing iLoadOp. It only chooses between the plain
     * and validating add loaders.
     */
    private CSVLoader getLoader (String sFileName, boolean bValidate)
    {
        if (bValidate)
            return new ValidateAddAddressLoader (s, sFileName);
        else 
            return new AddAddressLoader (s, sFileName);
    }

    private class AddAddressLoader
        extends CSVLoader
    {
        private UserLoader l;
        private UserData udDefault;

    	public AddAddressLoader (Server s, String sFileName)
        {
            super (s, sFileName);
            l = new UserLoader (s, UserCSVLoader.this.iSession);
            udDefault = new UserData (s);
        }

        protected CSVReader getCSVReader ()
        {
            return new AddressReader ();
        }

        protected void load (VSDataImportStream dis)
        	throws DLException
        {
            // Address book entries go through the same loadUser as users. AddressReader sets their
            // User Type.
            UserData ud = l.loadUser (dis, udDefault);
            l.reportStatus (Text.get ("T.Loading address book entries..."), ud.ui.p.getFullName (), getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            l.reportError (Text.get ("T.Loading address book entries..."), Text.format ("T.Error loading address book entry: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            l.reportDone ("", Text.format ("T.Loaded %1 of %2 address book entries.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            l.reportDone ("", Text.format ("T.Loaded %1 of %2 address book entries.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error reading address book entry load file %1: %2", sFileName, e.getMessage ()), 0);
        }
    }

    private class ValidateAddAddressLoader
        extends CSVLoader
    {
        private UserLoader l;
        private UserData udDefault;

        public ValidateAddAddressLoader (Server s, String sFileName)
        {
            super (s, sFileName);
            // Unlike ValidateAddLoader, this validator has no addLoaded check, so repeated records
            // are not flagged here.
            l = new ValidateUserLoader (s, UserCSVLoader.this.iSession);
            udDefault = new UserData (s);
        }

        protected CSVReader getCSVReader ()
        {
            return new AddressReader ();
        }

        protected void load (VSDataImportStream dis)
        	throws DLException
        {
            UserData ud = l.loadUser (dis, udDefault);
            l.reportStatus (Text.get ("T.Validating address book entry records..."), ud.ui.p.getFullName (), getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            l.reportError (Text.get ("T.Validating address book entry records..."), Text.format ("T.Error validating record: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            l.reportDone ("", Text.format ("T.Validated %1 of %2 address book entry records.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            l.reportDone ("", Text.format ("T.Validated %1 of %2 address book entry records.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error reading address book entry load file %1: %2", sFileName, e.getMessage ()), 0);
        }

        private class ValidateUserLoader
            extends UserLoader
        {
            public ValidateUserLoader (Server s, int iSession)
            {
                super (s, iSession);
            }

            /**
             * The empty create means address records are read and checked by loadUser without
             * being created.
             */
            @Override
			protected void create (UserData ud)
            {
            }
        }
    }

    // Address book files use their own column layout
    private class AddressReader
        extends CSVReader
    {
        protected void processLine ()
        	throws DLException
        {
            // Sets the type to "Address Book Entry", which is what separates these records from
            // the ordinary users loaded by UserReader.
            getField ("User Type",					"Address Book Entry");
            // Indexes are literal numbers rather than NAME_ constants, because an address file has
            // no login column. They match AddressWriter's order: Last Name at 0 through Site at 9.
            getField ("Last Name",         			0);
            getField ("First Name",        			1);
            getField ("Ident Phrase",      			2);
            getField ("Email Address",     			3);
            getField ("Desk Phone",        			4);
            // Columns 5, 6 and 7 hold the three alternate spoken names, matching putStrings with a
            // count of 3 in AddressWriter.
            getFields ("Alt Spoken Names", 			5, 6, 7);
            getField ("Pager Phone",       			8);
            getField ("Site",              			9);
        }
    }

    public void unloadAddressesToCSV (String sFileName, String sSite)
    {
        new AddressUnloader (s, iSession, sFileName, sSite)
            .unload ();
    }

    private class AddressUnloader
        extends UserUnloader
    {
    	/**
    	 * super already stores sSite and creates l, and both are assigned again here with the same
    	 * arguments.
    	 */
    	public AddressUnloader (Server s, int iSession, String sFileName, String sSite)
        {
            super (s, iSession, sFileName, sSite);
            this.sSite = sSite;
            l = new UserLoader (s, iSession);
        }

        @Override
		protected StringSet getEntityNames ()
        {
            // Lists address book names for the site rather than ordinary users, so the two exports
            // share the UserUnloader flow but not their entities.
            return s.getNameInfoMan ().getAddressNames (sSite);
        }

        @Override
		protected CSVWriter getCSVWriter ()
        {
            return new AddressWriter (s, this, sFileName);
        }

        @Override
		protected void unload (VSDataExportStream dos, Entity e)
        {
            ((User) e).getUserData ().write (dos);
            // Writes through the same User path as user exports. Only the columns that
            // AddressWriter puts appear in the file.
            l.reportStatus (Text.get ("T.Unloading address book entries..."), e.getExtName (), getPercentDone ());
        }

        @Override
		protected void reportDone ()
        {
            l.reportDone ("", Text.format ("T.Unloaded %1 address book entries", new Integer (cUnloaded)));
        }

        @Override
		protected void reportError (DLException e)
        {
            // As in UserUnloader, an error is followed by a done report of zero records.
            l.reportError ("", Text.format ("T.Error unloading address book entries to %1: %2", sFileName, e.getMessage ()), 0);
            l.reportDone ("", Text.format ("T.Unloaded 0 records"));
        }
    }

    private class AddressWriter
        extends CSVWriter
    {
        public AddressWriter (Server s, UserUnloader ul, String sFileName)
        {
            super (s, ul, sFileName);
        }

        /**
         * Ten columns in this order make the file readable again by AddressReader: Last Name 0,
         * First Name 1, Ident Phrase 2, Email 3, Desk Phone 4, Alt Spoken Names 5 to 7, Pager
         * Phone 8, Site 9.
         */
        public void write () throws DLException
        {
            putString ("Last Name");
            putString ("First Name");
            putString ("Ident Phrase");
            putString ("Email Address");
            putString ("Desk Phone");
            putStrings ("Alt Spoken Names", 3);
            putString ("Pager Phone");
            putString ("Site");
        }
    }

    // Column indexes in user load and update files
    private static final int
        NAME_LOGIN         	 		= 0,
        NAME_LAST           	 	= 1,
        NAME_FIRST          	 	= 2,
        NAME_IDENT          	 	= 3,
        NAME_EMAIL         		 	= 4,
        NAME_DESKPHONE      	 	= 5,
        NAME_PAGERPHONE     	 	= 15,
        NAME_HOMEPHONE      	  	= 7,
        NAME_VOCERAPHONE     		= 19,
        NAME_ALT1NAME      	 		= 8,
        NAME_ALT2NAME       	  	= 9,
        NAME_ALT3NAME       	  	= 10,
        NAME_MAC           	 		= 11,
        NAME_CONFERENCEGROUP 	 	= 13,
        NAME_CELLPHONE      	  	= 6,
        NAME_EMPLOYEEID     	  	= 14,
        NAME_COSTCENTER      		= 17,
        NAME_PIN             		= 18,
        NAME_SITE             		= 16,
        NAME_EXPIRETIME       		= 20;
}
