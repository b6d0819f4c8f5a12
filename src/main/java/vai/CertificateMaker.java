/*
 * Console program that builds a certificate file from answers typed on standard input. main
 * creates the maker and calls makeCertificate, which prints usage, asks for the file name,
 * administrator login and password, whether user ID login is allowed, and any application
 * passwords, then passes them all to VAI.makeCertificateFile. Every prompt goes through
 * promptForString: "?" reprints help and asks again, an empty line takes the bracketed default,
 * and Q or q ends the process with status 1. A VAIException is printed and the program then
 * returns normally.
 */
package vai;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/** Stand-alone interactive utility for making certificate files */
class CertificateMaker
    {
    private String[] saArgs;
    private String sFileName;
    private String sAdminLogin;
    private String sAdminPassword;
    /**
     * Null when zero application passwords are requested, otherwise one entry per requested
     * password.
     */
    private String[] saPasswords;
    /**
     * True only when the answer to the user ID prompt was "yes" in any case.
     */
    private boolean bUserIDPassword;

    
    private BufferedReader br;              // Input stream

    
    public CertificateMaker (String[] saArgs)
        {
        this.saArgs = saArgs;
        
        // Make a buffered reader on System.in
        DataInputStream dis = new DataInputStream (System.in);
        // One reader is shared by every prompt; a fresh BufferedReader per prompt could read ahead
        // and lose lines already buffered.
        br = new BufferedReader (new InputStreamReader (dis));
        }


    public void makeCertificate()
        {
        // Print usage
        printUsage();

        // Prompt for args
        promptForArgs();

        // Make the certificate file
        try
            {
            VAI.makeCertificateFile (sFileName,
                                     sAdminLogin,
                                     sAdminPassword,
                                     saPasswords,
                                     bUserIDPassword);
            
            // Printed only when makeCertificateFile returns without throwing.
            print ("\nMade certificate " + sFileName);
            }
        catch (VAIException e)
            {
            // Failure prints only the exception message and does not exit with an error status.
            print (e.getMessage());
            }
        }
    
    
    private void printUsage()
        {
        print ("Vocera VAI Certificate File Maker\n\n");
        print ("Press enter to accept default value in brackets\n");
        print ("Enter Q to quit the application at any time\n\n");
        }
    
    
    private void promptForArgs()
        {
        sFileName = promptForString ("File name of certificate", "certificate.txt");
        sAdminLogin = promptForString   ("Administrator Login ID  ", "Administrator");
        // The default password is empty, so pressing Enter submits an empty administrator
        // password.
        sAdminPassword = promptForString("Administrator Password  ", "");
        // Any answer but "yes", such as "y", counts as no.
        bUserIDPassword =
            promptForYesOrNo ("Allow login using UserID/Password (yes or no)? ", "no");
        promptForAppPasswords();
        }
    
    
    private void promptForAppPasswords()
        {
        // Prompt for app passwords
        int cPasswords = promptForInt ("# of application passwords:  ", 0);
        // promptForInt returns -1 for text that is not a number, so both "abc" and "-3" land here
        // and the question repeats.
        while (cPasswords < 0)
            {
            print ("Please enter a number of 0 or more\n");
            cPasswords = promptForInt ("# of application passwords:  ", 0);
            }
        if (cPasswords == 0)
            {
            // Null rather than an empty array is passed on when no passwords are wanted.
            saPasswords = null;
            }
        else
            {
            saPasswords = new String[cPasswords];
            for (int i = 0; i < cPasswords; i++)
                {
                // Prompts are numbered from 1, so a count of 2 asks for "Password #1" and
                // "Password #2".
                saPasswords[i] =
                    promptForString ("Password #" + (i+1) + ": ", "");
                }
            }
        }
    
    
    // Prompt for a String with a default value
    private String promptForString (String sPrompt, String sDefault)
        {
        // Print the prompt
        print (sPrompt + " [" + sDefault + "]: ");

        // Get a value, if any
        String sIn = readLine();
        if (sIn.equals ("?"))
            {
            printHelp();
            // Re-asks the same question with the same default after the help text.
            return promptForString (sPrompt, sDefault);
            }

        else if (sIn.equals (""))
            {
            return sDefault;
            }

        // If quit, exit immediately
        else if (sIn.toUpperCase().equals ("Q"))
            {
            // error calls System.exit, so the return below is not reached for Q.
            error ("Quitting program");
            }

        return sIn;
        }


    // Prompt for an integer with a default value, -1 if not a number
    private int promptForInt (String sPrompt, int iDefault)
        {
        int iValue = 0;
        String sValue;

        // The integer default becomes its string form, so 0 shows as "[0]" and an empty reply
        // parses to 0.
        sValue = promptForString (sPrompt, "" + iDefault);
        try
            {
            return Integer.parseInt (sValue);
            }
        catch (Exception e)
            {
            // -1 doubles as the invalid-input marker; promptForAppPasswords rejects it along with
            // any other negative value.
            return -1;
            }
        }


    // Prompt for yes or no, true if yes
    private boolean promptForYesOrNo (String sPrompt, String sDefault)
        {
        String sValue = promptForString (sPrompt, sDefault);
        return sValue.equalsIgnoreCase ("yes");
        }
    

    // Read a line of input
    private String readLine ()
        {
        try
            {
            return br.readLine();
            }
        catch (IOException e)
            {
            error (e.getMessage());
            // Only there to satisfy the compiler; error has already ended the process.
            return null;
            }
        }


    // Print help
    private void printHelp ()
        {
        // Describe the help
        print ("\nPress [Enter] to select default value shown in brackets.\n");
        print ("Enter q to quit\n\n");
        }




    ////////////////////////////////////////////////
    // Output 
    ////////////////////////////////////////////////

    // Print string s
    private void print (String s)
        {
        System.out.print (s);
        }


    // Print string s, then exit program
    private static void error (String s)
        {
        System.out.println (s);
        // Status 1 is used both for a requested quit and for an input failure.
        System.exit (1);
 
        }




    ////////////////////////////////////////////////
    // Main program
    ////////////////////////////////////////////////

    public static void main (String[] saArgs)
        {
        CertificateMaker cm = new CertificateMaker (saArgs);
        cm.makeCertificate();
        }


    }
