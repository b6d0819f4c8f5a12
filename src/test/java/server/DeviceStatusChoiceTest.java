package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The status choices an administrator gives devices, through ConsoleStream against a running server.
public class DeviceStatusChoiceTest {

    // renamed without a new description, a choice keeps the one it had
    @Test
    public void renamedChoiceKeepsItsDescription() throws Exception
    {
        RunningServer.start("", 10, 2);
        ConsoleStream cs = new ConsoleStream(null);
        ErrorInfo ei = new ErrorInfo();
        assertTrue(cs.startSession(ei));
        assertTrue(ei.getErrorMessage(), cs.addDeviceStatusChoice("Loaned", "Lent to another unit", ei));
        assertTrue(ei.getErrorMessage(), cs.renameDeviceStatusChoice("Loaned", "On Loan", ei));

        SystemInfo si = cs.getSystemInfo(ei);
        int iStatus = si.dei.ssStatus.findIgnoreCase("On Loan");
        assertEquals("Lent to another unit", si.dei.ssDescriptions.elementAt(iStatus));
        cs.disconnect();
    }
}
