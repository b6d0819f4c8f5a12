package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import controlpanel.ControlPanelFrame;

// The ServerController service with its control panel, in this JVM, and the server it starts as a
// child process: in the home folder bin/layout-home lays out, against the database bin/setup
// made. No licence key is set, so the server stops at the licence check.
public class ServerControllerTest {

    private static final long cWaitMillis = 60000;

    @BeforeClass
    public static void startController() throws Exception
    {
        Process p = new ProcessBuilder("bin/layout-home", System.getenv("VOCERA_DRIVE")).inheritIO().start();
        assertEquals(0, p.waitFor());
        new ServerController(new ServerConfig(new String[0])).start();
    }

    @Test
    public void startsTheServerAndReportsItsStatesAndLicenceMessage() throws Exception
    {
        final Vector vStates = new Vector();
        LauncherStream ls = new LauncherStream(new LauncherStream.Listener() {
            public void handleServerStateChange(int iState) {
                vStates.addElement(Integer.valueOf(iState));
            }
        });
        assertTrue(ls.startSession());
        assertEquals(1, ls.getServerState());

        vStates.clear();
        assertTrue(ls.startServer());
        waitFor(vStates, Integer.valueOf(1));
        assertEquals(Integer.valueOf(4), vStates.firstElement());

        // the panel in the controller shows the server's stop at the licence check, and the state
        ControlPanelFrame cpf = getPanelFrame();
        JTextComponent tc = (JTextComponent)getField(cpf, "jTextArea");
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        while (tc.getText().indexOf("Vocera license is missing") == -1 && System.currentTimeMillis() < iEnd)
            Thread.sleep(100);
        assertTrue(tc.getText().indexOf("Vocera license is missing") != -1);
        assertTrue(((JButton)getField(cpf, "jButtonStart")).isEnabled());
        assertFalse(((JButton)getField(cpf, "jButtonStop")).isEnabled());
        ls.disconnect();
    }

    private static void waitFor(Vector vStates, Object oState) throws InterruptedException
    {
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        while (!vStates.contains(oState) && System.currentTimeMillis() < iEnd)
            Thread.sleep(100);
        assertTrue("states " + vStates, vStates.contains(oState));
    }

    private static ControlPanelFrame getPanelFrame()
    {
        Frame[] fa = Frame.getFrames();
        for (int i = 0; i < fa.length; i++)
            if (fa[i] instanceof ControlPanelFrame)
                return (ControlPanelFrame)fa[i];
        throw new AssertionError("no control panel");
    }

    private static Object getField(Object o, String sName) throws Exception
    {
        Field f = o.getClass().getDeclaredField(sName);
        f.setAccessible(true);
        return f.get(o);
    }
}
