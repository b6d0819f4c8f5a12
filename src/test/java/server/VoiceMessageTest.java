package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

// A user says "send message <name>", records a message on the badge and confirms it. The
// recipient, who declines to take it at once, is told of it on the badge, plays it back and hears
// the recording, and deletes it while it plays. Urgent messages are played first.
public class VoiceMessageTest {

    private static Server s;
    private static String sRecipient;
    private static String sAway;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("", 10, 2);
        AdminConsole ac = new AdminConsole();
        ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        sRecipient = ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        ac.createUser("pbrown", "Paul", "Brown", "0009ef000003");
        sAway = ac.createUser("akim", "Ann", "Kim", "0009ef000004");
        ac.close();
    }

    @Test
    public void messageIsRecordedToldPlayedAndDeleted() throws Exception
    {
        SimulatedBadge bSender = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        SimulatedBadge bRecipient = new SimulatedBadge(s, "127.0.0.3", "0009ef000002");
        bSender.logIn();
        bRecipient.logIn();

        bSender.pressCall();
        bSender.waitForSpeech("LISTENING mainmenu");
        bSender.say("mainmenu snAction=SendMessage snName1=" + sRecipient);
        assertTrue(bSender.waitForSpeech("PLAYED").indexOf("tts recording a message for\ntts Mary Jones") != -1);
        bSender.waitForSpeech("RECORDING");
        byte[] byMuLaw = new byte[1600];
        for (int i = 0; i < byMuLaw.length; i++)
            byMuLaw[i] = (byte)(0x80 + i % 64);
        bSender.sendAudio(byMuLaw);
        bSender.pressCall();
        bSender.waitForSpeech("LISTENING yesorno");
        bSender.say("yesorno snYesOrNo=yes");
        assertTrue(bSender.waitForSpeech("PLAYED").indexOf("tts message sent") != -1);

        // offered at once with the ring tone, declined: kept, and the badge shows it waiting
        assertTrue(bRecipient.waitForSpeech("PLAYED").indexOf("prompt Ring-Tone-01") != -1);
        bRecipient.waitForSpeech("LISTENING yesorno");
        bRecipient.say("yesorno snYesOrNo=no");
        SimulatedBadge.Received r = bRecipient.waitFor(BadgeSignal.siVMessages);
        while (((Integer)r.getField(0)).intValue() == 0)
            r = bRecipient.waitFor(BadgeSignal.siVMessages);
        assertEquals(Integer.valueOf(1), r.getField(0));
        bRecipient.waitFor(BadgeSignal.siEndCall);

        bRecipient.pressCall();
        bRecipient.waitForSpeech("LISTENING mainmenu");
        bRecipient.say("mainmenu snAction=PlayMessages");
        String sPlayed = bRecipient.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts message from\ntts John Smith\nprompt u-jsmith-") != -1);
        int i = sPlayed.indexOf("prompt ") + 7;
        String sFile = s.getSystemInfo().getVMessageDir() + "/" + sPlayed.substring(i, sPlayed.indexOf('\n', i)) + ".wav";
        // the audio the badge sent, as far as it came before the call button
        DataInputStream is = new DataInputStream(new FileInputStream(sFile));
        is.skipBytes(44);
        int cSamples = is.available() / 2;
        assertTrue("" + cSamples, cSamples > byMuLaw.length / 2 && cSamples <= byMuLaw.length);
        for (int j = 0; j < cSamples; j++)
            assertEquals(MuLaw.decodeSample(byMuLaw[j] & 0xff), (short)Short.reverseBytes(is.readShort()));
        is.close();
        bRecipient.waitFor(BadgeSignal.siEndCall);

        // the call button while it plays again: the message's actions, "delete"
        bRecipient.pressCall();
        bRecipient.waitForSpeech("LISTENING mainmenu");
        bRecipient.say("mainmenu snAction=PlayMessages snOld=true");
        waitForHint(bRecipient, "Prompt: u-jsmith-");
        bRecipient.pressCall();
        waitForHint(bRecipient, "Prompt:  ");
        bRecipient.say("messageaction snAction=Delete");
        bRecipient.waitForSpeech("LISTENING yesorno");
        bRecipient.say("yesorno snYesOrNo=yes");
        assertTrue(bRecipient.waitForSpeech("PLAYED").indexOf("tts message deleted") != -1);
        bRecipient.waitFor(BadgeSignal.siEndCall);

        bRecipient.pressCall();
        bRecipient.waitForSpeech("LISTENING mainmenu");
        bRecipient.say("mainmenu snAction=PlayMessages snOld=true");
        assertTrue(bRecipient.waitForSpeech("PLAYED").indexOf("tts you have no old voice messages") != -1);
        bSender.close();
        bRecipient.close();
    }

    // Messages are played urgent ones first, then the newest first
    @Test
    public void urgentMessageIsPlayedBeforeANewerOne() throws Exception
    {
        SimulatedBadge bSender = new SimulatedBadge(s, "127.0.0.4", "0009ef000003");
        bSender.logIn();
        String sUrgent = sendMessage(bSender, "snUrgent=true snName1=" + sAway);
        sendMessage(bSender, "snName1=" + sAway);

        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.5", "0009ef000004");
        b.logIn();
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=PlayMessages");
        String sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("prompt " + sUrgent + "\n") != -1);
        bSender.close();
        b.close();
    }

    // Sends a message, "send message ..." with the slots given, of silence; returns its prompt
    // name
    private static String sendMessage(SimulatedBadge b, String sSlots) throws Exception
    {
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=SendMessage " + sSlots);
        String sFile = b.waitForSpeech("RECORDING");
        b.pressCall();
        b.waitForSpeech("LISTENING yesorno");
        b.say("yesorno snYesOrNo=yes");
        b.waitFor(BadgeSignal.siEndCall);
        return sFile.substring(sFile.lastIndexOf('/') + 1, sFile.length() - 4);
    }

    // Waits for the hint that the server plays the prompt given
    private static void waitForHint(SimulatedBadge b, String sHint) throws Exception
    {
        while (!((String)b.waitFor(BadgeSignal.siHint).getField(0)).startsWith(sHint))
            ;
    }
}
