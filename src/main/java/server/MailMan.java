package server;

import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

/**
 * The mail man sends warnings and e-mail out, each on its own EMailer
 * thread, and alerts before sendAlert returns, on the caller's thread.
 * Alerts and warnings go to the mail recipients of the
 * logging settings.  When incoming mail is enabled it also checks the
 * mailbox periodically and turns each mail into a text message for the
 * users it is addressed to (<User ID>@<mail domain>), or for the default
 * recipient.
 */
public class MailMan
{
   private static final String sFromName = "Acme Server";

   private Server s;
   private Hashtable htWarnings;       // kind -> time the last one was sent
   private MailChecker mc;
   private Object oCheckLock;          // one mailbox check at a time

   public MailMan(Server s)
   {
      this.s = s;
      htWarnings = new Hashtable();
      oCheckLock = new Object();
   }

   /**
    * Start, or restart with the current system info, the periodic check of
    * incoming mail.
    */
   public synchronized void start()
   {
      if (mc != null)
      {
         mc.finish();
         mc = null;
      }

      MailInfo mi = s.getSystemInfo().mi;
      if (mi.isIncomingEnabled())
      {
         mc = new MailChecker(mi.copy());
         mc.start();
      }
   }

   public void sendAlert(String sText)
   {
      sendToAdmin("Acme Server Alert", sText, true);
   }

   /**
    * Send a warning, unless one of the same kind was sent less than
    * cIntervalSecs seconds ago.
    */
   public void sendWarning(String sText, String sKind, int cIntervalSecs)
   {
      long iNow = System.currentTimeMillis();
      synchronized (htWarnings)
      {
         Long iLast = (Long) htWarnings.get(sKind);
         if (iLast != null && iNow - iLast.longValue() < cIntervalSecs * 1000L)
         {
            return;
         }
         htWarnings.put(sKind, Long.valueOf(iNow));
      }
      sendToAdmin("Acme Server Warning", sText, false);
   }

   public void sendTextEMail(String sFromName, StringSet ssTo, String sSubject,
                             String sText, String sAttachFile, String sAttachName,
                             boolean bDeleteAfter)
   {
      sendTextEMail(sFromName, ssTo, sSubject, sText, sAttachFile, sAttachName, bDeleteAfter, false);
   }

   // bWait: sent on the caller's thread before this returns
   private void sendTextEMail(String sFromName, StringSet ssTo, String sSubject,
                              String sText, String sAttachFile, String sAttachName,
                              boolean bDeleteAfter, boolean bWait)
   {
      EMailer em = new EMailer(s.getSystemInfo().mi, sFromName, ssTo, sSubject, sText,
                               sAttachFile, sAttachName, bDeleteAfter, getJavaMailProps());
      if (bWait)
         em.run();
      else
         em.start();
   }

   public void sendVoiceEMail(User uFrom, UserSet usTo, String sWavFile)
   {
      new VMailer(s.getSystemInfo().mi, uFrom, usTo, sWavFile,
                  getJavaMailProps()).start();
   }

   // Alerts and warnings

   // An alert is sent before this returns, since the server may exit right after it
   private void sendToAdmin(String sSubject, String sText, boolean bWait)
   {
      SystemInfo si = s.getSystemInfo();
      StringSet ssTo = new StringSet();
      if (!si.li.sRecipient1.equals("")) ssTo.add(si.li.sRecipient1);
      if (!si.li.sRecipient2.equals("")) ssTo.add(si.li.sRecipient2);

      if (ssTo.size() == 0 || !si.mi.isOutgoingEnabled())
      {
         Log.log(9, null, sSubject + " not mailed (no recipient or no outgoing mail): ", sText);
         return;
      }
      Log.log(9, null, "Mailing " + sSubject + " to " + ssTo + ": ", sText);
      sendTextEMail(sFromName, ssTo, sSubject + " [" + NetworkMan.getHostName() + "]",
                    sText, "", "", false, bWait);
   }

   /**
    * The additional JavaMail properties: comma-delimited key=value pairs.
    */
   private Properties getJavaMailProps()
   {
      Properties p = new Properties();
      StringSet ss = StringSet.fromDelimited(s.getConfig().getJavaMailProps(), ",");
      for (int i = 0; i < ss.size(); i++)
      {
         String sProp = ss.elementAt(i);
         int iEquals = sProp.indexOf('=');
         if (iEquals > 0)
         {
            p.put(sProp.substring(0, iEquals).trim(), sProp.substring(iEquals + 1).trim());
         }
      }
      return p;
   }

   // Incoming mail

   private void checkMail(MailChecker mc, MailInfo mi)
   {
      synchronized (oCheckLock)
      {
         Store st = null;
         Folder f = null;
         try
         {
            Session se = Session.getInstance(getJavaMailProps(), null);
            st = se.getStore(mi.sServerType);
            st.connect(mi.sHost, mi.sUserName, PKCrypto.decryptString(mi.sPassword));
            f = st.getFolder("INBOX");
            f.open(Folder.READ_WRITE);
            Message[] am = f.getMessages();
            for (int i = 0; i < am.length && !mc.isFinished(); i++)
            {
               receive(am[i], mi);
            }
            f.close(true);
            f = null;
            st.close();
         }
         catch (Exception e)
         {
            Log.log(9, null, "Check of incoming e-mail on " + mi.sHost + " failed. ",
                    e.getMessage());
            try
            {
               if (f != null && f.isOpen())
                  f.close(false);
               if (st != null)
                  st.close();
            }
            catch (Exception eClose)
            {
               Log.log(9, null, "close() of mail store failed in MailMan.checkMail()");
            }
         }
      }
   }

   /**
    * Read a mail and post its delivery to the server queue.
    */
   private void receive(Message m, MailInfo mi)
   {
      try
      {
         String sFrom = "";
         String sFromAddr = "";
         Address[] aFrom = m.getFrom();
         if (aFrom != null && aFrom.length > 0)
         {
            sFromAddr = getAddr(aFrom[0]);
            sFrom = sFromAddr;
            if (aFrom[0] instanceof InternetAddress &&
                ((InternetAddress) aFrom[0]).getPersonal() != null)
            {
               sFrom = ((InternetAddress) aFrom[0]).getPersonal();
            }
         }

         StringSet ssTo = new StringSet();
         Address[] aTo = m.getAllRecipients();
         for (int i = 0; aTo != null && i < aTo.length; i++)
         {
            String sAddr = getAddr(aTo[i]);
            int iAt = sAddr.lastIndexOf('@');
            if (iAt == -1)
            {
               ssTo.add(sAddr);
            }
            else if (mi.sDomainName.equals("") ||
                     sAddr.substring(iAt + 1).equalsIgnoreCase(mi.sDomainName))
            {
               ssTo.add(sAddr.substring(0, iAt));
            }
         }

         String sSubject = m.getSubject() == null ? "" : m.getSubject();
         String sText = getText(m);
         s.post(new DeliverEMail(sFrom, sFromAddr, ssTo, sSubject,
                                 sText == null ? "" : sText.trim(), isUrgent(m)));
         m.setFlag(Flags.Flag.DELETED, true);
      }
      catch (Exception e)
      {
         Log.log(9, null, "Could not read incoming e-mail. ", e.getMessage());
      }
   }

   private static String getAddr(Address a)
   {
      if (a instanceof InternetAddress)
         return ((InternetAddress) a).getAddress();
      return a.toString();
   }

   // The first plain text of a mail, or null
   private static String getText(Part p) throws Exception
   {
      if (p.isMimeType("text/plain"))
      {
         return (String) p.getContent();
      }
      if (p.isMimeType("multipart/*"))
      {
         Multipart mp = (Multipart) p.getContent();
         for (int i = 0; i < mp.getCount(); i++)
         {
            String sText = getText(mp.getBodyPart(i));
            if (sText != null)
               return sText;
         }
      }
      return null;
   }

   // High or highest priority mail is urgent
   private static boolean isUrgent(Message m) throws Exception
   {
      String[] saPriority = m.getHeader("X-Priority");
      if (saPriority != null && saPriority.length > 0)
      {
         String sPriority = saPriority[0].trim();
         if (sPriority.startsWith("1") || sPriority.startsWith("2"))
            return true;
      }
      String[] saImportance = m.getHeader("Importance");
      return saImportance != null && saImportance.length > 0 &&
         saImportance[0].trim().equalsIgnoreCase("high");
   }

   /**
    * Delivers an incoming mail as text messages, on the server queue.
    */
   private class DeliverEMail extends Q.Event
   {
      private String sFrom;
      private String sFromAddr;
      private StringSet ssTo;
      private String sSubject;
      private String sText;
      private boolean bUrgent;

      public DeliverEMail(String sFrom, String sFromAddr, StringSet ssTo,
                          String sSubject, String sText, boolean bUrgent)
      {
         this.sFrom = sFrom;
         this.sFromAddr = sFromAddr;
         this.ssTo = ssTo;
         this.sSubject = sSubject;
         this.sText = sText;
         this.bUrgent = bUrgent;
      }

      public void dispatch()
      {
         UserMan um = s.getUserMan();
         UserSet us = new UserSet();
         StringSet ssInvalid = new StringSet();
         for (int i = 0; i < ssTo.size(); i++)
         {
            User u = um.getUserWithLogin(ssTo.elementAt(i));
            if (u == null)
               ssInvalid.add(ssTo.elementAt(i));
            else
               us.add(u);
         }

         if (us.size() == 0)
         {
            User u = getDefaultRecipient();
            if (u != null)
               us.add(u);
            else
               Log.log(9, null, "Incoming e-mail from " + sFromAddr +
                       " has no recipient: ", ssTo.toString());
         }

         for (int i = 0; i < us.size(); i++)
         {
            us.elementAt(i).getTMessageMan().postMessage(TMessage.mtEMail, sFrom,
                sSubject, sText, bUrgent);
            Log.log(9, null, "Delivered e-mail from " + sFromAddr + " to ",
                    us.elementAt(i).getLogin());
         }

         if (ssInvalid.size() > 0 && !sFromAddr.equals("") &&
             s.getConfig().isReturnEmailsWithInvalidRecipients())
         {
            returnEMail(ssInvalid);
         }
      }

      private User getDefaultRecipient()
      {
         String sDefault = s.getSystemInfo().mi.sDefaultRecipient;
         if (sDefault.equals(""))
            return null;
         User u = s.getUserMan().getUserWithLogin(sDefault);
         return u != null ? u : s.getUserMan().getUser(sDefault);
      }

      private void returnEMail(StringSet ssInvalid)
      {
         StringSet ssSender = new StringSet();
         ssSender.add(sFromAddr);
         sendTextEMail(sFromName, ssSender,
             Text.format("T.Undeliverable: %1", sSubject),
             Text.format("T.Your message could not be delivered to these unknown recipients: %1",
                 ssInvalid.toDelimited(", ")) + "\n\n" + sText,
             "", "", false);
      }

      public void log()
      {
      }

      public String toString()
      {
         return "MailMan DeliverEMail Event: from " + sFromAddr;
      }
   }

   /**
    * Checks the mailbox every check interval until finished.
    */
   private class MailChecker extends Thread
   {
      private MailInfo mi;
      private boolean bFinished;

      public MailChecker(MailInfo mi)
      {
         super("MailChecker");
         this.mi = mi;
      }

      public synchronized void finish()
      {
         bFinished = true;
         interrupt();
      }

      public synchronized boolean isFinished()
      {
         return bFinished;
      }

      public void run()
      {
         while (!isFinished())
         {
            checkMail(this, mi);
            try
            {
               Thread.sleep(mi.iCheckIntervalMillis);
            }
            catch (InterruptedException e)
            {
            }
         }
      }
   }
}
