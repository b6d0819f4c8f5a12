package server;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

// A Server started in this JVM as Server(String[]) starts it, with its ServerController, in the
// home folder bin/layout-home lays out and the database bin/setup made. The test begins behind the
// licence check: no key is made or read, the check never runs, and the licence manager holds the
// counts the test gives it, in a licence object with no checksum.
public class RunningServer {

    // The managers in the order Server.createManagers makes them; "lim" is the licence manager.
    private static final String[] saManagers = {
        "q", "ServerQ", "db", "MySQLDB", "sim", "SystemInfoMan", "tq", "TimerQ", "lim", "LicenseMan",
        "tm", "TMonitor", "sm", "SiteMan", "nim", "NameInfoMan", "spm", "SpeechPortMan", "rm", "RefMan",
        "gm", "GroupMan", "um", "UserMan", "lm", "LocationMan", "dm", "DeviceMan", "re", "Reaper",
        "mm", "MailMan", "sw", "Sweeper", "pm", "PhoneMan", "pcm", "PhoneClientMan", "clm", "ClusterMan",
        "am", "AuthenticationMan", "aem", "ApplicationEventMan", "cs", "ServerStream", "up", "updater.Updater",
        "km", "KeyboardMan", "bs", "BackupScheduler", "em", "EnrollmentMan", "vm", "VMIMan",
        "grm", "GrammarMan", "dsc", "DiskSpaceChecker", "alm", "AutoLogoutMan", "dpm", "DynamicPhoneMan",
        "dim", "DictMan", "ar", "AudioRecorder", "nm", "NotesMan", "fnm", "FamilyNotesMan",
        "adm", "ApplicationDataMan", "epm", "EntityPhoneNumberMan", "alem", "AlertMan",
        "pam", "VMPPageMan", "cim", "CiscoMan", "hom", "HandOffMan" };

    private static Server s;

    // Starts the controller and a server with an empty database and the options given
    // ("key=value,..."), licensed for the users, logins and speech ports given.
    public static Server start(String sOptions, int cUsers, int cSpeechPorts) throws Exception
    {
        return start(sOptions, makeLicence(cUsers, cSpeechPorts));
    }

    // A licence object for the users, logins and speech ports given, one outside application
    // and one language, with no checksum; a test sets the other counts it needs on it.
    public static VoceraLicense makeLicence(int cUsers, int cSpeechPorts)
    {
        return new VoceraLicense("Test", 0, cUsers, cUsers, 0, 0, 0, cSpeechPorts, 1, 1, 0, 0, 0, 0, "", 0, "0", "");
    }

    // The same, licensed with the licence object given.
    public static Server start(String sOptions, VoceraLicense li) throws Exception
    {
        return start(sOptions, li, true);
    }

    // The same; with bWait false it returns while the server is still starting (a standby of a
    // cluster starts only when it becomes the active server).
    public static synchronized Server start(String sOptions, VoceraLicense li, boolean bWait) throws Exception
    {
        if (s != null)
            return s;

        Process p = new ProcessBuilder("bin/layout-home", System.getenv("VOCERA_DRIVE")).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("bin/layout-home failed");
        new ServerController(new ServerConfig(new String[] { "TestControlPanelOutOfProcess=true" })).start();

        // the keyboard reads a stream that stays open, so that the server does not stop at its end
        System.setIn(new PipedInputStream(new PipedOutputStream()));

        String sArgs = "DbEmpty=true,TestControlPanelOutOfProcess=true" + (sOptions.equals("") ? "" : "," + sOptions);
        Server sNew = (Server)allocate(Server.class);
        ServerConfig sc = new ServerConfig(new String[] { sArgs });
        set(sNew, "sc", sc);
        set(sNew, "lom", new LocaleMan(sc));
        invoke(sNew, "init");
        for (int i = 0; i < saManagers.length; i += 2) {
            Object o;
            if (saManagers[i].equals("lim"))
                o = makeLicenseMan(sNew, li);
            else if (saManagers[i].equals("tq"))
                o = new TimerQ(sNew.getQ());
            else {
                String sClass = saManagers[i + 1].indexOf('.') == -1 ? "server." + saManagers[i + 1] : saManagers[i + 1];
                Constructor c = Class.forName(sClass).getDeclaredConstructor(new Class[] { Server.class });
                c.setAccessible(true);
                o = c.newInstance(new Object[] { sNew });
            }
            set(sNew, saManagers[i], o);
        }
        // the main thread ends up reading the keyboard
        final Server sStart = sNew;
        Thread t = new Thread("main") {
            public void run() {
                try {
                    invoke(sStart, "startServices");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.setDaemon(true);
        t.start();
        if (bWait)
            waitForState(2);
        s = sNew;
        return s;
    }

    // Waits until the controller reports the server in the state given.
    public static void waitForState(int iState) throws Exception
    {
        LauncherStream ls = new LauncherStream(null);
        ls.startSession();
        long iEnd = System.currentTimeMillis() + 60000;
        int iStateNow;
        while ((iStateNow = ls.getServerState()) != iState && System.currentTimeMillis() < iEnd)
            Thread.sleep(100);
        ls.disconnect();
        if (iStateNow != iState)
            throw new IllegalStateException("server state " + iStateNow);
    }

    // The licence manager as its constructor leaves it after the check, holding the licence object.
    private static LicenseMan makeLicenseMan(Server s, VoceraLicense li) throws Exception
    {
        LicenseMan lim = (LicenseMan)allocate(LicenseMan.class);
        set(lim, "li", li);
        set(lim, "s", s);
        set(lim, "alm", new AppLicenseMan(s, li.sApps));
        return lim;
    }

    private static Object allocate(Class c) throws Exception
    {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object oUnsafe = f.get(null);
        return oUnsafe.getClass().getMethod("allocateInstance", new Class[] { Class.class }).invoke(oUnsafe, new Object[] { c });
    }

    private static void set(Object o, String sField, Object oValue) throws Exception
    {
        Field f = o.getClass().getDeclaredField(sField);
        f.setAccessible(true);
        f.set(o, oValue);
    }

    private static void invoke(Object o, String sMethod) throws Exception
    {
        Method m = o.getClass().getDeclaredMethod(sMethod, new Class[0]);
        m.setAccessible(true);
        m.invoke(o, new Object[0]);
    }
}
