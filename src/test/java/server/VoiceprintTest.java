package server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Voiceprints, as far as the speech stand-in verifies speakers (it accepts every voice): "record
// voiceprint" trains the user's voice model on ten spoken digit sequences, "test voiceprints"
// verifies the user against it, and "erase voiceprint" deletes it.
public class VoiceprintTest {

    @Test
    public void voiceprintIsRecordedTestedAndErased() throws Exception
    {
        Server s = RunningServer.start("SysOptions=6", 10, 2);
        AdminConsole ac = new AdminConsole();
        String sUser = ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        ac.createGroup("Staff", GroupInfo.PermissionsInfo.pRecordVoiceprint | GroupInfo.PermissionsInfo.pEraseVoiceprint, new String[] { sUser });
        ac.close();
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.logIn();

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=RecordVoiceprint");
        for (int i = 0; i < 10; i++)
            sayDigits(b);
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
        sayDigits(b);
        sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("accept") == -1 && sPlayed.indexOf("reject") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts true accept") != -1);
        b.waitForSpeech("LISTENING username");
        b.pressDND();
        b.waitFor(BadgeSignal.siEndCall);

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

    // Says the four digits the server asks for
    private static void sayDigits(SimulatedBadge b) throws Exception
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
        b.say("fileref snDigits=" + sDigits);
    }
}
