package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Voiceprints: "record voiceprint" trains the user's voice model on ten digit sequences spoken in
// the user's voice (the speech stand-in's speaker mark), "test voiceprints" verifies a speaker
// against it, accepting only that voice, a login by voice is rejected when another voice speaks
// the digits, and "erase voiceprint" deletes the model.
public class VoiceprintTest {

    @Test
    public void voiceprintIsRecordedTestedAndErased() throws Exception
    {
        Server s = RunningServer.start("SysOptions=6", 10, 2);
        AdminConsole ac = new AdminConsole();
        String sUser = ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        ac.createGroup("Staff", GroupInfo.PermissionsInfo.pRecordVoiceprint | GroupInfo.PermissionsInfo.pEraseVoiceprint
            | GroupInfo.PermissionsInfo.pVerifyOnLogin, new String[] { sUser });
        ac.close();
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.logIn();

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=RecordVoiceprint");
        for (int i = 0; i < 10; i++)
            sayDigits(b, "jsmith");
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("voice print saved") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        b.waitFor(BadgeSignal.siEndCall);
        assertTrue(SpeechPort.querySVModelExists(sUser));

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=TestVoiceprints");
        b.waitForSpeech("LISTENING username");
        b.say("username snName1=" + sUser);
        sayDigits(b, "jsmith");
        assertTrue(waitForVerdict(b).indexOf("tts true accept") != -1);
        b.waitForSpeech("LISTENING username");
        b.say("username snName1=" + sUser);
        sayDigits(b, "mjones");
        assertTrue(waitForVerdict(b).indexOf("tts Too bad, you were falsely rejected") != -1);
        b.waitForSpeech("LISTENING username");
        b.pressDND();
        b.waitFor(BadgeSignal.siEndCall);

        // another voice logging in as the user on a badge of no user
        SimulatedBadge b2 = new SimulatedBadge(s, "127.0.0.3", "0009ef000009");
        b2.ping();
        b2.waitFor(BadgeSignal.siAPName);
        b2.pressCall();
        b2.waitForSpeech("LISTENING usernameorconnect");
        b2.say("usernameorconnect snName1=" + sUser);
        sayDigits(b2, "mjones");
        sPlayed = b2.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("voice print rejected") == -1)
            sPlayed = b2.waitForSpeech("PLAYED");
        b2.waitFor(BadgeSignal.siEndCall);
        assertEquals("0009ef000001", s.getUserMan().getUserWithLogin("jsmith").getMACAddr().toString());
        b2.close();

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=EraseVoiceprint");
        b.waitForSpeech("LISTENING yesorno");
        b.say("yesorno snYesOrNo=yes");
        sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("erased") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        b.waitFor(BadgeSignal.siEndCall);
        assertFalse(SpeechPort.querySVModelExists(sUser));
        b.close();
    }

    private static final String[] saDigits = { "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine" };

    // What the server answers a test of a voiceprint
    private static String waitForVerdict(SimulatedBadge b) throws Exception
    {
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("accept") == -1 && sPlayed.indexOf("reject") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        return sPlayed;
    }

    // Says the four digits the server asks for, in the voice given
    private static void sayDigits(SimulatedBadge b, String sSpeaker) throws Exception
    {
        String sDigits = "";
        while (sDigits.length() != 4) {
            String[] saLines = b.waitForSpeech("PLAYED").split("\n");
            sDigits = "";
            for (int i = 0; i < saLines.length; i++)
                for (int j = 0; j < saDigits.length; j++)
                    if (saLines[i].equals("tts " + saDigits[j]))
                        sDigits += j;
        }
        b.waitForSpeech("LISTENING fileref");
        b.say("fileref snDigits=" + sDigits + " speaker=" + sSpeaker);
    }
}
