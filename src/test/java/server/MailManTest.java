package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vai.KeyedPropertySet;
import vai.VAI;

// The mail man of a running server, set up by an administrator to check a mailbox on a local POP3
// server (popa3d on its port) and to send alerts through a local SMTP server (on the port of the
// JavaMail properties in the server's mail settings).
public class MailManTest {

    private static final int iSMTPPort = 5025;

    private static Server s;
    private static ConsoleStream cs;
    private static String sUserName;
    private static String sDefaultUserName;
    private static LocalPOP3Server pop;
    private static SimulatedSMTPServer smtp;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("LogMaxLines=100,MailMinCheckInterval=500,MailReturnEmailsWithInvalidRecipients=true,MailProps=mail.smtp.port=" + iSMTPPort, 10, 2);
        pop = new LocalPOP3Server(110);
        smtp = new SimulatedSMTPServer(iSMTPPort);
        new FileWriter(LocalPOP3Server.sMailbox).close();

        VAI vaiAdmin = new VAI();
        vaiAdmin.open("localhost", "Administrator", "", null);
        KeyedPropertySet ps = new KeyedPropertySet(vaiAdmin);
        ps.putString("User ID", "jdoe");
        ps.putString("First Name", "John");
        ps.putString("Last Name", "Doe");
        sUserName = vai.User.create(vaiAdmin, ps).getInternalName();
        ps = new KeyedPropertySet(vaiAdmin);
        ps.putString("User ID", "opsdesk");
        ps.putString("First Name", "Operations");
        ps.putString("Last Name", "Desk");
        sDefaultUserName = vai.User.create(vaiAdmin, ps).getInternalName();
        vaiAdmin.close();

        cs = new ConsoleStream(null);
        ErrorInfo ei = new ErrorInfo();
        assertTrue(cs.startSession(ei));
        assertTrue(cs.loginAdmin("Administrator", "", ei));
        SystemInfo siBase = cs.getSystemInfo(ei);
        SystemInfo si = new SystemInfo(siBase);
        si.mi.sServerType = "pop3";
        si.mi.sHost = "localhost";
        si.mi.sUserName = LocalPOP3Server.sAccount;
        si.mi.sPassword = PKCrypto.encryptString(LocalPOP3Server.sPassword);
        si.mi.sSMTPHost = "localhost";
        si.mi.bSMTPAuthentication = false;
        si.mi.iCheckIntervalMillis = 500;
        si.mi.sDomainName = "acme.test";
        si.mi.sDefaultRecipient = "opsdesk";
        si.li.sRecipient1 = "admin@acme.test";
        assertTrue(ei.getErrorMessage(), cs.updateSystemInfo(si, siBase, ei));
    }

    @AfterClass
    public static void stopMailServers() throws Exception
    {
        pop.finish();
        smtp.finish();
    }

    @Test
    public void incomingMailBecomesATextMessageForItsRecipient() throws Exception
    {
        deliver("Mary Major <mary@example.com>", "jdoe@acme.test", "Lunch", "", "At noon in the cafeteria");

        // the administrator sees the text with the sender's name below it
        TextMessage tm = waitForTextMessage(sUserName, "Lunch");
        assertNotNull(tm);
        assertEquals(TMessage.mtEMail, tm.iType);
        assertEquals("At noon in the cafeteria\nMary Major", tm.sText);

        // and takes the mail out of the mailbox, so that the next check does not deliver it again
        long iEnd = System.currentTimeMillis() + 10000;
        while (new File(LocalPOP3Server.sMailbox).length() > 0 && System.currentTimeMillis() < iEnd)
            Thread.sleep(100);
        assertEquals(0, new File(LocalPOP3Server.sMailbox).length());
    }

    @Test
    public void mailForAnotherDomainOrAnUnknownUserGoesToTheDefaultRecipient() throws Exception
    {
        deliver("Mary Major <mary@example.com>", "jdoe@other.test", "Parking", "", "Lot B is closed");
        deliver("Mary Major <mary@example.com>", "nobody@acme.test", "Badges", "", "Ten new badges");

        assertNotNull(waitForTextMessage(sDefaultUserName, "Parking"));
        assertNotNull(waitForTextMessage(sDefaultUserName, "Badges"));
        assertNull(getTextMessage(sUserName, "Parking"));

        // the sender learns of the unknown recipient
        Vector v = smtp.waitForMails("Undeliverable: Badges", 1);
        assertEquals(1, v.size());
        assertTrue((String)v.elementAt(0), ((String)v.elementAt(0)).indexOf("To: mary@example.com") != -1);
        assertEquals(0, smtp.getMails("Undeliverable: Parking").size());
    }

    @Test
    public void highPriorityMailBecomesAnUrgentMessage() throws Exception
    {
        deliver("Mary Major <mary@example.com>", "jdoe@acme.test", "Code blue", "X-Priority: 1 (Highest)\n", "Room 4");

        TextMessage tm = waitForTextMessage(sUserName, "Code blue");
        assertNotNull(tm);
        assertTrue(TextMessage.getStatusString(tm.byStatus), (tm.byStatus & TMessage.msUrgent) != 0);
    }

    @Test
    public void multipartMailGivesItsPlainText() throws Exception
    {
        deliver("Mary Major <mary@example.com>", "jdoe@acme.test", "Menu",
            "MIME-Version: 1.0\nContent-Type: multipart/alternative; boundary=\"b1\"\n",
            "--b1\nContent-Type: text/html\n\n<p>Soup</p>\n--b1\nContent-Type: text/plain\n\nSoup\n--b1--");

        TextMessage tm = waitForTextMessage(sUserName, "Menu");
        assertNotNull(tm);
        assertEquals("Soup\nMary Major", tm.sText);
    }

    @Test
    public void warningOfOneKindIsNotSentAgainWithinItsInterval() throws Exception
    {
        MailMan mm = s.getMailMan();
        mm.sendWarning("Disk space is low", "disk", 60);
        mm.sendWarning("Disk space is low", "disk", 60);
        mm.sendWarning("Too many logins", "logins", 60);

        assertEquals(1, smtp.waitForMails("Too many logins", 1).size());
        Vector v = smtp.getMails("Disk space is low");
        assertEquals(1, v.size());
        assertTrue((String)v.elementAt(0), ((String)v.elementAt(0)).indexOf("To: admin@acme.test") != -1);
    }

    @Test
    public void warningIsSentAgainOnceItsIntervalHasPassed() throws Exception
    {
        MailMan mm = s.getMailMan();
        mm.sendWarning("Backup failed", "backup", 1);
        assertEquals(1, smtp.waitForMails("Backup failed", 1).size());
        Thread.sleep(1100);
        mm.sendWarning("Backup failed", "backup", 1);
        assertEquals(2, smtp.waitForMails("Backup failed", 2).size());
    }

    @Test
    public void alertIsSentBeforeSendAlertReturns() throws Exception
    {
        // as before the server exits on low disk space
        s.getMailMan().sendAlert("Free disk space is below the stop threshold");
        assertEquals(1, smtp.getMails("Free disk space is below the stop threshold").size());
    }

    @Test
    public void rolledLogIsMailedZippedWhenAutoMailIsOn() throws Exception
    {
        ErrorInfo ei = new ErrorInfo();
        SystemInfo siBase = cs.getSystemInfo(ei);
        SystemInfo si = new SystemInfo(siBase);
        si.li.bAutoMail = true;
        assertTrue(ei.getErrorMessage(), cs.updateSystemInfo(si, siBase, ei));

        // more lines than a log holds, then a request that the server dispatches
        for (int i = 0; i < 150; i++)
            Log.log("Filling the log " + i);
        cs.getSystemInfo(ei);

        Vector v = smtp.waitForMails("Acme Server Log", 1);
        assertTrue(v.size() >= 1);
        String sMail = (String)v.elementAt(0);
        assertTrue(sMail, sMail.indexOf("filename=log.zip") != -1 && sMail.indexOf("UEsDB") != -1);

        siBase = cs.getSystemInfo(ei);
        si = new SystemInfo(siBase);
        si.li.bAutoMail = false;
        assertTrue(ei.getErrorMessage(), cs.updateSystemInfo(si, siBase, ei));
    }

    // Puts a mail into the mailbox that the server checks, under the fcntl lock that popa3d takes
    // (FileChannel.lock), so that a POP3 session that rewrites the mailbox keeps it.
    private static void deliver(String sFrom, String sTo, String sSubject, String sHeaders, String sText) throws Exception
    {
        FileOutputStream fos = new FileOutputStream(LocalPOP3Server.sMailbox, true);
        fos.getChannel().lock();
        fos.write(("From sender@example.com Thu Dec 10 21:00:00 2026\n"
            + "From: " + sFrom + "\n"
            + "To: " + sTo + "\n"
            + "Subject: " + sSubject + "\n"
            + sHeaders
            + "\n"
            + sText + "\n\n").getBytes("UTF-8"));
        fos.close();
    }

    // Waits for the message with the header given in a user's list, as the administrator sees it.
    private static TextMessage waitForTextMessage(String sUser, String sHeader) throws Exception
    {
        long iEnd = System.currentTimeMillis() + 10000;
        TextMessage tm;
        while ((tm = getTextMessage(sUser, sHeader)) == null && System.currentTimeMillis() < iEnd)
            Thread.sleep(100);
        return tm;
    }

    private static TextMessage getTextMessage(String sUser, String sHeader)
    {
        TextMessageSet tms = cs.getTextMessages(sUser, null);
        for (int i = 0; tms != null && i < tms.size(); i++)
            if (tms.elementAt(i).sHeader.equals(sHeader))
                return tms.elementAt(i);
        return null;
    }
}
