/*
 * Wraps a native audio library that records to and plays from files over 64 numbered channels,
 * each tied to a network address and port. start must run before anything else: it loads the
 * library, initializes it with the host name and base port, builds the channel table and starts a
 * thread running the native play-completion loop. open claims a free channel and returns the index
 * the other methods take. Each Channel tracks its sample position, so play and record resume where
 * they stopped, and completions reach the listener through an event posted to the server.
 */
package server;

/**
 * Interface to native C library for recording and playing audio.
 */
public class AudioRecorder
{
   public static final int cMaxAudioChannels = 64;
   public static final int cSamplesPerSec = 8000;

   private Server s;
   private int iBaseAudioPort;
   private Channel[] cha;

   // Native methods.

   private static native boolean _init(String sHostName, int iBasePort);
   private native boolean _open(int iChannel, String sFileName, String sIPAddr, int iPort, boolean bReadOnly, boolean bCreate);
   private native void _close(int iChannel);
   private native boolean _start(int iChannel, boolean bRecord, int iSample);
   private native int _stop(int iChannel);
   private native String _getError();
   private native void _checkPlayCompleteLoop();

   public AudioRecorder(Server s)
   {
      this.s = s;
   }

   public void start()
   {
      NetworkMan.getHostName();

      // Load the audio recorder DLL.

      String sLibFile = ServerConfig.getVoceraHome() +
         "/server/lib/audiorecorder.dll";
      try
      {
         System.load(sLibFile);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      // Initialize the DLL.

      iBaseAudioPort = s.getConfig().getBaseAudioRecorderPortNo();

      if (!_init(NetworkMan.getHostName(), iBaseAudioPort))
         Debug.fail("Error intializing audio recorder: " + _getError());

      // Initialize all channels.

      cha = new Channel[cMaxAudioChannels];
      for (int iChannel = 0; iChannel < cMaxAudioChannels; iChannel++)
         cha[iChannel] = new Channel(iChannel);

      // Start listening for playback completions.

      new CheckPlayCompleteThread(this).start();
   }

   /**
    * Channel ports are consecutive from the configured base: with a base of 5000, channel 3 uses
    * port 5003.
    */
   public int getPortNo(int iChannel)
   {
      return iBaseAudioPort + iChannel;
   }

   public int open(String sFileName, String sIPAddr, int iPort, boolean bReadOnly,
      boolean bCreate)
   {
      // Returns -1 when all 64 channels are in use, so callers must check before passing the index
      // on.
      int iChannel = findUnusedChannel();
      if (iChannel == -1)
         return -1;

      cha[iChannel].open(sFileName, sIPAddr, iPort, bReadOnly, bCreate);

      return iChannel;
   }

   private int findUnusedChannel()
   {
      for (int i = 0; i < cMaxAudioChannels; i++)
         if (!cha[i].bInUse) return i;
      return -1;
   }

   public void close(int iChannel)
   {
      cha[iChannel].close();
   }

   public void play(int iChannel, Listener l)
   {
      cha[iChannel].play(l);
   }

   public void record(int iChannel)
   {
      cha[iChannel].record();
   }

   public void rewind(int iChannel, int cMillis)
   {
      cha[iChannel].rewind(cMillis);
   }

   public void stop(int iChannel)
   {
      cha[iChannel].stop();
   }

   public int getRecordingLength(int iChannel)
   {
      return cha[iChannel].getRecordingLength();
   }

   // Called when playback on a channel completes. Posts an event so the
   // channel's listener is notified on the server's event thread.

   public void playComplete(int iChannel)
   {
      class PlayCompleteEvent extends Q.Event
      {
         private int iChannel;
         
         public PlayCompleteEvent(int iChannel) {this.iChannel = iChannel;}
         public void log() {}
         public void dispatch()
         {
            // The listener may have been cleared by the time the event runs.
            if (cha[iChannel].l != null) cha[iChannel].l.playComplete();
         }
      }

      // Whatever thread reports completion, the listener runs only when the server dispatches this
      // event. The listener is read at dispatch time, so the one from the latest play on that
      // channel is notified.
      s.post(new PlayCompleteEvent(iChannel));
   }

   public interface Listener
   {
      void playComplete();
   }

   // Runs the native loop that checks the audio channels for completed
   // playbacks.

   private static class CheckPlayCompleteThread extends Thread
   {
      private final AudioRecorder recorder;
      
      public CheckPlayCompleteThread(AudioRecorder recorder)
      {
         super("CheckPlayComplete");
         this.recorder = recorder;
      }

      @Override
      public void run()
      {
         recorder._checkPlayCompleteLoop();
      }
   }

   private class Channel
   {
      private int iChannel;
      private String sFileName;
      private String sIPAddr;
      private int iPort;
      private int iSample;
      private boolean bRunning;
      /**
       * Set by open and cleared by close; findUnusedChannel picks the lowest index where this is
       * false.
       */
      private boolean bInUse;
      private Listener l;

      public Channel(int iChannel)
      {
         this.iChannel = iChannel;
      }

      public void open(String sFileName, String sIPAddr, int iPort, boolean bReadOnly, boolean bCreate)
      {
         this.sFileName = sFileName;
         this.sIPAddr = sIPAddr;
         this.iPort = iPort;
         iSample = 0;
         // The channel is marked in use before the native open, so it stays claimed even if that
         // open reports an error.
         bInUse = true;
         if (!_open(iChannel, sFileName, sIPAddr, iPort, bReadOnly, bCreate))
            Debug.fail(_getError());
      }

      public void close()
      {
         // Stopping first saves the final sample position before the native channel is released.
         stop();
         bInUse = false;
         _close(iChannel);
      }

      public void play(Listener l)
      {
         this.l = l;
         playOrRecord(false);
      }

      public void record()
      {
         playOrRecord(true);
      }

      public void rewind(int cMillis)
      {
         // Rewind to zero if cMillis = -1.
         stop();
         // At 8000 samples per second a millisecond is 8 samples: rewinding 500 ms from sample
         // 10000 gives 6000, and the result is clamped at 0.
         if (cMillis == -1) iSample = 0;
         else iSample = Math.max(0, iSample - cSamplesPerSec / 1000 * cMillis);
      }

      public void stop()
      {
         if (bRunning)
         {
            // The native stop returns the position reached, so the next play or record starts from
            // there.
            iSample = _stop(iChannel);
            bRunning = false;
         }
      }

      public int getRecordingLength()
      {
         // Converts samples to milliseconds: sample 6000 gives 750 ms.
         return iSample * 1000 / cSamplesPerSec;
      }

      private void playOrRecord(boolean bRecord)
      {
         stop();
         if (!_start(iChannel, bRecord, iSample))
            Debug.fail("Error starting channel " + iChannel + " for record:" + _getError());
         bRunning = true;
      }
   }
}
