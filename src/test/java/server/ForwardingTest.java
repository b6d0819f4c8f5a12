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

    // Two members forward their group calls to each other: a call to the group still reaches
    // one of them.
    @Test
    public void groupCallsForwardedInACircleReachAMember() throws Exception
    {
        Server s = RunningServer.start("", 10, 3);
        AdminConsole ac = new AdminConsole();
        ac.createUser("acole", "Anna", "Cole", "0009ef000011");
        String sFirst = ac.createUser("bdunn", "Ben", "Dunn", "0009ef000012");
        String sSecond = ac.createUser("cfox", "Carl", "Fox", "0009ef000013");
        String sGroup = ac.createGroup("Pharmacy", 0L, new String[] { sFirst, sSecond });
        ac.close();
        SimulatedBadge bCaller = new SimulatedBadge(s, "127.0.0.12", "0009ef000011");
        SimulatedBadge bFirst = new SimulatedBadge(s, "127.0.0.13", "0009ef000012");
        SimulatedBadge bSecond = new SimulatedBadge(s, "127.0.0.14", "0009ef000013");
        bCaller.logIn();
        bFirst.logIn();
        bSecond.logIn();
        forwardGroupCalls(bFirst, sSecond, sGroup);
        forwardGroupCalls(bSecond, sFirst, sGroup);

        bCaller.pressCall();
        bCaller.waitForSpeech("LISTENING mainmenu");
        bCaller.say("mainmenu snAction=Call snName1=" + sGroup);
        bFirst.waitForSpeech("LISTENING yesorno");
        bFirst.say("yesorno snYesOrNo=yes");
        bCaller.waitForStartAudio(AudioSettings.mUnicast, bFirst.getIPAddr() + ":" + s.getConfig().getBadgeAudioPortNo());
        bCaller.pressCall();
        bCaller.waitFor(BadgeSignal.siEndCall);
        bFirst.waitFor(BadgeSignal.siEndCall);
        bCaller.close();
        bFirst.close();
        bSecond.close();
    }

    private static void forwardGroupCalls(SimulatedBadge b, String sTo, String sGroup) throws Exception
    {
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=ForwardGroupCalls snName1=" + sTo);
        b.waitForSpeech("LISTENING groupnameorall");
        b.say("groupnameorall snName1=" + sGroup);
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("forwarding group calls for group") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        b.waitFor(BadgeSignal.siEndCall);
    }
}
