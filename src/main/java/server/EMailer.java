/*
 * Sends one e-mail per thread instance through JavaMail SMTP. The constructor only stores the
 * message fields, and run hands them to the static send method. The message is a multipart body of
 * the text plus an optional file attachment. Failures are logged and never thrown to the caller.
 * When asked, the attachment file is deleted after the attempt.
 */
package server;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * A separate thread which sends e-mail messages out.
 */
class EMailer extends Thread {
   private MailInfo mi;
   private String sFromName;
   private StringSet ssTo;
   private String sSubject;
   private String sText;
   private String sAttachFile;
   private String sFile;
   private boolean bDelete;
   private Properties p;

   public EMailer(MailInfo mi, String sFromName, StringSet ssTo,
                  String sSubject, String sText, String sAttachFile,
                  String sFile, boolean bDelete, Properties p)
   {
      super("EMail");
      this.mi = mi;
      this.sFromName = sFromName;
      this.ssTo = ssTo;
      this.sSubject = sSubject;
      this.sText = sText;
      this.sAttachFile = sAttachFile;
      this.sFile = sFile;
      this.bDelete = bDelete;
      this.p = p;
   }

   @Override
   public void run()
   {
      send(mi, sFromName, ssTo, sSubject, sText, sAttachFile, sFile, bDelete, p);
   }

   /**
    * Static synchronized locks the class, so every EMailer thread sends one message at a time. The
    * caller's Properties object is changed here, because mail.smtp.auth is written into it.
    */
   private static synchronized void send(MailInfo mi, String sFromName,
                                         StringSet ssTo, String sSubject,
                                         String sText, String sAttachFile,
                                         String sFile, boolean bDelete,
                                         Properties p)
   {
      Transport t = null;
      String sUsername = null;
      String sPassword = null;

      try {
         // With SMTP authentication on, the password is decrypted with PKCrypto. Otherwise the
         // user name and password stay null, and connect is called without credentials.
         if (mi.bSMTPAuthentication) {
            p.put("mail.smtp.auth", "TRUE");
            sUsername = mi.getSMTPUserName();
            sPassword = PKCrypto.decryptString(mi.getSMTPPassword());
         } else {
            p.put("mail.smtp.auth", "false");
         }
         Session se = Session.getInstance(p, null);

         String sFrom = mi.sUserName;
         if (!mi.sDomainName.equals("")) {
           sFrom = sFrom + "@" + mi.sDomainName;
         }

         MimeMessage m = new MimeMessage(se);
         if (sFrom.equals("")) {
            sFrom = "VoceraServer";
         }
         // sFromName becomes the display name shown beside the sender address.
         m.setFrom(new InternetAddress(sFrom, sFromName));
         m.setSubject(sSubject);
         // Each entry in ssTo is added as a TO recipient. A malformed address throws, and the
         // catch below logs it with nothing sent.
         for (int i = 0; i < ssTo.size(); i++) {
            m.addRecipient(javax.mail.Message.RecipientType.TO,
                           new InternetAddress(ssTo.elementAt(i)));
         }

         // Create the message part
         MimeBodyPart bpText = new MimeBodyPart();

         // Fill the message
         bpText.setText(sText);

         // Create the Mime multipart
         MimeMultipart mp = new MimeMultipart();
         mp.addBodyPart(bpText);

         // The attachment is read from the sAttachFile path but shown to recipients under the name
         // sFile.
         if (!sAttachFile.equals("")) {
            // Create the attachment part
            MimeBodyPart bpAttachment = new MimeBodyPart();
            bpAttachment.setDataHandler(new DataHandler(new FileDataSource(sAttachFile)));
            bpAttachment.setFileName(sFile);
            mp.addBodyPart(bpAttachment);
         }

         m.setContent(mp);
         // saveChanges sets the MIME headers from the content before the message goes out.
         m.saveChanges();
         t = se.getTransport("smtp");
         t.connect(mi.getSMTPHost(), sUsername, sPassword);
         t.sendMessage(m, m.getAllRecipients());
         t.close();
         Log.log(9, null, "Sent e-mail to ",
                        ssTo.toString());
      } catch (Exception e) {
         // The failure may come before or after the transport is created, so close copes with a
         // null transport.
         close(t);
         Log.log(9, null, "Send e-mail from " + sFromName + " failed. ",
                 e.getMessage());
      }

      // And finally do file deletion if requested
      if (bDelete) {
         // This step sits outside the try, so the file is deleted whether the send worked or
         // failed.
         deleteAttachment(sAttachFile);
      }
   }

   private static void deleteAttachment(String sAttachFile)
   {
      try {
         // A false return from delete is ignored; only a SecurityException is logged.
         new File(sAttachFile).delete();
      }
      catch (SecurityException e)
      {
         Log.log(9, null, "deleteAttachment() failed for " + sAttachFile +
                                     ": " + e.getMessage());
      }
   }

   /**
    * Close the transport, logging any exception.
    */
   private static void close(Transport t)
   {
      try {
         if (t != null) {
            t.close();
         }
      } catch (Exception e) {
         Log.log(9, null, "close() of Transport failed in Emailer.send()");
      }
   }
}
