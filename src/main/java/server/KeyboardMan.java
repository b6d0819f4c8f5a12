/*
 * Runs a blocking console loop that reads lines from standard input, lowercases each one, finds
 * its position in the command table and acts on it. A command can shut the server down or restart
 * it, change the log display level, post a simulated failure onto the server's event queue, or
 * print the command list. End of input shuts the server down, and an exception ends the loop. The
 * kc constants are positions in saKeyboardCommands, so the two must stay in the same order.
 */
package server;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;

import util.Util;

//
// Handles commands typed on the keyboard for the server.
// Reads lines from System.in and dispatches the matching command.
//

class KeyboardMan 
{
    // commands acceptable through the keyboard
    public static final int kcQuit 		= 0;
    public static final int kcRestart 		= 1;
    public static final int kcLogAll 		= 2;
    public static final int kcLogNormal 	= 3;
    public static final int kcLogNone 		= 4;
    public static final int kcFail 		= 5;
    public static final int kcHelp 		= 6;
    public static final int kcQMark 		= 7;
	
	
    /**
     * Order matters here, because the index where a typed line is found is compared against the kc
     * constants; for example, "lognone" sits at index 4, which is kcLogNone.
     */
    private static final String[] saKeyboardCommands =
		{
		"q",
		"r",
		"logall",
		"lognormal",
		"lognone",
		"fail",
		"help",
		"?",
		};

    private Server s; 

    public KeyboardMan(Server s) {
        super();
        this.s = s;
    }

	//
	// Main method to start keyboard handling.
	//
    public void start() 
	{
        DataInputStream dis = new DataInputStream(System.in);
        System.setIn(dis);
        BufferedReader br = new BufferedReader(new InputStreamReader(dis));

        try {
            // The loop keeps reading after every command, including q and r, and leaves only on
            // end of input or an exception.
            while (true) {
                String sIn = br.readLine();
                // readLine returns null once standard input is closed; this path passes 2 to
                // shutDown, where q passes 0 and r passes 1.
                if (sIn == null) {
                    s.shutDown("Keyboard", 2, 7);
                    return;
                }
                sIn = sIn.toLowerCase();
                int iCommand = Util.findStringInArray(sIn, saKeyboardCommands);
                // A result that matches none of the cases, such as a misspelled command, means the
                // line is ignored.
                switch (iCommand) {
                    case kcQuit:
                        s.shutDown("Keyboard", 0, 7);
                        break;

                    case kcRestart:
                        s.shutDown("Keyboard", 1, 7);
                        break;

                    case kcLogAll:
                        Log.setDisplayLevel(1);
                        break;

                    case kcLogNormal:
                        Log.setDisplayLevel(0);
                        break;

                    case kcLogNone:
                        Log.setDisplayLevel(2);
                        break;

                    case kcFail:
                        // The failure is posted rather than raised here, so Debug.fail runs when
                        // the server's queue dispatches the event.
                        s.post(new Fail());
                        break;

                    case kcHelp:
                    case kcQMark:
                        printUsage();
                        break;

                }
            }
        } catch (Exception e) {
            // Reading stops for good here, and no shutdown is requested on this path.
            Debug.println("Input error");
		}
	}

    private void printUsage()
	{
        Debug.println("\n");
        Debug.println("Keyboard commands:");
        Debug.println("");
        Debug.println("q                  Exits Vocera server and associated components");
        Debug.println("r                  Restarts Vocera server");
        Debug.println("logall             Turns on detailed server logging.");
        Debug.println("lognormal          Restores server logging according to DebugMask in properties.txt");
        Debug.println("lognone            Turns off server logging");
        Debug.println("fail               Simulates a server failure");
        Debug.println("help               Prints this list");
        Debug.println("?                  Prints this list");
	}

	/**
	 * Event for the "fail" keyboard command.
	 * This gets posted to the server's queue and simulates a server failure when dispatched.
	 */ 
	private class Fail extends Q.Event
	{
		public void log()
		{
			// no-op
		}
		
		public void dispatch()
		{
            Debug.fail("Failure artificially generated from keyboard");
		}
	}
}
