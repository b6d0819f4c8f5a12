/*
 * Keeps the server's hand-off bookkeeping: a table from session ID to the CMState handling it,
 * session IDs built from a zero-padded customer ID and a rolling counter, and the session number
 * of the registered hand-off server. Session info goes out with a locally posted timeout event,
 * results and incoming requests are routed to the registered state, and DTMF is sent on calls with
 * a configured spacing. Settings come from system info and configuration, with built-in defaults.
 */
package server;

import java.util.Hashtable;

import util.Util;

public class HandOffMan {

  private Server s;

  /**
   * Session number of the registered hand-off server, 0 after unregistering; it is passed with
   * each session-info notification.
   */
  private int iSession;

  private Hashtable ht; // maps sessionID to CMState

  private String sPhone;

  private int cSessions; // last session number assigned

  /**
   * Application type codes; each value is the index of its name in saTypes, so the two must stay
   * in the same order.
   */
  public final static int atHandOffMenu = 0, atRecordShift = 1,
      atPlayShift = 2, atRecordTransfer = 3, atPlayTransfer = 4,
      atRecordCharge = 5, atPlayCharge = 6, atFaceToFaceShift = 7,
      atFaceToFaceCharge = 8;

  public final static String[] saTypes = {
      "HandOffMenu",
      "RecordShift",
      "PlayShift",
      "RecordTransfer",
      "PlayTransfer",
      "RecordCharge",
      "PlayCharge",
      "FaceToFaceShift",
      "FaceToFaceCharge"};

  /**
   * Result codes given to handleSessionInfoResult; rcTimeout comes from the local timeout event
   * rather than from the hand-off server.
   */
  public final static int rcTimeout = -1,
                          rcSuccess = 0,
                          rcConnectionFailed = 1,
                          rcNoSuchCustomer = 2,
                          rcNoSuchUser = 3,
                          rcOperationFailed = 4;

  private static final long iDefaultTimeoutMillis = 5000;

  private static final int cDefaultMaxCustomerID = 999;

  private static final long iDefaultDTMFSpacingMillis = 100;

  public HandOffMan(Server s) {
    this.s = s;
    this.ht = new Hashtable();
  }

  public boolean isEnabled() {
    return s.getSystemInfo().hoi.bEnabled;
  }

  public String getPhone() {
    return s.getSystemInfo().hoi.sPhone;
  }

  public int getCustomerID() {
    return s.getConfig().getHandOffCustomerID(s.getSystemInfo().hoi.iCustomerID);
  }

  public String getCustomerIDString() {
    // The width is the digit count of the configured maximum customer ID, so with the default 999
    // a customer ID of 42 becomes "042".
    return pad(getCustomerID(), String.valueOf(
        s.getConfig().getHandOffMaxCustomerID(cDefaultMaxCustomerID)).length());
  }

  public long getSessionInfoTimeout() {
    return s.getConfig().getHandOffSessionInfoTimeoutMillis(iDefaultTimeoutMillis);
  }

  public static String getTypeString(int iType) {
    return saTypes[iType];
  }

  public static int getType(String sType) {
    return Util.findStringInArray(sType, saTypes);
  }

  public void registerHandOffServer(int iSession, boolean bRegister) {
    this.iSession = bRegister ? iSession : 0;
  }

  public String getUniqueSessionID() {
    // The counter wraps modulo 1000, so IDs repeat after 1000 sessions; for example, customer 42
    // with counter 7 yields "042007".
    cSessions = (cSessions + 1) % 1000;
    return getCustomerIDString() + pad(cSessions, 3);
  }

  private String pad(int i, int c) {
    String s = String.valueOf(i);

    // Adds leading zeros only; values already at least c characters long are returned unchanged.
    while (s.length() < c) {
      s = "0" + s;
    }

    return s;
  }

  public void registerState(String sSessionID, CMState cs) {
    if (cs == null) {
      ht.remove(sSessionID);
    } else {
      ht.put(sSessionID, cs);
    }
  }

  public void sendSessionInfo(final String sSessionID, int iAppType,
      String sUserID, String sOtherUserID) {
    class Timeout extends Q.Event {
      public void dispatch() {
        handleSessionInfoResult(sSessionID, rcTimeout);
      }
    }

    // The timeout is posted before the request is sent and, after the configured delay (default
    // 5000 ms), delivers rcTimeout for this session ID.
    s.post(getSessionInfoTimeout(), new Timeout());

    s.getServerStream().notifyHandOffSessionInfo(iSession,
        new HandOffSessionInfo(sSessionID, getCustomerID(), iAppType, sUserID,
            sOtherUserID));
  }

  public void handleSessionInfoResult(String sSessionID, int iResult) {
    CMState cs = getCMState(sSessionID);

    // Results for a session with no registered state are dropped.
    if (cs != null) {
      cs.handleHandOffSessionInfoResult(iResult);
    }
  }

  public String processHandOffRequest(HandOffRequest r) {
    CMState cs = getCMState(r.getSessionID());
    String sError;

    // Returns null on success, otherwise an error message; an unregistered session is rejected
    // before the request is validated.
    if (cs == null) {
      return "HandOff SessionID not active";
    } else if ((sError = r.checkValid()) != null) {
      return sError;
    } else {
      cs.handleHandOffRequest(r);
      return null;
    }
  }

  private CMState getCMState(String sSessionID) {
    return (CMState) ht.get(sSessionID);
  }

  public Prompt getCancelledPrompt(int iType) {
    switch (iType) {
      case atHandOffMenu:
        return new AtomPrompt("P.cancelled_handoff_menu");
      case atRecordShift:
        return new AtomPrompt("P.cancelled_record_shift");
      case atPlayShift:
        return new AtomPrompt("P.cancelled_play_shift");
      case atRecordTransfer:
        return new AtomPrompt("P.cancelled_record_transfer");
      case atPlayTransfer:
        return new AtomPrompt("P.cancelled_play_transfer");
      case atRecordCharge:
        return new AtomPrompt("P.cancelled_record_charge");
      case atPlayCharge:
        return new AtomPrompt("P.cancelled_play_charge");
      case atFaceToFaceShift:
        return new AtomPrompt("P.cancelled_record_charge");
      case atFaceToFaceCharge:
        return new AtomPrompt("P.cancelled_play_charge");
      default:
        Debug.fail();
        return null;
    }
  }

  public void sendDTMF(UnicastCall c, String sDTMF) {
    // Digits are sent with the configured gap between them in milliseconds, 100 by default.
    c.sendDTMF(sDTMF, s.getConfig().getHandOffDTMFSpacing(
        iDefaultDTMFSpacingMillis));
  }
}
