/*
 * Tracks one user's badge as the device sends pings, touches, logs and requests, and reacts to
 * each change by signalling the badge or telling the user's managers. handlePing is the main path:
 * it keeps the previous and current PingInfo, stamps the ping time, and then runs a fixed sequence
 * of checks that compare the new ping against cached state. These checks cover address, badge
 * state, DND, options, cluster, label, assignment, auto-logout, access point and messages.
 * Connection status is derived from the last ping time plus a per-device timeout, so getters such
 * as isDND, isGen1 and getAPMACAddr report defaults once pings stop. The cached addresses and AP
 * are updated only when the device reports a different value.
 */
package server;

import java.net.InetAddress;

import updater.Updater;

import util.Util;

public class BadgeMan {
    // don't change values or order
    public static final int usOff = 0;
    public static final int usOffNetwork = 1;
    public static final int usFirstPing = 2;
    public static final int usStandby = 3;
    public static final int usActive = 4;
    public static final int usPoweringDown = 5;

    private static final String[] saBadgeStateNames = new String[] {
        "Off",
        "OffNetwork",
        "FirstPing",
        "Standby",
        "Active",
        "PoweringDown"
    };

    // don't change values or order
    private static final int ltGeneral= 0;
    private static final int ltFail = 1;
    private static final int ltInventory = 2;
    private static final int ltJitterBuffer = 3;
    private static final int ltUnexpectedCMEvent = 4;
    private static final int ltUnexpectedLEAPEvent = 5;
    private static final int ltUDP = 6;
    private static final int ltEPEX = 7;

    private static final String[] saLogTypeNames = new String[] {
        "General",
        "Fail",
        "Inventory",
        "JitterBuffer",
        "UnexpectedCMEvent",
        "UnexpectedLEAPEvent",
        "UDP",
        "EPEX"
    };

    /**
     * User may be swapped by setUser, and every check reads this field at call time.
     */
    private User u;
    /**
     * Starts as an empty PingInfo so that in-charger and DND queries work before any ping arrives.
     */
    private PingInfo pi;
    /**
     * Null until the first ping; checkNewVMessagesOrChat compares it with pi to detect a DND-off
     * transition.
     */
    private PingInfo piLast;
    private int ipAddr;
    private String sIPAddr; // cache
    private String sPhoneClientIPAddr; // cache
    private InetAddress ina; // cache
    private MACAddr maAP;
    /**
     * Starts at 0, so isConnected stays false until handlePing or setLastPingTime sets a real
     * time.
     */
    private long iLastPingTime;
    private boolean bLinkFailed;
    private int iVersion; // OS software version, communicated via ping
    /**
     * Set only after a periodic auto-login check succeeds, so failed checks do not delay the next
     * attempt.
     */
    private long iLastCheckAutoLoginMillis;
    /**
     * Holds the last DND value written to the report log, so that only transitions are logged.
     */
    private boolean bLastDND;

    public BadgeMan(User u)
    {
        this.u = u;
        this.pi = new PingInfo();
        this.sIPAddr = "";
        this.sPhoneClientIPAddr = "";
        this.maAP = MACAddr.maNull;
    }

    public void setUser(User u) { this.u = u; }

    // Device is still connected.
    public boolean isConnected() {
        // The boundary counts as connected: with a 30000 ms timeout and a ping at time t, the
        // device is connected at t+30000 and disconnected at t+30001.
        return System.currentTimeMillis() <= iLastPingTime+getPingTimeoutMillis();
    }

    private long getPingTimeoutMillis() {
        return DeviceInfo.getPingTimeoutMillis(u.getMACAddr());
    }

    // Device is connected and in charger.
    public boolean isInCharger() {
        return isConnected() && pi.bInCharger;
    }

    public long getLastPingTime() { return this.iLastPingTime; }
    public void setLastPingTime(long iTime) { this.iLastPingTime = iTime; }

    public static String getBadgeStateName(int iBadgeState) {
        // Out-of-range states fail the assertion rather than returning a placeholder name.
        Debug.assertx(0 <= iBadgeState && iBadgeState < saBadgeStateNames.length);
        return saBadgeStateNames[iBadgeState];
    }

    public static String getLogTypeName(int iType) {
        // Unknown codes produce text instead of failing; for example, type 9 gives "Unknown Log
        // Type: 9 " with a trailing space.
        if (0 <= iType && iType < saLogTypeNames.length)
            return saLogTypeNames[iType];
        else
            return new StringBuffer().append("Unknown Log Type: ").append(iType).append(" ").toString();
    }

    public int getIPAddr() {
        return this.ipAddr;
    }

    public String getDottedIPAddr() {
        return this.sIPAddr;
    }

    public String getDottedDeviceIPAddr() {
        // Phone clients report their own address inside the ping, which can differ from the packet
        // source address cached in sIPAddr.
        return u.isPhoneClient() ? this.sPhoneClientIPAddr : this.sIPAddr;
    }

    public InetAddress getInetAddr() {
        return this.ina;
    }

    public String getDottedPhoneClientIPAddr() {
        return this.sPhoneClientIPAddr;
    }

    public MACAddr getAPMACAddr() {
        return isConnected() ? maAP : MACAddr.maNull;
    }

    public String getLocationName() {
        return this.u.getLocationName();
    }

    public boolean isDND() {
        return isConnected() && pi.bDND;
    }

    public boolean isGen1() {
        return isConnected() && Updater.isGen1(iVersion);
    }

    /**
     * Returns false without sending anything when no ping has arrived within the timeout.
     */
    public boolean uploadBadgeLogs() {
        if (!isConnected())
            return false;
        sendSignal(new BadgeSignal.UploadLogs(u));

        return true;
    }


    public void handleLinkFailed() {
        this.bLinkFailed = true;
    }

    public void handlePing(InetAddress ina, PingInfo pi, int iVersion, String sPhoneClientIPAddr) {
        // The previous ping must be saved before it is replaced, because checkNewVMessagesOrChat
        // compares the old and new DND flags.
        this.piLast = this.pi;
        this.pi = pi;
        this.iVersion = iVersion;

        // The time is stamped before the checks so that isConnected, and the getters that depend
        // on it, are true while they run.
        this.iLastPingTime = System.currentTimeMillis();

        // Addresses are refreshed before checkBadgeState, because handleFirstPing reads
        // getDottedDeviceIPAddr and pushes the address to UserMan.
        checkChangedIPAddr(ina);
        checkChangedPhoneClientIPAddr(sPhoneClientIPAddr);
        checkBadgeState();
        checkDND();
        checkChangedOptions();
        checkChangedCluster();
        checkChangedLabel();

        // When the badge reports a different user, checkChangedAssignment has already sent the
        // name, so the name check and status update are skipped.
        if (!checkChangedAssignment()) {
            checkSendNameSignal(pi);
            if(!u.isPhoneClient())
            	u.getTMessageMan().updateStatus(pi.byMessageStatus);
        }
        
        // An auto-logout or power-down takes precedence over AP and message handling; when the AP
        // changed, the message check is skipped for this ping.
        if (!checkAutoLogOut() && !checkChangedAP())
        {
            //check for new messages or show active chat rooms
            checkNewVMessagesOrChat();
        }

        // Cleared last, so that handleStandby during this ping still sees a link failure reported
        // since the previous ping.
        bLinkFailed = false;
    }
    
    private void checkSendNameSignal(PingInfo pi)
    {
        // send name.
        String sFullName=this.u.getFullNameOnBadge(this.u);
        // The name is re-sent on each ping until the badge echoes back the same text.
        if(!sFullName.equals(pi.sFullName))
            u.sendName();  
    }

    /*
       Handle a touch event sent directly by the client.
    */
    public void handleTouch(InetAddress ina, int iTouchCode) {
        checkChangedIPAddr(ina);
        this.u.getState().handleTouch(iTouchCode);
    }

    private void checkBadgeState() {
        // Off and OffNetwork have no case and cause no action.
        switch (pi.iBadgeState) {
          case usFirstPing: handleFirstPing(); break;
          case usStandby: handleStandby(); break;
          case usActive: handleActive(); break;
          case usPoweringDown: handlePoweringDown(); break;
        }
    }

    private void checkDND() {
        // DND is reported only for an idle, logged-in user; otherwise false is logged, so a call
        // or logout also ends a logged DND period.
        logDND(!u.isActive() && !u.getName().equals("") ? pi.bDND : false);
    }

    private void logDND(boolean bDND) {
        if (bDND != bLastDND) {
            ReportLog.log("DND", 0, u, bDND ? "true" : "false");
            bLastDND = bDND;
        }
    }

    private void handlePoweringDown() {
        Log.log(2, u, "Badge powered down");
        // An active call is treated as a lost link when the badge announces it is powering down.
        if (u.isActive()) {
            u.getSignalMan().linkFailed();
        }
    }

    private void handleFirstPing() {
        if (!u.getName().equals(""))
            u.getServer().getApplicationEventMan().notifyConnectedAndLoggedIn(getDottedDeviceIPAddr(), u);
        
        if (u.isActive()) {
            u.getState().handleFirstPing();
        }
        u.getServer().getUserMan().setIPAddr(u);
    }

    private void handleActive() {
        // A badge reporting Active while the user is not active has its call ended on the server
        // side as well.
        if (!u.isActive())
            u.getCallMan().endCall(false);
    }

    private void handleStandby() {
        // A badge back in Standby after a link failure ends any call left over from before the
        // failure.
        if (bLinkFailed)
            u.getCallMan().endCall(false);
    }

    // Handle a log informational message sent directly by the device.
    public void handleLog(InetAddress ina, int iType, String sLog, MACAddr ma) {
        checkChangedIPAddr(ina);

        String sLogType = getLogTypeName(iType);

        // Inventory records are stored as devices and then fall through to be logged like General
        // and Fail; the other five types skip the text log but still reach the report log below.
        switch (iType) {
          case ltInventory:
            handleInventory(sLog);
            // fall through
          case ltGeneral:
          case ltFail:
            Log.log(24, this.u, new StringBuffer().append("Log: Type=").append(sLogType).append(" MACAddr=").append(ma).append(" Text=").append(sLog).toString());
            break;
          case ltJitterBuffer:
          case ltUnexpectedCMEvent:
          case ltUnexpectedLEAPEvent:
          case ltUDP:
          case ltEPEX:
                break;
        }

        // The report log line is comma-separated as type name, MAC address, text.
        ReportLog.log("BadgeLog", 0, this.u, new StringBuffer().append("").append(sLogType).append(",").append(ma).append(",").append(sLog).toString());
    }

    private void handleInventory(String sLog) {
        // The fourth colon-separated field is taken as the serial number, together with the AP
        // currently cached for this badge.
        String sSerialNo = StringSet.fromDelimited(sLog, ":").elementAt(3);

        u.getServer().getDeviceMan().createOrUpdateDevice(u.getMACAddr(), sSerialNo, maAP);
    }

    // Handle a binary data sent directly by the client.
    public void handleBinaryLog(InetAddress ina, int iType, byte[] byLog, MACAddr ma) {
        checkChangedIPAddr(ina);

        // The bytes are logged as a hex string; the type code is logged as a number because it is
        // not mapped to a name.
        String sLog = Util.byteArrayToHex(byLog);
        Log.log(24, this.u, new StringBuffer().append("Binary Log: Type=").append(iType).append(" MACAddr=").append(ma).append(" Message=").append(sLog).toString());

        ReportLog.log("BadgeLog", 0, this.u, new StringBuffer().append("Binary,").append(ma).append(",").append(sLog).toString());
    }

    public void handleCall(String sName, boolean bUrgent) {
        // Calls placed from the badge are ignored while the user is already active or when the
        // name does not resolve to an entity.
        if (!this.u.isActive()) {
            Entity e = Entity.getEntity(this.u.getServer(), sName);
            if (e == null) {
                return;
            }

            CallMan cm = this.u.getCallMan();
            cm.sendCallerName("VOCERA");
            cm.setState(new PlaceCMState(cm, e, bUrgent));
        }
    }

    public void handleGetBadgeSettings(int iDeviceType) {
        sendSignal(new BadgeSignal.BadgeSettings(u, iDeviceType));
    }

    public void handleBadgeSettings(BadgeSettingSet bss) {
        // Settings sent while no user is logged in are dropped.
        if (!u.getName().equals(""))
            u.getServer().getUserMan().setBadgeSettings(u, bss);
    }

    // Caches the address and its dotted form whenever the address changes.
    private void checkChangedIPAddr(InetAddress ina) {
        // On the first call this.ina is null, so any address counts as a change, and the signal
        // manager is not told of a move.
        if (!ina.equals(this.ina)) {
            InetAddress inaOld = this.ina;
            int ipAddrOld = this.ipAddr;

            this.ina = ina;
            this.ipAddr = NetworkMan.getIPAddr(ina);
            this.sIPAddr = ina.getHostAddress();

            if (inaOld != null)
                u.getSignalMan().changeIPAddr(inaOld, ina);
            this.u.getState().handleChangedIPAddr(ipAddrOld);
            // For phone clients UserMan is updated by checkChangedPhoneClientIPAddr instead, since
            // their device address comes from the ping.
            if(!u.isPhoneClient())
            	this.u.getServer().getUserMan().setIPAddr(this.u);
        }
    }

    private void checkChangedPhoneClientIPAddr(String sPhoneClientIPAddr) {
        // The cache starts as "", so the first non-empty address a phone client reports triggers
        // an update.
        if (!this.sPhoneClientIPAddr.equals(sPhoneClientIPAddr)) {
            this.sPhoneClientIPAddr = sPhoneClientIPAddr;
            this.u.getServer().getUserMan().setIPAddr(this.u);
        }
    }

    private boolean checkChangedAssignment() {
        // Returns true when the badge still carries another user's name; that user's message
        // status is updated, and this user's messages and name are pushed to the badge.
        if (pi.sUserName.equals(u.getUserName()))
            return false;

        User uOld = u.getUserMan().getUser(pi.sUserName);
        if (uOld != null){
        	uOld.getTMessageMan().updateStatus(pi.byMessageStatus);
        }
        u.getTMessageMan().downloadAll();
        u.sendName();
        
        return true;
    }

    // Inform user/device of changed options.
    private void checkChangedOptions() {
        // The badge echoes back its options; any mismatch re-sends the user's current options.
        if (pi.iOptions != u.getOptions())
            sendSignal(new BadgeSignal.Options(u));
    }

    private void checkChangedCluster() {
        ClusterMan cm = u.getServer().getClusterMan();
        // A hash mismatch means the badge holds an out-of-date server list, which is re-sent in
        // full.
        if (pi.iServerNamesHash != cm.getClusterHash())
            u.getSignalMan().sendServerNamesSignal();
    }

    private void checkChangedLabel() {
        // return if download disallowed at server or device level
        if (!u.getServer().getConfig().isDownloadLabel())
            return;
        if (!DeviceInfo.isDownloadLabel(u.getMACAddr()))
            return;

        // The label is re-sent only when both the server and device allow downloads and the
        // badge's label hash differs.
        if (u.getDeviceLabelHash() != pi.iLabelHash)
            this.sendSignal(new BadgeSignal.Label(u, u.getDeviceLabel()));
    }

    private boolean checkAutoLogOut() {
        // Applies only to an idle badge sitting in the charger that is not already powering down;
        // it logs out a named user when option 2 is set, and otherwise powers the badge down.
        if (pi.bInCharger && u.isAutoLogOut() && !u.isActive() && pi.iBadgeState != usPoweringDown) {
            if (!this.u.getUserName().equals("") && this.u.getSystemInfo().hasOptions(2L))
                u.logout();
            else
                sendPowerDown();
            return true;
        }

        return false;
    }

    private boolean checkChangedAP() {
        // The AP name is also re-sent on every first ping, even when the AP is unchanged, so that
        // a freshly started badge gets it.
        if (!maAP.equals(pi.maAP) || pi.iBadgeState == usFirstPing) {
            this.maAP = pi.maAP;
            this.u.getSignalMan().sendSignal(new BadgeSignal.APName(u, getLocationName()));
            this.u.getState().handleChangedAP();
            // A local-site change is requested as an idle change only when the user is not active
            // and this is not a first ping.
            return u.checkChangeLocalSite(!u.isActive() && pi.iBadgeState != usFirstPing);
        }

        return false;
    }

    private boolean checkNewVMessagesOrChat() {
    	if (u.isActive()) {
    		return false;
    	}
        // If there's no ChangedAP because we go from connected / !dnd to dnd,
        // let's still check for messages.
        if ((pi.iBadgeState == usFirstPing && !pi.bDND)
                || (piLast != null && piLast.bDND && !pi.bDND)) {
        	// When piLast is null the first-ping branch was taken, so the || short-circuits before
        	// piLast.bDND is read; the message, chat and auto-login checks stop at the first that
        	// returns true.
        	return u.checkNewVMessages(false, (pi.iBadgeState == usFirstPing || piLast.bDND) && !pi.bDND)
        	|| u.checkActiveChatRoom() || checkAutoLogin();
        }
        return false;
    }

    private boolean checkAutoLogin() {
    	// A badge in the charger never auto-logs in.
    	if (pi.bInCharger) {
    		return false;
    	} else if (u.getServer().getConfig().isCheckAutoLogin() && !u.isGen1() && pi.cFirstPings == 0) {
    		return u.checkAutoLogin();
    	} else {
    		// Periodic fallback: a period of 60 secs gives 60000 ms, and a period of 0 disables
    		// it.
    		long cPeriod = u.getServer().getConfig().getCheckAutoLoginPeriodSecs() * 1000L;
    		if (cPeriod != 0 && System.currentTimeMillis() - iLastCheckAutoLoginMillis >= cPeriod) {
    			if (u.checkAutoLogin()) {
    				iLastCheckAutoLoginMillis = System.currentTimeMillis();
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    public int getBadgeState() { return pi.iBadgeState; }

    public void sendLogOutSignal() {
        sendSignal(new BadgeSignal.LogOut(u));
    }

    private void sendPowerDown() {
        sendSignal(new BadgeSignal.PowerDown(u));
    }

    private void sendSignal(BadgeSignal si) {
        u.getSignalMan().sendSignal(si);
    }
}
