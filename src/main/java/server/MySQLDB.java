/*
 * Stores the server's data in a SQL database over JDBC and reads it back. It uses one connection
 * for the main tables and a second one for the speech tables in the nuance schema. Construction
 * opens both connections. After that, each method gets a cached PreparedStatement by its SQL text,
 * binds the values, runs it and clears the parameters. Writes on the main connection stay pending
 * until commit() or rollback(), while the second connection keeps the JDBC default auto-commit
 * mode. Query methods turn rows into the program's set types, and every failure goes to fail(),
 * after which each query method returns null or zero.
 */
package server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The server passed to the constructor is kept by the base class, and init() reads the database
 * settings through it.
 */
public class MySQLDB extends DB {

	/**
	 * Main connection. init() turns off its auto-commit, so every write through it joins one open
	 * transaction that only commit() or rollback() ends.
	 */
	private Connection con;
	/**
	 * Connection to the nuance database. Its auto-commit setting is never changed here, so under
	 * the JDBC default each statement on it commits by itself, and commit() and rollback() never
	 * touch it.
	 */
	private Connection conNuance;
	/**
	 * Maps SQL text to its prepared statement, for both connections. The key does not record a
	 * connection, so each text stays bound to whichever connection first prepared it.
	 */
	private Hashtable htPrepared;
	
	/**
	 * Passed as the DatabaseName property when con is opened.
	 */
	private static final String dbUser = "vocera802_11";
	/**
	 * Passed as the DatabaseName property when conNuance is opened. The nuance-side SQL also
	 * qualifies its tables with this schema name.
	 */
	private static final String dbNuance = "nuance";
	
	/**
	 * Both connections are opened during construction. A failure to load the driver or connect is
	 * caught inside init() and handed to fail(), not thrown from here.
	 */
	public MySQLDB(Server s) {
		super (s);
		init();
	}
	
	/**
	 * Reads the URL, user name and driver class from the server configuration and the password
	 * from PKCrypto. It registers the driver, then opens con and conNuance from one Properties
	 * object, switching DatabaseName between the two calls.
	 */
	private void init() {
		
		ServerConfig sc = s.getConfig();
		String sURL = sc.getDbURL();
		String sUser = sc.getDbUserName();
		String sPass = PKCrypto.getDBPassword();
		String sDriver = sc.getDbDriver();
		
		// Created before any connection is opened, so checkEmptyDB() and every later method can
		// already use getPrepared().
		htPrepared = new Hashtable();

        // The password is kept out of the log. Only the URL, user and driver are written.
        log("Init. URL=" + sURL + " User=" + sUser + " Driver=" + sDriver);
        
		try {
		    // Loading the driver class lets it register itself with DriverManager before
		    // getConnection is called.
		    Class.forName(sDriver).newInstance();

		    Properties pConnection = new Properties();

		    pConnection.setProperty( "user", sUser );
		    pConnection.setProperty( "password", sPass );
		    pConnection.setProperty( "DatabaseName", dbUser );

		    /* create connection */
		    con = DriverManager.getConnection( sURL, pConnection );
		    // Set right after opening, so every write on con from this point waits for commit().
		    con.setAutoCommit(false);

		    // The same Properties object is reused with only DatabaseName changed, so the second
		    // connection logs in with the same user and password.
		    pConnection.setProperty( "DatabaseName", dbNuance );

		    /* create connection */
		    conNuance = DriverManager.getConnection( sURL, pConnection );
		    
		    // Called only once both connections are open.
		    checkEmptyDB();
		}
		catch (SQLException e) {
			fail( e );
		}
		catch (Exception e) {
			fail( e );
		}
	}

	/**
	 * Returns the cached statement for this exact text, preparing it on the first request.
	 * Example: two deleteUserInfo calls with different names share one statement, because the name
	 * is a bound parameter. deleteVMessages with masks 1 and 2 builds two different texts and so
	 * creates two cache entries.
	 */
	private PreparedStatement getPrepared(Connection c, String sStatement) {
		PreparedStatement ps = (PreparedStatement)htPrepared.get(sStatement);
		
		if (ps == null) {
			try {
				// Runs only on the first request for this text. Later requests get the cached
				// object whatever connection they pass.
				ps = c.prepareStatement(sStatement);
			}
			catch (Exception e) {
				fail (e);
			}
			// The cache entry is written outside the try, after the prepare attempt.
			htPrepared.put(sStatement, ps);
		}
		
		return ps;
	}

	/**
	 * Makes every pending write on con since the last commit or rollback permanent. Writes made
	 * through conNuance are outside this transaction.
	 */
	public void commit() {
		try {
			con.commit();
			log("Commit");
		}
		catch (Exception e) {
			fail( e );			
		}
	}
	
	/**
	 * Discards every uncommitted write on con, not just the latest statement. Each error handler
	 * that calls it therefore also throws away earlier successful writes made in the same
	 * transaction.
	 */
	public void rollback() {
		try {
			con.rollback();
			log("Rollback");
		}
		catch (Exception e) {
			fail( e );
		}
	}
	
	/**
	 * Empties the main tables in this order and then writes a fresh version row. When every step
	 * succeeds, the version table holds exactly one row with Version.iDB. Nothing is committed
	 * here, so the caller must call commit() to keep the result.
	 */
	public void deleteAllVocera() {
		deleteSystemInfo();
		deleteAllGroups();
		deleteAllGroupMembers();
		deleteAllUsers();
		deleteAllRefs();
		deleteAllTMessages();
		deleteAllVMessages();
		deleteAllLocations();
		deleteAllDevices();
		deleteAllSites();
		deleteAllEnrollments();
		deleteAllDeptCallInfo();
		// Deleting before inserting keeps the version table at one row. queryVersion returns
		// whichever row it reads last.
		deleteVersion();
		insertVersion();
	}
	
	/**
	 * Empties the five nuance tables through conNuance. Each delete commits on its own, so a
	 * failure part way leaves the earlier tables already empty.
	 */
	public void deleteAllNuance() {
		deleteAllNuanceSource();
		deleteAllNuanceBinary();
		deleteAllNuanceTimeStamp();
		deleteAllNuanceSVTimeStamp();
		deleteAllNuanceSVModel();
	}
	
	// Version ID
	public int queryVersion() {
		String sSelect = "select version_id from version";
		
		try {
			log("Selecting version");

			PreparedStatement ps = getPrepared(con, sSelect);
	
			ResultSet rs = ps.executeQuery();
			
			int iVersionId = 0;
			// Each row overwrites the value, so with several rows the last one the driver returns
			// wins.
			while (rs.next()) {
				iVersionId = rs.getInt("version_id");
			}
			rs.close();
			
			return iVersionId;
		}
		catch (Exception e) {
			fail(e);
			return 0;
		}
	}

	// Text Messages
	private void deleteAllTMessages() {
		String sDelete = "delete from text_messages";
		
		try {
			log("Emptying table text_messages");

			PreparedStatement ps = getPrepared(con, sDelete);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			// rollback() runs before fail(), so the uncommitted work on con is dropped even if
			// fail() never returns.
			rollback();
			fail (e);
		}
	}
	
	// Voice Messages
	private void deleteAllVMessages() {
		String sDelete = "delete from voice_messages";
		
		try {
			log("Emptying table voice_messages");

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}

	// Version
	private void deleteVersion() {
		String sDelete = "delete from version";
		
		try {
			log("Emptying table version");

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}
	
	// System Info
	public byte[] querySystemInfo() {
		String sSelect = "select info_text from system_info";
		
		try {
			log("Selecting system info");

			PreparedStatement ps = getPrepared(con, sSelect);
	
			ResultSet rs = ps.executeQuery();
			
			byte []bySystemInfo = null;
			
			while (rs.next()) {
				bySystemInfo = rs.getBytes("info_text");
			}
			rs.close();
			
			return bySystemInfo;
		}
		catch (Exception e) {
			fail(e);
			return null;
		}
	}

	/**
	 * Counts the rows first and picks the statement from the count. Example: a count of 0 runs the
	 * insert and creates one row. A count of 1 or more runs the update, which has no where clause,
	 * so it sets info_text on every row.
	 */
	public void updateSystemInfo(byte[] bySystemInfo) {
		String sSelect = " select count(*) theCount from system_info ";
		
		try {
			PreparedStatement psSelect = getPrepared(con, sSelect);
			
			ResultSet rs = psSelect.executeQuery();
			
			int iCount = 0;
			while (rs.next()) {
				// The count is read through its column alias theCount, so the alias in the select
				// text and this name must match.
				iCount = rs.getInt("theCount");
			}
			rs.close();
			
			String sUpdate;
			if (iCount > 0) {
				log("Updating system info");
				sUpdate = "update system_info set info_text = ?";
			}
			else {
				log("Inserting system info");
				sUpdate = "insert into system_info (info_text) values (?)";
			}

			PreparedStatement psUpdate = getPrepared(con, sUpdate);
			
			// Both possible texts have a single placeholder, so index 1 fits either statement.
			psUpdate.setBytes(1, bySystemInfo);
			
			psUpdate.executeUpdate();
			psUpdate.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail(e);
		}
	}

	/**
	 * Called only from deleteAllVocera, as its first step.
	 */
	private void deleteSystemInfo() {
		String sDelete = "delete from system_info";
		
		try {
			log("Emptying table system_info");

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}
	
	// User Info
	public void insertUserInfo(String sUserName, String sSiteName, String sLast, String sFirst, String sMACAddr, 
			String sLogin, String sDeskPhone, String sOwner, byte[] byUserInfo) {
		
		String sInsert = "insert into user_info (user_name, site_name, last_name, first_name, login, mac_addr, desk_phone, owner, user_desc) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		
		try {
			log ("Adding user. UserName=" + sUserName + " sitename=" + sSiteName + " sLast=" + sLast + " sFirst=" + sFirst + 
					" login=" + sLogin + " mac_addr=" + sMACAddr + " desk phone=" + sDeskPhone + " sOwner=" + sOwner);
			
			PreparedStatement ps = getPrepared(con, sInsert);
			
			// Values are bound in the order of the SQL column list, not the method's parameter
			// order. The login goes to index 5 and the MAC address to index 6, although the method
			// takes the MAC address first.
			ps.setString( 1, sUserName);
			ps.setString( 2, sSiteName); 
			ps.setString( 3, sLast);
			ps.setString( 4, sFirst);
			ps.setString( 5, sLogin);
			ps.setString( 6, sMACAddr);
			ps.setString( 7, sDeskPhone);
			ps.setString( 8, sOwner);
			ps.setBytes (9, byUserInfo);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}

	/**
	 * Clears user_info within the transaction. It is called only from deleteAllVocera.
	 */
	private void deleteAllUsers() {
		String sDelete = "delete from user_info";
		
		try {
			log("Emptying table user_info");

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}
	
	/**
	 * Removes every row with this user name. A name with no rows affects nothing and raises no
	 * error.
	 */
	public void deleteUserInfo(String sUserName) {
		String sDelete = "delete from user_info where user_name = ?";
		
		try {
			log ("Deleting user. UserName=" + sUserName);

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setString( 1, sUserName);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}
	
	/**
	 * Pairs each user name with its stored user_desc bytes. An empty table gives an empty set; a
	 * failure gives null after fail().
	 */
	public NamePair.Set queryUserInfo() {
		String sSelect = "select user_name, user_desc from user_info";
		NamePair.Set nps = new NamePair.Set();
		try {
			log("Selecting all users.");

			PreparedStatement ps = getPrepared(con, sSelect);
			
			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {
				String sName = rs.getString("user_name");
				byte[] byUserInfo = rs.getBytes("user_desc");
				nps.addMulti(new NamePair(sName, byUserInfo));
			}
			rs.close();
			
			return nps;
		}
		catch (Exception e) {
			fail(e);
			return null;
		}
	}

	/**
	 * Adds Version.iDB as a new version row without removing existing rows. deleteAllVocera clears
	 * the table before calling it.
	 */
	public void insertVersion() {
		String sInsert = "insert into version (version_id) values (?)";
		
		try {
			log ("Inserting database version. version_id=" + Version.iDB);
			
			PreparedStatement ps = getPrepared(con, sInsert);
			
			ps.setInt( 1, Version.iDB);

			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}
	
	// Refs
	public RefSet queryRefs() {
		String sSelect = "select name, type, ref from refs";
		
		try {
			log ("Selecting all refs.");
			
			PreparedStatement ps = getPrepared(con, sSelect);
	
			ResultSet rs = ps.executeQuery();
			
			RefSet res = new RefSet();
			
			while (rs.next()) {
				res.addMulti(new Ref (rs.getInt("type"), rs.getString("name"), rs.getString("ref")));
			}
			rs.close();
			
			return res;
		}
		catch (Exception e) {
			fail(e);
			return null;
		}
	}

	/**
	 * Values are bound as name, ref, type to match the column list of the insert, which differs
	 * from the order of the method's parameters.
	 */
	public void insertRef(String sName, String sRef, int iType) {
		String sInsert = "insert into refs (name, ref, type) values (?, ?, ?)";

		try {
			log ("Inserting Ref. Name=" + sName + " Ref=" + sRef + " Type=" + iType);
			
			PreparedStatement ps = getPrepared(con, sInsert);
			
			ps.setString( 1, sName);
			ps.setString( 2, sRef);
			ps.setInt   ( 3, iType);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}
	
	/**
	 * A row is removed only when name, ref and type all match.
	 */
	public void deleteRef(String sName, String sRef, int iType) {
		String sDelete = "delete from refs where name = ? and ref = ? and type = ?";
		
		try {
			log ("Deleting refs. Name=" + sName + " Ref=" + sRef + " Type=" + iType);

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setString( 1, sName); 
			ps.setString( 2, sRef);
			ps.setInt   ( 3, iType);

			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}

	/**
	 * Clears refs within the transaction. It is called only from deleteAllVocera.
	 */
	private void deleteAllRefs() {
		String sDelete = "delete from refs";
		
		try {
			log("Emptying table refs");

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}

	// VMessages
	public VMessageSet queryVMessages(String sUserName) {
		String sSelect = 
			 "select time_stamp, type, status, message_from, message_to, priority " +
			 "from voice_messages where message_to = ?";

		VMessageSet vms = new VMessageSet();
		try {
			log ("Selecting VMessages. To=" + sUserName);
			PreparedStatement ps = getPrepared(con, sSelect);
	
			ps.setString(1, sUserName);
			
			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {
				// The VMessage constructor gets the status before the type. Values are fetched by
				// column name, so the order of the select list does not affect this.
				vms.addMulti(new VMessage(
						rs.getLong("time_stamp"), 
						rs.getInt("status"), 
						rs.getInt("type"), 
						rs.getString("message_from"), 
						rs.getString("message_to"), 
						rs.getInt("priority")));
			}
			rs.close();
			
			return vms;
		}
		catch (Exception e) {
			fail(e);
			return null;
		}
	}

	/**
	 * The time stamp and recipient written here are the pair that deleteVMessage and
	 * updateVMessage use to find the row again.
	 */
	public void insertVMessage(long iTimeStamp, int iType, int iStatus, String sFrom, String sTo, int iPriority) {
		String sInsert = 
			"insert into voice_messages (time_stamp, type, status, message_from, message_to, priority) " +
			"values ( ?, ?, ?, ?, ?, ? )";

		try {
			log ("Inserting VMessage. TimeStamp=" + iTimeStamp + " From= " + sFrom + " To= " + sTo);
			
			PreparedStatement ps = getPrepared(con, sInsert);
	
			ps.setLong  ( 1, iTimeStamp);
			ps.setInt   ( 2, iType);
			ps.setInt   ( 3, iStatus);
			ps.setString( 4, sFrom);
			ps.setString( 5, sTo);
			ps.setInt   ( 6, iPriority);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}

	/**
	 * Matches on both the time stamp and the recipient, so a message with the same time stamp for
	 * another user is kept.
	 */
	public void deleteVMessage(long iTimeStamp, String sTo) {
		String sDelete = "delete from voice_messages where time_stamp = ? and message_to = ?";
		
		try {
			log ("Deleting VMessage. Timestamp=" + iTimeStamp + " To=" + sTo);
			
			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setLong  (1, iTimeStamp);
			ps.setString(2, sTo);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}

	/**
	 * Deletes voice messages older than iTimeStamp whose status shares no bit with
	 * iExcludeStatusMask. Example with mask 3: status 4 gives 4 & 3 = 0, so the row is deleted;
	 * status 2 gives 2 & 3 = 2, so the row is kept. A mask of 0 makes the test true for every row,
	 * so all older messages are deleted.
	 */
	public void deleteVMessages(long iTimeStamp, int iExcludeStatusMask) {
		String sDelete = 
			"delete from voice_messages where time_stamp < ? and status & " + 
			Integer.toString(iExcludeStatusMask) + " = 0";
		
		try {
			log ("Deleting old VMessages. TimeStamp=" + iTimeStamp);
			
			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setLong  (1, iTimeStamp);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}
	
	/**
	 * Rewrites the type, status, sender and priority of the message found by its time stamp and
	 * recipient.
	 */
	public void updateVMessage(long iTimeStamp, int iType, int iStatus, String sFrom, String sTo, int iPriority) {
		String sUpdate = 
			"update voice_messages set type = ?, status = ?, message_from = ?, message_to = ?, priority = ? " +
			"where time_stamp = ?  and  message_to = ?";

		try {
			log ("Updating VMessage. TimeStamp=" + iTimeStamp + " From= " + sFrom + " To= " + sTo);
			
			PreparedStatement ps = getPrepared(con, sUpdate);
	
			ps.setInt   ( 1, iType);
			ps.setInt   ( 2, iStatus);
			ps.setString( 3, sFrom);
			ps.setString( 4, sTo);
			ps.setInt   ( 5, iPriority);
			ps.setLong  ( 6, iTimeStamp);
			// sTo is bound both as the new message_to and as the key, so the recipient column
			// keeps the value it was matched on.
			ps.setString( 7, sTo);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}

	// TMessages
	public TMessageSet queryTMessages(String sTo) {
		String sSelect = 
			"select time_stamp, status, message_to, message_info from text_messages where message_to = ?";
		
		TMessageSet tms = new TMessageSet();
		
		try {
			log ("Selecting TMessages. To=" + sTo);

			PreparedStatement ps = getPrepared(con, sSelect);

			ps.setString(1, sTo);
			
			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {
				
				byte [] byMessage = rs.getBytes("message_info");
				rs.getInt("status");
				tms.addMulti(TMessage.fromByteArray(byMessage));
			}
			rs.close();
			
			return tms;
		}
		catch (Exception e) {
			// Unlike the other query methods, a failure here also rolls back the pending writes on
			// con before calling fail().
			rollback();
			fail (e);
			return null;
		}
	}
	
	/**
	 * The time stamp, status and recipient get their own columns as well as being inside the
	 * serialized bytes. queryTMessages, deleteTMessage, deleteTMessages and updateTextMessage
	 * filter on those columns.
	 */
	public void insertTMessage(TMessage m) {
		String sInsert = "insert into text_messages (time_stamp, status, message_to, message_info) values (?, ?, ?, ?)";

		try {
			log ("Inserting TMessage. Timestamp=" + m.getTimeStamp() + " From= " + m.getFrom() + " To=" + m.getTo());

			PreparedStatement ps = getPrepared(con, sInsert);
			
			ps.setLong	 ( 1, m.getTimeStamp());
			ps.setInt    ( 2, m.getStatus());
			ps.setString ( 3, m.getTo());
			ps.setBytes  ( 4, m.toByteArray());
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}

	/**
	 * Removes the text message identified by its time stamp and recipient. Both must equal the
	 * stored values.
	 */
	public void deleteTMessage(long iTimeStamp, String sTo) {
		String sDelete = "delete from text_messages where time_stamp = ? and message_to = ?";
		
		try {
			log ("Deleting TMessage. Timestamp=" + iTimeStamp + " To=" + sTo);

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setLong  (1, iTimeStamp);
			ps.setString(2, sTo);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}

	/**
	 * Applies the same age-and-mask purge as deleteVMessages to text_messages. Example with mask
	 * 1: every older row with status bit 0 set is kept, and every other older row is deleted.
	 */
	public void deleteTMessages(long iTimeStamp, int iExcludeStatusMask) {
		String sDelete = 
			"delete from text_messages where time_stamp < ? and status & " +
			 Integer.toString(iExcludeStatusMask) + " = 0 ";
		
		try {
			log ("Deleting old TMessages. Timestamp=" + iTimeStamp);
			
			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setLong(1, iTimeStamp);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}

	/**
	 * Replaces the whole message_info blob from m and writes the status column too, so the column
	 * stays in step with the blob. The row is found by m's time stamp and recipient, so these must
	 * already match what was stored.
	 */
	public void updateTextMessage(TMessage m) {
		String sUpdate = "update text_messages set status = ?, message_info = ? where time_stamp = ? and message_to = ?";
		
		try {
			log ("Updating TMessage. Timestamp=" + m.getTimeStamp() + " To=" + m.getTo() +
					" From= " + m.getFrom() + " Status= " + m.getStatus());
			
			PreparedStatement ps = getPrepared(con, sUpdate);
			
			ps.setInt (   1, m.getStatus());
			ps.setBytes(  2, m.toByteArray());
			ps.setLong (  3, m.getTimeStamp());
			ps.setString( 4, m.getTo());
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}

	// Group Info
	public NamePair.Set queryGroupInfo() {
		String sSelect = "select group_name, profile from groups";
		NamePair.Set nps = new NamePair.Set();
		try {
			log("Selecting all groups.");

			PreparedStatement ps = getPrepared(con, sSelect);

			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {
				String sName = rs.getString("group_name");
				byte[] byGroupInfo = rs.getBytes("profile");
				nps.addMulti(new NamePair(sName, byGroupInfo));
			}
			rs.close();

			return nps;
		}
		catch (Exception e) {
			fail(e);
			return null;
		}
	}

	/**
	 * All seven values are bound in the order of the column list. Only the profile is bytes and
	 * only the group type is an int.
	 */
	public void insertGroupInfo(String sGroupName, String sSiteName, String sExtName, String sPhone, String sOwner, byte[] byGroupInfo, int iGroupType) {
		String sInsert = "insert into groups (group_name, site_name, ext_name, phone, owner, profile, group_type) values(?, ?, ?, ?, ?, ?, ?)";
		
		try {
			log ("Inserting group info. GroupName=" + sGroupName);
			
			PreparedStatement ps = getPrepared(con, sInsert);
			
			ps.setString( 1, sGroupName);
			ps.setString( 2, sSiteName);
			ps.setString( 3, sExtName);
			ps.setString( 4, sPhone);
			ps.setString( 5, sOwner);
			ps.setBytes ( 6, byGroupInfo);
			ps.setInt   ( 7, iGroupType);

			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}
	
	/**
	 * Removes only the group row; its group_members rows stay until deleteGroupMembers runs. On
	 * failure, the catch passes the error to fail() without a rollback.
	 */
	public void deleteGroupInfo(String sGroupName) {
		String sDelete = "delete from groups where group_name = ?";
		
		try {
			log ("Deleting groupInfo. GroupName=" + sGroupName);

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setString(1, sGroupName);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	// Groups
	private void deleteAllGroups() {
		String sDelete = "delete from groups";
		
		try {
			log("Emptying table groups");

			PreparedStatement ps = getPrepared(con, sDelete);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	// Group Members
	public GroupInfo.MemberSet queryGroupMembers(String sGroupName) {
		String sSelect = "select user_name, time_stamp from group_members where group_name =  ? Order By id";
		
		try {
			log ("Selecting group members. GroupName=" + sGroupName);
			
			PreparedStatement ps = getPrepared(con, sSelect);
			
			ps.setString(1, sGroupName);	

			ResultSet rs = ps.executeQuery();
			
			GroupInfo.MemberSet ms = new GroupInfo.MemberSet();
			while (rs.next()) {
				ms.addMulti(new GroupInfo.Member(rs.getString("user_name"), rs.getLong("time_stamp")));
			}
			rs.close();
			
			return ms;
		}
		catch (Exception e) {
			fail(e);
			return null;
		}
	}

	/**
	 * Adds one member row. It does no duplicate check, so whether a repeated name can be added
	 * depends on the table's constraints.
	 */
	public void insertGroupMember(String sGroupName, String sName, long iTimeStamp) {
		String sInsert = "insert into group_members (group_name, user_name, time_stamp) values (?, ?, ?)";
		
		try {
			log ("Inserting group member. GroupName=" + sGroupName + " Member=" + sName);

			PreparedStatement ps = getPrepared(con, sInsert);
			
			ps.setString( 1, sGroupName);
			ps.setString( 2, sName);
			ps.setLong  ( 3, iTimeStamp);

			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Sets the time stamp on every row that matches both the group name and the member name.
	 */
	public void updateTimeStamp(String sGroupName, String sMemberName, long iTimeStamp) {
		String sUpdate = "update group_members set time_stamp = ? where group_name = ? and user_name = ?";
		
		try {
			log ("Updating group member timestamp. GroupName=" + sGroupName + " Member=" + sMemberName + " TimeStamp=" + iTimeStamp);
			
			PreparedStatement ps = getPrepared(con, sUpdate);
	
			ps.setLong  ( 1, iTimeStamp);
			ps.setString( 2, sGroupName);
			ps.setString( 3, sMemberName);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	/**
	 * Also run by deleteAllVocera, right after the groups are cleared.
	 */
	public void deleteAllGroupMembers() {
		String sDelete = "delete from group_members";
		
		try {
			log("Emptying table group_members");

			PreparedStatement ps = getPrepared(con, sDelete);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Removes every member row of one group, leaving the group row itself in place.
	 */
	public void deleteGroupMembers(String sGroupName) {
		String sDelete = "delete from group_members where group_name = ?";
		
		try {
			log ("Deleting group members. "  + " GroupName=" + sGroupName);
			
			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setString(1, sGroupName);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Removes one member from one group. The same name in other groups is untouched.
	 */
	public void deleteGroupMember(String sGroupName, String sName) {
		String sDelete = "delete from group_members where group_name = ? and user_name = ?";
		
		try {
			log ("Deleting group member. "  + " GroupName=" + sGroupName + " MemberName=" + sName);

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setString(1, sGroupName);
			ps.setString(2, sName);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	// Locations
	public void insertLocationInfo(String sLocationName, String sSiteName, byte []byLocationInfo) {
		String sInsert = "insert into locations (location_name, site_name, location_info) values (?, ?, ?)";
		
		try {
			log ("Inserting location. LocationName=" + sLocationName);

			PreparedStatement ps = getPrepared(con, sInsert);

			ps.setString( 1, sLocationName);
			ps.setString( 2, sSiteName);
			ps.setBytes ( 3, byLocationInfo);
		
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Deletes by location name alone, whatever site the row belongs to.
	 */
	public void deleteLocationInfo(String sLocationName) {
		String sDelete = "delete from locations where location_name = ?";
		
		try {
			log ("Deleting location. LocationName=" + sLocationName);

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setString(1, sLocationName);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Pairs location names with their stored bytes. site_name is not read back.
	 */
	public NamePair.Set queryLocationInfo() {
		String sSelect = "select location_name, location_info from locations";
		NamePair.Set nps = new NamePair.Set();
		try {
			log("Selecting all locations.");

			PreparedStatement ps = getPrepared(con, sSelect);

			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {
				String sName = rs.getString("location_name");
				byte []byLocationInfo = rs.getBytes("location_info");
				nps.addMulti(new NamePair(sName, byLocationInfo));
			}
			rs.close();

			return nps;
		}
		catch (Exception e) {
			fail(e);
			return null;
		}
	}

	/**
	 * Clears locations within the transaction. It is called only from deleteAllVocera.
	 */
	private void deleteAllLocations() {
		String sDelete = " delete from locations ";
		
		try {
			log("Emptying table locations");

			PreparedStatement ps = getPrepared(con, sDelete);

			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	// Devices
	public void insertDeviceInfo(String sDeviceName, byte [] byDeviceInfo) {
		String sInsert = "insert into devices (device_name, device_info) values (?, ?)";
		
		try {
			log ("Inserting device. DeviceName=" + sDeviceName);
			
			PreparedStatement ps = getPrepared(con, sInsert);
			
			ps.setString( 1, sDeviceName);
			ps.setBytes ( 2, byDeviceInfo);
		
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	public void deleteDeviceInfo(String sDeviceName) {
		String sDelete = "delete from devices where device_name = ?";
		
		try {
			log ("Deleting device. DeviceName=" + sDeviceName);

			PreparedStatement ps = getPrepared(con, sDelete);
					
			ps.setString(1, sDeviceName);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Pairs device names with their stored bytes. device_status is not read here.
	 */
	public NamePair.Set queryDeviceInfo() {
		String sSelect = "select device_name, device_info from devices";
		NamePair.Set nps = new NamePair.Set();
		try {
			log("Selecting all devices.");

			PreparedStatement ps = getPrepared(con, sSelect);
			
			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {
				String sName = rs.getString("device_name");
				byte []byDeviceInfo = rs.getBytes("device_info");
				nps.addMulti(new NamePair(sName, byDeviceInfo));
			}
			rs.close();

			return nps;
		}
		catch (Exception e) {
			fail(e);
			return null;
		}
	}

	/**
	 * Clears devices within the transaction. It is called only from deleteAllVocera.
	 */
	private void deleteAllDevices() {
		String sDelete = " delete from devices ";
		
		try {
			log("Emptying table devices");

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Moves every device that has sOldStatus to sNewStatus in one statement. Example: old "A" and
	 * new "B" relabels all "A" devices as "B". The new status is bound first because the set
	 * clause comes before the where clause.
	 */
	public void updateDeviceStatus(String sOldStatus, String sNewStatus) {
		String sUpdate = "update devices set device_status = ? where device_status = ?";
		
		try {
			log ("Updating devices with status " + sOldStatus + " to have new status " + sNewStatus + ".");
			
			PreparedStatement ps = getPrepared(con, sUpdate);
			
			ps.setString( 1, sNewStatus);
			ps.setString( 2, sOldStatus);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			// Of the device methods, only this one rolls back the transaction on failure.
			rollback();
			fail (e);
		}
	}

	// Sites
	
	public NamePair.Set querySiteInfo() {
		String sSelect = "select site_name, site_info from sites";
		NamePair.Set nps = new NamePair.Set();
		try {
			log("Selecting all sites.");

			PreparedStatement ps = getPrepared(con, sSelect);

			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {
				String sName = rs.getString("site_name");
				byte []bySiteInfo = rs.getBytes("site_info");
				nps.addMulti(new NamePair(sName, bySiteInfo));
			}
			rs.close();

			return nps;
		}
		catch (Exception e) {
			fail(e);
			return null;
		}
	}

	/**
	 * Stores the site bytes under the site name. It does not check for an existing row with the
	 * same name.
	 */
	public void insertSiteInfo(String sSiteName, byte [] bySiteInfo) {
		String sInsert = "insert into sites (site_name, site_info) values (?, ?)";
		
		try {
			log ("Adding site. SiteName=" + sSiteName);
			
			PreparedStatement ps = getPrepared(con, sInsert);
			
			ps.setString( 1, sSiteName);
			ps.setBytes ( 2, bySiteInfo);

			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	/**
	 * Removes only the rows of the sites table. Users, groups and locations that name this site
	 * are left as they are.
	 */
	public void deleteSiteInfo(String sSiteName) {
		String sDelete = "delete from sites where site_name = ?";
		
		try {
			log ("Deleting site. SiteName=" + sSiteName);

			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setString(1, sSiteName);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Clears sites within the transaction. It is called only from deleteAllVocera.
	 */
	private void deleteAllSites() {
		String sDelete = "delete from sites";
		
		try {
			log("Emptying table sites");

			PreparedStatement ps = getPrepared(con, sDelete);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	// Enrollment
	
	public EnrollmentSet queryEnrollments() {
		try {
			log("Selecting all enrollments.");

			// The SQL text is passed straight to getPrepared, which caches it like any other
			// statement.
			PreparedStatement ps = getPrepared(con, "select user_name, name, phrase_id from enrollments");
			
			ResultSet rs = ps.executeQuery();
			
			EnrollmentSet es = new EnrollmentSet();

			while (rs.next()) {
				es.addMulti(new Enrollment(
						rs.getString("user_name"), 
						rs.getString("name"), 
						rs.getString("phrase_id")));
			}
			rs.close();
			
			return es;
		}
		catch (Exception e) {
			fail(e);
			return null;
		}
	}
	
	/**
	 * Values are bound as user name, enrolled name and phrase id, matching the column list.
	 */
	public void insertEnrollment(String sUserName, String sName, String sPhraseID) {
		String sInsert = "insert into enrollments (user_name, name, phrase_id) values (?, ?, ?)";
		
		try {
			log ("Inserting enrollment. " + " UserName=" + sUserName + " EnrolledName=" + sName + " PhraseID=" + sPhraseID);

			PreparedStatement ps = getPrepared(con, sInsert);
			
			ps.setString( 1, sUserName);
			ps.setString( 2, sName);
			ps.setString( 3, sPhraseID);			
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	/**
	 * Picks the delete by which argument is empty. Examples: ("", "X") deletes every user's
	 * enrollment named X; ("u", "") deletes all of u's enrollments; ("u", "X") deletes only that
	 * pair. With both empty, the first branch runs and deletes rows whose name is the empty
	 * string. A null user name makes equals throw, and so does a null name with a non-empty user
	 * name; the catch passes that exception to fail().
	 */
	public void deleteEnrollments(String sUserName, String sName) {
		try {
			log ("Deleting enrollments. " +  " UserName=" + sUserName + " EnrollmentName=" + sName);
			
			PreparedStatement ps;
			if (sUserName.equals("")) {
				ps = getPrepared(con, "delete from enrollments where name = ?");
				ps.setString(1, sName);
			}
			else if (sName.equals("")) {
				ps = getPrepared(con, "delete from enrollments where user_name = ?");
				ps.setString(1, sUserName);
			} 
			else {
				ps = getPrepared(con, "delete from enrollments where user_name = ? and name = ?");
				ps.setString(1, sUserName);
				ps.setString(2, sName);
			}
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Removes the enrollment that matches both the user name and the phrase id.
	 */
	public void deleteEnrollment(String sUserName, String sPhraseID) {
		String sSelect = "delete from enrollments where user_name = ? and phrase_id = ?";
		
		try {
			log ("Deleting enrollment. " + " UserName=" + sUserName + " PhraseID=" + sPhraseID);
	
			PreparedStatement ps = getPrepared(con, sSelect);
			
			ps.setString(1, sUserName);
			ps.setString(2, sPhraseID);
	 		
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	/**
	 * Also run by deleteAllVocera.
	 */
	public void deleteAllEnrollments() {
		String sDelete = "delete from enrollments";
		
		try {
			log("Emptying table enrollments");

			PreparedStatement ps = getPrepared(con, sDelete);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	// Dept Call Info
	
	public DeptCallInfoSet queryDeptCallInfoSet(String sDeptName) {
		String sSelect = "select call_info from dept_call_info where dept_name = ?";
		DeptCallInfoSet dcis = new DeptCallInfoSet();
		
		try {
			log("Selecting dept call info records. DeptName=" + sDeptName);

			PreparedStatement ps = getPrepared(con, sSelect);

			ps.setString(1, sDeptName);
			
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				dcis.addMulti(DeptCallInfo.fromByteArray(rs.getBytes("call_info")));
			}
			rs.close();
			
			return dcis;
		}
		catch (Exception e) {
			fail(e);
			return null;
		}
	}
	
	/**
	 * The called department's name comes from dci.sDeptName and goes into its own column. The pair
	 * (dept_name, called_dept_name) is what updateDeptCallInfo and deleteDeptCallInfo match on.
	 */
	public void insertDeptCallInfo(String sDeptName, DeptCallInfo dci) {
		String sInsert = "insert into dept_call_info (dept_name, called_dept_name, call_info) values (?, ?, ?)";
		
		try {
			log ("Inserting DeptCallInfo. DeptName=" + sDeptName + " Called DeptName= " + dci.sDeptName);
			
			PreparedStatement ps = getPrepared(con, sInsert);
			
			ps.setString( 1, sDeptName);
			ps.setString( 2, dci.sDeptName);
			ps.setBytes ( 3, dci.toByteArray());
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Replaces only the call_info blob for that department pair. A pair with no row changes
	 * nothing.
	 */
	public void updateDeptCallInfo(String sDeptName, DeptCallInfo dci) {
		String sUpdate = 
			"update dept_call_info set call_info = ? where dept_name = ?  and  called_dept_name = ?";
		
		try {
			log ("Updating DeptCallInfo. DeptName=" + sDeptName + " Called DeptName= " + dci.sDeptName);
			
			PreparedStatement ps = getPrepared(con, sUpdate);
			
			ps.setBytes ( 1, dci.toByteArray());
			ps.setString( 2, sDeptName);
			ps.setString( 3, dci.sDeptName);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}
	
	/**
	 * Only dci.sDeptName is used from dci; the rest of the record plays no part in the match.
	 */
	public void deleteDeptCallInfo(String sDeptName, DeptCallInfo dci) {
		String sDelete = "delete from dept_call_info where dept_name = ? and called_dept_name = ?";
		
		try {
			log ("Deleting DeptCallInfo record. DeptName=" + sDeptName + " Called DeptName= " + dci.sDeptName);
			
			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setString( 1, sDeptName);
			ps.setString( 2, dci.sDeptName);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}
	
	/**
	 * Removes every record for the department, whatever departments it calls.
	 */
	public void deleteDeptCallInfo(String sDeptName) {
		String sDelete = "delete from dept_call_info where dept_name = ?";
		
		try {
			log ("Deleting DeptCallInfo records. DeptName=" + sDeptName);
			
			PreparedStatement ps = getPrepared(con, sDelete);
			
			ps.setString( 1, sDeptName);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			rollback();
			fail (e);
		}
	}
	
	/**
	 * Also run by deleteAllVocera.
	 */
	public void deleteAllDeptCallInfo() {
		String sDelete = "delete from dept_call_info";
		
		try {
			log("Emptying table dept_call_info");

			PreparedStatement ps = getPrepared(con, sDelete);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	// nuance.dgdb_timestamp__nuance

	public long queryNuanceTimeStamp(String sKey) {
		String sSelect = "select time_stamp from nuance.dgdb_timestamp__nuance where nuance_key = ?";
		
		try {
			log ("Selecting Nuance timestamp. Key=" + sKey);
			
			PreparedStatement ps = getPrepared(conNuance, sSelect);
	
			ps.setString(1, sKey);
			
			ResultSet rs = ps.executeQuery();
			
			long iTimeStamp = 0L;

			// An if, not a loop: when several rows share the key, the first row returned wins.
			// queryNuanceSVTimeStamp instead keeps the last.
			if (rs.next()) {
				iTimeStamp = rs.getLong("time_stamp");
			}
			rs.close();
			
			return iTimeStamp;
		}
		catch (Exception e) {
			fail(e);
			return 0L;
		}
	}
	
	/**
	 * Runs on conNuance under auto-commit, so the row is stored at once and commit() and
	 * rollback() do not affect it.
	 */
	public void insertNuanceTimeStamp(String sKey, long iTimeStamp) {
		String sInsert = "insert into nuance.dgdb_timestamp__nuance (nuance_key, time_stamp) values (?, ?)";
		
		try {
			log ("Inserting into NuanceTimeStamp. " + " Key=" + sKey + " TimeStamp=" + iTimeStamp);
	
			PreparedStatement ps = getPrepared(conNuance, sInsert);
			
			ps.setString( 1, sKey);
			ps.setLong  ( 2, iTimeStamp);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	/**
	 * Removes every row for the key in the timestamp table. The change is permanent as soon as the
	 * statement runs.
	 */
	public void deleteNuanceTimeStamp(String sKey) {
		String sDelete = "delete from nuance.dgdb_timestamp__nuance where nuance_key = ?";
		
		try {
			log("Deleting record in table nuance.dgdb_timestamp__nuance. " + " Key=" + sKey);

			PreparedStatement ps = getPrepared(conNuance, sDelete);
			
			ps.setString( 1, sKey);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Called only from deleteAllNuance.
	 */
	private void deleteAllNuanceTimeStamp() {
		String sDelete = "delete from nuance.dgdb_timestamp__nuance";
		
		try {
			log("Emptying table nuance.dgdb_timestamp__nuance");

			PreparedStatement ps = getPrepared(conNuance, sDelete);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	// nuance.dgdb_src__nuance
	
	public byte[] queryNuanceSource(String sKey) {
		String sSelect = "select n_source from nuance.dgdb_src__nuance where nuance_key = ?";
		
		try {
			log ("Selecting Nuance source blob. Key=" + sKey);
			
			PreparedStatement ps = getPrepared(conNuance, sSelect);
			
			ps.setString(1, sKey);
			
			ResultSet rs = ps.executeQuery();
			
			byte []bySource = null;

			while (rs.next()) {
				bySource = rs.getBytes("n_source");
			}
			rs.close();
			
			return bySource;
		}
		catch (Exception e) {
			fail (e);
			return null;
		}
	}

	/**
	 * Adds a row without removing an earlier one for the same key.
	 */
	public void insertNuanceSource(String sKey, byte [] bySource) {
		String sInsert = "insert into nuance.dgdb_src__nuance (nuance_key, n_source) values ( ?, ? )";
		
		try {
			log ("Inserting source blob. Key=" + sKey);

			PreparedStatement ps = getPrepared(conNuance, sInsert);

			ps.setString( 1, sKey);
			ps.setBytes ( 2, bySource);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}	

	/**
	 * The delete takes effect right away on conNuance.
	 */
	public void deleteNuanceSource(String sKey) {
		String sDelete = "delete from nuance.dgdb_src__nuance where nuance_key = ?";
		
		try {
			log("Deleting record in table nuance.dgdb_src__nuance. " + " Key=" + sKey);

			PreparedStatement ps = getPrepared(conNuance, sDelete);
			
			ps.setString( 1, sKey);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	/**
	 * Called only from deleteAllNuance, as its first step.
	 */
	private void deleteAllNuanceSource() {
		String sDelete = " delete from nuance.dgdb_src__nuance";
		
		try {
			log("Emptying table nuance.dgdb_src__nuance");

			PreparedStatement ps = getPrepared(conNuance, sDelete);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	// nuance.dgdb_bin__nuance

	public byte[] queryNuanceBinary(String sKey) {
		String sSelect = "select n_binary from nuance.dgdb_bin__nuance where nuance_key = ?";
		
		try {
			log ("Selecting Nuance binary blob for key " + sKey);

			PreparedStatement ps = getPrepared(conNuance, sSelect);
			
			ps.setString(1, sKey);
			
			ResultSet rs = ps.executeQuery();

			byte []byBinary = null;
			
			while (rs.next()) {
				byBinary = rs.getBytes("n_binary");
			}
			rs.close();
			
			return byBinary;
		}
		catch (Exception e) {
			fail (e);
			return null;
		}
	}

	/**
	 * Adds a binary row for the key. Any existing row for the key is left in place.
	 */
	public void insertNuanceBinary(String sKey, byte [] byBinary) {
		String sInsert = "insert into nuance.dgdb_bin__nuance (nuance_key, n_binary) values (?, ?)";
		
		try {
			log ("Inserting binary blob. Key=" + sKey);
			
			PreparedStatement ps = getPrepared(conNuance, sInsert);
			
			ps.setString( 1, sKey);
			ps.setBytes ( 2, byBinary);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}	

	/**
	 * Removes all binary rows for the key, committed by the statement itself.
	 */
	public void deleteNuanceBinary(String sKey) {
		String sDelete = "delete from nuance.dgdb_bin__nuance where nuance_key = ?";
		
		try {
			log("Deleting record in table nuance.dgdb_bin__nuance. " + " Key=" + sKey);

			PreparedStatement ps = getPrepared(conNuance, sDelete);
			
			ps.setString( 1, sKey);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}	

	/**
	 * Called only from deleteAllNuance.
	 */
	private void deleteAllNuanceBinary() {
		String sDelete = "delete from nuance.dgdb_bin__nuance";
		
		try {
			log("Emptying table nuance.dgdb_bin__nuance");

			PreparedStatement ps = getPrepared(conNuance, sDelete);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	// nuance.svdb_timestamp__nuance

	public long queryNuanceSVTimeStamp(String sKey) {
		String sSelect = "select time_stamp from nuance.svdb_timestamp__nuance where nuance_key = ?";
		
		try {
			log ("Selecting Nuance SV timestamp for key " + sKey);

			PreparedStatement ps = getPrepared(conNuance, sSelect);
			
			ps.setString(1, sKey);
			
			ResultSet rs = ps.executeQuery();
			
			long iTimeStamp = 0L;

			while (rs.next()) {
				iTimeStamp = rs.getLong("time_stamp");
			}
			rs.close();
			
			return iTimeStamp;
		}
		catch (Exception e) {
			fail (e);
		}
		
		// Reached only after the catch has run and fail() has returned.
		return 0L;
	}
	
	/**
	 * Stored immediately under auto-commit on conNuance.
	 */
	public void insertNuanceSVTimeStamp(String sKey, long iTimeStamp) {
		String sInsert = "insert into nuance.svdb_timestamp__nuance (nuance_key, time_stamp) values (?, ?)";
		
		try {	
			log ("Inserting into NuanceSVTimeStamp. " + " Key=" + sKey + " TimeStamp=" + iTimeStamp);
			
			PreparedStatement ps = getPrepared(conNuance, sInsert);
			
			ps.setString( 1, sKey);
			ps.setLong  ( 2, iTimeStamp);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Removes every SV timestamp row for the key.
	 */
	public void deleteNuanceSVTimeStamp(String sKey) {
		String sDelete = "delete from nuance.svdb_timestamp__nuance where nuance_key = ?";
		
		try {
			log("Deleting record in table nuance.svdb_timestamp__nuance. " + " Key=" + sKey);

			PreparedStatement ps = getPrepared(conNuance, sDelete);
			
			ps.setString( 1, sKey);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	/**
	 * Called only from deleteAllNuance.
	 */
	private void deleteAllNuanceSVTimeStamp() {
		String sDelete = "delete from nuance.svdb_timestamp__nuance";
		
		try {
			log("Emptying table nuance.svdb_timestamp__nuance");

			PreparedStatement ps = getPrepared(conNuance, sDelete);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	// nuance.svdb_svmodel__nuance

	public byte[] queryNuanceSVModel(String sKey) {
		String sSelect = "select n_svmodel from nuance.svdb_svmodel__nuance where nuance_key = ?";
		
		try {
			log ("Selecting SV model blob for key " + sKey);

			PreparedStatement ps = getPrepared(conNuance, sSelect);

			ps.setString(1, sKey);
			
			ResultSet rs = ps.executeQuery();
			
			byte []bySVModel = null;

			while (rs.next()) {
				bySVModel = rs.getBytes("n_svmodel");
			}
			rs.close();
			
			return bySVModel;
		}
		catch (Exception e) {
			fail (e);
			return null;
		}
	}
	
	/**
	 * Adds a model row for the key without removing existing ones.
	 */
	public void insertNuanceSVModel(String sKey, byte [] byModel) {
		String sInsert = "insert into nuance.svdb_svmodel__nuance (nuance_key, n_svmodel) values (?, ?)";

		try {
			log ("Inserting into NuanceSVModel table. " + " Key=" + sKey);

			PreparedStatement ps = getPrepared(conNuance, sInsert);
			
			ps.setString( 1, sKey);
			ps.setBytes ( 2, byModel);
			
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}	
	
	/**
	 * Removes every model row for the key, committed by the statement itself.
	 */
	public void deleteNuanceSVModel(String sKey) {
		String sDelete = "delete from nuance.svdb_svmodel__nuance where nuance_key = ?";
		
		try {
			log("Deleting record in table nuance.svdb_svmodel__nuance. " + " Key=" + sKey);

			PreparedStatement ps = getPrepared(conNuance, sDelete);
			
			ps.setString( 1, sKey);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}
	
	/**
	 * Called only from deleteAllNuance, as its last step.
	 */
	private void deleteAllNuanceSVModel() {
		String sDelete = "delete from nuance.svdb_svmodel__nuance";
		
		try {
			log("Emptying table nuance.svdb_svmodel__nuance");

			PreparedStatement ps = getPrepared(conNuance, sDelete);
	
			ps.executeUpdate();
			ps.clearParameters();
		}
		catch (Exception e) {
			fail (e);
		}
	}

	/**
	 * Every error path in the class ends here. Methods that return a value supply null or zero
	 * after calling it, for the case where Debug.failDB returns normally.
	 */
	private void fail(Exception e) {
		Debug.failDB(e);
	}
}
