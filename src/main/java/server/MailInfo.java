/*
 * Holds mail settings: incoming host and login, an optional separate SMTP host and login, a check
 * interval, a default recipient and a domain name. An instance is filled from a ServerConfig,
 * copied, or loaded from one of two forms: a fixed-order binary stream, or a keyed set in
 * VSDataOutputStream and VSDataInputStream where passwords are written encrypted and each absent
 * key falls back to a default instance. The SMTP getters fall back to the incoming values when the
 * SMTP fields are empty, so one host and login can serve both directions.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MailInfo {

    public String sServerType;
    public String sHost;
    public String sUserName;
    public String sPassword;
    public String sSMTPHost;
    public String sSMTPUserName;
    public String sSMTPPassword;
    public boolean bSMTPAuthentication;
    public int iCheckIntervalMillis;
    public String sDefaultRecipient;
    public String sDomainName;

    public MailInfo(ServerConfig sc)
    {
        this.sServerType         = sc.getMailServerType();
        this.sHost               = sc.getMailHost();
        this.sUserName           = sc.getMailUserName();
        this.sPassword           = sc.getMailPassword();
        this.sSMTPHost           = sc.getMailSMTPHost();
        this.sSMTPUserName       = sc.getMailSMTPUserName();
        this.sSMTPPassword       = sc.getMailSMTPPassword();
        this.bSMTPAuthentication = sc.isMailSMTPAuthentication();
        this.iCheckIntervalMillis = sc.getMailCheckInterval();
        this.sDefaultRecipient   = sc.getMailDefaultRecipient();
        this.sDomainName         = sc.getMailDomainName();
    }

    public MailInfo(MailInfo mi)
    {
        sServerType          = mi.sServerType;
        sHost                = mi.sHost;
        sUserName            = mi.sUserName;
        sPassword            = mi.sPassword;
        sSMTPHost            = mi.sSMTPHost;
        sSMTPUserName        = mi.sSMTPUserName;
        sSMTPPassword        = mi.sSMTPPassword;
        bSMTPAuthentication  = mi.bSMTPAuthentication;
        iCheckIntervalMillis = mi.iCheckIntervalMillis;
        sDefaultRecipient    = mi.sDefaultRecipient;
        sDomainName          = mi.sDomainName;
    }

    /**
     * Leaves every string null; the binary read fills all fields before returning, and the methods
     * that call length or equals on fields need them set.
     */
    public MailInfo()
    {
    }

    public boolean isIncomingEnabled()
    {
        // Incoming mail is on only when a host is set; sHost must be non-null.
        return sHost.length() > 0;
    }

    public boolean isOutgoingEnabled()
    {
        // Either host is enough for sending, since getSMTPHost falls back to sHost when the SMTP
        // host is empty.
        return sHost.length() > 0
            || sSMTPHost.length() > 0;
    }

    public String getSMTPHost()
    {
        return sSMTPHost.equals("") ? sHost : sSMTPHost;
    }

    public String getDomainName()
    {
        return sDomainName;
    }

    public String getSMTPUserName()
    {
        // Empty SMTP login fields mean the incoming login is reused, and getSMTPPassword does the
        // same for the password.
        return sSMTPUserName.equals("") ? sUserName : sSMTPUserName;
    }

    public String getSMTPPassword()
    {
        return sSMTPPassword.equals("") ? sPassword : sSMTPPassword;
    }

    public MailInfo copy()
    {
        return new MailInfo(this);
    }

    /**
     * Matches the key name that the keyed write uses for the SMTP password entry.
     */
    public static String getSMTPPasswordKey()
    {
        return "SMTP Password";
    }

    public void write(DataOutputStream s) throws IOException
    {
        // Field order here must match the binary read exactly; writeUTF throws
        // NullPointerException on a null string, so an instance from the no-argument constructor
        // cannot be written until its strings are set.
        s.writeUTF(sServerType);
        s.writeUTF(sHost);
        s.writeUTF(sUserName);
        s.writeUTF(sPassword);
        s.writeUTF(sSMTPHost);
        s.writeUTF(sSMTPUserName);
        s.writeUTF(sSMTPPassword);
        s.writeBoolean(bSMTPAuthentication);
		s.writeInt(iCheckIntervalMillis);
        s.writeUTF(sDefaultRecipient);
        s.writeUTF(sDomainName);
    }

    public static MailInfo read(DataInputStream s) throws IOException
    {
        MailInfo mi = new MailInfo();
        mi.sServerType = s.readUTF();
        mi.sHost = s.readUTF();
        mi.sUserName = s.readUTF();
        mi.sPassword = s.readUTF();
        mi.sSMTPHost = s.readUTF();
        mi.sSMTPUserName = s.readUTF();
        mi.sSMTPPassword = s.readUTF();
        mi.bSMTPAuthentication = s.readBoolean();
        mi.iCheckIntervalMillis = s.readInt();
        mi.sDefaultRecipient = s.readUTF();
        mi.sDomainName = s.readUTF();
        return mi;
    }

    public void write(VSDataOutputStream s, String sKey)
    {
        // Entries are written by name inside the set sKey, so the keyed read finds each field by
        // key rather than by position.
        s.writeSet(sKey);
        s.write("Server Type", sServerType);
        s.write("Host", sHost);
        s.write("User Name", sUserName);
        s.writeEncrypted("Password", sPassword);
        s.write("SMTP Host", sSMTPHost);
        s.write("SMTP User Name", sSMTPUserName);
        s.writeEncrypted("SMTP Password", sSMTPPassword);
        s.write("SMTP Authentication", bSMTPAuthentication);
		s.write("Mail Check Interval", iCheckIntervalMillis);
        s.write("Default Recipient", sDefaultRecipient);
        s.write("Domain Name", sDomainName);
        s.endWriteSet();
    }

    public static MailInfo read(VSDataInputStream s, String sKey, MailInfo miDefault)
    throws DLException
    {
        // When the set is absent a copy is returned, so the caller can change it without altering
        // miDefault.
        if (!s.readSet(sKey))
            return miDefault.copy();
        MailInfo mi = new MailInfo();
        mi.sServerType =
            s.read("Server Type", miDefault.sServerType);
        mi.sHost =
            s.read("Host", miDefault.sHost);
        mi.sUserName =
            s.read("User Name", miDefault.sUserName);
        // The password is looked up under two key names, the encrypted one and the plain one that
        // the keyed write uses, and otherwise takes the default's value.
        mi.sPassword =
            s.readEncrypted("Encrypted Password", "Password", miDefault.sPassword);
        mi.sSMTPHost =
            s.read("SMTP Host", miDefault.sSMTPHost);
        mi.sSMTPUserName =
            s.read("SMTP User Name", miDefault.sSMTPUserName);
        mi.sSMTPPassword =
            s.readEncrypted("Encrypted SMTP Password", "SMTP Password", miDefault.sSMTPPassword);
        mi.bSMTPAuthentication =
            s.read("SMTP Authentication", miDefault.bSMTPAuthentication);
		mi.iCheckIntervalMillis =
			s.read("Mail Check Interval", miDefault.iCheckIntervalMillis);
        mi.sDefaultRecipient =
            s.read("Default Recipient", miDefault.sDefaultRecipient);
        mi.sDomainName =
            s.read("Domain Name", miDefault.sDomainName);
        // Must close the set opened by readSet, after all of its keys are read.
        s.endReadSet();
        return mi;
    }

}
