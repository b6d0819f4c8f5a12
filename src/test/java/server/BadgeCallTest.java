package server;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// A user says "call <name>": the callee's badge is asked to accept, its user says yes, and the
// two badges are started on each other's audio. A callee who declines is named to the caller,
// who may leave a message; a name that is not found is refused.
public class BadgeCallTest {

    private static Server s;
    private static String sCallee;
    private static String sDecliner;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("", 10, 3);
        AdminConsole ac = new AdminConsole();
        ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        sCallee = ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        ac.createUser("pbrown", "Paul", "Brown", "0009ef000003");
        ac.createUser("akim", "Ann", "Kim", "0009ef000004");
        sDecliner = ac.createUser("blee", "Bob", "Lee", "0009ef000005");

        ac.close();
    }

    @Test
    public void callConnectsTheTwoBadges() throws Exception
    {
        SimulatedBadge bCaller = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        SimulatedBadge bCallee = new SimulatedBadge(s, "127.0.0.3", "0009ef000002");
        bCaller.logIn();
        bCallee.logIn();

        bCaller.pressCall();
        bCaller.waitFor(BadgeSignal.siStartAudio);
        bCaller.waitForSpeech("LISTENING mainmenu");
        bCaller.say("mainmenu snAction=Call snName1=" + sCallee);

        bCallee.waitFor(BadgeSignal.siStartAudio);
        bCallee.waitForSpeech("LISTENING yesorno");
        bCallee.say("yesorno snYesOrNo=yes");

        int iAudioPort = s.getConfig().getBadgeAudioPortNo();
        bCaller.waitForStartAudio(AudioSettings.mUnicast, bCallee.getIPAddr() + ":" + iAudioPort);
        bCallee.waitForStartAudio(AudioSettings.mUnicast, bCaller.getIPAddr() + ":" + iAudioPort);
        bCaller.close();
        bCallee.close();
    }

    @Test
    public void declinedCallIsToldToTheCallerWithAnOfferToLeaveAMessage() throws Exception
    {
        SimulatedBadge bCaller = new SimulatedBadge(s, "127.0.0.5", "0009ef000004");
        SimulatedBadge bCallee = new SimulatedBadge(s, "127.0.0.6", "0009ef000005");
        bCaller.logIn();
        bCallee.logIn();
        bCaller.pressCall();
        bCaller.waitForSpeech("LISTENING mainmenu");
        bCaller.say("mainmenu snAction=Call snName1=" + sDecliner);
        bCallee.waitForSpeech("LISTENING yesorno");
        bCallee.say("yesorno snYesOrNo=no");

        String sPlayed = bCaller.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("accepting") == -1)
            sPlayed = bCaller.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts Bob Lee\ntts is not accepting calls") != -1);
        assertTrue(bCaller.waitForSpeech("PLAYED").indexOf("do you want to leave a message") != -1);
        bCaller.waitForSpeech("LISTENING yesorno");
        bCaller.close();
        bCallee.close();
    }

    @Test
    public void callToANameNotFoundIsRefused() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.4", "0009ef000003");
        b.logIn();
        b.pressCall();
        b.waitFor(BadgeSignal.siStartAudio);
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=Call snName1=u-nobody");

        String sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("name was deleted") != -1);
        b.waitFor(BadgeSignal.siEndCall);
        b.close();
    }
}
