package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

// "Record notes for <group>": the badge's audio goes to the audio recorder, which writes the
// group's notes file; "play notes for <group>" plays it back to the badge as mu-law. A recording
// ends at the call button or when the notes' longest time has passed (2 s here); the DND button
// cancels it.
public class NotesTest {

    private static Server s;
    private static String sGroup;
    private static String sOtherGroup;
    private static byte[] byMuLaw = new byte[1600];

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("SysMaxNotesLengthSecs=2", 10, 2);
        AdminConsole ac = new AdminConsole();
        String sUser = ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        sGroup = ac.createGroup("Nurses", 0, new String[] { sUser });
        String sOther = ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        sOtherGroup = ac.createGroup("Porters", 0, new String[] { sOther });
        ac.close();
        for (int i = 0; i < byMuLaw.length; i++)
            byMuLaw[i] = (byte)(0x80 + i % 64);
    }

    @Test
    public void notesAreRecordedAndPlayedBack() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.logIn();
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=RecordNotes snName1=" + sGroup);
        int iRecorderPort = s.getAudioRecorder().getPortNo(0);
        b.waitForStartAudio(AudioSettings.mUnicast, "127.0.0.1:" + iRecorderPort);
        b.sendAudio(byMuLaw);
        Thread.sleep(200);
        b.pressCall();
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("beep") != -1 || sPlayed.indexOf("recording notes") != -1)
            sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("final") != -1);
        b.waitFor(BadgeSignal.siEndCall);

        String sFile = s.getNotesMan().getFileName((Group)Entity.getEntity(s, sGroup), 0);
        DataInputStream is = new DataInputStream(new FileInputStream(sFile));
        is.skipBytes(44);
        assertEquals(byMuLaw.length * 2, is.available());
        for (int j = 0; j < byMuLaw.length; j++)
            assertEquals(MuLaw.decodeSample(byMuLaw[j] & 0xff), (short)Short.reverseBytes(is.readShort()));
        is.close();

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=PlayNotes snName1=" + sGroup);
        b.waitForStartAudio(AudioSettings.mUnicast, "127.0.0.1:" + iRecorderPort);
        byte[] byPlayed = b.waitForAudio(byMuLaw.length);
        assertEquals(byMuLaw.length, byPlayed.length);
        for (int j = 0; j < byMuLaw.length; j++)
            assertEquals(MuLaw.decodeSample(byMuLaw[j] & 0xff), MuLaw.decodeSample(byPlayed[j] & 0xff));
        b.waitFor(BadgeSignal.siEndCall);
        b.close();
    }

    // Without the call button the recording ends at the time-out, with the audio sent; the DND
    // button cancels a recording, which leaves no notes and frees the recorder's channel
    @Test
    public void recordingEndsAtTheTimeOutAndIsCancelledByDND() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.3", "0009ef000002");
        b.logIn();
        Group g = (Group)Entity.getEntity(s, sOtherGroup);
        String sRecorder = "127.0.0.1:" + s.getAudioRecorder().getPortNo(0);

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=RecordNotes snName1=" + sOtherGroup);
        b.waitForStartAudio(AudioSettings.mUnicast, sRecorder);
        b.sendAudio(byMuLaw);
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("final") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        b.waitFor(BadgeSignal.siEndCall);
        String sFile = s.getNotesMan().getFileName(g, 0);
        assertEquals(44 + byMuLaw.length * 2, new File(sFile).length());
        int cNotes = s.getNotesMan().getNotesFiles(g).size();
        File fTemp = new File(s.getSystemInfo().getTempDir());
        int cTemp = fTemp.list().length;

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=RecordNotes snName1=" + sOtherGroup);
        b.waitForStartAudio(AudioSettings.mUnicast, sRecorder);
        b.sendAudio(byMuLaw);
        b.pressDND();
        sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("cancelled") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        b.waitFor(BadgeSignal.siEndCall);
        assertEquals(sFile, s.getNotesMan().getFileName(g, 0));
        assertEquals(cNotes, s.getNotesMan().getNotesFiles(g).size());
        assertEquals(cTemp, fTemp.list().length);

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=RecordNotes snName1=" + sOtherGroup);
        b.waitForStartAudio(AudioSettings.mUnicast, sRecorder);
        b.pressDND();
        b.waitFor(BadgeSignal.siEndCall);
        b.close();
    }
}
