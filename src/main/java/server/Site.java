/*
 * Represents one site. It wraps a SiteInfo whose profile (p) and telephony (ti) parts back most
 * getters, owns the site's phone gateway set, and keeps three serial number pools for users,
 * addresses and groups, each sized from server config. setSiteInfo pushes new telephony info to
 * the gateways and rebuilds the abbreviated name. Panic group and phone numbers fall back to the
 * global site or the PBX site, and line counts are per-gateway counts multiplied by the gateway
 * count.
 */
package server;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

// This class represents a site, with its telephony gateways,
// serial number managers and time zone.
//

public class Site extends Entity {

  private SiteInfo si;

  private PhoneGatewaySet gs;

  private String sAbbrevName;
  
  private SerialNoMan snm;
  
  private SerialNoMan snmAddress;
  
  private SerialNoMan snmGroup;
  
  public Site( Server s, String sName, SiteInfo si ) {
    super( 1, s, sName );
    this.si = si;
    gs = new PhoneGatewaySet( this );
    ServerConfig sc = s.getConfig();
    int cPerPartition = sc.getCountUsersPerPartition();
    // Each pool size is partitions times users per partition, e.g. 4 partitions of 250 give 1000
    // serial numbers.
    snm = new SerialNoMan( sc.getMaxPartitions()
                           * cPerPartition );
    snmAddress = new SerialNoMan( sc.getMaxAddressPartitions()
                                  * cPerPartition );
    snmGroup = new SerialNoMan( sc.getMaxGroupPartitions()
                                * cPerPartition );
    // This must come after si is set, because the abbreviated name is built from getExtName.
    makeAbbrevName();
  }

  /**
   * Returns SiteMan's global name whatever this site's own name is.
   */
  public String getSiteName() { return SiteMan.getGlobal(); }
  
  public String getExtName() { return si.p.sExtName; }

  public String getQualDisplayName() {
    return Text.format( "T.Site %1", getDisplayName() );
  }
  
  public String getDescription() { return si.p.sDescription; }
  
  public String getSpokenName() { return getExtName(); }
  
  public StringSet getSpokenNames() { return si.p.getSpokenNames(); }

  public SerialNoMan getSerialNoMan() { return snm; }
  
  public SerialNoMan getAddressSerialNoMan() { return snmAddress; }

  public SerialNoMan getGroupSerialNoMan() { return snmGroup; }

  public SiteInfo getSiteInfo() { return si; }

  public void setSiteInfo( SiteInfo si ) {
    this.si = si;
    // The gateways get the new telephony info, and the abbreviated name is rebuilt from the new
    // external name.
    gs.updateTelephonyInfo( si.ti );
    makeAbbrevName();
  }
  
  public StringSet getSpelledNames() { return si.p.getSpelledNames(); }
  
  public Prompt getNamePrompt() {
    return new FilePrompt( sName, getNamePromptText() );
  }
  
  public String getNamePromptText() { return getSpokenName(); }

  public Prompt getNamePrompt( Party p, int iPlurality ) {
    return getNamePrompt();
  }
  
  public Prompt getNamePrompt( Party p ) { return getNamePrompt(); }
  
  public String getPromptFile() {
    return s.getSystemInfo().getPromptsDir()+"/"+sName+".wav";
  }

  public void getFileNames( StringSet ssFileNames ) {
    ssFileNames.addMulti( getPromptFile() );
  }

  public Prompt getIdentPrompt() {
    return new FatPrompt( "P.site,1", getNamePrompt() );
  }
  
  public String getIdentPromptText() {
    return Text.format( "T.site %1", getNamePromptText() );
  }
  
  public String getPIN() { return si.ti.getDefaultPIN(); }
  
  public String getCostCenter() { return si.p.sCostCenter; }
  
  public Group getPanicGroup() {
    // An empty panic group name inherits from the global site. The global site itself returns
    // null, which also ends the recursion.
    if (si.p.sPanicGroup.equals("")) {
      return isGlobal() ? null
             : s.getSiteMan().getGlobalSite().getPanicGroup();
    } else {
      return s.getGroupMan().getGroup( si.p.sPanicGroup );
    }
  }

  public boolean isInhibitPanicChime() {
    return si.p.bInhibitPanicChime;
  }

  public int getCountUsers() { return snm.getCountAllocated(); }

  public Site getPBXSite() {
    return s.getSiteMan().getPBXSite( getName() );
  }

  public int getCountAnalog() {
    // Per-gateway count times number of gateways, e.g. 8 analog per gateway with 3 gateways gives
    // 24. The same holds for digital and IP.
    return si.ti.getCountAnalog()*gs.size();
  }

  public int getCountDigital() {
    return si.ti.getCountDigital()*gs.size();
  }

  public int getCountIP() {
    return si.ti.getCountIP()*gs.size();
  }

  public StringSet getServedSiteNames( int iLine ) {
    // Sites reserved for this line are returned alone. Otherwise the result is this site plus
    // whatever the served-site info returns for line -1.
    StringSet ssReserved = si.ti.sis.getServedSites( iLine );
    if (ssReserved.size() > 0) return ssReserved;

    StringSet ssUnreserved = new StringSet( getName() );
    ssUnreserved.add( si.ti.sis.getServedSites( -1 ) );
    return ssUnreserved;
  }
  
  public SiteSet getServedSites( int iLine ) {
    return new SiteSet( Entity.getEntities( s, getServedSiteNames(iLine) ) );
  }

  public boolean isTieLineEnabled( String sSite ) {
    return si.ti.sis.isTieLineEnabled( sSite );
  }

  public String getExtensionPrefix( String sSite ) {
    return si.ti.sis.getExtensionPrefix( sSite );
  }

  public String getSystemPhoneNo() {
    // The number comes from the PBX site's telephony info. That is its own number when this site
    // is the PBX site, otherwise the number it holds for this site's name, and it is empty when
    // telephony is disabled there.
    Site sitPBX = getPBXSite();
    TelephonyInfo ti = sitPBX.getTelephonyInfo();
    if (ti.bEnabled) {
      if (this == sitPBX) {
        return ti.sSystemPhoneNo;
      } else {
        return ti.getSystemPhoneNo( getName() );
      }
    } else {
      return "";
    }
  }
  
  private String getSystemPhoneNo( String sSiteName ) {
    return si.ti.getSystemPhoneNo( sSiteName );
  }

  public String getGeniePhoneNo() {
    // Same resolution as getSystemPhoneNo, applied to the genie number.
    Site sitPBX = getPBXSite();
    TelephonyInfo ti = sitPBX.getTelephonyInfo();
    if (ti.bEnabled) {
      if (this == sitPBX) {
        return ti.sGeniePhoneNo;
      } else {
        return ti.getGeniePhoneNo( getName() );
      }
    } else {
      return "";
    }
  }
  
  public TelephonyInfo getTelephonyInfo() { return si.ti; }
  
  public String getCiscoPhoneNo() { return si.ti.ci.sPhone; }
  
  public PhoneGatewaySet getGatewaySet() { return gs; }
  
  public TelStatusSet getTelStatusSet() { return gs.getTelStatusSet(); }
  
  public void updateClusterInfo() { gs.updateClusterInfo(); }

  public long getLocalTime() {
    // Current epoch milliseconds shifted by this site's zone and DST offsets. The result is a
    // wall-clock value, not a UTC instant.
    return System.currentTimeMillis() + getTimeZoneOffset();
  }

  public long getTimeZoneOffset() {
    // Both offsets are taken for the current moment, e.g. a zone at -5 hours during daylight time
    // gives -18000000 + 3600000 = -14400000 ms.
    Calendar c = Calendar.getInstance( getTimeZone() );
    return c.get( Calendar.ZONE_OFFSET )
      + c.get( Calendar.DST_OFFSET );
  }
  
  public TimeZone getTimeZone() {
    String sTimeZone = si.p.sTimeZone;
    // An empty zone id means the JVM default. TimeZone.getTimeZone returns GMT for an id it does
    // not recognize.
    return sTimeZone.equals("") ? TimeZone.getDefault()
                                : TimeZone.getTimeZone( sTimeZone );
  } 
  
  public boolean isGlobal() { return sName.equals( SiteMan.getGlobal() ); }

  public void addGateway( PhoneGateway g ) { gs.add(g); }
  
  public void removeGateway( PhoneGateway g ) { gs.remove(g); }

  public void startDChannelTrace() { gs.startDChannelTrace(); }
  
  public String getAbbrevName() { return sAbbrevName; }
  
  private void makeAbbrevName() {
    // Takes up to the first three letters of each whitespace-separated word after capitalizing it,
    // e.g. "north main office" gives "NorMaiOff". A blank name gives "".
    StringTokenizer st = new StringTokenizer( getExtName() );
    sAbbrevName = "";
    try {
      while ( st.hasMoreTokens() ) {
        String sToken = capitalize( st.nextToken() );
        sAbbrevName += sToken.substring( 0, Math.min( 3, sToken.length() ) );
      }
    } catch ( Exception e ) {
      Debug.fail(e);
    }
  }

  public EntityData getEntityData() { return getSiteData(); }
  
  public SiteData getSiteData() { return new SiteData( sName, si ); }
  
  private String capitalize( String s ) {
    // Upper-cases the first character and lower-cases the rest. An empty string is returned as is.
    if (s.equals("")) return s;
    return s.substring(0,1).toUpperCase()
           +s.substring(1,s.length()).toLowerCase();
  }

  public String toString() { return getExtName(); }

}
