/*
 * Central static failure handling and diagnostic helpers for the server. init() must run before
 * any fail or failDB call, because those use the stored Server and the debug level that init sets.
 * A failure goes to the report log and the main log. Then, at debug level dlWait, the calling
 * thread sleeps forever; at any other level the server exits. The remaining methods print text,
 * build stack trace dumps for one thread or many, and time code against a stored start.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

public class Debug
{
    // Debugging levels
    public static final int dlWait  = 0;
    /**
     * Only dlWait is tested anywhere here; every other level, this one included, makes fail and
     * failDB exit.
     */
    public static final int dlExit  = 2;

    // Failure levels
    public final static int flGeneral = 0;
    public final static int flFatal   = 1;
    /**
     * fail maps flStop to exit code 2 and every other failure level to 1.
     */
    public final static int flStop    = 3;

    private static Server s;
    private static int iDebugLevel;
    private static long iInitTime;
    /**
     * Set once a thread enters waitForever and never cleared, so isInWaitLoop stays true
     * afterwards.
     */
    private static boolean bWaitLoop;

    public static void init(Server s) {
        Debug.s = s;
        iDebugLevel = s.getConfig().getDebugLevel();
    }

    public static int getDebugLevel() {
        return iDebugLevel;
    }

    public static void fail() {
        fail(flGeneral, null, "");
    }

    public static void fail(Object o) {
        fail(flGeneral, null, o);
    }

    /** Log a failure, then wait or shut down depending on the debug level. */
    public static void fail(Object o, Throwable t) {
        fail(flGeneral, null, o, t);
    }

    public static void fail(Party p, Object o) {
        fail(flGeneral, p, o, null);
    }

    /** Log a failure, then wait or shut down depending on the debug level. */
    public static void fail(Party p, Object o, Throwable t) {
        fail(flGeneral, p, o, t);
    }

    public static void fail(int iFailLevel, Object o) {
        fail(iFailLevel, null, o, null);
    }

    public static void fail(int iFailLevel, Party p, Object o) {
        fail(iFailLevel, p, o, null);
    }

    /** Log a failure, then wait or shut down depending on the debug level. */
    public static void fail(int iFailLevel, Party p, Object o, Throwable t) {
        reportLog(p, o, t);
        Log.log(1, p, o, t);
        // Uncommitted database work is rolled back before the thread stalls or the server exits.
        s.getDB().rollback();

        switch(iDebugLevel) {
        case dlWait:
            waitForever();
            break;

        default:
            s.exit(iFailLevel == flStop ? 2 : 1, 8);
            break;
        }
    }

    /**
     * Unlike fail, database failures skip the rollback, and outside dlWait they exit with code 1
     * regardless of any failure level.
     */
    public static void failDB(Exception e) {
        reportLog(null, "MySQL Failure", e);
        Log.log("MySQL Failure!");
        Log.log(e);

        switch(iDebugLevel) {
        case dlWait:
            waitForever();
            break;

        default:
            s.exit(1, 12);
            break;
        }
    }

    /**
     * A null message or throwable each contributes an empty string, so fail() with neither reports
     * empty text.
     */
    private static void reportLog(Party p, Object o, Throwable t) {
        ReportLog.log(
            "Fail",
            0,    // priority
            p,
            toString(o) + toString(t)
        );
    }

    private static String toString(Object o) {
        return (o == null ? "" : o.toString());
    }

    /**
     * Interruption is swallowed, so the thread never leaves this loop.
     */
    private static void waitForever() {
        bWaitLoop = true;
        while(true) {
            try {
                Thread.sleep(10000);
            } catch(InterruptedException e) {}
        }
    }

    public static boolean isInWaitLoop() {
        return bWaitLoop;
    }

    public static void assertx(boolean b) {
        assertx(b, "");
    }

    /**
    * Like assert() in C: fails if the condition is false.
    */
    public static void assertx(boolean b, Object o) {
        if (!b) fail(o);
    }

    public static void print(String s) {
        System.out.print(s);
    }

    public static void println(String s) {
        System.out.println(s);
    }

    public static void printStackTrace() {
        new Error().printStackTrace();
    }

    public static String getStackTrace() {
        return Debug.getStackTrace(new Exception());
    }

    public static String getStackTrace(Throwable t) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        t.printStackTrace(new PrintWriter(bos, true));
        return bos.toString();
    }

    /**
     * Orders the dump as follows: the calling thread first, then the thread named ServerQ if it is
     * a different thread, then every other thread in the thread group named main. Threads in other
     * groups are left out.
     */
    public static String getAllStackTraces() {
        Map m = Thread.getAllStackTraces();
        Set<Thread> s = m.keySet();
        StringBuffer sb = new StringBuffer();

        Thread thCurrent = Thread.currentThread();
        Thread thServerQ = getThread("ServerQ", s);

        appendStackTrace(thCurrent, sb);
        if(thServerQ != thCurrent && thServerQ != null)
            appendStackTrace(thServerQ, sb);

        for(Thread th : s) {
            if(th.getThreadGroup().getName().equals("main") &&
                 th != thCurrent && th != thServerQ) {
                appendStackTrace(th, sb);
            }
        }

        return sb.toString();
    }

    private static Thread getThread(String sName, Set<Thread> s) {
        for(Thread th : s)
            if(th.getName().equals(sName))
                return th;
        return null;
    }

    /**
     * Each entry is a header with name, state, id and priority, followed by one indented line per
     * stack frame.
     */
    private static void appendStackTrace(Thread th, StringBuffer sb) {
        sb.append(
            "\n\n" + ((th == Thread.currentThread()) ? "Current thread " : "Thread "));

        sb.append(
            th.getName() + ": [" +
            th.getState() + "] " +
            "Thread ID: " + th.getId() +
            " Priority: " + th.getPriority());

        for(StackTraceElement se : th.getStackTrace())
            sb.append("\n  " + se);
    }

    public static void initTime() {
        iInitTime = System.currentTimeMillis();
    }

    /**
     * Prints the milliseconds elapsed since initTime; before initTime the start is 0, giving the
     * time since the epoch.
     */
    public static void printTime(String sMessage) {
        printTime(iInitTime, sMessage);
    }

    public static void printTime(long iInit, String sMessage) {
        println(sMessage + ": " + (System.currentTimeMillis() - iInit));
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }
}
