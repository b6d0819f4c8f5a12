package server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Groups by voice: a user adds himself to a group whose members may come and go, asks who is in
// it and what groups he is in, and removes himself again.
public class GroupsByVoiceTest {

    private static Server s;
    private static String sGroup;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("", 10, 2);
        AdminConsole ac = new AdminConsole();
        ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        String sMember = ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        sGroup = ac.createGroup("Float Nurses", 0, GroupMan.getEveryone(), new String[] { sMember });
        ac.close();
    }

    // Says a main menu command and returns what the badge heard
    private static String command(SimulatedBadge b, String sUtterance) throws Exception
    {
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu " + sUtterance);
        String sPlayed = b.waitForSpeech("PLAYED");
        b.waitFor(BadgeSignal.siEndCall);
        return sPlayed;
    }

    @Test
    public void userJoinsAsksAndLeavesAGroup() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.logIn();
        User u = s.getUserMan().getUser(b.getMACAddr());
        Group g = s.getGroupMan().getGroup(sGroup);

        String sPlayed = command(b, "snAction=AddToGroup snName1=" + sGroup);
        assertTrue(sPlayed, sPlayed.indexOf("tts adding to group\ntts Float Nurses") != -1);
        assertTrue(g.hasImmediateMember(u));
        sPlayed = command(b, "snAction=WhoIsInGroup snName1=" + sGroup);
        assertTrue(sPlayed, sPlayed.indexOf("tts Float Nurses\ntts has members\ntts Mary Jones") != -1);
        assertTrue(sPlayed, sPlayed.indexOf("tts John Smith") != -1);
        sPlayed = command(b, "snAction=WhatGroups");
        assertTrue(sPlayed, sPlayed.indexOf("tts you are a member of\ntts Float Nurses") != -1);

        sPlayed = command(b, "snAction=RemoveFromGroup snName1=" + sGroup);
        assertTrue(sPlayed, sPlayed.indexOf("tts removing from group\ntts Float Nurses") != -1);
        assertFalse(g.hasImmediateMember(u));
        sPlayed = command(b, "snAction=WhatGroups");
        assertTrue(sPlayed, sPlayed.indexOf("tts you are not a member of any group") != -1);
        b.close();
    }
}
