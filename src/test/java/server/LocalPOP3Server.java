package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

// A POP3 server on a local port: Debian's popa3d (bin/setup installs it), run as inetd runs it,
// one process for each connection. It serves the mailboxes of this machine's accounts
// (/var/mail/<account>); bin/setup makes the account the tests use.
public class LocalPOP3Server extends Thread {

    public static final String sAccount = "acmemail";
    public static final String sPassword = "AcmeMail802";
    public static final String sMailbox = "/var/mail/" + sAccount;

    private ServerSocket ss;
    private Vector vProcesses = new Vector();

    public LocalPOP3Server(int iPort) throws IOException
    {
        super("LocalPOP3Server");
        ss = new ServerSocket(iPort, 5, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
        start();
    }

    public void run()
    {
        try {
            while (true) {
                Socket so = ss.accept();
                Process p = new ProcessBuilder("/usr/sbin/popa3d").start();
                vProcesses.addElement(p);
                pump(so.getInputStream(), p.getOutputStream());
                pump(p.getInputStream(), so.getOutputStream());
            }
        }
        catch (IOException e) {
        }
    }

    // Ends the listener and every popa3d it started.
    public void finish() throws IOException
    {
        ss.close();
        for (int i = 0; i < vProcesses.size(); i++)
            ((Process)vProcesses.elementAt(i)).destroy();
    }

    // Copies one stream into the other until its end, then closes the other.
    private static void pump(final InputStream is, final OutputStream os)
    {
        Thread t = new Thread("POP3Pump") {
            public void run() {
                byte[] by = new byte[4096];
                try {
                    int c;
                    while ((c = is.read(by)) != -1) {
                        os.write(by, 0, c);
                        os.flush();
                    }
                }
                catch (IOException e) {
                }
                try {
                    os.close();
                }
                catch (IOException e) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
