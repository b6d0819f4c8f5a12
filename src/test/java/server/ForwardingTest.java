package server;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A user says "forward my calls to <name>" and "all calls": a call to him reaches the other
// user's badge. After "stop forwarding" a call reaches him again.
public class ForwardingTest {

    @Test
    public void forwardedCallReachesTheOtherUserUntilForwardingStops() throws Exception
    {
        Server s = RunningServer.start("", 10, 3);
        AdminConsole ac = new AdminConsole();
        ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        String sForwarder = ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        String sTarget = ac.createUser("pbrown", "Paul", "Brown", "0009ef000003");
        ac.close();
        SimulatedBadge bCaller = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        SimulatedBadge bForwarder = new SimulatedBadge(s, "127.0.0.3", "0009ef000002");
        SimulatedBadge bTarget = new SimulatedBadge(s, "127.0.0.4", "0009ef000003");
        bCaller.logIn();
        bForwarder.logIn();
        bTarget.logIn();
        int iAudioPort = s.getConfig().getBadgeAudioPortNo();

        bForwarder.pressCall();
        bForwarder.waitForSpeech("LISTENING mainmenu");
        bForwarder.say("mainmenu snAction=ForwardToName snName1=" + sTarget);
        String sPlayed = bForwarder.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts forwarding your calls to\ntts Paul Brown") != -1);
        bForwarder.waitForSpeech("LISTENING fileref");
        bForwarder.say("fileref snWhen=all");
        sPlayed = bForwarder.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts forwarding all") != -1);
        bForwarder.waitFor(BadgeSignal.siEndCall);

        bCaller.pressCall();
        bCaller.waitForSpeech("LISTENING mainmenu");
        bCaller.say("mainmenu snAction=Call snName1=" + sForwarder);
        bTarget.waitForSpeech("LISTENING yesorno");
        bTarget.say("yesorno snYesOrNo=yes");
        bCaller.waitForStartAudio(AudioSettings.mUnicast, bTarget.getIPAddr() + ":" + iAudioPort);
        bCaller.pressCall();
        bCaller.waitFor(BadgeSignal.siEndCall);
        bTarget.waitFor(BadgeSignal.siEndCall);

        bForwarder.pressCall();
        bForwarder.waitForSpeech("LISTENING mainmenu");
        bForwarder.say("mainmenu snAction=StopForwarding");
        sPlayed = bForwarder.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts stopping forwarding") != -1);
        bForwarder.waitFor(BadgeSignal.siEndCall);

        bCaller.pressCall();
        bCaller.waitForSpeech("LISTENING mainmenu");
        bCaller.say("mainmenu snAction=Call snName1=" + sForwarder);
        bForwarder.waitForSpeech("LISTENING yesorno");
        bForwarder.say("yesorno snYesOrNo=yes");
        bCaller.waitForStartAudio(AudioSettings.mUnicast, bForwarder.getIPAddr() + ":" + iAudioPort);
        bCaller.close();
        bForwarder.close();
        bTarget.close();
    }
}
