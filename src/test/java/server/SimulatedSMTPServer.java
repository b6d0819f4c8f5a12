package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

// An SMTP server on a local port that takes every mail and keeps it: the mail's lines as it
// received them (headers, a blank line, the body), one connection at a time.
public class SimulatedSMTPServer extends Thread {

    private ServerSocket ss;
    private Vector vMails = new Vector();

    public SimulatedSMTPServer(int iPort) throws IOException
    {
        super("SimulatedSMTPServer");
        ss = new ServerSocket(iPort, 5, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
        start();
    }

    public void run()
    {
        try {
            while (true) {
                Socket so = ss.accept();
                try {
                    serve(so);
                }
                catch (IOException e) {
                }
                so.close();
            }
        }
        catch (IOException e) {
        }
    }

    public void finish() throws IOException
    {
        ss.close();
    }

    // The mails received so far whose text holds the string given.
    public Vector getMails(String s)
    {
        Vector v = new Vector();
        synchronized (vMails) {
            for (int i = 0; i < vMails.size(); i++)
                if (((String)vMails.elementAt(i)).indexOf(s) != -1)
                    v.addElement(vMails.elementAt(i));
        }
        return v;
    }

    // Waits until as many mails hold the string given, and returns them.
    public Vector waitForMails(String s, int c) throws InterruptedException
    {
        long iEnd = System.currentTimeMillis() + 10000;
        while (getMails(s).size() < c && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        return getMails(s);
    }

    private void serve(Socket so) throws IOException
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(so.getInputStream(), "ISO-8859-1"));
        PrintWriter pw = new PrintWriter(so.getOutputStream());
        reply(pw, "220 localhost SMTP");
        String sLine;
        while ((sLine = br.readLine()) != null) {
            String sCommand = sLine.toUpperCase();
            if (sCommand.startsWith("DATA")) {
                reply(pw, "354 go ahead");
                StringBuffer sb = new StringBuffer();
                while ((sLine = br.readLine()) != null && !sLine.equals("."))
                    sb.append(sLine.startsWith(".") ? sLine.substring(1) : sLine).append("\n");
                vMails.addElement(sb.toString());
                reply(pw, "250 accepted");
            }
            else if (sCommand.startsWith("QUIT")) {
                reply(pw, "221 bye");
                return;
            }
            else
                reply(pw, "250 ok");
        }
    }

    private static void reply(PrintWriter pw, String s)
    {
        pw.print(s + "\r\n");
        pw.flush();
    }
}
