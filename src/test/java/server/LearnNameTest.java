package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// "Learn user name": the user spells a name, confirms it and says it three times alike; the
// speech port enrolls it in the user's dynamic grammar and the server keeps the learned name.
public class LearnNameTest {

    private static Server s;
    private static String sJohn;
    private static String sOther;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("", 10, 2);
        AdminConsole ac = new AdminConsole();
        sJohn = ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        sOther = ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        ac.close();
    }

    @Test
    public void nameIsLearnedFromThreeUtterances() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.logIn();
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=LearnName snLearn=user");
        b.waitForSpeech("LISTENING spelledusername");
        b.say("spelledusername snName1=" + sOther);
        b.waitForSpeech("LISTENING yesorno");
        b.say("yesorno snYesOrNo=yes");
        // the second says another phrase, so a fourth is needed
        String[] saSaid = { "Mary Jones", "Marian Jonas", "Mary Jones", "Mary Jones" };
        for (int i = 0; i < saSaid.length; i++) {
            b.waitForSpeech("LISTENING enrollment");
            b.say("enrollment name=\"" + saSaid[i] + "\"");
        }
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("name learned") == -1 && sPlayed.indexOf("problem") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("name learned") != -1);
        b.waitFor(BadgeSignal.siEndCall);
        User u = s.getUserMan().getUser(b.getMACAddr());
        EnrollmentSet es = s.getEnrollmentMan().getEnrollments(u.getName(), sOther);
        assertEquals(1, es.size());
        String sKey = s.getEnrollmentMan().makeEnrollmentKey(u, sOther);
        assertTrue(SpeechPort.getPhraseIDs(sKey).contains(es.elementAt(0).sPhraseID));
        b.close();
    }

    // a name said differently every time is given up after ten tries, not asked for forever
    @Test
    public void nameNeverSaidAlikeIsGivenUpAfterTenTries() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.3", "0009ef000002");
        b.logIn();
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=LearnName snLearn=user");
        b.waitForSpeech("LISTENING spelledusername");
        b.say("spelledusername snName1=" + sJohn);
        b.waitForSpeech("LISTENING yesorno");
        b.say("yesorno snYesOrNo=yes");
        for (int i = 0; i < 10; i++) {
            b.waitForSpeech("LISTENING enrollment");
            b.say("enrollment name=\"John Smith " + i + "\"");
        }
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("enrollment clash") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        b.waitFor(BadgeSignal.siEndCall);
        assertEquals(0, s.getEnrollmentMan().getEnrollments(s.getUserMan().getUser(b.getMACAddr()).getName(), sJohn).size());
        b.close();
    }
}
