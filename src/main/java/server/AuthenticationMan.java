package server;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The authentication man checks the logins and credentials of control
 * clients and tells the server controller who logged in.
 *
 * A client never sends a password: it sends
 * makeFingerPrint(<stored fingerprint> + "#" + <session timestamp>), which is
 * checked against the fingerprint stored for the account.  The system
 * administrator logs in as T.Administrator with the system admin password;
 * users log in with their User ID and password, and administration requires
 * administration or tiered administration rights.  An application may log in
 * with a certificate made by an administrator (encrypted with that
 * administrator's password fingerprint), using one of the certificate's
 * passwords or, if the certificate allows it, a user's User ID and password.
 * Cluster peers log in with an empty login and password and are accepted from
 * the configured cluster members only.
 *
 * Too many rejected passwords for one login within the configured period
 * make further logins for it fail until the period has passed.
 */
public class AuthenticationMan
{
   // result codes
   private static final int rcOK = 0;
   private static final int rcNoSuchUser = 5;
   private static final int rcBadPassword = 6;
   private static final int rcNoAppLicense = 11;
   private static final int rcNoPermission = 14;
   private static final int rcBadCertificate = 29;
   private static final int rcNotClusterMember = 31;
   private static final int rcFileError = 35;

   private static final int cDefaultMaxRejectedLogins = 5;
   private static final long msDefaultMaxRejectedLoginsPeriod = 15 * 60 * 1000L;

   private Server s;
   private Hashtable htRejected;   // lower-case login -> Vector of rejection times

   public AuthenticationMan(Server s)
   {
      this.s = s;
      htRejected = new Hashtable();
   }

   public int checkLoginUser(int iSession, String sLogin, User u, String sPassword,
                             String sIPAddr, long iTimestamp)
   {
      int iResult = checkUser(u, sPassword, iTimestamp);
      logLogin("User", sLogin, u.getLogin(), sIPAddr, iResult);
      sendLoginInfo(iSession, u.getLogin(), sIPAddr, iResult);
      return iResult;
   }

   public int checkUserCredentials(int iSession, String sLogin, User u, String sPassword,
                                   long iTimestamp)
   {
      return checkUser(u, sPassword, iTimestamp);
   }

   public int checkLoginAdmin(int iSession, String sLogin, String sLoginID, String sPassword,
                              String sIPAddr, long iTimestamp, String sAppName,
                              String sCertificate)
   {
      int iResult;
      if (sLoginID.equals("") && sPassword.equals("") && sCertificate.equals(""))
      {
         // a cluster peer
         iResult = s.getClusterMan().isClusterMember(sIPAddr) ? rcOK : rcNotClusterMember;
         logLogin("Cluster", sLogin, "", sIPAddr, iResult);
         sendLoginInfo(iSession, sLogin, sIPAddr, iResult);
      }
      else
      {
         iResult = checkAdmin(sLoginID, sPassword, iTimestamp, sAppName, sCertificate);
         logLogin("Admin", sLogin, sLoginID, sIPAddr, iResult);
         sendLoginInfo(iSession, sLoginID, sIPAddr, iResult);
      }
      return iResult;
   }

   public int checkAdminCredentials(int iSession, String sLogin, String sLoginID,
                                    String sPassword, long iTimestamp, String sAppName,
                                    String sFileName)
   {
      return checkAdmin(sLoginID, sPassword, iTimestamp, sAppName, sFileName);
   }

   /**
    * Write an application's certificate file, if it was made by an
    * administrator with the right password.
    */
   public int writeAppCertificateFile(String sAppName, String sFileName, Certificate c)
   {
      String sFingerPrint = getAdminFingerPrint(c.getAdminLogin());
      if (sFingerPrint == null)
      {
         return rcNoSuchUser;
      }
      if (!sFingerPrint.equals(c.getAdminPassword()))
      {
         return rcBadPassword;
      }
      if (!c.toFile(getAppFileName(sAppName, sFileName)))
      {
         return rcFileError;
      }
      Log.log("Wrote certificate file " + sFileName + " of application " + sAppName);
      return rcOK;
   }

   // Checks

   private int checkUser(User u, String sPassword, long iTimestamp)
   {
      if (isLockedOut(u.getLogin()))
      {
         return rcBadPassword;
      }
      int iResult = matches(u.getPassword(), sPassword, iTimestamp) ? rcOK : rcBadPassword;
      noteResult(u.getLogin(), iResult);
      return iResult;
   }

   private int checkAdmin(String sLoginID, String sPassword, long iTimestamp,
                          String sAppName, String sCertificate)
   {
      if (isLockedOut(sLoginID))
      {
         return rcBadPassword;
      }
      int iResult;
      if (sAppName.equals("") && sCertificate.equals(""))
      {
         iResult = checkAdminPassword(sLoginID, sPassword, iTimestamp);
      }
      else
      {
         iResult = checkCertificate(sLoginID, sPassword, iTimestamp, sAppName, sCertificate);
      }
      noteResult(sLoginID, iResult);
      return iResult;
   }

   private int checkAdminPassword(String sLoginID, String sPassword, long iTimestamp)
   {
      if (isAdministrator(sLoginID))
      {
         return matches(s.getSystemInfo().sAdminPassword, sPassword, iTimestamp) ?
            rcOK : rcBadPassword;
      }
      User u = getUserWithLogin(sLoginID);
      if (u == null)
      {
         return rcNoSuchUser;
      }
      if (!matches(u.getPassword(), sPassword, iTimestamp))
      {
         return rcBadPassword;
      }
      return u.isTieredAdmin() ? rcOK : rcNoPermission;
   }

   /**
    * Check a login with a certificate: the certificate itself, or with an
    * application name, the name of its file in the application's directory.
    */
   private int checkCertificate(String sLoginID, String sPassword, long iTimestamp,
                                String sAppName, String sCertificate)
   {
      if (!sAppName.equals(""))
      {
         sCertificate = Certificate.readFile(getAppFileName(sAppName, sCertificate));
         if (sCertificate == null)
         {
            return rcFileError;
         }
      }
      String sAdminLogin = Certificate.getAdminLoginFromString(sCertificate);
      if (sAdminLogin == null)
      {
         return rcBadCertificate;
      }

      String sFingerPrint = getAdminFingerPrint(sAdminLogin);
      if (sFingerPrint == null)
      {
         return rcBadCertificate;
      }
      Certificate c = Certificate.fromString(sCertificate, sFingerPrint);
      if (c == null || !sFingerPrint.equals(c.getAdminPassword()) ||
          !Text.equalsIgnoreCase(sAdminLogin, c.getAdminLogin()))
      {
         return rcBadCertificate;
      }

      // one of the certificate's passwords
      StringSet ssPasswords = c.getPasswords();
      for (int i = 0; i < ssPasswords.size(); i++)
      {
         if (matches(ssPasswords.elementAt(i), sPassword, iTimestamp))
         {
            return rcOK;
         }
      }

      // or a user's own User ID and password
      if (!c.isUserIDPassword())
      {
         return rcBadPassword;
      }
      User u = getUserWithLogin(sLoginID);
      if (u == null)
      {
         return rcNoSuchUser;
      }
      if (!matches(u.getPassword(), sPassword, iTimestamp))
      {
         return rcBadPassword;
      }
      if (!sAppName.equals("") &&
          !s.getLicenseMan().getAppLicense(u.getUserName(), sAppName))
      {
         return rcNoAppLicense;
      }
      return rcOK;
   }

   // The client's answer for a stored fingerprint and the session timestamp
   private static boolean matches(String sFingerPrint, String sPassword, long iTimestamp)
   {
      return sPassword.equals(
         PKCrypto.makeFingerPrint(sFingerPrint + "#" + iTimestamp));
   }

   private static boolean isAdministrator(String sLoginID)
   {
      return Text.equalsIgnoreCase(sLoginID, Text.get("T.Administrator"));
   }

   // The password fingerprint of an administrator, or null
   private String getAdminFingerPrint(String sAdminLogin)
   {
      if (isAdministrator(sAdminLogin))
      {
         return s.getSystemInfo().sAdminPassword;
      }
      User u = getUserWithLogin(sAdminLogin);
      if (u == null || !u.isTieredAdmin())
      {
         return null;
      }
      return u.getPassword();
   }

   // Users without a User ID cannot log in
   private User getUserWithLogin(String sLoginID)
   {
      return sLoginID.equals("") ? null : s.getUserMan().getUserWithLogin(sLoginID);
   }

   private String getAppFileName(String sAppName, String sFileName)
   {
      return s.getSystemInfo().getApplicationDir(sAppName) + "/" + sFileName;
   }

   // Rejected logins

   private boolean isLockedOut(String sLoginID)
   {
      int cMax = s.getConfig().getMaxRejectedLogins(cDefaultMaxRejectedLogins);
      if (cMax <= 0)
      {
         return false;
      }
      if (getRejections(sLoginID).size() < cMax)
      {
         return false;
      }
      Log.log("Login " + sLoginID + " refused: more than " + cMax +
              " rejected logins within the period");
      return true;
   }

   private void noteResult(String sLoginID, int iResult)
   {
      if (iResult == rcOK)
      {
         htRejected.remove(Text.toLowerCase(sLoginID));
      }
      else if (iResult == rcBadPassword)
      {
         Vector vTimes = getRejections(sLoginID);
         vTimes.addElement(Long.valueOf(System.currentTimeMillis()));
         htRejected.put(Text.toLowerCase(sLoginID), vTimes);
      }
   }

   // The times of the rejections of a login within the period
   private Vector getRejections(String sLoginID)
   {
      Vector vTimes = (Vector) htRejected.get(Text.toLowerCase(sLoginID));
      if (vTimes == null)
      {
         return new Vector();
      }
      long iOldest = System.currentTimeMillis() -
         s.getConfig().getMaxRejectedLoginsPeriod(msDefaultMaxRejectedLoginsPeriod);
      while (vTimes.size() > 0 && ((Long) vTimes.elementAt(0)).longValue() < iOldest)
      {
         vTimes.removeElementAt(0);
      }
      return vTimes;
   }

   // Reporting

   private void sendLoginInfo(int iSession, String sLogin, String sIPAddr, int iResult)
   {
      s.getServerStream().sendLoginInfo(iSession, sLogin, sIPAddr, iResult == rcOK);
   }

   private void logLogin(String sKind, String sClient, String sLoginID, String sIPAddr,
                         int iResult)
   {
      Log.log(sKind + " login " + sLoginID + " [" + sClient + "] from " + sIPAddr +
              (iResult == rcOK ? " accepted" : " rejected (" + iResult + ")"));
   }
}
