package server;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

// "Record name": the speech port records the user's full name and first name, each played back
// for confirmation; the server then says the user's name with the recording, as to a caller.
public class RecordNameTest {

    @Test
    public void recordedNameIsSaidForTheUser() throws Exception
    {
        Server s = RunningServer.start("", 10, 3);
        AdminConsole ac = new AdminConsole();
        String sUser = ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        ac.close();
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.logIn();
        byte[] byMuLaw = new byte[1600];
        for (int i = 0; i < byMuLaw.length; i++)
            byMuLaw[i] = (byte)(0x80 + i % 64);

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=RecordName");
        b.waitForSpeech("RECORDING");
        b.sendAudio(byMuLaw);
        b.waitForSpeech("LISTENING yesorno");
        b.say("yesorno snYesOrNo=yes");
        b.waitForSpeech("RECORDING");
        b.sendAudio(byMuLaw);
        b.waitForSpeech("LISTENING yesorno");
        b.say("yesorno snYesOrNo=yes");
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("final record") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        b.waitFor(BadgeSignal.siEndCall);

        SimulatedBadge bCaller = new SimulatedBadge(s, "127.0.0.3", "0009ef000002");
        bCaller.logIn();
        bCaller.pressCall();
        bCaller.waitForSpeech("LISTENING mainmenu");
        bCaller.say("mainmenu snAction=Call snName1=" + sUser);
        sPlayed = bCaller.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("calling") == -1)
            sPlayed = bCaller.waitForSpeech("PLAYED");
        assertTrue(sPlayed, (sPlayed + "\n").indexOf("tts calling\nprompt " + sUser + "\n") != -1);
        b.close();
        bCaller.close();
    }
}
