/*
 * Call manager for an EMail party. It starts in InactiveCMState and has no user. Its address and
 * port getters fail, and its signalling, audio, caller-name, hold, end-call and IP-change methods
 * do nothing, so state machines can drive it without any device.
 */
package server;

/**
 * Call manager for an e-mail sender; most signalling is a no-op.
 */
class EMailCallMan extends CallMan {

   public EMailCallMan(EMail EMail)
   {
      super(EMail);
      cs = new InactiveCMState(this);
   }

   @Override
   public User getUser()
   {
      return null;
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
   public int getPortNo()
   {
      Debug.fail();
      return 0;
   }

   @Override
   public int getBroadcastPort()
   {
      // The broadcast port is the only network value answered, taken from sp's IP port number.
      return sp.getIPPortNo();
   }

   @Override
   public void sendAudioSettings(AudioSettings as)
   {
   }

   protected void sendSignal(Signal s)
   {
   }

   @Override
   public void sendCallerName(String sDisplayName, String sName, Call c)
   {
   }

   @Override
   public void sendHoldStatus()
   {
   }

   @Override
   public void endCall(boolean bLinkFailed)
   {
   }

   @Override
   public void changeIPAddr(User uOther, int ipAddrOld)
   {
   }
}
