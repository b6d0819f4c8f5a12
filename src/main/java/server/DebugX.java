/*
 * Failure helpers that need no Server. A failure prints the message, an optional exception trace
 * and the thread dumps from Debug.getAllStackTraces, then parks the calling thread forever.
 * Nothing is logged or rolled back, and the process never exits from here.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class DebugX
{
    public static void fail() {
        fail("");
    }

    public static void fail(Object o) {
        print("Fail: " + o);
        printAllStackTraces();
        waitForever();
    }

    /**
     * The exception's own trace goes to standard error through printStackTrace, apart from the
     * message on standard output.
     */
    public static void fail(Object o, Exception e) {
        print("Fail: " + o);
        e.printStackTrace();
        printAllStackTraces();
        waitForever();
    }

    private static void waitForever() {
       while(true) {
            try {
                Thread.sleep(10000);
            } catch(InterruptedException e) {}
        }        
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

    public static void printAllStackTraces() {
        print(Debug.getAllStackTraces());
    }

    public static void printStackTrace() {
        new Error().printStackTrace();
    }

    public static String getStackTrace() {
        return DebugX.getStackTrace(new Exception());
    }

    public static String getStackTrace(Exception e) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        e.printStackTrace(new PrintWriter(bos, true));
        return bos.toString();
    }
}
