package server;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

// "Record greeting": the speech port records the user's greeting; "play greeting" plays it, and
// so does a call to the user that does not go through.
public class GreetingTest {

    private static Server s;
    private static String sUser;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("", 10, 3);
        AdminConsole ac = new AdminConsole();
        sUser = ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        ac.close();
    }

    @Test
    public void greetingIsRecordedAndPlayedToACaller() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        SimulatedBadge bCaller = new SimulatedBadge(s, "127.0.0.3", "0009ef000002");
        b.logIn();
        bCaller.logIn();

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=RecordGreeting");
        String sRecording = b.waitForSpeech("RECORDING");
        byte[] byMuLaw = new byte[1600];
        for (int i = 0; i < byMuLaw.length; i++)
            byMuLaw[i] = (byte)(0x80 + i % 64);
        b.sendAudio(byMuLaw);
        b.pressCall();
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("greeting saved") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        b.waitFor(BadgeSignal.siEndCall);
        User u = s.getUserMan().getUser(b.getMACAddr());
        assertTrue(sRecording, new File(u.getGreetingPromptFile()).length() > 44 + byMuLaw.length);

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=PlayGreeting");
        sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("prompt " + sUser + "-Greeting") != -1);
        b.waitFor(BadgeSignal.siEndCall);

        bCaller.pressCall();
        bCaller.waitForSpeech("LISTENING mainmenu");
        bCaller.say("mainmenu snAction=Call snName1=" + sUser);
        b.waitForSpeech("LISTENING yesorno");
        b.say("yesorno snYesOrNo=no");
        sPlayed = bCaller.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("Greeting") == -1)
            sPlayed = bCaller.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("prompt " + sUser + "-Greeting") != -1);
        b.close();
        bCaller.close();
    }
}
