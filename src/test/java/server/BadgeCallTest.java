package server;

import org.junit.Test;

// A user says "call <name>": the callee's badge is asked to accept, its user says yes, and the
// two badges are started on each other's audio.
public class BadgeCallTest {

    @Test
    public void callConnectsTheTwoBadges() throws Exception
    {
        Server s = RunningServer.start("", 10, 3);
        AdminConsole ac = new AdminConsole();
        ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        String sCallee = ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        ac.close();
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
}
