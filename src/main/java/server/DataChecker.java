/*
 * Runs a chosen subset of data checkers one after another through the server event queue. All of
 * them add to one shared WarningSet. check() posts a CheckNextEvent. Each dispatch starts the next
 * checker whose bit is set and hands it the event, so the checker can post the event again when it
 * is finished. The final dispatch sorts the warnings by severity and sends them, with an
 * acknowledgement, for the session.
 */
package server;

public abstract class DataChecker {
    /**
     * Bit n selects the checker at index n in getChecker.
     */
    public static final int dcName         = (1<<0);
    public static final int dcPhone        = (1<<1);
    public static final int dcGroup        = (1<<2);
    public static final int dcDepartment   = (1<<3);

    private static final String[] saCheckerNames = {
        "Name Checker",
        "PhoneNo Checker",
        "Group Checker",
        "Department Checker"
    };

    public static void check(int iSession, Server s, int iCheckMask) {
        s.post(new CheckNextEvent(iSession, s, iCheckMask));
    }

    // This should only be called from CheckNextEvent.dispatch()
    abstract void check();

    private static class CheckNextEvent extends Q.Event
    {
        private int iSession;
        private Server s;

        private int iCheckMask;    // bit map of checkers to run
        private WarningSet ws;      // master warning set
        private int iCheck;        // index into above checker name array

        public CheckNextEvent(int iSession, Server s, int iCheckMask) {
            this.iSession = iSession;
            this.s = s;
            this.ws = new WarningSet();
            this.iCheckMask = iCheckMask;
            this.iCheck = 0;
        }

        public void log() {
        }

        public void dispatch() {
            // Example with mask dcName|dcGroup (binary 101): the first dispatch runs the name
            // checker and leaves iCheck at 1. The next dispatch skips 1 and runs the group
            // checker. The third finds no bits left and reports.
            while(iCheck < saCheckerNames.length) {
                if ((iCheckMask & (1 << iCheck)) != 0) {
                    getChecker(iCheck++).check();
              return;
                } else iCheck++;
            }

            WarningSet wsSorted = ws.sortBySeverity();
            ServerStream ss = s.getServerStream();
            ss.sendSignal(new ControlStream.SetWarnings(iSession, wsSorted));
            ss.sendAck(iSession, 0);
        }

        private DataChecker getChecker(int i) {
            switch(i) {
            case 0: return new NameChecker(s, ws, this);
            case 1: return new PhoneChecker(s, ws, this);
            case 2: return new GroupChecker(s, ws, this);
            case 3: return new DepartmentChecker(s, ws, this);
            default: Debug.fail(); return null;
            }
        }
    };
}
