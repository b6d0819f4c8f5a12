/*
 * Holds a serializable summary of one named entity (a user, group, location, device or site): its
 * name, its site, a numeric type code derived from the name, and a sort key used for ordering and
 * matching. Each subclass derives its sort key from its own data and adds its own fields. write
 * emits the name, the type code and the site, followed by the subclass fields. The static read
 * consumes those same three header values and dispatches on the type code to a subclass reader,
 * which must read its fields in exactly the order its write emits them. The equals overloads
 * compare the header first and then each subclass field.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//****************************************************************************
public class NameInfo {
    /**
     * iType comes from Entity.getType on the name, not from the subclass. A subclass therefore
     * round-trips through read only when its name classifies to that subclass's code: 1 site, 2
     * group, 3 user, 4 location, 5 device.
     */
    protected NameInfo(String sName, String sSite, String sSortKey) {
        this.sName = sName;
        this.iType = Entity.getType(sName);
        this.sSite = sSite;
        this.sSortKey = sSortKey;
    }

    public String getName() {
        return sName;
    }

    public int getType() {
        return iType;
    }

    public String getSite() {
        return sSite;
    }

    public String getOwner() {
        // Acts like the NULL owner; subclasses that have an owner
        // override this.
        return "";
    }

    public boolean isUser() {
        return iType == 3;
    }

    public boolean isDevice() {
        return iType == 5;
    }

    public boolean isSite() {
        return iType == 1;
    }

    /**
     * The result depends only on the argument, not on this instance.
     */
    public int getUserType(String sUserName) {
        return UserMan.getUserType(sUserName);
    }

    /**
     * Both tests must pass: Entity must classify the name as a user name, and UserMan must accept
     * it as an ordinary one. The personal and address variants below differ only in which UserMan
     * test they use.
     */
    public static boolean isUserName(String sName) {
        return Entity.isUserName(sName) && UserMan.isOrdinaryName(sName);
    }

    public static boolean isPersonalName(String sName) {
        return Entity.isUserName(sName) && UserMan.isPersonalName(sName);
    }

    public static boolean isAddressName(String sName) {
        return Entity.isUserName(sName) && UserMan.isAddressName(sName);
    }

    public static boolean isGroupName(String sName) {
        return Entity.isGroupName(sName);
    }

    public static boolean isDeviceName(String sName) {
        return Entity.isDeviceName(sName);
    }

    public static boolean isSiteName(String sName) {
        return Entity.isSiteName(sName);
    }

    public boolean isGroup() {
        return iType == 2;
    }

    /**
     * Compares the argument with the sort key, not with the name, so for a user the argument is
     * set against "Last, First". The sign of the result follows Text.compareCI.
     */
    public int compareTo(String sName) {
        return Text.compareCI(sSortKey, sName);
    }

    public String getSortKey() {
        return sSortKey;
    }

    /**
     * Matching goes through Text.startsWithCI on the sort key. For a user the text is therefore
     * tested against "Last, First", and for a device against the MAC address string, rather than
     * against the login or the entity name.
     */
    public boolean matches(String sMatch) {
        return Text.startsWithCI(getSortKey(), sMatch);
    }

    /**
     * The parameter type is NameInfo, so this overloads rather than overrides Object.equals; it is
     * chosen only when the argument's static type is NameInfo or a subclass. At this level,
     * identity is name plus site, and each subclass extends the comparison field by field.
     */
    public boolean equals(NameInfo ni) {
        return sName.equals(ni.sName) && sSite.equals(ni.sSite);
    }

    public String getExtName() {
        // Should be overridden
        Debug.fail();
        return null;
    }

    public static String getEveryone() {
        return GroupMan.getEveryone();
    }

    public static String getEveryone(String sSite) {
        return GroupMan.getEveryone(sSite);
    }

    public String toString() {
        return sName + " " + sSortKey;
    }

    /**
     * Reads the header in the order write emits it. The site is read for every type, but
     * SiteNameInfo.read does not take it, because a site's own site is always SiteMan.getGlobal().
     * A code outside 1 to 5 reaches Debug.fail, and if that call returns, the caller gets null.
     */
    public static NameInfo read(DataInputStream s) throws IOException {
        String sName = s.readUTF();
        int iType = s.readInt();
        String sSite = s.readUTF();

        switch (iType) {
        case 1:
            return SiteNameInfo.read(s, sName);

        case 2:
            return GroupNameInfo.read(s, sName, sSite);

        case 3:
            return UserNameInfo.read(s, sName, sSite);

        case 4:
            return LocationNameInfo.read(s, sName, sSite);

        case 5:
            return DeviceNameInfo.read(s, sName, sSite);
        }

        Debug.fail();

        return null;
    }

    /**
     * Every subclass write calls this first, so each record starts with the name, type code and
     * site that read expects before it dispatches.
     */
    public void write(DataOutputStream s) throws IOException {
        s.writeUTF(sName);
        s.writeInt(iType);
        s.writeUTF(sSite);
    }

    //*************************************************************************
    public static class UserNameInfo extends NameInfo {
        /**
         * Copies from the profile in ui.p. A nonzero expire time marks the user as temporary, so
         * an iExpireTime of 0 gives bTempUser false.
         */
        public UserNameInfo(String sName, UserInfo ui) {
            this(sName, ui.p.sSite, ui.p.sLast, ui.p.sFirst, ui.p.sLogin,
                 ui.p.sOwner, ui.p.iExpireTime != 0, ui.p.sEMail,
                 ui.p.sPagerPhone);
        }

        public UserNameInfo(String sName, String sSite, String sLast,
                            String sFirst, String sLogin, String sOwner,
                            boolean bTempUser, String sEMail,
                            String sPagerPhone)
        {
            super(sName, sSite, getSortKey(sLast, sFirst));

            this.sLast = sLast;
            this.sFirst = sFirst;
            this.sLogin = sLogin;
            this.sOwner = sOwner;
            this.bTempUser = bTempUser;
            this.sEMail = sEMail;
            this.sPagerPhone = sPagerPhone;
        }

        /**
         * Builds the ordering key: last "Smith" with first "Jo" gives "Smith, Jo", and an empty
         * first name gives just "Smith" with no trailing comma.
         */
        private static String getSortKey(String sLast, String sFirst) {
            if (sFirst.equals(""))
                return sLast;
            else
                return sLast + ", " + sFirst;
        }

        public String getLastName() {
            return sLast;
        }

        public String getFirstName() {
            return sFirst;
        }

        public String getLoginName() {
            return sLogin;
        }

        /**
         * Returns the stored owner in place of the base class's empty owner.
         */
        public String getOwner() {
            return sOwner;
        }

        public boolean isTempUser() {
            return bTempUser;
        }

        /**
         * A user's external name is its login. The other subclasses return their stored external
         * name or, for devices, the MAC address.
         */
        public String getExtName() {
            return sLogin;
        }

        public String getEMail() {
            return sEMail;
        }

        public String getPagerPhone() {
            return sPagerPhone;
        }

        /**
         * Once name and site match, ni must also be a UserNameInfo for the cast to succeed; then
         * every stored field must be equal.
         */
        public boolean equals(NameInfo ni) {
            if (!super.equals(ni))
                return false;
            UserNameInfo uni = (UserNameInfo)ni;
            return sLast.equals(uni.sLast) &&
                   sFirst.equals(uni.sFirst) &&
                   sLogin.equals(uni.sLogin) &&
                   sOwner.equals(uni.sOwner) &&
                   bTempUser == uni.bTempUser &&
                   sEMail.equals(uni.sEMail) &&
                   sPagerPhone.equals(uni.sPagerPhone);
        }

        /**
         * Fields come off the stream in the order write emits them after the header. Changing the
         * order on only one side misaligns every later read.
         */
        public static UserNameInfo read(DataInputStream s, String sName,
                                        String sSite)
            throws IOException
        {
            String sLast = s.readUTF();
            String sFirst = s.readUTF();
            String sLogin = s.readUTF();
            String sOwner = s.readUTF();
            boolean bTempUser = s.readBoolean();
            String sEMail = s.readUTF();
            String sPagerPhone = s.readUTF();

            return new UserNameInfo(sName, sSite, sLast, sFirst, sLogin,
                                    sOwner, bTempUser, sEMail, sPagerPhone);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sLast);
            s.writeUTF(sFirst);
            s.writeUTF(sLogin);
            s.writeUTF(sOwner);
            s.writeBoolean(bTempUser);
            s.writeUTF(sEMail);
            s.writeUTF(sPagerPhone);
        }

        private String sLast;
        private String sFirst;
        private String sLogin;
        private String sOwner;
        private boolean bTempUser;
        private String sEMail;
        private String sPagerPhone;
    }

    //*************************************************************************
    public static class GroupNameInfo extends NameInfo {
        /**
         * Copies from gi.p; the profile's pager field becomes sPagerPhone.
         */
        public GroupNameInfo(String sName, GroupInfo gi) {
            this(sName, gi.p.sSite, gi.p.sExtName, gi.p.iGroupType,
                 gi.p.bNoCall, gi.p.sPager);
        }

        public GroupNameInfo(String sName, String sSite, String sExtName,
                             int iGroupType, boolean bNoCall,
                             String sPagerPhone)
        {
            // The external name serves as both the sort key and the result of getExtName.
            super(sName, sSite, sExtName);

            this.sExtName = sExtName;
            this.iGroupType = iGroupType;
            this.bNoCall = bNoCall;
            this.sPagerPhone = sPagerPhone;
        }

        public String getExtName() {
            return sExtName;
        }

        /**
         * Group type 1 is a department and 2 a subdepartment; any other value is neither.
         */
        public boolean isDepartment() {
            return iGroupType == 1;
        }

        public boolean isSubdepartment() {
            return iGroupType == 2;
        }

        public boolean isNoCall() {
            return bNoCall;
        }

        public String getPagerPhone() {
            return sPagerPhone;
        }

        /**
         * Follows the same cast rule as the other subclasses: ni must be a GroupNameInfo once name
         * and site match.
         */
        public boolean equals(NameInfo ni) {
            if (!super.equals(ni))
                return false;
            GroupNameInfo gni = (GroupNameInfo)ni;
            return sExtName.equals(gni.sExtName) &&
                   iGroupType == gni.iGroupType &&
                   bNoCall == gni.bNoCall &&
                   sPagerPhone.equals(gni.sPagerPhone);
        }

        /**
         * Reads the external name, group type, no-call flag and pager number, in the same order
         * write emits them.
         */
        public static GroupNameInfo read(DataInputStream s, String sName,
                                         String sSite)
            throws IOException
        {
            String sExtName = s.readUTF();
            int iGroupType = s.readInt();
            boolean bNoCall = s.readBoolean();
            String sPagerPhone = s.readUTF();

            return new GroupNameInfo(sName, sSite, sExtName, iGroupType,
                                     bNoCall, sPagerPhone);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sExtName);
            s.writeInt(iGroupType);
            s.writeBoolean(bNoCall);
            s.writeUTF(sPagerPhone);
        }

        private String sExtName;
        private int iGroupType;
        private boolean bNoCall;
        private String sPagerPhone;
    }

    //*************************************************************************
    public static class LocationNameInfo extends NameInfo {
        public LocationNameInfo(String sName, LocationInfo li) {
            this(sName, li.p.sSite, li.p.sExtName, li.p.sDescription);
        }

        public LocationNameInfo(String sName, String sSite, String sExtName,
                                String sDescription)
        {
            // A location sorts and matches by its external name. Its type code is 4, and the base
            // class has no is-method for that code.
            super(sName, sSite, sExtName);

            this.sExtName = sExtName;
            this.sDescription = sDescription;
        }

        public String getExtName() {
            return sExtName;
        }

        public String getDescription() {
            return sDescription;
        }

        public boolean equals(NameInfo ni) {
            if (!super.equals(ni))
                return false;
            LocationNameInfo lni = (LocationNameInfo)ni;
            return sExtName.equals(lni.sExtName) &&
                   sDescription.equals(lni.sDescription);
        }

        /**
         * Reads the external name and then the description, matching write.
         */
        public static LocationNameInfo read(DataInputStream s, String sName,
                                            String sSite)
            throws IOException
        {
            String sExtName = s.readUTF();
            String sDescription = s.readUTF();

            return new LocationNameInfo(sName, sSite, sExtName, sDescription);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sExtName);
            s.writeUTF(sDescription);
        }

        private String sExtName;
        private String sDescription;
    }

    //*************************************************************************
    public static class DeviceNameInfo extends NameInfo {
        /**
         * The MAC address string comes from di itself, while every other field comes from di.p.
         */
        public DeviceNameInfo(String sName, DeviceInfo di) {
            this(sName, di.p.sSite, di.p.getDeviceType(),
                 di.getMACAddrString(), di.p.sSerialNo, di.p.sLabel,
                 di.p.sGroup, di.p.sStatus, di.p.iTrackingTime, di.p.bShared);
        }

        public DeviceNameInfo(String sName, String sSite, int iDeviceType,
                              String sMACAddr, String sSerialNo, String sLabel,
                              String sGroup, String sStatus,
                              long iTrackingTime, boolean bShared)
        {
            // A device sorts and matches by its MAC address string.
            super(sName, sSite, sMACAddr);

            this.iDeviceType = iDeviceType;
            this.sMACAddr = sMACAddr;
            this.sSerialNo = sSerialNo;
            this.sLabel = sLabel;
            this.sGroup = sGroup;
            this.sStatus = sStatus;
            this.iTrackingTime = iTrackingTime;
            this.bShared = bShared;
        }

        public int getDeviceType() {
            return iDeviceType;
        }

        public String getExtName() {
            return sMACAddr;
        }

        public String getMACAddr() {
            return sMACAddr;
        }

        public String getSerialNo() {
            return sSerialNo;
        }

        public String getLabel() {
            return sLabel;
        }

        /**
         * For a device, the reported owner is the group field.
         */
        public String getOwner() {
            return sGroup;
        }

        public String getStatus() {
            return sStatus;
        }

        public long getTrackingTime() {
            return iTrackingTime;
        }

        public boolean isShared() {
            return bShared;
        }

        /**
         * Compares every stored field once name and site match; ni must be a DeviceNameInfo for
         * the cast to succeed.
         */
        public boolean equals(NameInfo ni) {
            if (!super.equals(ni))
                return false;
            DeviceNameInfo dni = (DeviceNameInfo)ni;
            return iDeviceType == dni.iDeviceType &&
                   sMACAddr.equals(dni.sMACAddr) &&
                   sSerialNo.equals(dni.sSerialNo) &&
                   sLabel.equals(dni.sLabel) &&
                   sGroup.equals(dni.sGroup) &&
                   sStatus.equals(dni.sStatus) &&
                   bShared == dni.bShared &&
                   iTrackingTime == dni.iTrackingTime;
        }

        /**
         * After the header, the stream order is device type, MAC address, serial number, label,
         * group, status, tracking time as a long, and then the shared flag. This is the write
         * order, not the order in which the fields are declared below.
         */
        public static DeviceNameInfo read(DataInputStream s, String sName,
                                          String sSite)
            throws IOException
        {
            int iDeviceType = s.readInt();
            String sMACAddr = s.readUTF();
            String sSerialNo = s.readUTF();
            String sLabel = s.readUTF();
            String sGroup = s.readUTF();
            String sStatus = s.readUTF();
            long iTrackingTime = s.readLong();
            boolean bShared = s.readBoolean();

            return new DeviceNameInfo(sName, sSite, iDeviceType, sMACAddr,
                                      sSerialNo, sLabel, sGroup, sStatus,
                                      iTrackingTime, bShared);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeInt(iDeviceType);
            s.writeUTF(sMACAddr);
            s.writeUTF(sSerialNo);
            s.writeUTF(sLabel);
            s.writeUTF(sGroup);
            s.writeUTF(sStatus);
            s.writeLong(iTrackingTime);
            s.writeBoolean(bShared);
        }

        private int iDeviceType;
        private String sMACAddr;
        private String sSerialNo;
        private String sLabel;
        private String sStatus;
        private long iTrackingTime;
        private String sGroup;
        private boolean bShared;
    }

    //*************************************************************************
    public static class SiteNameInfo extends NameInfo {
        /**
         * Site info carries no site of its own; the constructor below fills in
         * SiteMan.getGlobal().
         */
        public SiteNameInfo(String sName, SiteInfo si) {
            this(sName, si.p.sExtName, si.p.sDescription);
        }

        public SiteNameInfo(String sName, String sExtName,
                            String sDescription)
        {
            // Every site is recorded under the global site and sorts by its external name.
            super(sName, SiteMan.getGlobal(), sExtName);

            this.sExtName = sExtName;
            this.sDescription = sDescription;
        }

        public String getExtName() {
            return sExtName;
        }

        public String getDescription() {
            return sDescription;
        }

        public boolean equals(NameInfo ni) {
            if (!super.equals(ni))
                return false;
            SiteNameInfo sni = (SiteNameInfo)ni;
            return sExtName.equals(sni.sExtName) &&
                   sDescription.equals(sni.sDescription);
        }

        /**
         * Takes no site argument because the constructor supplies the global site. The site string
         * that NameInfo.read consumed is discarded.
         */
        public static SiteNameInfo read(DataInputStream s, String sName)
            throws IOException
        {
            String sExtName = s.readUTF();
            String sDescription = s.readUTF();

            return new SiteNameInfo(sName, sExtName, sDescription);
        }

        /**
         * super.write still emits a site value, which read consumes and discards for type 1.
         */
        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sExtName);
            s.writeUTF(sDescription);
        }

        private String sExtName;
        private String sDescription;
    }

    /**
     * These header fields are protected so subclasses can read them directly. sSortKey stays
     * private and is reached only through getSortKey.
     */
    protected String sName;
    protected int iType;
    protected String sSite;
    private String sSortKey;
}
