/*
 * Boots the server process and then serves as the registry through which other code reaches each
 * manager. The constructor builds the configuration and locale, runs the static initializers,
 * creates every manager with a reference back to this object, then starts services in a fixed
 * order and marks the server ready. Work is serialized as Q.Event objects: post(ev) queues on
 * ServerQ immediately, and post(millis, ev) schedules through TimerQ. Shutdown queues an event
 * that reaps and then calls exit, which flushes the DB unless the reason code excludes it.
 * Optional test settings post events that hang the queue, run one sweep, or start a serial-number
 * checker.
 */
package server;

import updater.Updater;

import util.Util;

public class Server {

   /**
    * Process exit codes handed to System.exit by exit; shutDown forwards iExitCode unchanged.
    */
   public static final int ecNormal = 0;
   public static final int ecRestart = 1;
   public static final int ecStop = 2;
   public static final int ecSoftRestart = 3;
   public static final int ecFastRestart = 4;
   
   /**
    * Each reason code is an index into saShutDownReasons, so a new code needs its text at the same
    * position; rcDiskSpace 9 maps to "Low disk space".
    */
   public static final int rcControlPanelExit = 0;
   public static final int rcControlPanelStop = 1;
   public static final int rcControlPanelRestart = 2;
   public static final int rcLauncher = 3;
   public static final int rcAdminConsole = 4;
   public static final int rcEmpty = 5;
   public static final int rcRestore = 6;
   public static final int rcKeyboard = 7;
   public static final int rcFail = 8;
   public static final int rcDiskSpace = 9;
   public static final int rcMemory = 10;
   public static final int rcSplitBrain = 11;
   public static final int rcDBFailure = 12;
   
   /**
    * Thirteen entries, one for each reason code 0 through 12, in code order.
    */
   public static final String[] saShutDownReasons= {"Control Panel Exit", "Control Panel Stop Button", "Control Panel Failover", "Launcher", 
                                                    "Admin Console", "Empty Operation", "Restore Operation", "Keyboard", "Fail",
                                                    "Low disk space", "Low memory", "Split brain", "DB Failure"};

   /**
    * Heartbeat period of 10 s; msHeartFailure (30 s, three periods) is the delay before the hang
    * test starts.
    */
   public static final long msHeartRate = 10000;
   public static final long msHeartFailure = 30000;

   private ServerConfig sc;
   private LocaleMan lom;
   private DB db;
   private SystemInfoMan sim;
   private ServerQ q;
   private TimerQ tq;
   private NameInfoMan nim;
   private SpeechPortMan spm;
   private RefMan rm;
   private UserMan um;
   private Reaper re;
   private GroupMan gm;
   private LocationMan lm;
   private DeviceMan dm;
   private SiteMan sm;
   private MailMan mm;
   private Sweeper sw;
   private PhoneMan pm;
   private PhoneClientMan pcm;
   private ServerStream cs;
   private Updater up;
   private LicenseMan lim;
   private TMonitor tm;
   private KeyboardMan km;
   private BackupScheduler bs;
   private EnrollmentMan em;
   private VMIMan vm;
   private GrammarMan grm;
   private ClusterMan clm;
   private DiskSpaceChecker dsc;
   private AutoLogoutMan alm;
   private DynamicPhoneMan dpm;
   private DictMan dim;
   private AudioRecorder ar;
   private NotesMan nm;
   private FamilyNotesMan fnm;
   private AuthenticationMan am;
   private ApplicationDataMan adm;
   private EntityPhoneNumberMan epm;
   private ApplicationEventMan aem;
   private AlertMan alem;
   private VMPPageMan pam;
   private CiscoMan cim;
   private HandOffMan hom;

   /**
    * Set only by ready(), partway through startServices; stays false if construction throws before
    * that point.
    */
   private boolean bReady;

   /**
    * The instance is not stored; the constructor does all startup work, and any exception from it
    * goes to Debug.fail.
    */
   public static void main(String[] saArgs) {
         try {
            new Server(saArgs);
         } catch (Exception e) {
            Debug.fail(e);
         }
   }

   /**
    * The order matters: init's calls receive sc, so the config must exist first, and static
    * helpers such as Log and Debug are set up before any manager is built.
    */
   public Server(String[] saArgs) {
      sc = new ServerConfig(saArgs);
      lom = new LocaleMan(sc);
      init();
      createManagers();
      startServices();
   }

   /**
    * These initializers receive this while every manager field is still null, so a getter called
    * from them returns null.
    */
   private void init()
   {
      NetworkMan.init();
      Debug.init(this);
      Log.init(this);
      ReportLog.init(this);
      Text.init(this);
      Util.init();
      CallMan.init(sc);
      Prompt.init(sc);
      Grammar.init(this);
      DeptCallMan.init(this);
      MessageMan.init(this);
      BadgeSignal.init(this);
      SignalMan.init(this);
      BroadcastCall.init(sc);
      ChatCall.init(sc);
      CMState.init(sc);
      UserMan.init();
      BackupRestoreMan.init(this);
      TelephonyInfo.init(sc);
      DeviceInfo.init(sc);
      ServerSSLContext.init(this);
   }
   
   /**
    * Each manager receives this while later fields are still null, so a getter returns null for
    * any manager created further down. For example, UserMan is built after GroupMan, so
    * getGroupMan works inside its constructor but getLocationMan does not. TimerQ must follow
    * ServerQ because it is given q.
    */
   private void createManagers()
   {
      q = new ServerQ(this);
      db = new MySQLDB(this);
      sim = new SystemInfoMan(this);
      tq = new TimerQ(q);
      lim = new LicenseMan(this);
      tm = new TMonitor(this);
      sm = new SiteMan(this);
      nim = new NameInfoMan(this);
      spm = new SpeechPortMan(this);
      rm = new RefMan(this);
      gm = new GroupMan(this);
      um = new UserMan(this);
      lm = new LocationMan(this);
      dm = new DeviceMan(this);
      re = new Reaper(this);
      mm = new MailMan(this);
      sw = new Sweeper(this);
      pm = new PhoneMan(this);
      pcm = new PhoneClientMan(this);
      clm = new ClusterMan(this);
      am = new AuthenticationMan(this);
      aem = new ApplicationEventMan(this);
      cs = new ServerStream(this);
      up = new Updater(this);
      km = new KeyboardMan(this);
      bs = new BackupScheduler(this);
      em = new EnrollmentMan(this);
      vm = new VMIMan(this);
      grm = new GrammarMan(this);
      dsc = new DiskSpaceChecker(this);
      alm = new AutoLogoutMan(this);
      dpm = new DynamicPhoneMan(this);
      dim = new DictMan(this);
      ar = new AudioRecorder(this);
      nm = new NotesMan(this);
      fnm = new FamilyNotesMan(this);
      adm = new ApplicationDataMan(this);
      epm = new EntityPhoneNumberMan(this);
      alem = new AlertMan(this);
      pam = new VMPPageMan(this);
      cim = new CiscoMan(this);
      hom = new HandOffMan(this);
   }

   /**
    * bReady becomes true after cim.start but before the heartbeat, auto-logout, the test hooks and
    * KeyboardMan start, so isReady can be true while those are still starting.
    */
   private void startServices()
   {
      Log.log(2, "Starting Acme Server ", getVersionString() +
         " " + getSystemInfo().sCompany + " [" + NetworkMan.getHostName() + "]");
      Log.log(2, "Recognition Params: " + RecParms.getRecParms());
      ReportLog.audit(sc.getLogin(), "Start");
      // The temp directory is created before any service starts.
      Util.fileCreateDir(getSystemInfo().getTempDir());
      tm.start();
      q.start();
      tq.start();
      spm.start();
      cs.start();
      LocalRestoreMan.start();
      BadgeSignalMan.start();
      ar.start();
      nm.start();
      fnm.start();
      adm.start();
      db.start();
      clm.start();
      BackupMan.start();
      ReportLog.start();
      re.start();
      pm.start();
      pcm.start();
      sw.start();
      mm.start();
      up.start();
      bs.start();
      vm.start();
      lim.start();
      dim.start();
      dsc.start();
      cim.start();
      ready();
      ReportLog.log("Server", 0, null, "Version," + getVersionString() + "," +
            NetworkMan.getHostName());
      // The heartbeat begins only after the server is marked ready and the version line is logged.
      startHeartbeat();
      cs.serverStarted();
      alm.start();
      clm.checkFailoverAlert();
      checkHeartbeatTest();
      checkSweepTest();
      checkSerialNoTest();
      km.start();
   }

   /**
    * For example, with iMinor 5 and firmware version 7 this yields "... Build 5.7"; when they are
    * equal it yields "... Build 5". It needs up, so it works only after createManagers.
    */
   public String getVersionString()
   {
      String sVersion = "Version " + Version.sProduct + "  Build " + Version.iMinor;
      if (Version.iMinor != up.getFirmwareVersion())
         sVersion = sVersion + "." + up.getFirmwareVersion();
      return sVersion;
   }

   public boolean isReady()
   {
      return bReady;
   }

   /**
    * Only startServices calls this, once.
    */
   private void ready()
   {
      Log.log(2, "Ready");
      bReady = true;
   }

   public ServerConfig getConfig()
   {
      return sc;
   }

   public LocaleMan getLocaleMan()
   {
      return lom;
   }

   public DB getDB()
   {
      return db;
   }

   public SystemInfoMan getSystemInfoMan()
   {
      return sim;
   }
   
   public SystemInfo getSystemInfo()
   {
      return sim.getSystemInfo();
   }
   
   public SpeechPortMan getSpeechPortMan()
   {
      return spm;
   }

   public Updater getUpdater()
   {
      return up;
   }
   
   public BackupScheduler getBackupScheduler()
   {
      return bs;
   }

   public VMIMan getVMIMan()
   {
      return vm;
   }

   public GrammarMan getGrammarMan()
   {
      return grm;
   }
    
   public DynamicPhoneMan getDynamicPhoneMan()
   {
      return dpm;
   }
   
   public DictMan getDictMan()
   {
      return dim;
   }
   
   public AudioRecorder getAudioRecorder()
   {
      return ar;
   }
   
   public AutoLogoutMan getAutoLogoutMan()
   {
      return alm;
   }
   
   /**
    * Takes a pending event off the TimerQ scheduled with post(long, Q.Event).
    */
   public void removeTimer(Q.Event ev)
   {
      tq.removeTimer(ev);
   }

   public boolean isSqlDB()
   {
      return sc.isSqlDB();
   }
   
   public TMonitor getTMonitor()
   {
      return tm;
   }

   public boolean isDemo()
   {
      return sc.isDemo();
   }

   public boolean isDemo2()
   {
      return sc.isDemo2();
   }   

   public boolean areHints()
   {
      return sc.areHints();
   }

   public ServerQ getQ()
   {
      return q;
   }

   public void post(Q.Event ev)
   {
      q.post(ev);
   }

   /**
    * Delays dispatch by cMillis through TimerQ rather than queueing at once as post(ev) does.
    */
   public void post(long cMillis, Q.Event ev)
   {
      tq.addTimer(cMillis, ev);
   }

   public RefMan getRefMan()
   {
      return rm;
   }
   
   public EntityPhoneNumberMan getEntityPhoneNumberMan()
   {
      return epm;
   }


   public UserMan getUserMan()
   {
      return um;
   }

   public Reaper getReaper()
   {
      return re;
   }   
   
   public GroupMan getGroupMan()
   {
      return gm;
   }   

   public LocationMan getLocationMan()
   {
      return lm;
   }  
   
   public SiteMan getSiteMan()
   {
      return sm;
   }
   
   public DeviceMan getDeviceMan()
   {
      return dm;
   }

   public NameInfoMan getNameInfoMan()
   {
      return nim;
   }

   public ClusterMan getClusterMan()
   {
      return clm;
   }
   
   public MailMan getMailMan()
   {
      return mm;
   }
   
   public Sweeper getSweeper()
   {
      return sw;
   }
   
   public PhoneMan getPhoneMan()
   {
      return pm;
   }
   
   public PhoneClientMan getPhoneClientMan()
   {
      return pcm;
   }
   
   public ServerStream getServerStream()
   {
      return cs;
   }
   
   public LicenseMan getLicenseMan()
   {
      return lim;
   }

   public EnrollmentMan getEnrollmentMan()
   {
      return em;
   }

   public NotesMan getNotesMan()
   {
      return nm;
   }
   
   public FamilyNotesMan getFamilyNotesMan()
   {
      return fnm;
   }

   public AuthenticationMan getAuthenticationMan()
   {
	   return am;
   }
   
   public ApplicationDataMan getApplicationDataMan()
   {
	   return adm;
   }

   public ApplicationEventMan getApplicationEventMan()
   {
	   return aem;
   }
   
   public AlertMan getAlertMan()
   {
      return alem;
   }

   public VMPPageMan getVMPPageMan()
   {
      return pam;
   }

   public CiscoMan getCiscoMan()
   {
      return cim;
   }

   public HandOffMan getHandOffMan()
   {
      return hom;
   }

   /**
    * Inside a Debug wait loop the process exits at once with rcFail, ignoring iReasonCode, without
    * the audit or the reaping. Otherwise the logs are saved and the audit is written right away.
    * Reaping and exit run later on the queue, after events that are already posted. iReasonCode
    * must be 0 to 12, since getReasonString runs before the event is posted.
    */
   public void shutDown(String sLogin, final int iExitCode, final int iReasonCode)
   {
      if (Debug.isInWaitLoop())
         exit(iExitCode, Server.rcFail);
      else
      {
         Log.log("Shutting down server: " + getReasonString(iReasonCode));
        Log.save();
        ReportLog.audit(sLogin, "Stop");
        ReportLog.save();
         // A local class so dispatch can use the final iExitCode and iReasonCode parameters.
         class ShutDown extends Q.Event
         {
            public void dispatch()
            {
               re.reapAll();
               exit(iExitCode, iReasonCode);
            }

            public void log()
            {
            }

            public String toString()
            {
               return "Server ShutDown Event";
            }
         }
         post(new ShutDown());
      }
   }
   
   /**
    * A code outside 0 to 12 throws ArrayIndexOutOfBoundsException.
    */
   public static String getReasonString(int iReasonCode)
   {
      return saShutDownReasons[iReasonCode];
   }
   
   /**
    * The DB flush is skipped for rcEmpty, rcRestore and rcDBFailure; stop() passes rcFail, so its
    * path flushes. Logs are saved last because System.exit does not return.
    */
   public void exit(int iExitCode, int iReasonCode)
   {
      if (iReasonCode != rcEmpty && iReasonCode != rcRestore && 
          iReasonCode != rcDBFailure)
         db.flush();
      if (spm != null)
         spm.closeAll();
      Log.log("Exiting server process");
      Log.save();
      ReportLog.save();
      System.exit(iExitCode);
   }
   
   /**
    * The message is handed to the stream before exiting with ecNormal and rcFail, so the DB is
    * flushed.
    */
   public void stop(String sMessage)
   {
      Log.log("Stopping server: " + sMessage);
      if (cs != null) cs.setErrorMessage(sMessage);
      exit(ecNormal, rcFail);
   }
   
   /**
    * Each dispatch sends a beat and re-posts the same instance, so one event loops every 10 s,
    * first beating 10 s after startup. Because it runs on the queue, a blocked queue silences the
    * heartbeat.
    */
   private void startHeartbeat()
   {
      if (sc.isHeartbeatEnabled())
      {
         class HeartbeatEvent extends Q.Event
         {
            public void log()
            {
            }
            
            public void dispatch()
            {
               cs.sendHeartbeat();
               post(msHeartRate, this);
            }
         }

         post(msHeartRate, new HeartbeatEvent());
      }
   }
   
   /**
    * Hang is dispatched 30 s after startup and never returns, so the queue never reaches the
    * pending HeartbeatEvent again.
    */
   private void checkHeartbeatTest()
   {
      if (sc.isHeartbeatTest())
      {
         class Hang extends Q.Event
         {
            public void log()
            {
            }
            
            public void dispatch()
            {
               Log.log("Hanging server for heartbeat test...");
               while (true)
                  ;  // block the queue forever so the heartbeat stops
            }
         }
         
         post(msHeartFailure, new Hang());
      }
   }
   
   /**
    * A single sweep runs 3000 ms after startup; the event is not re-posted.
    */
   private void checkSweepTest()
   {
      if (sc.isSweepTest())
      {
         class Sweep extends Q.Event
         {
            public void log()
            {
            }
            
            public void dispatch()
            {
               sw.sweep();
            }
         }
         
         post(3000, new Sweep());
      }
   }
   
   /**
    * An interval of zero or less leaves the checker off.
    */
   private void checkSerialNoTest()
   {
      if (sc.getSerialNoCheckInterval() > 0)
         new SerialNoChecker(this).start();
   }
}
