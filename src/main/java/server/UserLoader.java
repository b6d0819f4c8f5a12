/*
 * Turns VSData records into users held by the user manager, and also updates, removes and backs
 * them up. Creating and updating each run a chain of checks before calling the user manager: login
 * and internal-name clashes, the reserved administrator login, site capacity and license counts.
 * Before each create or update, and in the whole-system sweep, references to deleted users and
 * groups are trimmed from the user's info. Backup walks a snapshot of names, one user per queue
 * event.
 */
package server;

import java.util.Enumeration;

public class UserLoader extends Loader
{
        public UserLoader(Server s, int iSession) { this(s, iSession, null); }
        /**
         * The user manager is fetched once here and used by every method through um.
         */
        public UserLoader(Server s, int iSession, StringBuffer sbError)
        {
                super(s, iSession, sbError);
                um = s.getUserMan();
        }

        /**
         * A record that fails with a DLException is reported, and the loop goes on to the next
         * one. Progress is i*100/c, so record 5 of 20 reports 25; when c is 0 the loop never runs.
         */
        public void load(VSDataInputStream dis, String sKey) throws DLException
        {
                if (!dis.readSetX(sKey))
                        error(Text.format("T.Expecting user data on key %1.", sKey));
                // Built once from the server defaults and used as the template for every record in
                // the set.
                UserData udDefault = new UserData(s);
                for (int i = 0, c = dis.size(); i < c; i++)
                {
                        // Each record is read inside its own readSet/endReadSet bracket, which is
                        // closed both on success and after a caught DLException.
                        dis.readSet(i, "loadUsers");
                        try
                        {
                                UserData ud = loadUser(dis, udDefault);
                                reportStatus(Text.get("T.Adding users..."), ud.ui.p.getFullName(), (i * 100) / c);
                        }
                        catch (DLException e)
                        { reportError(Text.get("T.Adding users..."), e.getMessage(), (i * 100) / c); }
                        dis.endReadSet("loadUsers");
                }
                dis.endReadSet();
        }

        public EntityData load(VSDataInputStream dis) throws DLException
        { return loadUser(dis, new UserData(s)); }

        public UserData loadUser(VSDataInputStream dis, UserData udDefault) throws DLException
        {
                UserData ud = UserData.read(dis, udDefault);
                createUser(ud);
                return ud;
        }

        public EntityData create(EntityData ed) throws DLException
        { return createUser((UserData) ed); }

        /**
         * The checks run in this order, each with its own code: login already in use (4), reserved
         * login (28), internal name already in use (4), site capacity for ordinary users or
         * address entries (28), then the license limits. An empty login or an empty internal name
         * skips its clash check.
         */
        public UserData createUser(UserData ud) throws DLException
        {
                if (!ud.ui.p.sLogin.equals("") &&
                    um.getUserWithLogin(ud.ui.p.sLogin) != null)
                {
                        error(Text.format(
                                "T.Cannot create user with User ID %1 - user with that User ID already exists.",
                                ud.ui.p.sLogin),
                                4);
                }

                // The reserved login is the Text.get value for T.Administrator compared ignoring
                // case, so any case variant of it is refused.
                if (Text.equalsIgnoreCase(ud.ui.p.sLogin, Text.get("T.Administrator")))
                {
                        error(Text.format(
                                "T.Cannot create user with User ID %1",
                                ud.ui.p.sLogin),
                                28);
                }
                
                User u;
                if (!ud.sName.equals("") && (u = um.getUser(ud.sName)) != null)
                {
                        error(Text.format(
                                "T.Cannot create user with internal name %1 - internal name already used by %2.",
                                ud.sName, u.getFullName()),
                                4);
                }

                if (ud.ui.p.isOrdinary() && !um.checkCapacity(ud.ui))
                {
                        error(Text.format(
                                "T.cannot create user with User ID %1 - capacity limit exceeded for site %2",
                                ud.ui.p.sLogin, getExtName(ud.ui.p.sSite)),
                                28);
                }

                if (ud.ui.p.isAddress() && !um.checkCapacity(ud.ui))
                {
                        error(Text.format(
                                "T.cannot create address book entry with name %1 - capacity limit exceeded for site %2",
                                ud.ui.p.getFullName(), getExtName(ud.ui.p.sSite)),
                                28);
                }

                checkLicense(ud.ui);

                create(ud);

                return ud;
        }

        /**
         * Only ordinary users are counted against licenses. A limit of 0 turns off the user and
         * login checks; otherwise reaching the limit rejects, so with a limit of 10 and 10 users
         * the next is refused. The login limit applies only when the new user has a non-null MAC
         * address.
         */
        protected void checkLicense(UserInfo ui) throws DLException
        {
                if (!ui.p.isOrdinary())
                        return;                 // only ordinary users are checked

                LicenseMan lm = s.getLicenseMan();

                int cLicenses = lm.getCountUsers();
                if (cLicenses != 0 && um.getCountUsers() >= cLicenses)
                {
                        error(Text.format(
                                "T.Cannot create user %1 - license limit exceeded.",
                                ui.p.getFullName()),
                                11);
                }

		int cLogins = lm.getCountLogins();
                if (!ui.ma.isNull() &&
                    cLogins != 0 && um.getCountLogins() >= cLogins)
                {
                        error(Text.format(
                                "T.Cannot create user %1 - login license limit exceeded.",
                                ui.p.getFullName()),
                                17);
                }

                // This check tests equality and has no exemption for zero. With a limit of 5 and 5
                // phone-access users, a new phone-access user is refused; with a limit of 0 and
                // none counted, any is refused.
                int cPhoneAccess = lm.getCountPhoneAccess();
                if (cPhoneAccess == um.getCountPhoneAccess() &&
                    ui.o.isPhoneAccess(s.getSystemInfo()))
                {
                        error(Text.format(
                                "T.Cannot create user %1 - phone access license limit exceeded.",
                                ui.p.getFullName()),
                                36);
			}
                }

        /**
         * Order matters here. Stale references are trimmed first, then um.createUser returns the
         * internal name actually used, which replaces ud.sName before the user is looked up to
         * receive its data.
         */
        protected void create(UserData ud)
        {
                trimRemoved(ud.ui);
                ud.sName = um.createUser(ud.sName, ud.ui);

                // load the user's messages and enrollments
                User u = um.getUser(ud.sName);
                // Voice and text messages go to the user's own managers, while enrollments go to
                // the server-wide enrollment manager.
                u.getVMessageMan().loadMessages(ud.vms);
                resetDeliveryStatus(ud.tms);
                u.getTMessageMan().loadMessages(ud.tms);
                s.getEnrollmentMan().loadEnrollments(ud.es);

                // load the user's speech vector file
                if (!ud.sName.equals(""))
                        SpeechPort.loadSVFile(s, ud.sName);
        }

        /**
         * Empty here. create calls it on the text messages just before loading them, so a subclass
         * can override it to change them.
         */
        protected void resetDeliveryStatus(TMessageSet tms)
        {
        }

        /**
         * The record is read with the user's current data as its defaults, then goes through the
         * same private update checks as an update by internal name.
         */
        public UserData updateUserWithLogin(VSDataInputStream dis) throws DLException
        {
                String sLogin = dis.readLoginName("Login Name", "", true);

                User u = um.getUserWithLogin(sLogin);
                if (u == null)
                {
                        error(Text.format(
                                "T.Cannot update user with User ID %1 - no such user exists.",
                                sLogin),
                                5);
                }

                return update(UserData.read(dis, u.getUserData()));
        }

        /**
         * Finds the user by internal name and reports code 24, where updateUserWithLogin finds by
         * login and reports 5.
         */
        public EntityData update(VSDataInputStream dis) throws DLException
        {
                String sName = dis.readUserName("Internal Name", "", true);

                User u = um.getUser(sName);
                if (u == null)
                {
                        error(Text.format(
                                "T.Cannot update user with internal name %1 - no such user exists.",
                                sName),
                                24);
                }

                return update(UserData.read(dis, u.getUserData()));
        }

        public EntityData update(EntityData edNew, EntityData edBase) throws DLException
        { return updateUser((UserData) edNew, (UserData) edBase); }

        /**
         * When udBase carries real info, udNew.ui is merged against the user's current info and
         * the base before the checks run. With a null base, udNew.ui is used as given.
         */
        public EntityData updateUser(UserData udNew, UserData udBase) throws DLException
        {
                User u = um.getUser(udNew.sName);
                if (u == null)
                {
                        error(Text.format(
                                "T.Cannot update user with internal name %1 - no such user exists.",
                                udNew.sName),
                                24);
                }

                if (!udBase.ui.isNull())
                        udNew.ui.merge(s.getSystemInfo(), u.getUserInfo(), udBase.ui);

                return update(udNew);
        }

        /**
         * Shared by every update path. The login clash is checked only when the login differs,
         * ignoring case, from the user's current one, so changing only its case passes.
         */
        private UserData update(UserData ud) throws DLException
        {
                User u = um.getUser(ud.sName);

                String sLogin = ud.ui.p.sLogin;
                User uLogin = um.getUserWithLogin(sLogin);
                if (!Text.equalsIgnoreCase(u.getLoginName(), sLogin) &&
                    uLogin != null && u != uLogin)
                {
                        error(Text.format(
                                "T.Cannot update user %1 - user with User ID %2 already exists.",
                                u.getFullName(), sLogin),
                                4);
                }

                if (Text.equalsIgnoreCase(sLogin, Text.get("T.Administrator")))
                {
                        error(Text.format(
                                "T.Cannot update user - user cannot have User ID %1.",
                                sLogin),
                                28);
                }

                // Applies only when a user without a badge gets a non-null MAC address; a limit of
                // 0 means no limit.
                int cLogins = s.getLicenseMan().getCountLogins();
                if (!u.isBadgeAssigned() && !ud.ui.ma.isNull() &&
                    cLogins != 0 && um.getCountLogins() >= cLogins)
                {
                        error(Text.format(
                                "T.Cannot update user %1 - login license limit exceeded.",
                                u.getFullName()),
                                17);
                }

                // An active user may not change its MAC address at all, whatever the licenses
                // allow.
                if (u.isActive() && !u.getMACAddr().equals(ud.ui.ma))
                {
                        error(Text.format(
                                "T.Cannot update active user %1 - update changes MAC address.",
                                u.getFullName()),
                                25);
                }

                // Again tests equality, and a user who already has phone access is never refused
                // here.
                int cPhoneAccess = s.getLicenseMan().getCountPhoneAccess();
                if (cPhoneAccess == um.getCountPhoneAccess() &&
                    ud.ui.o.isPhoneAccess(s.getSystemInfo()) &&
                    !u.isPhoneAccess())
                {
                        error(Text.format(
                                "T.Cannot update user %1 - phone access license limit exceeded.",
                                u.getFullName()),
                                36);
                }

                update(ud.sName, ud.ui);

                return ud;
        }

        /**
         * Trims references to removed entities before handing the info over, as create does.
         */
        protected void update(String sName, UserInfo ui) throws DLException
        {
                trimRemoved(ui);
                um.updateUser(sName, ui);
        }

        public String removeUser(VSDataInputStream dis) throws DLException
        {
                String sLogin = dis.readLoginName("Login Name", "", true);

                User u = um.getUserWithLogin(sLogin);
                if (u == null)
                {
                        error(Text.format(
                                "T.Cannot remove user with User ID %1 - no such user exists.",
                                sLogin),
                                5);
                }

                removeUser(u.getName());

                return sLogin;
        }

        /**
         * Unlike remove(String), this does not first check that the user exists.
         */
        public void removeUser(String sName) throws DLException
        {
                um.removeUser(sName);
        }

        public void remove(String sName) throws DLException
        {
                User u = um.getUser(sName);
                if (u == null)
                {
                        error(Text.format(
                                "T.Cannot remove user with internal name %1 - no such user exists.",
                                sName),
                                24);
                }

                um.removeUser(sName);
        }

	public void addVMessage(String sUserName, VMessage m) throws DLException
        {
                User u = um.getUser(sUserName);
                u.getVMessageMan().addMessage(m);
        }

        /**
         * Voice messages are matched by time stamp and text messages by sequence number, and only
         * the status is updated.
         */
        public void updateVMessage(String sUserName, VMessage m) throws DLException
        {
                User u = um.getUser(sUserName);
                u.getVMessageMan().updateMessage(m.getTimeStamp(), m.getStatus());
        }

        public void addTMessage(String sUserName, TMessage m) throws DLException
        {
                User u = um.getUser(sUserName);
                u.getTMessageMan().loadMessage(m);
        }

        public void updateTMessage(String sUserName, TMessage m) throws DLException
        {
                User u = um.getUser(sUserName);
                u.getTMessageMan().updateMessage(m.getSeqNo(), m.getStatus());
        }

        /**
         * Writes the set header now and returns. The users are written later by queued events, and
         * evDone is posted only after the set is closed.
         */
        public void unload(final VSDataOutputStream dos, String sKey, Q.Event evDone)
        {
                dos.writeSetX(sKey);

                // unloads one user per dispatch, re-posting itself until done
                class UnloadUsersEvent extends Q.Event
                {
                        /**
                         * The snapshot of ordinary, address and personal names is taken when the
                         * event is created. Users removed after that are reported as deleted
                         * rather than written.
                         */
                        public UnloadUsersEvent()
                        {
                                NameInfoMan nim = s.getNameInfoMan();
                                ssUsers = nim.getOrdinaryUserNames();
                                ssUsers.addMulti(nim.getAddressNames());
                                ssUsers.addMulti(nim.getPersonalNames());
                                cUnloaded = 0;
                        }
                        public void log() { }
                        /**
                         * Each dispatch handles one name and re-posts the same event, so other
                         * queued events run between users. An empty snapshot ends on the first
                         * dispatch, so getPercentDone never divides by zero.
                         */
                        public void dispatch()
                        {
                                // check for termination
                                if (cUnloaded == ssUsers.size())
                                {
                                        dos.endWriteSet();
                                        s.post(evDone);
                                        return;
                                }

                                // unload one more user
                                String sUser = ssUsers.elementAt(cUnloaded++);
                                User u = um.getUser(sUser);
                                if (u != null)
                                {
                                        dos.writeSet();
                                        u.getUserData().write(dos);
                                        dos.endWriteSet();
                                        reportStatus(Text.get("T.Backing up users..."), u.getFullName(),
                                                        getPercentDone());
                                }
                                else
                                        reportStatus(Text.get("T.Backing up users..."),
                                                        Text.format("T.User with internal name %1 was deleted.", sUser),
                                                        getPercentDone());

                                s.post(this);
                        }
                        /**
                         * Counted after the increment, so the 3rd name of 12 reports 25.
                         */
                        private int getPercentDone() { return (cUnloaded * 100) / ssUsers.size(); }
                        public String toString() { return "Unload User"; }
                        private StringSet ssUsers;
                        private int cUnloaded;
                }

                s.post(new UnloadUsersEvent());
        }

        /**
         * When bValidate is true, only the user's existence is checked and nothing is removed.
         */
        protected void removeUser(UserInfo ui, boolean bValidate) throws DLException
        {
                User u = um.getUserWithLogin(ui.p.sLogin);
                if (u == null)
                        error(Text.format("T.Cannot remove user with User ID %1 - no such user exists.", ui.p.sLogin));

                if (!bValidate)
                        um.removeUser(u.getName());
        }

        // sweep the system for deleted users and groups referenced by users and groups

        public void trimRemoved()
        {
                // Each user's info is trimmed on a copy, which is written back through updateUser
                // only when something was removed. A personal user whose owner is gone is removed.
                for (Enumeration e = um.getUserEnum(); e.hasMoreElements();)
                {
                        User u = (User) e.nextElement();
                        UserInfo uiC = u.getUserInfo().copy();
                        if (trimRemoved(uiC) > 0)
                                um.updateUser(u.getName(), uiC);
                        if (u.isPersonal() && u.getOwner() == null)
                                um.removeUser(u.getName());
                }
        }

        /**
         * Returns the total number of references cleared from the chat group, buddy, accept and
         * block lists, forwarding target and recent calls. The sweep saves only when this is
         * non-zero.
         */
        public int trimRemoved(UserInfo ui)
        {
                int cTrimmed = 0;

                cTrimmed += trimRemoved(ui.p);

		cTrimmed += trimRemoved(ui.sc.bsBuddies);
                cTrimmed += trimRemoved(ui.sc.ssAccept);
                cTrimmed += trimRemoved(ui.sc.ssBlock);

                cTrimmed += trimRemoved(ui.fi);
                cTrimmed += trimRemoved(ui.rci);

                return cTrimmed;
        }

        /**
         * An empty chat group means none and is left as is; a group that no longer exists is
         * cleared and counts as 1.
         */
        private int trimRemoved(UserInfo.Profile p)
        {
                if (!p.sChatGroup.equals("") && !checkEntityExists(p.sChatGroup))
                {
                        p.sChatGroup = "";
                        return 1;
                }

                return 0;
        }

	private int trimRemoved(BuddySet bs)
        {
                int cTrimmed = 0;

                // Walks backwards so that removing element i does not shift the indices still to
                // be visited.
                for (int i = bs.size(); i-- > 0;)
                {
                        if (!checkEntityExists(bs.elementAt(i).getName()))
                        {
                                bs.remove(bs.elementAt(i));
                                cTrimmed++;
                        }
                }

                return cTrimmed;
        }

        private int trimRemoved(UserInfo.ForwardingInfo fi)
        {
                // Only when iForwarding is 6 is sForwardingName checked. If that entity is gone,
                // forwarding is reset to 0 with an empty name.
                if (fi.iForwarding == 6 && !checkEntityExists(fi.sForwardingName))
                {
                        fi.iForwarding = 0;
                        fi.sForwardingName = "";
                        return 1;
                }

                return 0;
        }

        private int trimRemoved(UserInfo.RecentCallInfo rci)
        {
                // only possible local call recipients
                RecentCallSet rcs = rci.rcs;
                int cTrimmed = 0;
                for (int i = rcs.size(); i-- > 0;)
                {
                        String sOther = rcs.elementAt(i).sOther;
                        // Only user and group names are looked up; any other recipient is kept
                        // without a check.
                        if ((Entity.isUserName(sOther) || Entity.isGroupName(sOther)) &&
                                !checkEntityExists(sOther))
                        {
                                rcs.remove(i);
                                cTrimmed++;
                        }
                }

                return cTrimmed;
        }

	protected UserMan um;
}
