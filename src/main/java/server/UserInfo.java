/*
 * Holds one user account's data in seven parts: profile, call screening, option bits, MAC address,
 * forwarding, recent calls and badge settings. It moves this data through two serialized forms.
 * The DataOutputStream pair writes and reads the parts in one fixed order with no labels, so each
 * write must stay in step with its read. The VSData pair writes labelled fields and reads each one
 * with a fallback from a default object. Options pulls system-wide overrides from SystemInfo in
 * its getters and setters that take one, and merge combines a new, old and base account through
 * the nested Merger, which hands Options to its own merge.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserInfo
{
    /**
     * The seven parts are public and can be replaced directly. Both read methods build a default
     * instance and then overwrite these fields one by one.
     */
    public Profile      p;
    public Screening    sc;
    public Options      o;
    public MACAddr      ma;
    public ForwardingInfo fi;
    public RecentCallInfo rci;
    public BadgeInfo    bi;
    
    /**
     * Shared default instance whose Profile has empty first and last names, so uiNull.isNull()
     * returns true. It is one static object, so any change to its fields is seen by every caller
     * that uses uiNull.
     */
    public static UserInfo uiNull = new UserInfo();

    /**
     * Stores the given parts as they are without copying them, so the new object shares them with
     * the caller.
     */
    public UserInfo(Profile p, Screening sc, Options o, MACAddr ma, ForwardingInfo fi, RecentCallInfo rci, BadgeInfo bi)
    {
        this.p  = p;
        this.sc = sc;
        this.o  = o;
        this.ma = ma;
        this.fi = fi;
        this.rci = rci;
        this.bi = bi;
    }
    
    public UserInfo(Profile p, Screening sc,  Options o, MACAddr ma)
    {
        // Forwarding, recent-call and badge data start empty. Only the first four parts come from
        // the caller.
        this(p, sc, o, ma, new ForwardingInfo(), new RecentCallInfo(), new BadgeInfo());
    }
    
    public UserInfo(ServerConfig scon, LocaleMan lm)    // used to default a new account
    {
        // Account defaults come from the server configuration: fingerprinted default passwords and
        // the desk phone in the profile, the configured option bits and ring tone, and the
        // locale's default persona. Screening, MAC address, recent calls and badges start empty.
        this(new Profile(scon), new Screening(), new Options(scon, lm), new MACAddr(), new ForwardingInfo(scon), new RecentCallInfo(), new BadgeInfo());
    }
    
    public UserInfo(UserInfo ui, MACAddr ma)
    {
        // Shares every part of ui except the MAC address, which is replaced, so changes to the
        // shared parts show through both objects. Use copy() when the two must change
        // independently.
        this(ui.p, ui.sc, ui.o, ma, ui.fi, ui.rci, ui.bi);
    }
    
    public UserInfo(UserInfo ui)
    {
        // Copy constructor: each part is duplicated through its own copy(), except ma, whose
        // reference is reused as is.
        p  = ui.p.copy();
        sc = ui.sc.copy();
        o  = ui.o.copy();
        ma = ui.ma;
        fi = ui.fi.copy();
        rci = ui.rci.copy();
        bi = ui.bi.copy();
    }
    
    public UserInfo()
    {
        this(new Profile(), new Screening(), new Options(), new MACAddr(), new ForwardingInfo(), new RecentCallInfo(), new BadgeInfo());
    }
    
    public UserInfo copy()
    {
        return new UserInfo(this);
    }
    
    public MACAddr getMACAddr()
    {
        return ma;
    }
    
    public ForwardingInfo getForwardingInfo()
    {
        return fi;
    }
    
    public RecentCallInfo getRecentCallInfo()
    {
        return rci;
    }
    
    public BadgeInfo getBadgeInfo()
    {
        return bi;
    }
    
    public boolean isNull()
    {
        // An account counts as null when its profile has neither a first nor a last name.
        return p.isNull();
    }
    
    // Internal
    
    public void write(DataOutputStream s) throws IOException
    {
        // Fixed binary layout: the parts go out in this order and read(DataInputStream) takes them
        // back in the same order. Adding, removing or reordering a part here must be mirrored
        // there, and data written before such a change would no longer line up.
        p.write(s);
        sc.write(s);
        o.write(s);
        ma.write(s);
        fi.write(s);
        rci.write(s);
        bi.write(s);
    }

    static public UserInfo read(DataInputStream s) throws IOException
    {
        // The defaults built here are all overwritten below. If the stream ends early, the part
        // being read throws IOException and no partial object is returned.
        UserInfo ui = new UserInfo();
        ui.p  = Profile.read(s);
        ui.sc = Screening.read(s);
        ui.o  = Options.read(s);
        ui.ma = MACAddr.read(s);
        ui.fi = ForwardingInfo.read(s);
        ui.rci = RecentCallInfo.read(s);
        ui.bi = BadgeInfo.read(s);
        return ui;
    }

    // INTERFACE

    public void write(VSDataOutputStream s, String sKey)
    {
        // Wraps the labelled fields in a set named sKey. writeSet and endWriteSet must stay paired
        // so the matching read can find the set and close it.
        s.writeSet(sKey);
        write(s);
        s.endWriteSet();
    }
    
    public void write(VSDataOutputStream s)
    {
        // The MAC address is written as one labelled value, while every other part writes its own
        // labelled fields.
        p.write(s);
        sc.write(s);
        o.write(s);
        s.write("MAC Address", ma);
        fi.write(s);
        rci.write(s);
        bi.write(s);
    }

    public static UserInfo read(VSDataInputStream s, String sKey, UserInfo uiDefault) throws DLException
    {
        // A missing set yields a copy of the default, so the caller can change the result without
        // touching uiDefault. When the set exists, endReadSet runs only after every part has been
        // read.
        if (!s.readSet(sKey))
            return uiDefault.copy();
        
        UserInfo ui = read(s, uiDefault);
        s.endReadSet();
        return ui;
    }
    
    public static UserInfo read(VSDataInputStream s, UserInfo uiDefault) throws DLException
    {
        // Each part falls back to the matching part of uiDefault for any field the stream lacks,
        // so uiDefault and all seven of its parts must be non-null.
        UserInfo ui = new UserInfo();
        ui.p  = Profile.read(s, uiDefault.p);
        ui.sc = Screening.read(s, uiDefault.sc);
        ui.o  = Options.read(s, uiDefault.o);
        ui.ma = s.read("MAC Address", uiDefault.ma);
        ui.fi = ForwardingInfo.read(s, uiDefault.fi);
        ui.rci = RecentCallInfo.read(s, uiDefault.rci);
        ui.bi = BadgeInfo.read(s, uiDefault.bi);
        return ui;
    }
    
    public static UserInfo readDefault(VSDataInputStream s, String sKey, UserInfo uiDefault) throws DLException
    {
        // Unlike read, a missing set returns uiDefault itself rather than a copy, so changes to
        // the result also change the default.
        if (!s.readSet(sKey))
            return uiDefault;
        
        // Only the profile passwords and the options come from the stream. Screening, forwarding,
        // recent calls and badges start empty, and the MAC address is MACAddr.maNull.
        UserInfo ui = new UserInfo(Profile.readDefault(s, uiDefault.p), new Screening(), Options.read(s, uiDefault.o), MACAddr.maNull, new ForwardingInfo(), new RecentCallInfo(), new BadgeInfo());
        s.endReadSet();
        return ui;
    }
        
    /**
     * Merges into this object, which is treated as the new side, with uiOld and uiBase as the
     * other two sides of a three-way merge. si is needed because option values are read through
     * their overrides before merging.
     */
    public void merge(SystemInfo si, UserInfo uiOld, UserInfo uiBase)
    {
        (new Merger(si)).merge(this, uiOld, uiBase);
    }

    /**
     * Names, credentials, phone numbers and site data of one account, plus its user type. The user
     * type decides how several labelled fields are read, and isNull depends only on the first and
     * last names.
     */
    public static class Profile
    {
        /**
         * Values of iUserType. They also index saUserTypes, so the constants and the array entries
         * must stay in the same order.
         */
        static public final int utOrdinary = 0;
        static public final int utPersonal = 1;
        static public final int utAddress  = 2;
        
        static public final String[] saUserTypes =
        {
            "Ordinary User",
            "Personal Contact",
            "Address Book Entry",
        };

        public int iSerialNo;
        public int iUserType;
        public String sLogin;
        public String sPassword;
        public String sPhonePassword;
        public String sLast;
        public String sFirst;
        public StringSet ssAltSpoken;
        public String sIdentPhrase;
        public String sEMail;
        public String sDeskPhone;
        public String sCellPhone;
        public String sHomePhone;
        public String sPagerPhone;
        public String sDepartment;
        public String sChatGroup;
        public String sEmployeeID;
        public String sCostCenter;
        public String sPIN;
        public String sOwner;
        public String sSite;
        public String sLocalSite;
        public long    iExpireTime;
        public String sDynamicPhone;
        public long    iDynamicPhoneTime;
        public String  sVoceraPhone;
        public String sCiscoLine;
        public String sCiscoAutoAnswerLine;
        
        //** Profile(new)
        public Profile()
        {
            // Every string starts empty rather than null, which equals-based checks such as isNull
            // and makeLogin rely on. Both site fields start as the global site from SiteMan.
            iSerialNo   = 0;
            iUserType   = utOrdinary;
            sLogin      = "";
            sPassword   = "";
            sPhonePassword = "";
            sLast       = "";
            sFirst      = "";
            ssAltSpoken = new StringSet();
            sIdentPhrase = "";
            sEMail      = "";
            sDeskPhone  = "";
            sCellPhone  = "";
            sHomePhone  = "";
            sPagerPhone  = "";
            sDepartment  = "";
            sChatGroup   = "";
            sEmployeeID  = "";
            sCostCenter  = "";
            sPIN         = "";
            sOwner  = "";
            sSite   = SiteMan.getGlobal();
            sLocalSite = SiteMan.getGlobal();
            iExpireTime = 0;
            sDynamicPhone = "";
            iDynamicPhoneTime = 0;
            sVoceraPhone = "";
            sCiscoLine = "";
            sCiscoAutoAnswerLine = "";
        }
        
        //** Profile(copy)
        public Profile(Profile p)
        {
            // Strings are immutable, so they are shared. The alternate spoken names are duplicated
            // through StringSet.copy so the copy's set can change independently.
            iSerialNo   = p.iSerialNo;
            iUserType   = p.iUserType;
            sLogin      = p.sLogin;
            sPassword   = p.sPassword;
            sPhonePassword   = p.sPhonePassword;
            sLast       = p.sLast;
            sFirst      = p.sFirst;
            ssAltSpoken = p.ssAltSpoken.copy();
            sIdentPhrase = p.sIdentPhrase;
            sEMail      = p.sEMail;
            sDeskPhone  = p.sDeskPhone;
            sCellPhone  = p.sCellPhone;
            sHomePhone  = p.sHomePhone;
            sPagerPhone  = p.sPagerPhone;
            sDepartment  = p.sDepartment;
            sChatGroup   = p.sChatGroup;
            sEmployeeID  = p.sEmployeeID;
            sCostCenter  = p.sCostCenter;
            sPIN         = p.sPIN;
            sOwner  = p.sOwner;
            sSite   = p.sSite;
            sLocalSite = p.sLocalSite;
            iExpireTime = p.iExpireTime;
            sDynamicPhone = p.sDynamicPhone;
            iDynamicPhoneTime = p.iDynamicPhoneTime;
            sVoceraPhone = p.sVoceraPhone;
            sCiscoLine = p.sCiscoLine;
            sCiscoAutoAnswerLine = p.sCiscoAutoAnswerLine;
        }
        
        //** Profile(default user )
        public Profile(ServerConfig scon)
        {
            this();
            // Both passwords are stored as fingerprints made from the configured defaults, not as
            // the configured values themselves.
            sPassword = PKCrypto.makeFingerPrint(scon.getDefaultUserPassword());
            sPhonePassword = PhoneNumber.makeFingerPrint(scon.getDefaultPhonePassword());
            sDeskPhone = scon.getDefaultDeskPhoneNo();
        }
        
        //** Profile(new alt spoken )
        public Profile(ServerConfig scon, String sAltSpoken)
        {
            // scon is not read here. An empty alternate name is skipped so the set gains no blank
            // entry.
            this();
            if (!sAltSpoken.equals(""))
                ssAltSpoken.add(sAltSpoken);
        }
        
        //** Profile( first, last )
        public Profile(ServerConfig scon, String sAltSpoken, String sFirst, String sLast)
        {
            // Same as the five-argument form with an empty ident phrase.
            this(scon, sAltSpoken, sFirst, sLast, "");
        }
        
        //** Profile( first, last, identphrase )
        public Profile(ServerConfig scon, String sAltSpoken, String sFirst, String sLast, String sIdentPhrase)
        {
            this();
            this.sFirst      = sFirst;
            this.sLast       = sLast;
            this.sIdentPhrase = sIdentPhrase;
            // The login is derived from the names and the e-mail address from that login plus a
            // fixed domain. A caller that later changes sFirst or sLast must update both itself.
            this.sLogin      = makeLogin(sFirst, sLast);
            this.sEMail      = sLogin + "@" + "mail.example";
            if (!sAltSpoken.equals(""))
                ssAltSpoken.add(sAltSpoken);
        }
        
        public boolean isNull()
        {
            // True only when both names are empty, so an account with just a last name counts as
            // present.
            return sFirst.equals("") && sLast.equals("");
        }
        
        private String makeLogin(String sFirst, String sLast)
        {
            // Takes the first character of the first name plus the whole last name, lowercased.
            // First Ann and last Lee give alee, and an empty first name gives just lee.
            String sFirstLetter = sFirst.equals("") ? "" : sFirst.charAt(0) + "";
            return (sFirstLetter + sLast).toLowerCase();
        }
        
        //** Profile( alt spoken, email address )
        public Profile(ServerConfig scon, String sEmail, String sAltSpoken)
        {
            // Here the e-mail comes before the alternate spoken name, the reverse of the
            // name-bearing overloads, so calls passing two strings must be matched with care.
            this();
            this.sEMail      = sEmail;
            this.ssAltSpoken.addNonEmpty(sAltSpoken);
        }

        public Profile copy()
        {
            return new Profile(this);
        }
        
        public String getUserTypeName()
        {
            // iUserType must be 0, 1 or 2. Any other value makes the array lookup throw
            // ArrayIndexOutOfBoundsException.
            return saUserTypes[iUserType];
        }
        
        // returns all names to be accepted in a call
        public StringSet getSpokenNames()
        {
            // Collects the full name, every alternate spoken name and the trimmed ident phrase.
            // addNonEmpty drops a blank full name or a blank phrase.
            StringSet ss = new StringSet();
            ss.addNonEmpty(getSpokenName());
            ss.add(ssAltSpoken);
            ss.addNonEmpty(sIdentPhrase.trim());
            return ss;
        }
        
        public StringSet getFirstAndOrLastNames()
        {
            // Adds the separate first and last names to the spoken names. Ann Lee with the
            // alternate Annie gives Ann Lee, Annie, Ann and Lee.
            StringSet ss = getSpokenNames();
            ss.addNonEmpty(sFirst);
            ss.addNonEmpty(sLast);
            return ss;
        }
        
        public String getFullName()
        {
            // Joins with a single space only when both names are present. Ann and Lee give Ann
            // Lee, while an empty first name returns just Lee.
            if (sFirst.equals(""))
                return sLast;
            if (sLast.equals(""))
                return sFirst;
            return sFirst + " " + sLast;
        }
        
        public String getSpokenName()
        {
            return getFullName();
        }
        
        // used to generate spelled names, which are all the names by which this account can be spelled
        // currently: first name, last name , full name, AND alt spoken
        public StringSet getSpelledNames()
        {
            // The combined entry has no space: Ann and Lee add Ann, Lee and AnnLee. The combined
            // entry is added only when both names are non-empty, and the alternate spoken names
            // are added unchanged.
            StringSet ssNames = new StringSet();
            if (sFirst.length() > 0)
                ssNames.add(sFirst);
            if (sLast.length() > 0)
                ssNames.add(sLast);
            if (sFirst.length() > 0 && sLast.length() > 0)
                ssNames.add(sFirst + sLast);
            ssNames.add(ssAltSpoken);
            return ssNames;
        }
        
        public boolean isOrdinary()
        {
            return iUserType == utOrdinary;
        }
        
        public boolean isAddress()
        {
            return iUserType == utAddress;
        }
        
        public boolean isPersonal()
        {
            return iUserType == utPersonal;
        }
        
        public void write(DataOutputStream s) throws IOException
        {
            // Binary order: serial number and user type as ints, strings with writeUTF, the
            // alternate-name set through StringSet.write, and the two times as longs. Profile.read
            // must follow exactly this sequence.
            s.writeInt(iSerialNo);
            s.writeInt(iUserType);
            s.writeUTF(sLogin);
            s.writeUTF(sPassword);
            s.writeUTF(sPhonePassword);
            s.writeUTF(sLast);
            s.writeUTF(sFirst);
            ssAltSpoken.write(s);
            s.writeUTF(sIdentPhrase);
            s.writeUTF(sEMail);
            s.writeUTF(sDeskPhone);
            s.writeUTF(sCellPhone);
            s.writeUTF(sHomePhone);
            s.writeUTF(sPagerPhone);
            s.writeUTF(sDepartment);
            s.writeUTF(sChatGroup);
            s.writeUTF(sEmployeeID);
            s.writeUTF(sCostCenter);
            s.writeUTF(sPIN);
            s.writeUTF(sOwner);
            s.writeUTF(sSite);
            s.writeUTF(sLocalSite);
            s.writeLong(iExpireTime);
            s.writeUTF(sDynamicPhone);
            s.writeLong(iDynamicPhoneTime);
            s.writeUTF(sVoceraPhone);
            s.writeUTF(sCiscoLine);
            s.writeUTF(sCiscoAutoAnswerLine);
        }

        static public Profile read(DataInputStream s) throws IOException
        {
            // Mirrors write field by field. The order of the reads is the format, so any change to
            // write must be repeated here.
            Profile p = new Profile();
            p.iSerialNo   = s.readInt();
            p.iUserType   = s.readInt();
            p.sLogin      = s.readUTF();
            p.sPassword   = s.readUTF();
            p.sPhonePassword = s.readUTF();
            p.sLast       = s.readUTF();
            p.sFirst      = s.readUTF();
            p.ssAltSpoken = StringSet.read(s);
            p.sIdentPhrase = s.readUTF();
            p.sEMail      = s.readUTF();
            p.sDeskPhone  = s.readUTF();
            p.sCellPhone  = s.readUTF();
            p.sHomePhone  = s.readUTF();
            p.sPagerPhone  = s.readUTF();
            p.sDepartment  = s.readUTF();
            p.sChatGroup = s.readUTF();
            p.sEmployeeID  = s.readUTF();
            p.sCostCenter  = s.readUTF();
            p.sPIN         = s.readUTF();
            p.sOwner       = s.readUTF();
            p.sSite        = s.readUTF();
            p.sLocalSite   = s.readUTF();
            p.iExpireTime  = s.readLong();
            p.sDynamicPhone = s.readUTF();
            p.iDynamicPhoneTime = s.readLong();
            p.sVoceraPhone = s.readUTF();
            p.sCiscoLine = s.readUTF();
            p.sCiscoAutoAnswerLine = s.readUTF();
            return p;
        }

        public void write(VSDataOutputStream s)
        {
            // The user type is written by its label from saUserTypes, and both password fields go
            // through writeFingerPrint rather than the plain writer.
            s.write("Serial No", iSerialNo);
            s.write("User Type", saUserTypes, iUserType);
            s.write("User ID", sLogin);
            s.writeFingerPrint("Password", sPassword);
            s.writeFingerPrint("Phone Password", sPhonePassword);
            s.write("Last Name", sLast);
            s.write("First Name", sFirst);
            s.write("Alt Spoken Names", ssAltSpoken);
            s.write("Ident Phrase", sIdentPhrase);
            s.write("Email Address", sEMail);
            s.write("Desk Phone", sDeskPhone);
            s.write("Cell Phone", sCellPhone);
            s.write("Home Phone", sHomePhone);
            s.write("Pager Phone", sPagerPhone);
            s.writeEntityName("Conference Group", sChatGroup);
            s.write("Employee ID", sEmployeeID);
            s.write("Cost Center", sCostCenter);
            s.write("PIN", sPIN);
            s.writeEntityName("Owner", sOwner);
            s.writeEntityName("Site", sSite);
            s.writeEntityName("Local Site", sLocalSite);
            s.writeDate("Expire Time", iExpireTime);
            s.write("Dynamic Phone", sDynamicPhone);
            s.writeDate("Dynamic Phone Timestamp", iDynamicPhoneTime);
            s.write("Vocera Phone", sVoceraPhone);
            s.write("Cisco Line", sCiscoLine);
            s.write("Cisco AutoAnswer Line", sCiscoAutoAnswerLine);
        }
        
        public static Profile read(VSDataInputStream s, Profile pDefault) throws DLException
        {
            Profile p = new Profile();
            // The user type is read first because later reads take a flag derived from it. The
            // login and first name pass isOrdinary(), and the owner passes whether the type is
            // utPersonal. Reading it later would apply the default type's flags to those fields.
            p.iUserType   = s.read("User Type", saUserTypes, pDefault.iUserType);
            p.iSerialNo   = s.read("Serial No", pDefault.iSerialNo);
            p.sLogin      = s.readLoginName("Login Name", "User ID", pDefault.sLogin, p.isOrdinary());
            // The password is looked up under both labels passed to readFingerPrint and falls back
            // to the default fingerprint.
            p.sPassword   = s.readFingerPrint("Encrypted Password", "Password", pDefault.sPassword);
            p.sPhonePassword = s.readFingerPrint("Phone Password", pDefault.sPhonePassword);
            p.sLast       = s.readName("Last Name", pDefault.sLast, true);
            p.sFirst      = s.readName("First Name", pDefault.sFirst, p.isOrdinary());
            p.ssAltSpoken = s.readNames("Alt Spoken Names", pDefault.ssAltSpoken);
            p.sIdentPhrase = s.readIdentPhrase("Ident Phrase", pDefault.sIdentPhrase);
            p.sEMail      = s.readEMailAddr("Email Address", pDefault.sEMail);
            p.sDeskPhone  = s.readPhoneNo("Desk Phone", pDefault.sDeskPhone);
            p.sCellPhone  = s.readPhoneNo("Cell Phone", pDefault.sCellPhone);
            p.sHomePhone  = s.readPhoneNo("Home Phone", pDefault.sHomePhone);
            p.sPagerPhone  = s.readPhoneNo("Pager Phone", pDefault.sPagerPhone);
            p.sChatGroup  = s.readGroupName("Conference Group", pDefault.sChatGroup, false);
            p.sEmployeeID  = s.read("Employee ID", pDefault.sEmployeeID);
            p.sCostCenter  = s.read("Cost Center", pDefault.sCostCenter);
            p.sPIN         = s.read("PIN", pDefault.sPIN);
            p.sOwner       = s.readOrdinaryUserName("Owner", pDefault.sOwner, p.iUserType == utPersonal);
            p.sSite        = s.readSiteName("Site", pDefault.sSite, true);
            p.sLocalSite   = s.readSiteName("Local Site", pDefault.sLocalSite, true);
            p.iExpireTime  = s.readDate("Expire Time", pDefault.iExpireTime);
            p.sDynamicPhone = s.read("Dynamic Phone", pDefault.sDynamicPhone);
            p.iDynamicPhoneTime = s.readDate("Dynamic Phone Timestamp", pDefault.iDynamicPhoneTime);
            p.sVoceraPhone = s.read("Vocera Phone", pDefault.sVoceraPhone);
            p.sCiscoLine = s.read("Cisco Line", pDefault.sCiscoLine);
            p.sCiscoAutoAnswerLine = s.read("Cisco AutoAnswer Line", pDefault.sCiscoAutoAnswerLine);
            return p;
        }
        
        public static Profile readDefault(VSDataInputStream s, Profile pDefault) throws DLException
        {
            // Only the two passwords come from the stream. Every other field keeps the empty
            // values of Profile(), not pDefault's values.
            Profile p = new Profile();
            p.sPassword   = s.readFingerPrint("Encrypted Password", "Password", pDefault.sPassword);
            p.sPhonePassword = s.readFingerPrint("Phone Password", pDefault.sPhonePassword);
            return p;
        }
    }

    /**
     * Call screening state: a mode, cscAccept or cscBlock, two name lists that make exceptions to
     * it, and a buddy set. In accept mode callers get through unless the block list catches them.
     * In block mode callers are stopped unless the accept list lets them through.
     */
    public static class Screening
    {
        /**
         * Values of iCallScreening and indexes into saScreening.
         */
        static public final int cscAccept = 0, cscBlock = 1;
        
        public int iCallScreening;
        public StringSet ssBlock;
        public StringSet ssAccept;
        public BuddySet bsBuddies;
        
        static public String[] saScreening =
        {
            "Accept",
            "Block",    };
        
        public Screening(int iCallScreening, StringSet ssBlock, StringSet ssAccept, BuddySet bsBuddies)
        {
            this.iCallScreening = iCallScreening;
            this.ssBlock   = ssBlock;
            this.ssAccept  = ssAccept;
            this.bsBuddies = bsBuddies;
        }
        
        public Screening(Screening sc)
        {
            this.iCallScreening = sc.iCallScreening;
            // Each list and the buddy set are duplicated through their copy methods so the new
            // Screening can be changed on its own.
            this.ssBlock   = sc.ssBlock.copy();
            this.ssAccept  = sc.ssAccept.copy();
            this.bsBuddies = sc.bsBuddies.copy();
        }

        public Screening()
        {
            this(cscAccept, new StringSet(), new StringSet(), new BuddySet());
        }

        public Screening copy()
        {
            return new Screening(this);
        }

        public boolean isBuddy(Server s, String sUserName)
        {
            // Resolves the buddy names through Entity and expand() before checking.
            // isImmediateBuddy, by contrast, checks only the names stored in the set.
            return Entity.getEntities(s, bsBuddies.getNames()).expand().getNames().contains(sUserName);
        }
        
        public boolean isImmediateBuddy(String sName)
        {
            // findName returns -1 when the name is absent.
            return bsBuddies.findName(sName) != -1;
        }

        public StringSet getExceptions()
        {
            return ssBlock.union(ssAccept);
        }

        public boolean isException(String sException)
        {
            // Checks the stored lists directly, with no Entity lookup or expansion.
            return ssBlock.contains(sException) || ssAccept.contains(sException);
        }

        public boolean isVIPBuddy(Server s, String sUserName)
        {
            return bsBuddies.isVIPBuddy(s, sUserName);
        }
        
        public boolean isBlocked(Server s, String sUserName)
        {
            // && binds tighter than ||. Accept mode therefore reads: block list non-empty and
            // (named directly in it, or in its expansion and not in the accept list's expansion).
            // Block mode reads: accept list empty, or (not named directly in it and (absent from
            // its expansion or present in the block list's expansion)).
            switch (iCallScreening)
            {
            case  cscAccept:
                // Example: accept mode, block list {bob}, caller bob. The direct match blocks him
                // whatever the accept list holds. With an empty block list nobody is blocked in
                // this mode.
                return !ssBlock.isEmpty() && (isInBlockImmediate(s, sUserName) || isInBlock(s, sUserName) && !isInAccept(s, sUserName));
            case cscBlock:
                // Example: block mode, accept list {team}, block list {bob}, where team's
                // expansion includes bob. Bob is not named directly in the accept list and is in
                // its expansion, but he is also in the block list's expansion, so he is blocked.
                // Naming bob directly in the accept list lets him through.
                return ssAccept.isEmpty() || !isInAcceptImmediate(s, sUserName) && (!isInAccept(s, sUserName) || isInBlock(s, sUserName));
            default:
                // An unknown mode reaches Debug.fail and then treats the caller as not blocked.
                Debug.fail();
                return false;
            }
        }
        
        /**
         * The Immediate checks look at the entities resolved from the stored names without
         * expand(). The other two checks look at the result of expand().
         */
        private boolean isInAcceptImmediate(Server s, String sUserName)
        {
            return Entity.getEntities(s, ssAccept).getNames().contains(sUserName);
        }

        private boolean isInBlockImmediate(Server s, String sUserName)
        {
            return Entity.getEntities(s, ssBlock).getNames().contains(sUserName);
        }

        private boolean isInAccept(Server s, String sUserName)
        {
            return Entity.getEntities(s, ssAccept).expand().getNames().contains(sUserName);
        }

        private boolean isInBlock(Server s, String sUserName)
        {
            return Entity.getEntities(s, ssBlock).expand().getNames().contains(sUserName);
        }
        
        public boolean isEqual(Screening sc)
        {
            // Buddy sets are compared by their names only, so any other data in a BuddySet does
            // not affect equality.
            if (iCallScreening != sc.iCallScreening)
                return false;
            if (!ssBlock.isEqual(sc.ssBlock) || !ssAccept.isEqual(sc.ssAccept))
                return false;
            if (!bsBuddies.getNames().isEqual(sc.bsBuddies.getNames()))
                return false;
            return true;
        }
        
        public void update(boolean bBlock, boolean bOnly, boolean bExcept, boolean bBuddies, StringSet ssNames)
        {
            // bOnly and bExcept choose the form of the request. When both are set, bOnly wins
            // because block and accept test it first.
            if (bBlock)
                block(bOnly, bExcept, bBuddies, ssNames);
            else
                accept(bOnly, bExcept, bBuddies, ssNames);
        }
        
        private void block(boolean bOnly, boolean bExcept, boolean bBuddies, StringSet ssNames)
        {
            // Block only these: switch to accept mode with cleared lists, then block the buddies
            // if asked, plus the given names.
            if (bOnly)
            {
                setScreening(cscAccept);
                if (bBuddies)
                    addBlock(bsBuddies.getNames());
                addBlock(ssNames);
            }
            else if (bExcept)
            {
                // Block all except these: switch to block mode with cleared lists and accept the
                // given names. bBuddies is not consulted in this branch.
                setScreening(cscBlock);
                addAccept(ssNames);
            }
            else 
            {
                // Neither flag set: an empty request means block everyone, so the mode becomes
                // cscBlock and both lists are cleared. Otherwise the names join the block list and
                // the current mode stays.
                if (!bBuddies && ssNames.size() == 0)   // blocking all
                    setScreening(cscBlock);
                else
                {
                    if (bBuddies)
                        addBlock(bsBuddies.getNames());
                    addBlock(ssNames);
                }
            }
        }
        
        private void accept(boolean bOnly, boolean bExcept, boolean bBuddies, StringSet ssNames)
        {
            // Accept only these equals block all except these, and accept all except these equals
            // block only these. Both therefore delegate to block with the flags swapped.
            if (bOnly)
                block(false, true, bBuddies, ssNames);
            else if (bExcept)
                block(true, false, bBuddies, ssNames);
            else
            {
                // An empty request means accept everyone, which gives accept mode with both lists
                // cleared. Otherwise the names join the accept list and the mode is kept.
                if (!bBuddies && ssNames.size() == 0)   // accepting all
                    setScreening(cscAccept);
                else
                {
                    if (bBuddies)
                        addAccept(bsBuddies.getNames());
                    addAccept(ssNames);
                }
            }
        }
        
        private void setScreening(int iCallScreening)
        {
            // Changing the mode discards both lists, so callers must add names after this call,
            // never before it.
            this.iCallScreening = iCallScreening;
            ssBlock.empty();
            ssAccept.empty();
        }
        
        private void addBlock(StringSet ssNames)
        {
            // Adding names to one list removes them from the other, so these helpers never leave a
            // name in both lists.
            ssBlock.add(ssNames);
            ssAccept.remove(ssNames);
        }
        
        private void addAccept(StringSet ssNames)
        {
            ssAccept.add(ssNames);
            ssBlock.remove(ssNames);
        }
        
        // INTERNAL

        public void write(DataOutputStream s) throws IOException
        {
            // The order must match Screening.read below.
            s.writeInt    (iCallScreening);
            ssBlock.write (s);
            ssAccept.write(s);
            bsBuddies.write(s);
        }

        public static Screening read(DataInputStream s) throws IOException
        {
            int         iCallScreening  = s.readInt();
            StringSet   ssBlock = StringSet.read(s);
            StringSet   ssAccept  = StringSet.read(s);
            BuddySet    bsBuddies   = BuddySet.read(s);
            return new Screening(iCallScreening, ssBlock, ssAccept, bsBuddies);
        }

        // INTERFACE

        public void write(VSDataOutputStream s)
        {
            // The mode is written by its label, the lists as entity names, and the buddies as
            // their own labelled set.
            s.write("Call Blocking", saScreening, iCallScreening);
            s.writeEntityNames("Block List", ssBlock);
            s.writeEntityNames("Accept List", ssAccept);
            bsBuddies.write(s, "Buddies");
        }

        public static Screening read(VSDataInputStream s, Screening scDefault) throws DLException
        {
            // The mode is read by its label from saScreening and falls back to scDefault's mode.
            int         iCallScreening  = s.read("Call Blocking", saScreening, scDefault.iCallScreening);
            StringSet   ssBlock = s.readScreeningNames("Block List", scDefault.ssBlock);
            StringSet   ssAccept  = s.readScreeningNames("Accept List", scDefault.ssAccept);
            BuddySet    bsBuddies   = BuddySet.read(s, "Buddies", scDefault.bsBuddies);
            return new Screening(iCallScreening, ssBlock, ssAccept, bsBuddies);
        }
    }
    
    /**
     * An int of option bits plus ring tone and persona strings, stamped with the time of the last
     * refresh. Getters and setters that take a SystemInfo first call update, which copies each
     * system override newer than that stamp. System changes therefore reach each user lazily, on
     * next access.
     */
    public static class Options
    {
        static public final int boNone = 0;
        /**
         * Each option is one bit: bit(3) is 8, so boAutoAnswer equals 8 and tests bit 3 of
         * iOptions.
         */
        static public final int boVerbalCallAnnouncement    = bit(0);
        static public final int boVerbalGenieGreeting       = bit(1);
        static public final int boTonalGenieGreeting        = bit(2);
        static public final int boAutoAnswer                = bit(3);
        static public final int boAutoWhoCalled             = bit(4);
        static public final int boOutOfRangeAlert           = bit(5);
        static public final int boLowBatteryAlert           = bit(6);
        static public final int boAutoLogOut                = bit(7);
        static public final int boTour                      = bit(8);
        static public final int boLostBadgeFinder           = bit(9);
        static public final int boVMessageAlert             = bit(10);
        static public final int boTMessageAlert             = bit(11);
        static public final int boDisableAlertsInDND        = bit(12);
        static public final int boSimpleMenu                = bit(13);
        static public final int boPlayOlderFirst            = bit(14);
        static public final int boTimeStampPlayedMessages   = bit(15);
        static public final int boFastCall                  = bit(16);
        static public final int boVMessageReminder          = bit(17);
        static public final int boTMessageReminder          = bit(18);
        static public final int boDNDMessageReminder        = bit(19);
        static public final int boEnablePages               = bit(20);
        static public final int boAnnounceThroughSpeaker    = bit(21);
        static public final int boPressButtonToAccept       = bit(22);
        static public final int boAnnounceGroupCalls        = bit(23);
        static public final int boBlockVoiceMessages        = bit(24);
        static public final int boPhoneAccess               = bit(25);
        static public final int boTimeStampPlayedTMessages  = bit(26);
        static public final int boReserved3                 = bit(27);
        /**
         * update never tests bits 28 and 29 as bits. Their override slots carry the ring tone and
         * persona strings instead.
         */
        static public final int boRingTone                  = bit(28);
        static public final int boGeniePersona              = bit(29);
        /**
         * These must equal the bit positions of boRingTone and boGeniePersona, because update
         * switches on the override index and takes these two cases for the string settings.
         */
        static public final int iRingToneBit                = 28;
        static public final int iGeniePersonaBit            = 29;
        
        static public final int boAnnouncementDefaults = 
            boVerbalCallAnnouncement    | 
            boVerbalGenieGreeting       | 
            boTonalGenieGreeting        | 
            boAutoAnswer                |
            boAutoWhoCalled             |
            boBlockVoiceMessages        ;
        
        static public final int boAlertDefaults = 
            boOutOfRangeAlert           | 
            boLowBatteryAlert           | 
            boAutoLogOut                | 
            boVMessageAlert             | 
            boTMessageAlert             |
            boVMessageReminder          |
            boTMessageReminder          |
            boTMessageReminder          ;

        /**
         * The account-default constructor takes its bits from ServerConfig rather than from this
         * mask.
         */
        static public final int boDefault                   = boAnnouncementDefaults    | boAlertDefaults;
        
        static public final String sDefaultRingTone             = "Ring-Tone-01"; 
                
        /**
         * Number of bits in an int, the most options iOptions can hold.
         */
        static public final int cMaxOptions = 32;
        
        /**
         * Labels by bit position: entry i names bit i, from bit 0 through bit 26.
         */
        static public final String[] saOptions =
        {
            "Verbal Call Announcement",
            "Verbal Genie Greeting",
            "Tonal Genie Greeting",
            "Auto Answer",
            "Auto Who Called",
            "Out Of Range Alert",
            "Low Battery Alert",
            "Auto Logout",
            "AP Tour",
            "Lost Badge Finder",
            "VMessage Alert",
            "TMessage Alert",
            "Disable Alerts In DND",
            "Simple Menus",
            "Play Older Messages First",
            "Timestamp Played Messages",
            "Fast Call Setup",
            "VMessage Reminder",
            "TMessage Reminder",
            "DND Reminder",
            "Enable Pages",
            "Announce Through Speaker",
            "Press Button To Accept Call",
            "Announce Group Calls",
            "Block Voice Messages",
            "Enable Genie Access From Phone",
            "Timestamp Played Text Messages",
        };
        
        /**
         * Entry i belongs to bit i, covering bits 0 through 29. update loops over this array's
         * length, so its size decides which override slots are checked.
         */
        static public final String[] saOverrides =
        {
            "Override Opt Verbal Call Announcement",
            "Override Opt Verbal Genie Greeting",
            "Override Opt Tonal Genie Greeting",
            "Override Opt Auto Answer",
            "Override Opt Auto Who Called",
            "Override Opt Out Of Range Alert",
            "Override Opt Low Battery Alert",
            "Override Opt Auto Logout",
            "Override Opt AP Tour",
            "Override Opt Lost Badge Finder",
            "Override Opt VMessage Alert",
            "Override Opt TMessage Alert",
            "Override Opt Disable Alerts In DND",
            "Override Opt Simple Menus",
            "Override Opt Play Older Messages First",
            "Override Opt TimeStamp Played Messages",
            "Override Opt Fast Call Setup",
            "Override Opt VMessage Reminder",
            "Override Opt TMessage Reminder",
            "Override Opt DND Reminder",
            "Override Opt Enable Pages",
            "Override Opt Announce Through Speaker",
            "Override Opt Press Button To Accept Call",
            "Override Opt Announce Group Calls",
            "Override Opt Block Voice Messages",
            "Override Opt Enable Genie Access From Phone",
            "Override Opt Timestamp Played Text Messages",
            "Override Opt Reserved 3",
            "Override Opt Ring Tone",
            "Override Opt Genie Persona",
        };
        
        public int iOptions;
        public String sRingTone;
        public String sGeniePersona;
        /**
         * Milliseconds from System.currentTimeMillis. It is compared with si.iTime and
         * si.oi.iTimes, which must use the same clock.
         */
        public long   iTime;        // timestamp of last update
        
        public Options(int iOptions, String sRingTone, String sGeniePersona, long iTime)
        {
            this.iOptions = iOptions;
            this.sRingTone = sRingTone;
            this.sGeniePersona = sGeniePersona;
            this.iTime    = iTime;
        }

        public Options()
        {
            // A stamp of 0 means the first update applies every override whose time is greater
            // than 0.
            this(boNone, "", "", 0);
        }
        
        public Options(Options o)
        {
            // Copies all four values. The strings are shared because they are immutable.
            this.iOptions = o.iOptions;
            this.sRingTone = o.sRingTone;
            this.sGeniePersona = o.sGeniePersona;
            this.iTime    = o.iTime;
        }
        
        public Options(ServerConfig scon, LocaleMan lm)  // default user
        {
            // With a stamp of 0, the first update applies every override stamped later, so system
            // overrides win over these configured defaults.
            this.iOptions = scon.getDefaultOptions();
            this.sRingTone = scon.getDefaultRingTone();
            this.sGeniePersona = lm.getDefaultPersona();
            this.iTime    = 0;
        }

        public Options copy()
        {
            return new Options(this);
        }
        
        // Current Options values
        
        public boolean isPhoneAccess(SystemInfo si)
        {
            return hasOptions(boPhoneAccess, si);
        }

        public boolean hasOptions(int iMask, SystemInfo si)
        {
            // Refreshes first so the answer reflects overrides made since the last refresh.
            // hasOptions(iMask) needs every bit of the mask set.
            update(si);
            return hasOptions(iMask);
        }
        
        public int getOptions(SystemInfo si)
        {
            update(si);
            return iOptions;
        }

        public boolean areOptionsOverridden(int iMask, SystemInfo si)
        {
            // Depends only on the system override record. This object's own bits are not read.
            return si.oi.areOverridden(iMask);
        }

        public void setOptions(int iMask, boolean bSet, SystemInfo si)
        {
            // hasOptions has already refreshed from si. The second update still runs before the
            // write, so the stamp is newer than each applied override, and this change survives
            // later refreshes until the system stamps a newer override for the same slot.
            if (hasOptions(iMask, si) != bSet)
            {
                update(si);
                setOptions(iMask, bSet);
            }
        }
        
        public String getRingTone(SystemInfo si)
        {
            update(si);
            return sRingTone;
        }
        
        public void setRingTone(String sRingTone, SystemInfo si)
        {
            // The comparison uses the stored ring tone before any refresh. When it differs, update
            // runs first so an older pending override cannot replace the new value on the next
            // refresh.
            if (!sRingTone.equals(this.sRingTone))
            {
                update(si);
                this.sRingTone = sRingTone;
            }
        }

        public String getGeniePersona(SystemInfo si)
        {
            update(si);
            return sGeniePersona;
        }
        
        public void setGeniePersona(String sGeniePersona, SystemInfo si)
        {
            // Same pattern as setRingTone: compare with the stored value, refresh, then write.
            if (!sGeniePersona.equals(this.sGeniePersona))
            {
                update(si);
                this.sGeniePersona = sGeniePersona;
            }
        }
        
        // INTERNAL
        
        // applies system-wide overrides made since the last update
        public void update(SystemInfo si)
        {
            // Skips the scan when this object was refreshed after the system's last change. Equal
            // times still scan.
            if (iTime > si.iTime)
                return;
            
            for (int i = 0; i < saOverrides.length; i++)
            {
                // Example: iTime 100, si.iTime 200, si.oi.iTimes[3] 150. Slot 3 is newer, so the
                // auto-answer bit is set from si.oi.hasOption(3), while a slot stamped 90 is left
                // alone.
                if (si.oi.iTimes[i] > iTime)
                {
                    switch (i)
                    {
                    // The ring tone and persona slots copy strings from the override record
                    // instead of setting a bit.
                    case iRingToneBit:
                        sRingTone = si.oi.sRingTone;
                        break;
                    case iGeniePersonaBit:
                        sGeniePersona = si.oi.sGeniePersona;
                        break;
                    default:    // regular bit
                        // 1 << i turns slot i into its mask, so slot 3 sets or clears the value 8.
                        setOptions(1 << i, si.oi.hasOption(i));
                        break;
                    }
                }
            }
            
            // The stamp moves to the current time even when no slot changed, so later calls return
            // early until si.iTime passes it.
            iTime = System.currentTimeMillis();
        }

        public boolean hasOption(int iOption)
        {
            // Takes a bit position, not a mask: hasOption(3) tests the same bit as hasOptions(8).
            return hasOptions(1 << iOption);
        }
        
        public void setOption(int iOption, boolean bSet)
        {
            setOptions(1 << iOption, bSet);
        }
        
        public boolean hasOptions(int iMask)
        {
            // True only when every bit of iMask is set. Mask 10 (bits 1 and 3) with iOptions 8
            // gives false, and a zero mask always gives true.
            return (iOptions & iMask) == iMask;
        }
        
        public void setOptions(int iMask, boolean bSet)
        {
            // Sets or clears all bits of iMask at once. Other bits are untouched, and iTime is not
            // changed here.
            if (bSet)
                iOptions |= iMask;
            else
                iOptions &= ~iMask;
        }
        
        public void write(DataOutputStream s) throws IOException
        {
            // The order must match Options.read.
            s.writeInt(iOptions);
            s.writeUTF(sRingTone);
            s.writeUTF(sGeniePersona);
            s.writeLong(iTime);
        }

        public static Options read(DataInputStream s) throws IOException
        {
            int iOptions = s.readInt();
            String sRingTone = s.readUTF();
            String sGeniePersona = s.readUTF();
            long iTime = s.readLong();
            return new Options(iOptions, sRingTone, sGeniePersona, iTime);
        }

        // INTERFACE

        public void write(VSDataOutputStream s)
        {
            // The bits are written under the labels of saOptions, followed by the two strings and
            // the stamp by name.
            s.write(saOptions, iOptions);
            s.write("Ring Tone", sRingTone);
            s.write("Genie Persona", sGeniePersona);
            s.write("Time Last Update", iTime);
        }

        public static Options read(VSDataInputStream s, Options oDefault) throws DLException
        {
            // Each value falls back to oDefault. The stored stamp is kept, so the next update
            // compares overrides against it.
            int iOptions = s.read(saOptions, oDefault.iOptions);
            String sRingTone = s.read("Ring Tone", oDefault.sRingTone);
            String sGeniePersona = s.read("Genie Persona", oDefault.sGeniePersona);
            long iTime = s.read("Time Last Update", oDefault.iTime);
            return new Options(iOptions, sRingTone, sGeniePersona, iTime);
        }

        private static int bit(int i)
        {
            // Java takes int shift counts mod 32, so i must lie in 0 through 31 to give a distinct
            // bit.
            return 1 << i;
        }
        
        // for merging
        public void merge(Merger m, SystemInfo si, Options oOld, Options oBase)
        {
            // Each value is read through its getter, which runs update on all three objects, so
            // overrides are applied to the old and base versions too before comparison. Those two
            // objects are changed by the refresh.
            sRingTone = (String)m.merge(getRingTone(si), oOld.getRingTone(si), oBase.getRingTone(si));
            sGeniePersona = (String)m.merge(getGeniePersona(si), oOld.getGeniePersona(si), oBase.getGeniePersona(si));
            iOptions = m.mergeBitVector(getOptions(si), oOld.getOptions(si), oBase.getOptions(si));
            // The merged result is stamped as refreshed now.
            iTime = System.currentTimeMillis();
        }
    }  // Options

    /**
     * Where calls go (iForwarding) and when (iForwardWhen). It also holds a number for other-phone
     * forwarding, a name for other-user forwarding, and a user and group for group-call
     * forwarding.
     */
    static public class ForwardingInfo
    {
        /**
         * The fo values index saForwarding by position, so its labels must stay in the same order
         * as these constants.
         */
        static public final int foNone         = 0,  // not forwarding
                                foDeskPhone    = 1,
                                foCellPhone    = 2,
                                foHomePhone    = 3,
                                foVoiceMail    = 4,
                                foOtherPhone   = 5,
                                foBadge        = 6; // other user

        // must have same order
        static private final String[] saForwarding =
        {
            "None",
            "Desk Phone",
            "Cell Phone",
            "Home Phone",
            "Voice Mail",
            "Other Phone",
        "Other User",   };

        /**
         * The fw values index saForwardingWhen directly. Index 0, Never, has no constant of its
         * own here.
         */
        static public final int fwAll          = 1,
                                fwUnanswered   = 2,
                                fwOffline      = 3;
        
        static public final int fwDefault     = fwUnanswered;

        static private final String[] saForwardingWhen =
        {
            "Never",
            "All",
            "Unanswered",
            "Offline", };

        public int    iForwarding,  // where the call is forward to
                      iForwardWhen; // when to forward
        
        public String sForwardingNo;    // for other phone
        
        public String sForwardingName;  // for other user
        
        // For group call forwarding
        public String sUserNameGC;
        public String sGroupNameGC;
        
        public ForwardingInfo(int iForwarding, String sForwardingNo, String sForwardingName, int iForwardWhen, String sUserNameGC, String sGroupNameGC)
        {
            this.iForwarding = iForwarding;
            this.sForwardingNo = sForwardingNo;
            this.sForwardingName = sForwardingName;
            this.iForwardWhen = iForwardWhen;
            this.sUserNameGC = sUserNameGC;
            this.sGroupNameGC = sGroupNameGC;
        }

        public ForwardingInfo()
        {
            // A new record forwards nowhere and is set to forward unanswered calls.
            this(foNone, "", "", fwDefault, "", "");
        }

        public ForwardingInfo(ForwardingInfo fi)
        {
            this.iForwarding = fi.iForwarding;
            this.sForwardingNo = fi.sForwardingNo;
            this.sForwardingName = fi.sForwardingName;
            this.iForwardWhen = fi.iForwardWhen;
            this.sUserNameGC = fi.sUserNameGC;
            this.sGroupNameGC = fi.sGroupNameGC;
        }

        public ForwardingInfo(ServerConfig scon)    // default user
        {
            // scon is not read, so the result equals the no-argument constructor.
            this();
        }

        public ForwardingInfo copy()
        {
            return new ForwardingInfo(this);
        }

        public boolean equals(Object o)
        {
            // Anything that is not a ForwardingInfo, including null, is unequal. Otherwise all six
            // fields are compared.
            return o instanceof ForwardingInfo && isEqual((ForwardingInfo)(o));
        }

        public boolean isEqual(ForwardingInfo fi)
        {
            return iForwarding   == fi.iForwarding  &&
                   iForwardWhen  == fi.iForwardWhen &&
                   sForwardingNo.equals(fi.sForwardingNo) &&
                   sForwardingName.equals(fi.sForwardingName) &&
                   sUserNameGC.equals(fi.sUserNameGC) &&
                   sGroupNameGC.equals(fi.sGroupNameGC);
        }

        // INTERNAL

        public void write(DataOutputStream s) throws IOException
        {
            // The order must match ForwardingInfo.read.
            s.writeInt(iForwarding);
            s.writeUTF(sForwardingNo);
            s.writeUTF(sForwardingName);
            s.writeInt(iForwardWhen);
            s.writeUTF(sUserNameGC);
            s.writeUTF(sGroupNameGC);
        }

        public static ForwardingInfo read(DataInputStream s) throws IOException
        {
            int    iForwarding    = s.readInt();
            String sForwardingNo  = s.readUTF();
            String sForwardingName= s.readUTF();
            int    iForwardWhen   = s.readInt();
            String sUserNameGC    = s.readUTF();
            String sGroupNameGC   = s.readUTF();
            return new ForwardingInfo(iForwarding, sForwardingNo, sForwardingName, iForwardWhen, sUserNameGC, sGroupNameGC);
        }

        // INTERFACE

        public void write(VSDataOutputStream s)
        {
            s.write("Forwarding", saForwarding, iForwarding);
            s.write("Forwarding Number", sForwardingNo);
            // The forwarding name is written only when forwarding to another user. In every other
            // case an empty name is written in its place.
            s.writeEntityName("Forwarding Name", iForwarding == foBadge ? sForwardingName : "");
            s.write("Forwarding When", saForwardingWhen, iForwardWhen);
            s.writeEntityName("Group Call Forwarding User", sUserNameGC);
            s.writeEntityName("Group Call Forwarding Group", sGroupNameGC);
        }

        public static ForwardingInfo read(VSDataInputStream s, ForwardingInfo fiDefault) throws DLException
        {
            int    iForwarding    = s.read("Forwarding", saForwarding, fiDefault.iForwarding);
            // iForwarding is read first because the number and name reads take flags from it: the
            // number is flagged for other-phone forwarding and the name for other-user forwarding.
            String sForwardingNo  = s.readPhoneNo("Forwarding Number", fiDefault.sForwardingNo, iForwarding == foOtherPhone);
            String sForwardingName= s.readForwardingName("Forwarding Name", fiDefault.sForwardingName, iForwarding == foBadge);
            int    iForwardWhen   = s.read("Forwarding When", saForwardingWhen, fiDefault.iForwardWhen);
            String sUserNameGC    = s.readUserName("Group Call Forwarding User", fiDefault.sUserNameGC, false);
            String sGroupNameGC   = s.readGroupName("Group Call Forwarding Group", fiDefault.sGroupNameGC, false);
            return new ForwardingInfo(iForwarding, sForwardingNo, sForwardingName, iForwardWhen, sUserNameGC, sGroupNameGC);
        }
    }
    
    /**
     * Wraps the recent-call set so it can be copied and serialized as one part. Merger lists this
     * class among its atomic classes.
     */
    static public class RecentCallInfo
    {
        public RecentCallSet rcs;
        
        public RecentCallInfo(RecentCallSet rcs)
        {
            this.rcs = rcs;
        }
        
        public RecentCallInfo()
        {
            this(new RecentCallSet());
        }
        
        public RecentCallInfo(RecentCallInfo rci)
        {
            // The set is duplicated through RecentCallSet.copy, so the copy does not share it.
            this.rcs = rci.rcs.copy();
        }
        
        public RecentCallInfo copy()
        {
            return new RecentCallInfo(this);
        }
        
        public void write(DataOutputStream s) throws IOException
        {
            rcs.write(s);
        }

        public static RecentCallInfo read(DataInputStream s) throws IOException
        {
            RecentCallSet rcs    = RecentCallSet.read(s);
            return new RecentCallInfo(rcs);
        }
        
        // INTERFACE

        public void write(VSDataOutputStream s)
        {
            // Written as one labelled set rather than as separate fields.
            rcs.write(s, "Recent Calls");
        }

        public static RecentCallInfo read(VSDataInputStream s, RecentCallInfo rciDefault) throws DLException
        {
            RecentCallSet rcs = RecentCallSet.read(s, "Recent Calls", rciDefault.rcs);
            return new RecentCallInfo(rcs);
        }
    }
    
    /**
     * Wraps the badge setting set in the same way. Merger also lists this class among its atomic
     * classes.
     */
    static public class BadgeInfo
    {
        public BadgeSettingSet bss;
        
        public BadgeInfo(BadgeSettingSet bss)
        {
            this.bss = bss;
        }
        
        public BadgeInfo()
        {
            this(new BadgeSettingSet());
        }
        
        public BadgeInfo(BadgeInfo bi)
        {
            // The set is duplicated through BadgeSettingSet.copy.
            this.bss = bi.bss.copy();
        }
        
        public BadgeInfo copy()
        {
            return new BadgeInfo(this);
        }
        
        public void write(DataOutputStream s) throws IOException
        {
            bss.write(s);
        }

        public static BadgeInfo read(DataInputStream s) throws IOException
        {
            BadgeSettingSet bss = BadgeSettingSet.read(s);
            return new BadgeInfo(bss);
        }
        
        // INTERFACE

        public void write(VSDataOutputStream s)
        {
            // Written as one labelled set rather than as separate fields.
            bss.write(s, "Badge Settings");
        }

        public static BadgeInfo read(VSDataInputStream s, BadgeInfo biDefault) throws DLException
        {
            BadgeSettingSet bss = BadgeSettingSet.read(s, "Badge Settings", biDefault.bss);
            return new BadgeInfo(bss);
        }
    }
    
    /**
     * Three-way merge rules for UserInfo. The names in sBitVectors go to ThreeWayMerger, four more
     * classes are reported as atomic, and Options is merged by its own method so overrides from si
     * apply first.
     */
    private static class Merger extends ThreeWayMerger
    {
        private SystemInfo si;
        
        /**
         * Field names handed to the ThreeWayMerger constructor.
         */
        static String[] sBitVectors =
        {
            "iOptions",
            "iPermissions",
        };

        public Merger(SystemInfo si)
        {
            super(sBitVectors);
            this.si = si;
        }
        
        protected boolean isAtomic(Class c)
        {
            // Adds four classes to those ThreeWayMerger already reports as atomic: forwarding,
            // buddy, recent-call and badge data. Each class reference is resolved on first use
            // with classForName and cached in a static field.
            return super.isAtomic(c) || 
                   c == (forwardingInfoClass == null ? (forwardingInfoClass = classForName("server.UserInfo$ForwardingInfo")) : forwardingInfoClass) || 
                   c == (buddySetClass       == null ? (buddySetClass       = classForName("server.BuddySet"))                   : buddySetClass) ||
                   c == (recentCallInfoClass == null ? (recentCallInfoClass = classForName("server.UserInfo$RecentCallInfo")) : recentCallInfoClass) ||
                   c == (badgeInfoClass == null ? (badgeInfoClass = classForName("server.UserInfo$BadgeInfo")) : badgeInfoClass);
        }
        
        // lazily resolved class references
        static Class buddySetClass;
        /**
         * Null until first used, then holds the resolved Class object.
         */
        static Class badgeInfoClass;
        static Class forwardingInfoClass;
        static Class optionsClass;
        static Class recentCallInfoClass;
        
        protected Object mergeClass(Class c, Object oNew, Object oOld, Object oBase)
        {
            // Options is changed in place by its own merge, and oNew is returned as the merged
            // value. All other classes go to ThreeWayMerger.
            if (c == (optionsClass == null ? (optionsClass = classForName("server.UserInfo$Options")) : optionsClass))
            {
                ((Options)oNew).merge(this, si, (Options)oOld, (Options)oBase);
                return oNew;
            }
            else
                return super.mergeClass(c, oNew, oOld, oBase);
        }
   }
    
   // resolves a class by name, rethrowing a missing class as NoClassDefFoundError
   static Class classForName(String className)
   {
       // Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError. The
       // lookup can then sit inside the expressions above without a throws clause.
       try
       {
           return Class.forName(className);
       }
       catch (ClassNotFoundException e)
       {
           throw new NoClassDefFoundError(e.getMessage());
       }
   }
}
