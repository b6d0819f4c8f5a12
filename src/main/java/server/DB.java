/*
 * Abstract persistence layer for the server: subclasses supply the raw query, insert, update and
 * delete statements, and this class turns them into domain objects and serialized byte blobs.
 * Reads run on the caller's thread and decode stored blobs back into info objects. Most writes are
 * wrapped in a small DBUpdate event and posted to a private update queue, whose thread calls the
 * abstract statement later, in the order posted. The queue counts posted updates so that popTrans
 * can post one commit when the outermost transaction closes, and flush blocks until everything
 * posted before it has run. A self-reposting Heartbeat event on the server's queue issues periodic
 * reads.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class DB {

/* Member Data -----------------------------------------------------------------------*/
    // Reference to server.
    protected Server s;

    // DB update queue.
    private DBUpdateQ q;

    // Nesting as transactions begin and end.
    private int cStack;

    // # updates queued since the last commit.
    private int cToCommit;

    // Heartbeat.
    private static long msHeartRate;
    /**
     * Passed to getDbHeartRate as the fallback period: 10 * 60 * 60 * 1000 = 36,000,000 ms, i.e.
     * ten hours between heartbeats.
     */
    private final static long msDefaultHeartRate = 10 * 60 * 60 * 1000L;

/* Constructors ----------------------------------------------------------------------*/
    public DB(Server s) {

        this.s = s;

        // The queue keeps a back-reference to this DB so its post can bump cToCommit and its log
        // thread can call log.
        q = new DBUpdateQ(this);

        // msHeartRate is static, so each DB constructed overwrites the period used by every
        // Heartbeat, including one already scheduled.
        msHeartRate = s.getConfig().getDbHeartRate(msDefaultHeartRate);

        // Updates can be posted and dispatched as soon as the constructor returns; the heartbeat
        // chain is not scheduled until start() is called.
        q.start();
    }

/* Abstract Methods ------------------------------------------------------------------*/
    public abstract void commit();
    public abstract void rollback();
    /**
     * Runs only from the queued Empty event in empty(), on the update queue's thread.
     */
    public abstract void deleteAllVocera();
    public abstract void deleteAllNuance();

    public abstract int queryVersion();
    public abstract void insertVersion();

    /**
     * Returns null when no system info is stored; isVirgin and getSystemInfo both depend on that.
     */
    public abstract byte[] querySystemInfo();
    public abstract void updateSystemInfo(byte[] bySystemInfo);

    /**
     * Each NamePair carries the key in sName and the serialized info blob in bya, as decoded by
     * getUsers.
     */
    public abstract NamePair.Set queryUserInfo();
    public abstract void insertUserInfo(String sUserName, String sGroupName,
            String sLast, String sFirst, String sMA, String sLoginName,
            String sVMP, String sVRSMailbox, byte[] byUserInfo);
    public abstract void deleteUserInfo(String sUserName);

    public abstract VMessageSet queryVMessages(String sUserName);
    public abstract void insertVMessage(long iTimeStamp, int iType,
        int iStatus, String sFrom, String sTo, int iPriority);
    public abstract void updateVMessage(long iTimeStamp, int iType,
        int iStatus, String sFrom, String sTo, int iPriority);
    public abstract void deleteVMessage(long iTimeStamp, String sTo);
    public abstract void deleteVMessages(long iMinTimeStamp,
        int iExcludeStatusMask);


    public abstract TMessageSet queryTMessages(String sUserName);
    public abstract void insertTMessage(TMessage m);
    public abstract void deleteTMessage(long iTimeStamp, String sTo);
    public abstract void deleteTMessages(long iMinTimeStamp,
        int iExcludeStatusMask);
    public abstract void updateTextMessage(TMessage m);

    /**
     * Group blobs carry no members; those live in the separate member rows read by
     * queryGroupMembers.
     */
    public abstract NamePair.Set queryGroupInfo();
    public abstract void insertGroupInfo(String sGroupName, String sSite,
        String sExtName, String sPhone, String sOwner, byte[] byGroupInfo, 
        int iGroupType);
    public abstract void deleteGroupInfo(String sGroupName);

    public abstract GroupInfo.MemberSet queryGroupMembers(String sGroupName);
    public abstract void insertGroupMember(String sGroupName, String sMemberName, long iLastXfer);
    public abstract void deleteGroupMember(String sGroupName, String sMemberName);
    public abstract void deleteGroupMembers(String sGroupName);
    public abstract void updateTimeStamp(String sGroupName, String sMemberName, long iTimeStamp);

    public abstract RefSet queryRefs();
    public abstract void insertRef(String sGroup, String sName, int iType);
    public abstract void deleteRef(String sGroup, String sName, int iType);

    public abstract NamePair.Set queryLocationInfo();
    public abstract void insertLocationInfo(String sLocationName, String sSite, byte[] byLocationInfo);
    public abstract void deleteLocationInfo(String sLocationName);

    public abstract NamePair.Set queryDeviceInfo();
    public abstract void insertDeviceInfo(String sDeviceIP, byte[] byDeviceInfo);
    public abstract void deleteDeviceInfo(String sDeviceIP);
    public abstract void updateDeviceStatus(String sStatusCode, String sStatusName);

    public abstract NamePair.Set querySiteInfo();
    public abstract void insertSiteInfo(String sSiteID, byte[] bySiteInfo);
    public abstract void deleteSiteInfo(String sSiteID);

    public abstract EnrollmentSet queryEnrollments();
    public abstract void insertEnrollment(String sUserName, String sPhraseID, String sJumpListFile);
    public abstract void deleteEnrollment(String sUserName, String sPhraseID);

    public abstract DeptCallInfoSet queryDeptCallInfoSet(String sLocationName);
    public abstract void insertDeptCallInfo(String sLocationName, DeptCallInfo dci);
    public abstract void updateDeptCallInfo(String sLocationName, DeptCallInfo dci);
    public abstract void deleteDeptCallInfo(String sLocationName, DeptCallInfo dci);
    public abstract void deleteDeptCallInfo(String sLocationName);

    public abstract long queryNuanceTimeStamp(String sKey);
    public abstract void insertNuanceTimeStamp(String sKey, long iTimeStamp
    );
    public abstract void deleteNuanceTimeStamp(String sKey);

    public abstract byte[] queryNuanceSource(String sKey);
    public abstract void insertNuanceSource(String sKey, byte[] bySource);
    public abstract void deleteNuanceSource(String sKey);

    public abstract byte[] queryNuanceBinary(String sKey);
    public abstract void insertNuanceBinary(String sKey, byte[] byBinary);
    public abstract void deleteNuanceBinary(String sKey);

    public abstract long queryNuanceSVTimeStamp(String sKey);
    public abstract void insertNuanceSVTimeStamp(String sKey, long iTimeStamp);
    public abstract void deleteNuanceSVTimeStamp(String sKey);

    public abstract byte[] queryNuanceSVModel(String sKey);
    public abstract void insertNuanceSVModel(String sKey, byte[] bySVModel);
    public abstract void deleteNuanceSVModel(String sKey);

/* Methods ---------------------------------------------------------------------------*/
    // DB version.
    public int getVersion() {
        return queryVersion();
    }

    /**
     * Empties only when the configuration asks for it; the flush makes the caller wait until the
     * queued wipe has run, so later reads see an empty database.
     */
    protected void checkEmptyDB() {
        ServerConfig sc = s.getConfig();
        if (sc.isEmptyDB()){
            Log.log("Emptying database...");
            empty(); flush();
        }
    }

    /**
     * Posts the first Heartbeat msHeartRate ms ahead; each heartbeat reposts itself, so each call
     * to start begins its own chain.
     */
    public void start() {
        s.post(msHeartRate, new Heartbeat());
    }

    // Defer commits until the outermost transaction ends.  Transactions may be
    // nested to arbitrarily deep levels.
    public void pushTrans() { cStack++; }
    /**
     * Worked case: push, push, pop leaves cStack at 1 and queues nothing; the second pop reaches 0
     * and calls commitTrans. Each pop must follow a matching push, otherwise cStack drops below
     * zero and later pops never reach the commit.
     */
    public void popTrans() {
        if (--cStack == 0) commitTrans();
    }

    // Flush outstanding db updates.  Returns when all outstanding updates
    // have been dispatched.
    public synchronized void flush() {
        // wait() releases this object's monitor so the queue thread can enter notifyQueueEmpty;
        // since Flushed is queued behind every earlier update, its dispatch marks that they have
        // all run. Posting Flushed also counts toward cToCommit, so the next commitTrans will post
        // a Commit.
        try {
			log("Flushing DB queue");
			class Flushed extends DBUpdate {
				public void dispatch() { notifyQueueEmpty(); }
			}
			q.post(new Flushed());
			wait();
			log("DB queue empty");
        }
        catch (Exception e) { Debug.fail(e); }
    }
    /**
     * Must be synchronized because notify needs this object's monitor; the queue thread can only
     * get it while flush is parked in wait().
     */
    private synchronized void notifyQueueEmpty() { notify(); }
    /**
     * Queues a commit only if at least one update was posted since the last reset, so an empty
     * transaction posts nothing.
     */
    private void commitTrans() {
        if (cToCommit > 0) {
			class Commit extends DBUpdate {
				public void dispatch() { commit(); }
			}
			q.post(new Commit());
			// Posting the Commit goes through DBUpdateQ.post and itself bumps cToCommit, so the
			// reset must follow the post: with 3 pending, the post raises it to 4 and the reset
			// clears it, whereas resetting first would leave 1 and force a needless commit next
			// time.
			cToCommit = 0;
		}
    }

    // Wipe the database.
    public void empty() {
        // This wipe runs at once on the caller's thread, ahead of any updates still waiting, while
        // the second wipe happens only when the queued Empty event dispatches; callers that need
        // both finished follow with flush, as checkEmptyDB does.
        deleteAllNuance();
        class Empty extends DBUpdate {
            public void dispatch() { deleteAllVocera(); }
        }
        q.post(new Empty());
    }

    // Check for empty database.
    public boolean isVirgin() {
        // The query runs directly rather than through the queue, so a system info update that is
        // still queued is not yet visible here.
        return querySystemInfo() == null;
    }

    // System info.
    public SystemInfo getSystemInfo() {
        // No stored row yields null; a decoding failure is reported through Debug.fail and also
        // yields null.
        byte[] bySystemInfo = querySystemInfo();
        if (bySystemInfo == null) return null;
        ByteArrayInputStream bis = new ByteArrayInputStream(bySystemInfo);
        DataInputStream dis = new DataInputStream(bis);
        try { return SystemInfo.read(dis); }
        catch (Exception e) {Debug.fail(e); return null; }
    }
    /**
     * Serialization happens inside dispatch on the queue thread, using the object returned by
     * si.copy() at post time. A write failure is reported with Debug.fail, but whatever bytes were
     * written before it are still stored.
     */
    public void updateSystemInfo(SystemInfo si) {
        class UpdateSystemInfo extends DBUpdate {
            private SystemInfo si;
            public UpdateSystemInfo(SystemInfo si) { this.si = si; }
            public void dispatch() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                DataOutputStream dos = new DataOutputStream(bos);
                try { si.write(dos);  }
                catch (IOException e) { Debug.fail(); }
                updateSystemInfo(bos.toByteArray());
            }
        }
        q.post(new UpdateSystemInfo(si.copy()));
    }

    // User info.
    public UserSet getUsers() {
        // The try wraps the whole loop, so an IOException on one user stops decoding: users read
        // before it are returned and the rest are dropped. An empty query result yields an empty
        // UserSet.
        NamePair.Set nps = queryUserInfo();
        int c = nps.size();
        UserSet us = new UserSet();
        try {
            for (int i = 0; i < c; i++) {
                NamePair np = nps.elementAt(i);
                ByteArrayInputStream bis = new ByteArrayInputStream(np.bya);
                DataInputStream dis = new DataInputStream(bis);
                us.addMulti(new User(s, np.sName, UserInfo.read(dis)));
            }
        }
        catch (IOException e) { Debug.fail(e); }
        return us;
    }
    /**
     * The blob and the separate column values are both taken from the copy inside dispatch.
     * insertUserInfo receives its arguments by position, so any change to its parameter list must
     * be mirrored in this call.
     */
    public void addUser(String sUserName, UserInfo ui) {
        class AddUser extends DBUpdate {
            private String sUserName;
            private UserInfo ui;
            public AddUser(String sUserName, UserInfo ui) {
                this.sUserName = sUserName;
                this.ui = ui;
            }
            public void dispatch() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                DataOutputStream dos = new DataOutputStream(bos);
                try { ui.write(dos); } catch (IOException e) { Debug.fail(e); }
                insertUserInfo(sUserName, ui.p.sSite, ui.p.sLast, ui.p.sFirst,
                    ui.ma.toString(), ui.p.sLogin, ui.p.sDeskPhone, ui.p.sOwner,
                    bos.toByteArray());
            }
        }
        q.post(new AddUser(sUserName, ui.copy()));
    }
    public void removeUser(String sUserName) {
        class RemoveUser extends DBUpdate {
            private String sUserName;
            public RemoveUser(String sUserName) { this.sUserName = sUserName; }
            public void dispatch() { deleteUserInfo(sUserName); }
        }
        q.post(new RemoveUser(sUserName));
    }
    /**
     * Two separate queued events, delete then insert, dispatched in that order; a direct read that
     * runs between the two dispatches finds no row for the user.
     */
    public void updateUser(String sUserName, UserInfo ui) {
        removeUser(sUserName);
        addUser(sUserName, ui);
    }

    // VMessages.
    public VMessageSet getVMessages(String sUserName) {
        return queryVMessages(sUserName);
    }
    /**
     * Only timestamp, type, status, from, to and priority are stored, read from the copy when the
     * event dispatches.
     */
    public void addVMessage(VMessage m) {

        class AddVMessage extends DBUpdate {
            private VMessage m;
            public AddVMessage(VMessage m) { this.m = m; }
            public void dispatch() {
                insertVMessage(m.getTimeStamp(),
                              m.getType(),
                              m.getStatus(),
                              m.getFrom(),
                              m.getTo(),
                              m.getPriority());
            }
        }

        q.post(new AddVMessage(m.copy()));
    }

    public void removeVMessage(VMessage m) {
        class RemoveVMessage extends DBUpdate {
            private long iTimeStamp;
            private String sTo;
            public RemoveVMessage(long iTimeStamp, String sTo) {
               this.iTimeStamp = iTimeStamp; this.sTo = sTo;
            }
            public void dispatch() { deleteVMessage(iTimeStamp, sTo); }
        }
        // Only the timestamp and recipient are captured, read from m's fields now; they are the
        // only keys passed to deleteVMessage.
        q.post(new RemoveVMessage(m.iTimeStamp, m.sTo));
    }
    public void removeVMessages(long iTimeStamp, int iExcludeStatusMask) {
        class DeleteVMessages extends DBUpdate {
            private long iTimeStamp;
            private int iExcludeStatusMask;
            public DeleteVMessages(long iTimeStamp, int iExcludeStatusMask) {
               this.iTimeStamp = iTimeStamp;
               this.iExcludeStatusMask = iExcludeStatusMask;
            }
            public void dispatch() {
               deleteVMessages(iTimeStamp, iExcludeStatusMask); }
        }
        q.post(new DeleteVMessages(iTimeStamp, iExcludeStatusMask));
    }
    /**
     * Same field set as addVMessage, handed to the subclass's update statement instead of its
     * insert.
     */
    public void updateVMessage(VMessage m)
    {
        class UpdateVMessage extends DBUpdate {
            private VMessage m;
            public UpdateVMessage(VMessage m) { this.m = m; }
            public void dispatch() {
                updateVMessage(m.getTimeStamp(),
                    m.getType(),
                    m.getStatus(),
                    m.getFrom(),
                    m.getTo(),
                    m.getPriority());
            }
        }

        q.post(new UpdateVMessage(m.copy()));
    }

    public TMessageSet getTMessages(String sUser)
    {
        return queryTMessages(sUser);
    }

    /**
     * The whole TMessage copy is handed to insertTMessage, so the subclass decides which fields
     * are stored.
     */
    public void addTMessage(TMessage m)
    {
        class AddTMessage extends DBUpdate {
            private TMessage m;
            public AddTMessage(TMessage m) { this.m = m; }
            public void dispatch() {
               insertTMessage(m);
            }
        }

        q.post(new AddTMessage(m.copy()));
    }


    /**
     * Dispatches to the abstract updateTextMessage, whose name differs from this method's.
     */
    public void updateTMessage(TMessage m)
    {
        class UpdateTMessage extends DBUpdate {
            private TMessage m;
            public UpdateTMessage(TMessage m) { this.m = m; }
            public void dispatch() {
               updateTextMessage(m);
            }
        }

        q.post(new UpdateTMessage(m.copy()));
    }


    /**
     * Mirrors removeVMessage for text messages: timestamp and recipient are captured at call time
     * and used as the delete keys.
     */
    public void removeTMessage(TMessage m)
    {
        class RemoveTMessage extends DBUpdate {
            private long iTimeStamp;
            private String sTo;
            public RemoveTMessage(long iTimeStamp, String sTo) {
               this.iTimeStamp = iTimeStamp; this.sTo = sTo;
            }
            public void dispatch() { deleteTMessage(iTimeStamp, sTo); }
        }
        q.post(new RemoveTMessage(m.iTimeStamp, m.sTo));
    }


    public void removeTMessages(long iTimeStamp, int iExcludeStatusMask)
    {
        class RemoveTMessages extends DBUpdate {
            private long iTimeStamp;
            private int iExcludeStatusMask;
            public RemoveTMessages(long iTimeStamp, int iExcludeStatusMask) {
               this.iTimeStamp = iTimeStamp;
               this.iExcludeStatusMask = iExcludeStatusMask;
            }
            public void dispatch() {
               deleteTMessages(iTimeStamp, iExcludeStatusMask);
            }
        }
        q.post(new RemoveTMessages(iTimeStamp, iExcludeStatusMask));
    }

    // Group info.
    public GroupSet getGroups() {
        // Each group is built in two steps: the member-less blob from its group row, then a
        // separate queryGroupMembers call, so loading N groups issues N+1 queries. As in getUsers,
        // one IOException ends the loop and the partial set is returned.
        NamePair.Set nps = queryGroupInfo();
        int c = nps.size();
        GroupSet gs = new GroupSet();
        try {
            for (int i = 0; i < c; i++) {
                NamePair np = nps.elementAt(i);
                ByteArrayInputStream bis = new ByteArrayInputStream(np.bya);
                DataInputStream dis = new DataInputStream(bis);
                GroupInfo gi = GroupInfo.readWithoutMembers(dis);
                // Sets the member list on the decoded info, since the blob was written by
                // writeWithoutMembers and carries none.
                gi.msMembers = queryGroupMembers(np.sName);
                gs.addMulti(new Group(s, np.sName, gi));
            }
        }
        catch (IOException e) { Debug.fail(e); }
        return gs;
    }

    /**
     * Info is queued before members, and removeGroup runs the other way round, so member rows are
     * added after, and removed before, their group row in queue order.
     */
    public void addGroup(String sGroupName, GroupInfo gi) {
        addGroupInfo(sGroupName, gi);
        addMembers(sGroupName, gi);
    }
    public void removeGroup(String sGroupName) {
        removeMembers(sGroupName);
        removeGroupInfo(sGroupName);
    }
    /**
     * Four queued events, dispatched in this order: delete members, delete info, insert info,
     * insert members.
     */
    public void updateGroup(String sGroupName, GroupInfo gi) {
        removeMembers(sGroupName);
        removeGroupInfo(sGroupName);
        addGroupInfo(sGroupName, gi);
        addMembers(sGroupName, gi);
    }

    /**
     * The blob excludes members, which addMembers stores as separate rows; site, external name,
     * phone, owner and group type are also passed as their own columns.
     */
    private void addGroupInfo(String sGroupName, GroupInfo gi) {
        class AddGroupInfo extends DBUpdate {
            private String sGroupName;
            private GroupInfo gi;
            public AddGroupInfo(String sGroupName, GroupInfo gi)
            { this.sGroupName = sGroupName; this.gi = gi; }
            public void dispatch() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                DataOutputStream dos = new DataOutputStream(bos);
                try { gi.writeWithoutMembers(dos); }
                catch (IOException e) { Debug.fail(e); }
                insertGroupInfo(sGroupName, gi.p.sSite, gi.p.sExtName, gi.p.sPhone,
                    gi.p.sOwner, bos.toByteArray(), gi.p.iGroupType);
            }
        }
        q.post(new AddGroupInfo(sGroupName, gi.copy()));
    }
    public void removeGroupInfo(String sGroupName) {
        class RemoveGroupInfo extends DBUpdate {
            private String sGroupName;
            public RemoveGroupInfo(String sGroupName) { this.sGroupName = sGroupName; }
            public void dispatch() { deleteGroupInfo(sGroupName); }
        }
        q.post(new RemoveGroupInfo(sGroupName));
    }
    /**
     * Touches only the group row; member rows are left as they are.
     */
    public void updateGroupInfo(String sGroupName, GroupInfo gi) {
        removeGroupInfo(sGroupName);
        addGroupInfo(sGroupName, gi);
    }

    // Group member info.
    public void addMember(String sGroup, String sName) {
        class AddMember extends DBUpdate {
            private String sGroupName, sName;
            public AddMember(String sGroupName, String sName) {
                this.sGroupName = sGroupName; this.sName = sName;
            }
            /**
             * A member added this way starts with a timestamp of 0 until setTimeStamp changes it.
             */
            public void dispatch() { insertGroupMember(sGroupName, sName, 0L); }
        }
        q.post(new AddMember(sGroup, sName));
    }
    /**
     * Queues the result of gi.msMembers.copy() taken at call time; dispatch inserts one row per
     * member with that member's own timestamp, and an empty set queues an event that inserts
     * nothing.
     */
    public void addMembers(String sGroupName, GroupInfo gi) {
        class AddMembers extends DBUpdate {
            private String sGroupName;
            private GroupInfo.MemberSet ms;
            public AddMembers(String sGroupName, GroupInfo.MemberSet ms)
            { this.sGroupName = sGroupName; this.ms = ms; }
            public void dispatch() {
                for (int i = 0; i < ms.size(); i++) {
                    GroupInfo.Member m = ms.elementAt(i);
                    insertGroupMember(sGroupName, m.sName, m.iTimeStamp);
                }
            }
        }
        q.post(new AddMembers(sGroupName, gi.msMembers.copy()));
    }
    public void removeMember(String sGroup, String sName) {
        class RemoveMember extends DBUpdate {
            private String sGroupName;
            private String sName;
            public RemoveMember(String sGroupName, String sName)
            { this.sGroupName = sGroupName; this.sName = sName; }
            public void dispatch() { deleteGroupMember(sGroupName, sName); }
        }
        q.post(new RemoveMember(sGroup, sName));
    }
    /**
     * Removes every member row of the group with a single statement.
     */
    public void removeMembers(String sGroupName) {
        class RemoveMembers extends DBUpdate {
            private String sGroupName;
            public RemoveMembers(String sGroupName) { this.sGroupName = sGroupName; }
            public void dispatch() { deleteGroupMembers(sGroupName); }
        }
        q.post(new RemoveMembers(sGroupName));
    }
    public void setTimeStamp(String sGroup, String sMember, long iTimeStamp) {
        class UpdateTimeStamp extends DBUpdate {
            private String sGroupName;
            private String sMemberName;
            private long iTimeStamp;
            public UpdateTimeStamp(String sGroupName, String sMemberName, long iTimeStamp)
            { this.sGroupName = sGroupName; this.sMemberName = sMemberName;
              this.iTimeStamp = iTimeStamp; }
            public void dispatch() { updateTimeStamp(sGroupName, sMemberName, iTimeStamp); }
        }
        q.post(new UpdateTimeStamp(sGroup, sMember, iTimeStamp));
    }

    // Ref data.
    public RefSet getRefs() { return queryRefs(); }
    /**
     * r itself is queued, not a copy, so its getters are read when the event dispatches.
     * insertRef's parameters are positional and receive getName, getRef and getType in that order.
     */
    public void addRef(Ref r) {
        class AddRef extends DBUpdate {
            private Ref r;
            public AddRef(Ref r) {this.r = r;} 
            public void dispatch() {
                insertRef(r.getName(),
                         r.getRef(), r.getType());
            }
        }

        q.post(new AddRef(r));
    }

    /**
     * Uses the same three values in the same order as addRef, so removing a Ref targets the row
     * its addRef inserted.
     */
    public void removeRef(Ref r) {

        class RemoveRef extends DBUpdate {
            private Ref r;
            public RemoveRef(Ref r) {this.r = r;} 
            public void dispatch() {
                deleteRef(r.getName(),
                         r.getRef(), r.getType());
            }
        }

        q.post(new RemoveRef(r));
    }

    // Location info.
    public LocationSet getLocations() {
        // Same decoding pattern as getUsers: one entry per NamePair, sName as the key, bya decoded
        // by LocationInfo.read, and an IOException ends the loop with a partial set.
        NamePair.Set nps = queryLocationInfo();
        int c = nps.size();
        LocationSet ls = new LocationSet();
        try {
            for (int i = 0; i < c; i++) {
                NamePair np = nps.elementAt(i);
                ByteArrayInputStream bis = new ByteArrayInputStream(np.bya);
                DataInputStream dis = new DataInputStream(bis);
                LocationInfo li = LocationInfo.read(dis);
                ls.addMulti(new Location(s, np.sName, li));
            }
        }
        catch (IOException e) { Debug.fail(e); }
        return ls;
    }
    /**
     * The location's site is stored as its own column next to the serialized blob.
     */
    public void addLocation(String sLocationName, LocationInfo li) {
        class AddLocation extends DBUpdate {
            private String sLocationName;
            private LocationInfo li;
            public AddLocation(String sLocationName, LocationInfo li)
            { this.sLocationName = sLocationName; this.li = li; }
            public void dispatch() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                DataOutputStream dos = new DataOutputStream(bos);
                try { li.write(dos); }
                catch (IOException e) { Debug.fail(e); }
                insertLocationInfo(sLocationName, li.p.sSite, bos.toByteArray());
            }
        }
        q.post(new AddLocation(sLocationName, li.copy()));
    }
    public void removeLocation(String sLocationName) {
        class RemoveLocation extends DBUpdate {
            private String sLocationName;
            public RemoveLocation(String sLocationName) { this.sLocationName = sLocationName; }
            public void dispatch() { deleteLocationInfo(sLocationName); }
        }
        q.post(new RemoveLocation(sLocationName));
    }
    /**
     * Delete then insert, as two queued events dispatched in that order.
     */
    public void updateLocation(String sLocationName, LocationInfo li) {
        removeLocation(sLocationName);
        addLocation(sLocationName, li);
    }

    // Device info.
    public DeviceSet getDevices() {
        // Same pattern keyed by device IP; a decoding failure returns the devices read before it.
        NamePair.Set nps = queryDeviceInfo();
        int c = nps.size();
        DeviceSet ds = new DeviceSet();
        try {
            for (int i = 0; i < c; i++) {
                NamePair np = nps.elementAt(i);
                ByteArrayInputStream bis = new ByteArrayInputStream(np.bya);
                DataInputStream dis = new DataInputStream(bis);
                DeviceInfo di = DeviceInfo.read(dis);
                ds.addMulti(new Device(s, np.sName, di));
            }
        }
        catch (IOException e) { Debug.fail(e); }
        return ds;
    }
    /**
     * Only the key and the serialized blob are stored; no fields are split out into columns.
     */
    public void addDevice(String sDeviceIP, DeviceInfo di) {
        class AddDevice extends DBUpdate {
            private String sDeviceIP;
            private DeviceInfo di;
            public AddDevice(String sDeviceIP, DeviceInfo di)
            { this.sDeviceIP = sDeviceIP; this.di = di; }
            public void dispatch() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                DataOutputStream dos = new DataOutputStream(bos);
                try { di.write(dos); }
                catch (IOException e) { Debug.fail(e); }
                insertDeviceInfo(sDeviceIP, bos.toByteArray());
            }
        }
        q.post(new AddDevice(sDeviceIP, di.copy()));
    }
    public void removeDevice(String sDeviceIP) {
        class RemoveDevice extends DBUpdate {
            private String sDeviceIP;
            public RemoveDevice(String sDeviceIP) { this.sDeviceIP = sDeviceIP; }
            public void dispatch() { deleteDeviceInfo(sDeviceIP); }
        }
        q.post(new RemoveDevice(sDeviceIP));
    }
    public void updateDevice(String sDeviceIP, DeviceInfo di) {
        removeDevice(sDeviceIP);
        addDevice(sDeviceIP, di);
    }

    /**
     * Passes old and new status to updateDeviceStatus in that order; the subclass's statement
     * decides which rows are rewritten.
     */
    public void renameDeviceStatus(String sOldStatus, String sNewStatus) {
        class RenameDeviceStatus extends DBUpdate {
            private String sOldStatus, sNewStatus;
            public RenameDeviceStatus(String sOldStatus, String sNewStatus) {
                this.sOldStatus = sOldStatus; this.sNewStatus = sNewStatus; }
            public void dispatch() { updateDeviceStatus(sOldStatus, sNewStatus); }
        }
        q.post(new RenameDeviceStatus(sOldStatus, sNewStatus));
    }

    // Site info.
    public SiteSet getSites() {
        // Same decoding pattern as the other getters, keyed by site ID.
        NamePair.Set nps = querySiteInfo();
        int c = nps.size();
        SiteSet ss = new SiteSet();
        try {
            for (int i = 0; i < c; i++) {
                NamePair np = nps.elementAt(i);
                ByteArrayInputStream bis = new ByteArrayInputStream(np.bya);
                DataInputStream dis = new DataInputStream(bis);
                SiteInfo si = SiteInfo.read(dis);
                ss.addMulti(new Site(s, np.sName, si));
            }
        }
        catch (IOException e) { Debug.fail(e); }
        return ss;
    }
    public void addSite(String sSiteID, SiteInfo si) {
        class AddSite extends DBUpdate {
            private String sSiteID;
            private SiteInfo si;
            public AddSite(String sSiteID, SiteInfo si)
            { this.sSiteID = sSiteID; this.si = si; }
            public void dispatch() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                DataOutputStream dos = new DataOutputStream(bos);
                try { si.write(dos); }
                catch (IOException e) { Debug.fail(e); }
                insertSiteInfo(sSiteID, bos.toByteArray());
            }
        }
        q.post(new AddSite(sSiteID, si.copy()));
    }
    public void removeSite(String sSiteID) {
        class RemoveSite extends DBUpdate {
            private String sSiteID;
            public RemoveSite(String sSiteID) { this.sSiteID = sSiteID; }
            public void dispatch() { deleteSiteInfo(sSiteID); }
        }
        q.post(new RemoveSite(sSiteID));
    }
    public void updateSite(String sSiteID, SiteInfo si) {
        removeSite(sSiteID);
        addSite(sSiteID, si);
    }

    // Enrollment info.
    public EnrollmentSet getEnrollments() {

        // Returned as the subclass builds it; no blob decoding happens here.
        return queryEnrollments();
    }

    /**
     * As with addRef, e is queued without a copy, and its three fields are passed by position to
     * insertEnrollment.
     */
    public void addEnrollment(Enrollment e) {
        class AddEnrollment extends DBUpdate {
            private Enrollment e;
            public AddEnrollment(Enrollment e)
               { this.e = e; }
            public void dispatch() {
                  insertEnrollment(e.sUserName, e.sName, e.sPhraseID);
               
            }
        }
        q.post(new AddEnrollment(e));
    }


    /**
     * Deletes the single enrollment keyed by user name and phrase ID.
     */
    public void removeEnrollment(String sUserName, String sPhraseID) {
        class RemoveEnrollment extends DBUpdate {
            private String sUserName;
            private String sPhraseID;
            public RemoveEnrollment(String sUserName, String sPhraseID)
               { this.sUserName = sUserName; this.sPhraseID = sPhraseID; }
            public void dispatch() {
               deleteEnrollment(sUserName, sPhraseID); }
        }
        q.post(new RemoveEnrollment(sUserName, sPhraseID));
    }

    // Department call info.
    public DeptCallInfoSet getDeptCallInfoSet(String sLocationName) {
        return queryDeptCallInfoSet(sLocationName);
    }

    /**
     * dci is queued itself rather than a copy, so the subclass sees its state as of dispatch time.
     */
    public void addDeptCallInfo(String sLocationName, DeptCallInfo dci) {
        class AddDeptCallInfo extends DBUpdate {
            private String sLocationName;
            private DeptCallInfo dci;
            public AddDeptCallInfo(String sLocationName, DeptCallInfo dci) {
               this.sLocationName = sLocationName; this.dci = dci; }
            public void dispatch() {
               insertDeptCallInfo(sLocationName, dci); }
        }
        q.post(new AddDeptCallInfo(sLocationName, dci));
    }

    /**
     * Maps to the subclass's update statement rather than the delete-then-insert pairs used by the
     * other update methods.
     */
    public void replaceDeptCallInfo(String sLocationName, DeptCallInfo dci) {
        class ReplaceDeptCallInfo extends DBUpdate {
            private String sLocationName;
            private DeptCallInfo dci;
            public ReplaceDeptCallInfo(String sLocationName, DeptCallInfo dci) {
               this.sLocationName = sLocationName; this.dci = dci; }
            public void dispatch() {
               updateDeptCallInfo(sLocationName, dci); }
        }
        q.post(new ReplaceDeptCallInfo(sLocationName, dci));
    }

    /**
     * With a DeptCallInfo this removes that one entry; the overload below, taking only the
     * location, calls the whole-location delete.
     */
    public void removeDeptCallInfo(String sLocationName, DeptCallInfo dci) {
        class RemoveDeptCallInfo extends DBUpdate {
            private String sLocationName;
            private DeptCallInfo dci;
            public RemoveDeptCallInfo(String sLocationName, DeptCallInfo dci) {
               this.sLocationName = sLocationName; this.dci = dci; }
            public void dispatch() {
               deleteDeptCallInfo(sLocationName, dci); }
        }
        q.post(new RemoveDeptCallInfo(sLocationName, dci));
    }

    public void removeDeptCallInfo(String sLocationName) {
        class RemoveDeptCallInfo extends DBUpdate {
            private String sLocationName;
            public RemoveDeptCallInfo(String sLocationName) {
               this.sLocationName = sLocationName; }
            public void dispatch() {
               deleteDeptCallInfo(sLocationName); }
        }
        q.post(new RemoveDeptCallInfo(sLocationName));
    }

    // Dynamic grammar.
    public void writeDynamicGrammar(String sKey, DataOutputStream s) throws IOException {

        // The stream parameter s hides the Server field s, so in this method s is the output
        // stream. Layout: 8-byte timestamp, then a 4-byte length and the source bytes, then a
        // 4-byte length and the binary bytes; a 10-byte source and a 20-byte binary give 8 + 4 +
        // 10 + 4 + 20 = 46 bytes.
        s.writeLong(queryNuanceTimeStamp(sKey));

        byte[] bySource = queryNuanceSource(sKey);
        s.writeInt(bySource.length);
        s.write(bySource, 0, bySource.length);

        byte[] byBinary = queryNuanceBinary(sKey);
        s.writeInt(byBinary.length);
        s.write(byBinary, 0, byBinary.length);
    }

    public void readDynamicGrammar(String sKey, DataInputStream s) throws IOException {

        // Here too s is the stream. Each part is replaced by a direct delete and insert on the
        // caller's thread, bypassing the update queue and its commit count, and fields are read in
        // the order writeDynamicGrammar wrote them.
        deleteNuanceTimeStamp(sKey);
        insertNuanceTimeStamp(sKey, s.readLong());

        // The length prefix sizes the buffer; a negative length throws NegativeArraySizeException,
        // and a short stream makes readFully throw EOFException after the timestamp row has
        // already been replaced.
        byte[] bySource = new byte[s.readInt()];
        s.readFully(bySource);
        deleteNuanceSource(sKey);
        insertNuanceSource(sKey, bySource);

        byte[] byBinary = new byte[s.readInt()];
        s.readFully(byBinary);
        deleteNuanceBinary(sKey);
        insertNuanceBinary(sKey, byBinary);
    }

    // Voiceprint.
    public void writeVoiceprint(String sKey, DataOutputStream s) throws IOException {

        // s is again the stream, not the server. Layout: 8-byte timestamp then a length-prefixed
        // model, so an n-byte model takes 12 + n bytes.
        s.writeLong(queryNuanceSVTimeStamp(sKey));

        byte[] bySVModel = queryNuanceSVModel(sKey);
        s.writeInt(bySVModel.length);
        s.write(bySVModel, 0, bySVModel.length);
    }

    /**
     * Mirrors writeVoiceprint field for field, replacing each row directly rather than through the
     * queue.
     */
    public void readVoiceprint(String sKey, DataInputStream s) throws IOException {

        deleteNuanceSVTimeStamp(sKey);
        insertNuanceSVTimeStamp(sKey, s.readLong());

        byte[] bySVModel = new byte[s.readInt()];
        s.readFully(bySVModel);
        deleteNuanceSVModel(sKey);
        insertNuanceSVModel(sKey, bySVModel);
    }

    /**
     * Logged at level 25 with a fixed prefix; flush and the queue's LogThread both report through
     * here.
     */
    protected void log(String s) {
        Log.log(25, "MySQL. " + s);
    }

/* DB Update Queue -------------------------------------------------------------------*/
    private static class DBUpdateQ extends Q {
        /**
         * Back-reference used to bump db.cToCommit and to log through db.log.
         */
        private final DB db;

        public DBUpdateQ(DB db) {
            super("DBUpdate", 25000);
            this.db = db;
        }

        /**
         * The monitor thread is started before the queue itself and only reads size().
         */
        public void start() {

            // Start monitor which reports queue size.
            new LogThread(this).start();

            // Start the queue.
            super.start();
        }

        public void post(DBUpdate u) {

            super.post(u);

            // Every event posted through here counts toward the next commit, including the Flushed
            // and Commit markers; commitTrans clears the count right after posting its Commit.
            db.cToCommit++;
        }

        private static class LogThread extends Thread {

            private final DBUpdateQ queue;

            public LogThread(DBUpdateQ q) {
                super("DB Log");
                this.queue = q;
            }

            /**
             * Every 10 seconds logs the queue length when it is non-zero. Any exception from
             * sleep, an interrupt included, is swallowed, so the loop never ends.
             */
            public void run() {
                while (true) {
                    if (queue.size() > 0) {
                        queue.db.log("DB Stats. QueueSize=" + queue.size());
                    }
                    try { Thread.sleep(10000L); }
                    catch (Exception e) { }
                }
            }
        }
    }

    /**
     * Empty marker type: every event this class posts to q is a DBUpdate, so each goes through the
     * counting post above.
     */
    private static class DBUpdate extends Q.Event {
    }

/* Heartbeat Event -------------------------------------------------------------------*/
    private class Heartbeat extends Q.Event {
       /**
        * Inner rather than static so it can call this DB's queries and reach the server through s.
        * The system info read and the timestamp read run with their results discarded, then the
        * same instance reposts itself, continuing the chain begun in start.
        */
       public void dispatch() {                                           
          Log.log("DB Heartbeat");                                  
          getSystemInfo();
          queryNuanceTimeStamp("");                                          
          // msHeartRate is read again on each repost, so a later DB construction changes the next
          // interval.
          s.post(msHeartRate, this);                                         
       }
    }
}
