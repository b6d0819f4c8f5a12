/*
 * Keeps one JTAPI connection per PBX site and indexes the phones each connection reports, so
 * server code can go from a MAC address, device name or line to a phone record, its site
 * connection and its badge user. start queues an event that opens a connection for every PBX site,
 * and updateTelephonyInfo later closes and reopens a site's connection when its settings change.
 * Each connection's Listener turns phone add, update and remove callbacks into queued events,
 * which change the lookup tables only while that connection is still the one registered for its
 * site. Key presses, soft-key responses and incoming calls go through the tables to a user, whose
 * state handles them, while display text, prompts, messages and calls go back out through the
 * site's connection.
 */
package server;

import java.util.Enumeration;
import java.util.Hashtable;

import jtapi.CiscoPhoneInfo;
import jtapi.CiscoPhoneInfoSet;
import jtapi.JTAPIMan;

// initiates and tracks JTAPI connections to Cisco phones -- one per PBX site

public class CiscoMan
{
  private static final long msFlashInterval = 1000;

  /**
   * Touch codes understood by handleKeyPress; any other value is logged and ignored, though
   * handleKeyPress still returns true for it.
   */
  public static final int tcAppURL = 0;
  public static final int tcDND = 1;
  
  private long iLastButtonPress;
  private static final String sDefaultSite = "Global"; 

  private CiscoResponseMan rm;          // soft key/cisco prompt handling logic is here
  private Server s;
  /**
   * Site name to that site's open JTAPIMan; an entry exists only after openJTAPI succeeded and is
   * removed by closeJTAPI.
   */
  private Hashtable htJM;
  /**
   * Keyed by the hex string of the converted MAC address (first two bytes set to 0xcc by
   * getVoceraMACAddr), so lookups must pass an address already in that form.
   */
  private Hashtable htMACAddr;
  /**
   * Only phones with a non-empty IP address are entered here.
   */
  private Hashtable htIPAddr;
  private Hashtable htLine;
  /**
   * Device name to phone record; every hashed phone has an entry here, and closeJTAPI scans this
   * table to find a site's phones.
   */
  private Hashtable htDeviceName;
  private Listener l;
  private JTAPIMan jm;
  /**
   * Set once initJTAPI has run; until then updateTelephonyInfo ignores settings changes because no
   * connections have been opened.
   */
  private boolean bStarted;

//-------------------------------------------------------------------------------------------
  
  public CiscoMan(Server s)
  {
    this.s = s;

    // The tables start empty and no connection is opened here; start must be called for phones to
    // be loaded.
    htJM = new Hashtable();
    htMACAddr = new Hashtable();
    htIPAddr = new Hashtable();
    htLine = new Hashtable();
    htDeviceName = new Hashtable();

    l = new Listener();
    
    rm = new CiscoResponseMan(s);
  }

//-------------------------------------------------------------------------------------------
	
	public void start()
	{
	  // The connections are opened from a queued event rather than on the caller's thread, so
	  // initJTAPI runs on the server's event queue like the Listener's table updates.
	  class Init extends Q.Event
	  {
	    public void dispatch()
	    {
	      initJTAPI(); 
	    }
	  }
	  
	  s.post(new Init());
	}
  
//-------------------------------------------------------------------------------------------
		
  private void initJTAPI()
  {
    // Disabled sites are skipped inside openJTAPI, and a site that fails to open is only logged,
    // so one bad site does not stop the others.
    SiteSet ss = s.getSiteMan().getPBXSites();
    
    for( int i = 0; i < ss.size(); i++ )
    {
      Site sit = ss.elementAt(i);
      
      openJTAPI( sit,sit.getTelephonyInfo() );
    }
    
    // Set even if every site failed or was disabled, so later settings changes can still open
    // connections.
    bStarted = true;
  }

//-------------------------------------------------------------------------------------------
  
  private void openJTAPI( Site sit,TelephonyInfo ti )
  {
    Log.log( "In openJTAPI for site " + sit.getExtName() + " ti.bEnabled=" + ti.bEnabled + " ti.ci.bEnabled=" + ti.ci.bEnabled );
    
    // Both the telephony settings and their JTAPI part must be enabled; otherwise nothing is
    // opened or registered.
    if( !ti.bEnabled || !ti.ci.bEnabled )
      return;
    
    try
    {
      Log.log( "Attempting to open" );
      
      // Each connection gets its own Listener bound to this JTAPIMan and site name, which is how
      // isValid later tells its events apart from those of a replaced or closed connection.
      Listener l = new Listener();
      
      JTAPIMan jm = new JTAPIMan( l,ti.ci.sFirst,ti.ci.sLast,sit.getName() );
      
      l.setJTAPIMan( jm,sit.getName() );
      
      // The stored password is decrypted only for this call; open returns the phones the PBX
      // currently reports, which are hashed right away.
      CiscoPhoneInfoSet cpis = jm.open( ti.ci.sIPAddr,ti.ci.sUserName,PKCrypto.decryptString(ti.ci.sPassword) );
      
      for( int i = 0; i < cpis.size(); i++ )
      {
        Log.log( "CISCO LOAD: " + cpis.elementAt(i) );
        addToHash( cpis.elementAt(i) );
      }
      
      // Registered only after open and hashing succeed; if anything above throws, the site gets no
      // entry, so getJM returns null for it and this Listener's queued events fail isValid.
      htJM.put( sit.getName(),jm );
      
      Log.log( "Opened Cisco JTAPI connection to " + ti.ci.sIPAddr + " for site " + sit.getExtName() );
    }
    
    catch( JTAPIMan.JTAPIException e )
    {
      // Failures are logged and swallowed; callers can only tell whether the site opened through
      // getJM.
      Log.log( "Could not open Cisco JTAPI connection to " + ti.ci.sIPAddr + " for site " + sit.getExtName() + ".  Exception code: " + e.getCode() + "Exception Message: " + e.getMessage() );
    }
    
    catch( Exception e )
    {
      Log.log( "Could not open Cisco JTAPI connection to " + ti.ci.sIPAddr + " for site " + sit.getExtName() + ".  Exception message: " + e.getMessage() );
    }
  }

//-------------------------------------------------------------------------------------------
  
  private void closeJTAPI( Site sit )
  {
    Log.log( "In closeJTAPI for site " + sit.getExtName() );
    
    String sSite = sit.getName();
    
    JTAPIMan jm = getJM( sSite );

    // Nothing to do when the site has no open connection, e.g. it was disabled or its open failed.
    if( jm == null )
      return;
    
    jm.close();
    
    // Every hashed phone whose record names this site is removed from all tables; removeFromHash
    // also stamps its badge user's last ping time.
    Enumeration e = htDeviceName.elements();
    int c = htDeviceName.size();
    
    for( int i = 0; i < c; i++ )
    {
      CiscoPhoneInfo cpi = (CiscoPhoneInfo) e.nextElement();
      
      if( cpi.sSite.equals(sSite) )
        removeFromHash( cpi.ma );
    } 
    
    // Removing the entry makes isValid false for this connection's Listener, so events it queued
    // before closing are dropped.
    htJM.remove(sSite);
  }
  
//-------------------------------------------------------------------------------------------
    
  public Site getPBXSite( MACAddr ma )
  {
    // Null for an address not in the tables; otherwise the site named in the phone's record.
    CiscoPhoneInfo cpi = getPhoneWithMACAddr(ma);
    
    return( cpi == null ? null : getPBXSite(cpi) );
  }
  
//-------------------------------------------------------------------------------------------
  
  public void updateTelephonyInfo( Site sit,TelephonyInfo tiOld,TelephonyInfo tiNew )
  {
    if( !bStarted )
      return;
    
    // A site counts as enabled only when both flags are set. Trace: old enabled and new enabled
    // with new credentials closes then reopens; old disabled and new enabled only opens; old
    // enabled and new disabled only closes; both enabled with the same credentials and line range
    // does nothing.
    boolean bOldEnabled = tiOld.bEnabled && tiOld.ci.bEnabled;
    boolean bNewEnabled = tiNew.bEnabled && tiNew.ci.bEnabled;
    
    Log.log( "Updating Telephony Info for site " + sit.getExtName() + " bOldEnabled=" + bOldEnabled + " bNewEnabled=" + bNewEnabled );
    
    // see if user changed the connection parameters.
    
    if( bOldEnabled )
    {
      if( !bNewEnabled || !tiNew.ci.hasSameCredentials(tiOld.ci) || !tiNew.ci.hasSameLineRange(tiOld.ci) )
        closeJTAPI( sit );
    }

    // Opening must follow closing: openJTAPI replaces the site's htJM entry, and a later
    // closeJTAPI would then close and unregister the new connection instead of the old one.
    if( bNewEnabled )
    {
      if( !bOldEnabled || !tiNew.ci.hasSameCredentials(tiOld.ci) || !tiNew.ci.hasSameLineRange(tiOld.ci) )
        openJTAPI( sit,tiNew );
    }
  }

//-------------------------------------------------------------------------------------------
// a key was pressed on one of the cisco phones
// depending upon what key was pressed and if the user was logged in or not we react.
	
  public boolean handleKeyPress( String sDeviceName,int iTouchCode )
  {
    Log.log( "In CiscoMan handleKeyPress().  sDeviceName=" + sDeviceName + " TouchCode=" + iTouchCode );
    
    CiscoPhoneInfo cpi = getPhoneWithDeviceName( sDeviceName );

    if( cpi == null )
    {
      Log.log( "WARNING - CISCO PHONE KEYPRESS FAILED for " + sDeviceName +". Device is unknown to server. Ignoring key press." );
      return false;
    }

    // Both the primary and the auto-answer line must be set; otherwise the press is refused with
    // false.
    if( cpi.sLine.equals("") || cpi.sAutoAnswerLine.equals("") )
    {
      Log.log( "WARNING - CISCO PHONE KEYPRESS FAILED for " + sDeviceName + ".  No primary line or no secondary line assigned.  Ignoring key press" );
      return false;
    }

    // The user is found by the converted MAC. When that user is not active the touch code is
    // ignored and the phone instead dials its site's access number, returning whether the call was
    // placed.
    User u = s.getUserMan().getUser( getVoceraMACAddr(cpi.ma) );
    
    if( !u.isActive() )
      return( placeCallToGenie(cpi) );
  
    // Code 0 goes to the state's handleTouchCall and 1 to handleTouchDND; unknown codes are only
    // logged, and true is still returned.
    switch( iTouchCode )
    {
      case tcAppURL:
        u.getState().handleTouchCall();
        break;

      case tcDND:
        u.getState().handleTouchDND();
        break;

      default:
        Log.log( "WARNING - CISCO KEYPRESS FAILED for " + sDeviceName + ".  Unrecognized Cisco touch code: " + iTouchCode );
        break;
    }
    
    return true;
  }
  
//-------------------------------------------------------------------------------------------

  public void handleResponse( String sDeviceName,String sResponse )
  {
    Log.log( "In CiscoMan handleResponse(). sResponse="+ sResponse + " Device=" + sDeviceName );
    
    CiscoPhoneInfo cpi = getPhoneWithDeviceName(sDeviceName);
    
    if( cpi == null )
    {
      Log.log( "Response received from unknown Cisco phone -- ignoring response" );
      return;
    }

    // Unlike handleKeyPress, a missing user is tolerated here and the response is dropped.
    User u = s.getUserMan().getUser(getVoceraMACAddr(cpi.ma));
    
    if( u != null )
      u.getState().handleSoftKey( sResponse );
  }
  
//-------------------------------------------------------------------------------------------

  public void handleIncomingPhone( CiscoPhone ph )
  {
    // The incoming phone's caller ID is taken as a line number and looked up with the phone's PBX
    // site; that line must be hashed and belong to a user, as the results are used without null
    // checks.
    String sLine = ph.getCallerID();
    String sSite = ph.getPBXSite().getName();
    CiscoPhoneInfo cpi = getPhoneWithLine( sLine,sSite );
    User u = s.getUserMan().getUser(getVoceraMACAddr(cpi.ma));
    
    ((CiscoCallMan) u.getCallMan()).setPhone(ph);

    // The response manager gets first claim on the call: only when it reports no pending request
    // for this user is the call handled as a touch call.
    if( !rm.checkResponseRequest(u) )
    // the call was not for a pending response request
      u.getState().handleTouchCall();
  }
  
//-------------------------------------------------------------------------------------------
  
  public void handleCallbackResponse( User u,TMessage tm )
  {
    Log.log( "In CiscoMan handleCallbackResponse for user " + u.getName() );
    // The request is posted before dialing, so it is already pending when handleIncomingPhone asks
    // the same response manager about this user; the two methods below follow the same order.
    rm.postCallbackRequest( u,tm );
    placeCallToGenie(u);
  }
  
//-------------------------------------------------------------------------------------------
  
  public void handlePlayResponse( User u,TMessage tm )
  {
    Log.log( "In CiscoMan handlePlayResponse for user " + u.getName() );
    rm.postPlayRequest( u,tm );
    placeCallToGenie(u);
  }
  
//-------------------------------------------------------------------------------------------
  
  public void handleThirdPartyCallRequest( User u,ThirdPartyCaller tpc )
  {
    Log.log( "In CiscoMan handleThirdPartyCallRequest for user " + u.getName() );
    rm.postThirdPartyCallRequest( u,tpc );
    placeCallToGenie(u);
  }

//-------------------------------------------------------------------------------------------
// For dual-PBX systems, we need to figure out which PBX the DID/dial-in number belongs to:
// 
// look at the direct-inward-dial(DID) and caller-id values.
// if the DID is for Cisco, 
// and the trailing digits of the caller-id match one of the Cisco lines, then its a Cisco call.
   
  public boolean isIncomingCall( String sDID,String sCallerID,Site sit )
  {
    // Worked case: with a site phone number of 5000 and an sLast of "2999" (4 digits), DID
    // 4085555000 matches, and caller ID 4085552001 is cut to its last 4 digits, 2001, then looked
    // up as "2001#site". A caller ID shorter than sLast is rejected before substring is reached.
    if( sDID.endsWith(sit.getCiscoPhoneNo()) )
    {
      int cDigits = sit.getTelephonyInfo().ci.sLast.length();

      return( sCallerID.length() >= cDigits && (getPhoneWithLine(sCallerID.substring(sCallerID.length()-cDigits),sit.getName()) != null) );
    }

    return false;
  }
  
//-------------------------------------------------------------------------------------------

  public boolean isCiscoLine(String sLine, String sSite)
  {
    // Exact match on the "line#site" key, so the line must be written exactly as it was hashed.
    return(getPhoneWithLine(sLine, sSite) != null);
  }
  
//-------------------------------------------------------------------------------------------
  
  public StringSet getLoginSiteNames( MACAddr ma )
  {
    CiscoPhoneInfo cpi = getPhoneWithMACAddr( ma );
    
    if( cpi != null )
    {
      // The result is every site tied to the phone's PBX site plus the global site; an unknown
      // phone gets an empty set rather than null.
      SiteSet ss = s.getSiteMan().getSitesWithPBXSite( getPBXSite(cpi) );
      
      ss.add( s.getSiteMan().getGlobalSite() );
      
      return( ss.getNames() );
    }
    
    return( new StringSet() );
  }

//-------------------------------------------------------------------------------------------
  
  private boolean isInRange( String sLine,String sSite )
  {
    // Asks the named site's JTAPI settings; the site name must exist, as getSite's result is used
    // directly.
    return s.getSiteMan().getSite(sSite).getTelephonyInfo().ci.isInRange( sLine ); 
  }
  
//-------------------------------------------------------------------------------------------
  
  public String getUserWithDeviceName( String sName )
  {
    // Returns an empty string, not null, for an unknown device or a phone with no matching user.
    CiscoPhoneInfo cpi = getPhoneWithDeviceName( sName );
    
    if( cpi == null )
      return "";
    
    User u = getUserWithMACAddr( cpi );
    
    if( u == null )
      return "";
   
    return u.getName();
  }

//-------------------------------------------------------------------------------------------
  
  public boolean isCiscoPhone( MACAddr ma )
  {
    return( getPhoneWithMACAddr(ma) != null );
  }
  
//-------------------------------------------------------------------------------------------

  public boolean isBusy( MACAddr ma )
  {
    // Availability is the connection's code for the phone's primary line; a code of 3 counts as
    // busy.
    return( getAvailability(ma) == 3 );
  }

//-------------------------------------------------------------------------------------------

  public boolean isConnected( MACAddr ma )
  {
    // Any lookup or connection failure inside getAvailability yields 1, so an unknown phone or a
    // closed site reads as not connected.
    return( getAvailability(ma) != 1 );
  }

//-------------------------------------------------------------------------------------------
  
  public String getDottedDeviceIPAddr(MACAddr ma)
  {
      CiscoPhoneInfo cpi = getPhoneWithMACAddr( ma );
      
      return( cpi == null ? "" : cpi.sIPAddr );
  }
  
//-------------------------------------------------------------------------------------------
  
  public boolean answerCall(User u)
  {
    // Answers on the primary line through the site's connection; returns false for an unknown
    // phone or when the connection throws, including a site with no open connection, whose null
    // lookup throws inside the try.
    CiscoPhoneInfo cpi = getPhoneWithMACAddr(u.getMACAddr());
    
    if( cpi == null )
      return false;

    try
    {
      return( getJM(cpi).answerCall( cpi.ma,cpi.sLine ) );
    }
    
    catch( Exception e )
    {
      Log.log( "CiscoMan.answerCall() failed: " + e.getMessage() );
      return false;
    }
  }

//-------------------------------------------------------------------------------------------

  private int getAvailability( MACAddr ma )
  {
    try
    {
      // No null checks are made: an unknown address or a missing site connection throws, and the
      // catch turns that into 1. The record's own MAC, not the converted one, goes to the
      // connection in hex.
      CiscoPhoneInfo cpi = getPhoneWithMACAddr( ma );

      int iAvailability = getJM(cpi).getAvailability( cpi.ma.toHexString(),cpi.sLine );
      
      return iAvailability;
    }
    
    catch( Exception e )
    {
      return 1;
    }
  }

//-------------------------------------------------------------------------------------------

  public String getLine( MACAddr ma )
  {
    CiscoPhoneInfo cpi = getPhoneWithMACAddr(ma);
    
    return( cpi == null ? "" : cpi.sLine );
  }
  
//-------------------------------------------------------------------------------------------

  public String getAutoAnswerLine( MACAddr ma )
  {
    CiscoPhoneInfo cpi = getPhoneWithMACAddr(ma);
    
    return( cpi == null ? "" : cpi.sAutoAnswerLine );
  }

//-------------------------------------------------------------------------------------------

  public String getLoginStatus(String sDeviceName)
  {
    CiscoPhoneInfo cpi = getPhoneWithDeviceName(sDeviceName);

    User u;

    // A user with an empty name counts as logged out; otherwise the text is the full name followed
    // by the lines from getMessageStatus.
    if( cpi != null && ((u = getUserWithMACAddr(cpi)) != null) && !u.getName().equals("") )
      return Text.format("T.%1%2", u.getFullName(), getMessageStatus(u));
  
    return( Text.get("T.Logged Out") );
  }

//-------------------------------------------------------------------------------------------
  
  public String getMessageStatus( User u )
  {
    int cText = u.getCountNewTMessages();
    int cVoice = u.getCountUndeliveredVMessages();

    // Worked case: cText 1 and cVoice 3 gives a blank-line prefix, then "1 new text message" on
    // its own line and "3 new voice messages" on the next; counts of 2 or more pick the plural
    // key. Both zero yields an empty string, so callers can append the result unconditionally.
    if( (cText != 0) || (cVoice != 0) )
    {
      StringBuffer sb = new StringBuffer();
    
      sb.append( "\n" );
      
      if( cText > 0 )
      {
        sb.append( "\n" );
        sb.append( Text.format(cText > 1 ? "T.%1 new text messages" : "T.%1 new text message",new Integer(cText)) );
      }
      
      if( cVoice > 0 )
      {
        sb.append( "\n" );
        sb.append( Text.format(cVoice > 1 ? "T.%1 new voice messages" : "T.%1 new voice message",new Integer(cVoice)) );
      }
      
      return( sb.toString() );
    }
    
    return( "" );
  }

//-------------------------------------------------------------------------------------------

  public String getLineToDial( MACAddr ma, boolean bAutoAnswer )
  {
    CiscoPhoneInfo cpi = getPhoneWithMACAddr(ma);
    
    if( cpi == null )
      return null;
    
    // bAutoAnswer picks the auto-answer line, otherwise the primary line; null, not an empty
    // string, comes back for an unknown phone or an empty chosen line.
    String sLine = bAutoAnswer ? cpi.sAutoAnswerLine : cpi.sLine;
    
    if( sLine.equals("") )
    {
      Log.log( "Line not found for Cisco phone " + ma + " AutoAnswer=" + bAutoAnswer );
      return null;
    }
    
    return sLine;
  }
  
//-------------------------------------------------------------------------------------------

	public boolean sendXSICommand( String sName, String sXSICommand )
	{
	  // The device name serves both for lookup and as the target given to the connection; false
	  // for an unknown device or any exception, including a site without an open connection.
	  CiscoPhoneInfo cpi = getPhoneWithDeviceName(sName);
	  
	  if( cpi != null )
	  {
	    try
	    {
	      getJM(cpi).sendXSICommand(sName, sXSICommand);
	      return true;
	    }

	    catch(Exception e)
	    {
	      Log.log( "Error sending XSI command " + sXSICommand + " to Cisco phone with name " + sName + ":" + e.getMessage() );
	      return false;
	    }
	  }
	  
	  return false;
	}
  
//-------------------------------------------------------------------------------------------

  public void displayTextAndMessageStatus( User u,String sText )
  {
    // The status lines are appended to the caller's text, so "Hello" with two new text messages
    // shows "Hello", a blank line and the count line.
    displayText( u,sText + getMessageStatus(u) );
  }

//-------------------------------------------------------------------------------------------
  
  public void displayText( User u,String sText )
  {
    CiscoPhoneInfo cpi = getPhoneWithMACAddr( u.getMACAddr() );

    if( cpi == null )
    {
      Log.log( "WARNING -In CiscoMan.displayText for user=" + u.getName() + " and MAC address=" + u.getMACAddr() + " text=" + sText + " NO CiscoPhoneInfo found" );
      return;
    }
    
    try
    {
      Log.log( "Displaying text on Cisco phone for user: " + u.getName() + " Device=" + cpi.sName + " Text=" + sText );
      // The fixed "Intercom" and empty-string arguments go to the connection unchanged on every
      // call; failures are only logged.
      getJM(cpi).displayText( cpi.sName,"Intercom","", sText );
    }
    
    catch( Exception e )
    {
      Log.log( "Error displaying text on Cisco phone " + cpi.sName + ": " + e.getMessage() );
    }
  }
  
//-------------------------------------------------------------------------------------------
  
  public void displayTextWithResponses( User u,String sText,StringSet ssResponses )
  {
    CiscoPhoneInfo cpi = getPhoneWithMACAddr( u.getMACAddr() );
    
    if( cpi == null )
    {
      Log.log( "In CiscoMan.displayTextWithResponses for user=" + u.getName() + " and MAC address=" + u.getMACAddr() + " text=" + sText + " responses=" + ssResponses + ": NO CISCOPHONEINFO FOUND" );
      return;
    }
    
    try
    {
      Log.log( u, "Displaying text on Cisco phone " + cpi.sName + ".  Text=" + sText + " MessageStatus=" + getMessageStatus(u) + " Responses=" + ssResponses );
      // Unlike displayText, the status lines are appended here rather than by the caller, and the
      // response strings go along to the connection with the text.
      getJM(cpi).displayTextWithResponses( cpi.sName,"Intercom","", sText + getMessageStatus(u), ssResponses );
    }
    
    catch( Exception e )
    {
      Log.log( u,"Error displaying text on Cisco phone " + cpi.sName + ": " + e.getMessage() );
    }
  }

//-------------------------------------------------------------------------------------------

  public String getDisplayText(String sDeviceName)
  {
    CiscoPhoneInfo cpi = getPhoneWithDeviceName(sDeviceName);
    
    if( cpi == null )
      return "";

    // A user must exist for the phone's converted MAC; the badge name comes from the user's own
    // getFullNameOnBadge.
    User u = s.getUserMan().getUser(getVoceraMACAddr(cpi.ma));
    
    return( u.getFullNameOnBadge(u) );
  }
  
//-------------------------------------------------------------------------------------------

  public void playPrompt(User u, String sWAVFileName)
  {
    try
    {
      // The lookup sits inside the try, so an unknown phone or a site without a connection is
      // logged like any playback failure.
      CiscoPhoneInfo cpi = getPhoneWithMACAddr(u.getMACAddr());
      getJM(cpi).playPrompt(cpi.sName, sWAVFileName);
      Log.log("Playing prompt on Cisco phone " + u.getMACAddr() + ". " + sWAVFileName);
    }

    catch (Exception e)
    {
      Log.log("Error playing prompt on Cisco phone "+ u.getMACAddr() +". " + e.getMessage());
    }
  }

//-------------------------------------------------------------------------------------------

  public void deliverTextMessage(User u, TMessage t, String sResponses)
  {
    try
    {
      CiscoPhoneInfo cpi = getPhoneWithMACAddr(u.getMACAddr());
      // sResponses is comma-delimited, e.g. "Yes,No" becomes two responses, and the message is
      // rendered for the receiving user by toTextMessage; on failure the exception message is not
      // logged.
      getJM(cpi).deliverTextMessage(cpi.sName, t.toTextMessage(u), StringSet.fromDelimited(sResponses, ","));
      Log.log("Delivering text message from " + t.getFrom()+ " to Cisco phone "+ u.getMACAddr() + ".  Responses=" +sResponses);
    }

    catch (Exception e)
    {
      Log.log("Error delivering text message to Cisco phone " + u.getMACAddr()+ ".");
    }
  }

//-------------------------------------------------------------------------------------------
  
  public void notifyNewVMessage( User u, VMessage m )
  {
    Party pFrom = m.getFromParty( s );

    // Display and prompt happen only when the sender resolves to a party; the urgent flag picks
    // which prompt file is played.
    if( pFrom != null )
    {
      displayText( u,Text.get("VOICE MESSAGE") + "\n" + pFrom.getDisplayName() );
      playPrompt( u,m.isUrgent() ? "urgent_message.raw" : "incoming_message.raw" );
    }
    
    class Timeout extends Q.Event
    {
      public void dispatch()
      {
        u.sendName();
      }
    }

    // Posted whether or not the sender resolved; after 3000 ms the event calls the user's
    // sendName.
    s.post( 3000L,new Timeout() );
  }

//-------------------------------------------------------------------------------------------
	
  public boolean placeCallToGenie(User u)
  {
    // Delegates with the phone found by the user's MAC; false when the user has no phone.
    CiscoPhoneInfo cpi = getPhoneWithMACAddr(u.getMACAddr());

    return placeCallToGenie(cpi);
  }

//-------------------------------------------------------------------------------------------

  private boolean placeCallToGenie(CiscoPhoneInfo cpi)
  {
    // Dials from the phone's primary line to the access number sPhone of the phone's PBX site; any
    // failure, including a site without an open connection, returns false.
    if( cpi == null )
      return false;

    try
    {
      Log.log("In placeCallToGenie.  cpi=" + cpi + " Calling access no: " + getPBXSite(cpi).getTelephonyInfo().ci.sPhone);
      getJM(cpi).call(cpi.ma, cpi.sLine, getPBXSite(cpi).getTelephonyInfo().ci.sPhone);
      return true;
    }
    
    catch (Exception e)
    {
      Log.log("Callback to Genie from Cisco phone " + getVoceraMACAddr(cpi.ma)+ " on line " + cpi.sLine+ " + failed.  " + e.getMessage());
      return false;
    }
  }
  
//-------------------------------------------------------------------------------------------
  
  private CiscoPhoneInfo getPhoneWithMACAddr( MACAddr ma )
  {
    // No conversion happens here: the address must already be in the converted form, as
    // removeFromHash prepares it before calling.
    return (CiscoPhoneInfo)htMACAddr.get( ma.toHexString() );
  }
	
//-------------------------------------------------------------------------------------------
  
  private CiscoPhoneInfo getPhoneWithDeviceName( String sName )
  {
    return (CiscoPhoneInfo)htDeviceName.get( sName );
  }
  
//-------------------------------------------------------------------------------------------
  
  private CiscoPhoneInfo getPhoneWithIPAddr( String sIPAddr )
  {
    return (CiscoPhoneInfo)htIPAddr.get( sIPAddr );
  }

//-------------------------------------------------------------------------------------------
  
  private CiscoPhoneInfo getPhoneWithLine( String sLine,String sSite )
  {
    // The key format must stay identical to the one built in addToHash.
    return (CiscoPhoneInfo)htLine.get( sLine + "#" + sSite );
  }
  
//-------------------------------------------------------------------------------------------
  
  private void addToHash(CiscoPhoneInfo cpi)
  {
    // A later phone with the same converted MAC, device name, IP or line key replaces the earlier
    // entry in that table; empty IP or line values are not indexed.
    htMACAddr.put( getVoceraMACAddr(cpi.ma).toHexString(),cpi );
    htDeviceName.put( cpi.sName,cpi );
    
    if( !cpi.sIPAddr.equals("") )
      htIPAddr.put( cpi.sIPAddr,cpi );
    
    if( !cpi.sLine.equals("") )
      htLine.put( cpi.sLine + "#" + cpi.sSite,cpi );
  }
  
//-------------------------------------------------------------------------------------------
  
  private void removeFromHash( MACAddr ma )
  {
    // Converting twice gives the same address, so both raw and already converted addresses work
    // here.
    ma = getVoceraMACAddr(ma);
    
    CiscoPhoneInfo cpi = getPhoneWithMACAddr(ma);
    
    if( cpi != null )
    {
      htMACAddr.remove( ma.toHexString() );
      htDeviceName.remove( cpi.sName );
      
      if( !cpi.sIPAddr.equals("") )
        htIPAddr.remove( cpi.sIPAddr );
      
      if( !cpi.sLine.equals("") )
        htLine.remove( cpi.sLine + "#" + getPBXSite(cpi).getName() );
      
      User u = getUserWithMACAddr(cpi);
      
      // Whenever a phone record is removed, its badge user's last ping time is stamped with the
      // current time.
      if( u != null )
        u.getBadgeMan().setLastPingTime( System.currentTimeMillis() );
    }
  }

//-------------------------------------------------------------------------------------------
  
  private MACAddr getVoceraMACAddr(MACAddr ma)
  {
    byte[] bya = ma.getBytes();
    
    // Example: 00:1a:2b:3c:4d:5e becomes cc:cc:2b:3c:4d:5e; the address needs at least six bytes,
    // and phones differing only in their first two bytes map to the same key.
    return( new MACAddr(0xcc,0xcc,bya[2],bya[3],bya[4],bya[5]) );
  }

//-------------------------------------------------------------------------------------------
  
  private User getUserWithMACAddr( CiscoPhoneInfo cpi )
  {
    // Uses the user manager's MAC lookup with the converted address, unlike the getUser calls
    // elsewhere.
    return s.getUserMan().getUserWithMACAddr( getVoceraMACAddr(cpi.ma) );
  }
  
//-------------------------------------------------------------------------------------------
  
  private long toLong(String s)
  {
    try
    {
      // Parses what PhoneNumber.getDigits returns; any parse failure, such as an empty or
      // over-long digit string, is reported through Debug.fail and yields 0.
      return( Long.parseLong(PhoneNumber.getDigits(s)) );
    }

    catch(Exception e)
    {
      Debug.fail( e );
      return 0;
    }
  }

//-------------------------------------------------------------------------------------------
  
  private JTAPIMan getJM( String sSite )
  {
    // Null when the site has no open connection; callers that use the result inside a try turn the
    // resulting NullPointerException into a logged failure.
    return (JTAPIMan) htJM.get( sSite );
  }

//-------------------------------------------------------------------------------------------
  
  private JTAPIMan getJM(CiscoPhoneInfo cpi)
  {
    return getJM(cpi.sSite);
  }
  
//-------------------------------------------------------------------------------------------
	
  private void checkEM(CiscoPhoneInfo cpiOld,CiscoPhoneInfo cpiNew)
  {
    // Runs only when extension mobility is enabled on the old record's site and the primary or
    // auto-answer line changed; e.g. old and new lines both <2001,2101> return at once.
    if( !isEMEnabled(cpiOld) || (cpiOld.sLine.equals(cpiNew.sLine) && cpiOld.sAutoAnswerLine.equals(cpiNew.sAutoAnswerLine)) )
      return;
    
    // The user currently bound to the old phone's converted MAC is logged out only if it has a
    // name and its own line differs from the new primary line.
    User uOld = getUserWithMACAddr(cpiOld);

    // the old Cisco extension belongs to a user logged in by Extension Mobility.
    // we need to logout because the old Cisco line is no longer associated with this user's badge.
    // the new Cisco line may be associated with a different Cisco user.
    
    if( (uOld != null) && !uOld.getName().equals("") && !cpiNew.sLine.equals(uOld.getCiscoLine()) )
    {
      Log.log( "LOGGING OUT CISCO EXTENSION MOBILITY USER " + uOld.getFullName() + " WITH CISCO PHONE LINE " + uOld.getCiscoLine() );
      s.getUserMan().logoutUser( uOld.getName() );
    }
    
    // we need to search for the new user associated with the new Cisco extension.
    
    User uNew = s.getUserMan().getUserWithCiscoLine( cpiNew.sLine,cpiNew.sSite );
    
    // A login happens only when some user owns the new primary line at the new site and the phone
    // has an auto-answer line; that user is bound to the phone's converted MAC and then sends its
    // name.
    if( (uNew != null) && !cpiNew.sAutoAnswerLine.equals("") )
    {
      Log.log( "LOGGING IN CISCO EXTENSION MOBILITY USER " + uNew.getFullName() + " WITH CISCO PHONE LINE " + uNew.getCiscoLine() );
      s.getUserMan().loginUser( uNew.getName(),getVoceraMACAddr(cpiNew.ma) );
      uNew.getCallMan().sendName();
    }
  }

//-------------------------------------------------------------------------------------------
	
  public boolean isEMEnabled( MACAddr ma )
  {
     CiscoPhoneInfo cpi = getPhoneWithMACAddr(ma);
     
     // False for an address not in the tables.
     return( (cpi != null) && isEMEnabled(cpi) );
  }
  
//-------------------------------------------------------------------------------------------
  
  private boolean isEMEnabled(CiscoPhoneInfo cpi)
  {
    return getPBXSite(cpi).getTelephonyInfo().ci.bEMEnabled;
  }
  
//-------------------------------------------------------------------------------------------
  
  private Site getPBXSite(CiscoPhoneInfo cpi)
  {
    // The record's site name is resolved through the site manager each time, so the result follows
    // current site settings.
    return s.getSiteMan().getSite( cpi.sSite );
  }
  
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------
	
	private class Listener extends JTAPIMan.Listener
  {
    /**
     * The connection and site this Listener belongs to, set once by openJTAPI right after the
     * JTAPIMan is built.
     */
    private JTAPIMan jm;
    private String sSite;
    
    public void setJTAPIMan( JTAPIMan jm,String sSite )
    {
      this.jm = jm;
      this.sSite = sSite;
    }
    
    // make sure this connection hasn't been terminated
    
    private boolean isValid()
    {
      // Compares by identity: after closeJTAPI removes the site or openJTAPI registers a newer
      // connection, this returns false and the Listener's queued events do nothing.
      return( jm == getJM(sSite) );
    }
    
//-------------------------------------------------------------------------------------------
	
		protected void addPhoneInfo(CiscoPhoneInfo cpi)
		{
		  // Called by the JTAPI connection; the change is queued on the server and applied only if
		  // this connection is still current when the event runs.
		  class AddPhoneInfo extends Q.Event
      {
        private CiscoPhoneInfo cpi;
        
        public AddPhoneInfo( CiscoPhoneInfo cpi )
        {
          this.cpi = cpi;
        }
        
        public void dispatch()
        {
          if( isValid() )
            add(cpi);
        }
      }
      
			s.post( new AddPhoneInfo(cpi) );
		}

//-------------------------------------------------------------------------------------------
    
    protected void updatePhoneInfo(CiscoPhoneInfo cpi)
		{
      // Same queue-and-check pattern as addPhoneInfo, applied through update.
      class UpdatePhoneInfo extends Q.Event
      {
        private CiscoPhoneInfo cpi;
        
        public UpdatePhoneInfo( CiscoPhoneInfo cpi )
        {
          this.cpi = cpi;
        }
        
        public void dispatch()
        {
          if( isValid() )
            update(cpi);
        }
      }
      
			s.post( new UpdatePhoneInfo(cpi) );
		}

//-------------------------------------------------------------------------------------------
		
    protected void removePhoneInfo(MACAddr ma)
		{
		  // Same queue-and-check pattern, applied through remove with the address as reported.
		  class RemovePhoneInfo extends Q.Event
      {
        private MACAddr ma;
        
        public RemovePhoneInfo( MACAddr ma )
        {
          this.ma = ma;
        }

        public void dispatch()
        {
          if( isValid() )
            remove(ma);
        }
      }
      
			s.post( new RemovePhoneInfo(ma) );
		}

//-------------------------------------------------------------------------------------------
		
    private void add(CiscoPhoneInfo cpiNew)
    {
	    Log.log("In CISCO ADD: Device=" + cpiNew.sName + " <" + cpiNew.sLine + "," + cpiNew.sAutoAnswerLine + ">");
      addToHash(cpiNew);
    }

//-------------------------------------------------------------------------------------------
    
		private void update(CiscoPhoneInfo cpiNew)
		{
			// The old record is found by device name, so a phone whose name changed is handled as
			// a new phone.
			CiscoPhoneInfo cpiOld = getPhoneWithDeviceName(cpiNew.sName);

			if(cpiOld != null)
				Log.log("In CISCO UPDATE. Device=" + cpiNew.sName + " Old=<" + cpiOld.sLine + "," + cpiOld.sAutoAnswerLine + "> New=<" + cpiNew.sLine + "," + cpiNew.sAutoAnswerLine + ">");
			else
				Log.log("IN CISCO UPDATE BUT NO OLD. New=<" + cpiNew.sLine + "," + cpiNew.sAutoAnswerLine + ">");

			// Trace: no old record means a plain add; an equal record changes nothing; a differing
			// record is unhashed by its old MAC, the new one hashed, then extension-mobility
			// logins are checked.
			if (cpiOld == null)
			  add(cpiNew);

			else if (!cpiOld.equals(cpiNew))
			{
				// Removal must come first: both records share the device name, so removing after
				// adding would delete the new entry from htDeviceName.
				removeFromHash(cpiOld.ma);
				addToHash(cpiNew);
        checkEM(cpiOld,cpiNew);
			}
		}

//-------------------------------------------------------------------------------------------
		
    private void remove(MACAddr ma)
		{
		  Log.log("In CISCO REMOVE: ma= " + ma);
      // Removal also stamps the badge user's last ping time through removeFromHash.
      removeFromHash(ma);
		}
	}
}
