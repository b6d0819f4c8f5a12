package server;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Finding people: "where is <name>" answers with the location an administrator gave the access
// point the user's badge last reported; "locate <group> near <location>" names the members there,
// and "locate <group>" those near the caller.
public class LocatingTest {

    private static Server s;
    private static String sFound;
    private static String sGroup;
    private static String sRadiology;
    private static String sPorters;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("", 10, 2);
        AdminConsole ac = new AdminConsole();
        ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        sFound = ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        ac.createUser("pbrown", "Paul", "Brown", "0009ef000003");
        String sNear = ac.createUser("akim", "Ann", "Kim", "0009ef000004");
        String sFar = ac.createUser("cwu", "Cy", "Wu", "0009ef000005");
        sGroup = ac.createGroup("Nurses", 0, new String[] { sNear, sFar });
        sPorters = ac.createGroup("Porters", 0, new String[] { ac.createUser("eng", "Eve", "Ng", "0009ef000007") });
        ac.createUser("dlee", "Dan", "Lee", "0009ef000006");
        sRadiology = ac.createLocation("Radiology", "000b86000002");
        ac.createLocation("Lab", "000b86000003");
        ac.close();
    }

    @Test
    public void whereIsAnswersTheLocationOfTheBadgesAccessPoint() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        SimulatedBadge bFound = new SimulatedBadge(s, "127.0.0.3", "0009ef000002");
        b.logIn();
        bFound.setAccessPoint("000b86000002");
        bFound.logIn();

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=WhereIs snName1=" + sFound);
        String sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts Mary Jones\ntts is near\ntts Radiology") != -1);
        b.waitFor(BadgeSignal.siEndCall);

        // the badge moves to another access point
        bFound.setAccessPoint("000b86000003");
        bFound.ping();
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=WhereIs snName1=" + sFound);
        sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts Mary Jones\ntts is near\ntts Lab") != -1);
        b.close();
        bFound.close();
    }

    @Test
    public void locateNamesTheGroupsMembersNearTheLocation() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.4", "0009ef000003");
        SimulatedBadge bNear = new SimulatedBadge(s, "127.0.0.5", "0009ef000004");
        SimulatedBadge bFar = new SimulatedBadge(s, "127.0.0.6", "0009ef000005");
        b.logIn();
        bNear.setAccessPoint("000b86000002");
        bNear.logIn();
        bFar.setAccessPoint("000b86000003");
        bFar.logIn();

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=Locate snName1=" + sGroup + " snLocation=" + sRadiology);
        String sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts Ann Kim\ntts is near\ntts Radiology") != -1);
        b.close();
        bNear.close();
        bFar.close();
    }

    // At an access point that has no location, "locate <group>" names the members at the same one
    @Test
    public void locateWithoutALocationNamesTheMembersAtTheSameAccessPoint() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.7", "0009ef000006");
        SimulatedBadge bNear = new SimulatedBadge(s, "127.0.0.8", "0009ef000007");
        b.setAccessPoint("000b86000009");
        b.logIn();
        bNear.setAccessPoint("000b86000009");
        bNear.logIn();

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=Locate snName1=" + sPorters);
        String sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts Eve Ng\ntts is near\ntts Access point") != -1);
        b.close();
        bNear.close();
    }
}
