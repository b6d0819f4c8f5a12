package server;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A user says "broadcast to <group>": the group's logged-in members get the broadcast audio.
public class GroupBroadcastTest {

    @Test
    public void broadcastReachesTheGroupsMembers() throws Exception
    {
        Server s = RunningServer.start("", 10, 4);
        AdminConsole ac = new AdminConsole();
        String sSpeaker = ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        String sMember1 = ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        String sMember2 = ac.createUser("pbrown", "Paul", "Brown", "0009ef000003");
        String sGroup = ac.createGroup("Nurses", GroupInfo.PermissionsInfo.pBroadcast, new String[] { sSpeaker, sMember1, sMember2 });
        ac.close();
        SimulatedBadge bSpeaker = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        SimulatedBadge bMember1 = new SimulatedBadge(s, "127.0.0.3", "0009ef000002");
        SimulatedBadge bMember2 = new SimulatedBadge(s, "127.0.0.4", "0009ef000003");
        SimulatedBadge[] ab = { bSpeaker, bMember1, bMember2 };
        for (int i = 0; i < ab.length; i++)
            ab[i].logIn();

        bSpeaker.pressCall();
        bSpeaker.waitFor(BadgeSignal.siStartAudio);
        bSpeaker.waitForSpeech("LISTENING mainmenu");
        bSpeaker.say("mainmenu snAction=Broadcast snName1=" + sGroup);

        // the speaker sends to the broadcast's multicast address, where the members listen
        SimulatedBadge.Received r = bSpeaker.waitForStartAudio(AudioSettings.mMulticastTX, null);
        bMember1.waitForStartAudio(AudioSettings.mMulticastRX, r.saOthers[0]);
        bMember2.waitForStartAudio(AudioSettings.mMulticastRX, r.saOthers[0]);
        for (int i = 0; i < ab.length; i++)
            ab[i].close();
    }

    // a member who holds the broadcast for longer than its hold check (60 s) still holds it, and
    // the next touch rejoins it
    @Test
    public void memberHoldingTheBroadcastPastItsCheckRejoinsIt() throws Exception
    {
        Server s = RunningServer.start("", 10, 4);
        AdminConsole ac = new AdminConsole();
        String sSpeaker = ac.createUser("tgreen", "Tom", "Green", "0009ef000011");
        String sMember = ac.createUser("lwhite", "Lisa", "White", "0009ef000012");
        String sGroup = ac.createGroup("Porters", GroupInfo.PermissionsInfo.pBroadcast, new String[] { sSpeaker, sMember });
        ac.close();
        SimulatedBadge bSpeaker = new SimulatedBadge(s, "127.0.0.12", "0009ef000011");
        SimulatedBadge bMember = new SimulatedBadge(s, "127.0.0.13", "0009ef000012");
        bSpeaker.logIn();
        bMember.logIn();
        bSpeaker.pressCall();
        bSpeaker.waitForSpeech("LISTENING mainmenu");
        bSpeaker.say("mainmenu snAction=Broadcast snName1=" + sGroup);
        bSpeaker.waitForStartAudio(AudioSettings.mMulticastTX, null);
        bMember.waitForStartAudio(AudioSettings.mMulticastRX, null);

        bMember.pressDND();
        String sPlayed = bMember.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("holding") == -1)
            sPlayed = bMember.waitForSpeech("PLAYED");
        for (int i = 0; i < 13; i++) {
            Thread.sleep(5000);
            bSpeaker.ping(BadgeMan.usActive, false);
            bMember.ping(BadgeMan.usActive, false);
        }
        bMember.pressDND();
        sPlayed = bMember.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("rejoining call on hold") != -1);
        bSpeaker.close();
        bMember.close();
    }
}
