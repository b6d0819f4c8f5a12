/*
 * Represents an e-mail sender as a call party, so e-mailed content can go through the same
 * call-manager machinery as calls. Each instance is named from its sender text and belongs to the
 * global site. It reports itself as a VIP with every permission and availability 0. Its network
 * accessors have no endpoint to report. Broadcasts are handed to its own EMailCallMan by switching
 * that manager's state.
 */
package server;

/**
 * A party representing an e-mail sender.  Each sender is a separate
 * instance of this class, so that each one can be managed independently.
 */
public class EMail extends Party {

   private CallMan cm;
   private String sFrom;

   public EMail(Server s, TMessage m)
   {
      this(s, m.getFrom());
   }

   public EMail(Server s, String sFrom)
   {
      // The party name is "e-" plus the sender, with spaces turned into underscores and the result
      // lowercased, so a sender of "Ward Desk" gives "e-ward_desk".
      super(8, s, makeName(sFrom));
      this.sFrom = sFrom;
      // The call manager is built last, once sFrom is set, and it is given this party.
      this.cm = new EMailCallMan(this);
   }

   private static String makeName(String sFrom)
   {
      return "e-" + sFrom.replace(' ', '_').toLowerCase();
   }

   @Override
   public String getSiteName()
   {
      return SiteMan.getGlobal();
   }

   @Override
   public CallMan getCallMan()
   {
      return cm;
   }

   @Override
   public int getPortNo()
   {
      // An e-mail sender has no port, IP or MAC address, so these accessors call Debug.fail and
      // return 0 or null.
      Debug.fail();
      return 0;
   }

   @Override
   public int getIPAddr()
   {
      Debug.fail();
      return 0;
   }

   @Override
   public String getDottedIPAddr()
   {
      Debug.fail();
      return null;
   }

   @Override
   public MACAddr getMACAddr()
   {
      Debug.fail();
      return null;
   }

   @Override
   public String[] getPromptPath()
   {
      return s.getSystemInfo().getDefaultPromptPath(s.getLocaleMan());
   }

   @Override
   public String getExtName()
   {
      return sFrom;
   }

   @Override
   public String getDisplayName()
   {
      return sFrom;
   }

   @Override
   public boolean isVIP()
   {
      return true;
   }

   @Override
   public int getAvailability(Party pCaller, int iPriority, boolean bMessage,
                              boolean bForwarding)
   {
      return 0;
   }

   @Override
   public Prompt getNamePrompt()
   {
      // An empty sender gets a text-to-speech prompt of the translated "Email" text; otherwise the
      // sender string is used as both arguments of the atom prompt.
      if (sFrom.equals("")) {
         return new TTSPrompt(Text.get("Email"));
      } else {
         return new AtomPrompt(sFrom, sFrom);
      }
   }

   @Override
   public boolean hasPermissions(long iMask)
   {
      return true;
   }

   @Override
   public boolean isRecordUtterances()
   {
      return false;
   }

   public void broadcastPrompt(String sGroupName, String sText, boolean bUrgent)
   {
      broadcastPrompt(sGroupName, new TextPrompt(sText), bUrgent);
   }

   public void broadcastPrompt(String sGroupName, Prompt p, boolean bUrgent)
   {
      // Replacing the call manager's state starts the broadcast; the new PromptBroadcastCMState
      // carries the group, the urgency flag and the prompt.
      cm.setState(new PromptBroadcastCMState(cm, sGroupName, bUrgent, p));
   }

   @Override
   public String getDeviceTypeString()
   {
      return Text.get("T.EMail");
   }

   @Override
   public String getCallerInfo()
   {
      return toString();
   }

   @Override
   public String toString()
   {
      return "[" + sFrom + "]";
   }
}
