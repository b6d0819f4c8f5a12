package server;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A user presses the call button: the server starts the badge's audio to a speech port and the
// main menu listens; the user says "who am I", and the server answers with the user's name.
public class SpokenCommandTest {

    @Test
    public void whoAmIAnswersTheUsersName() throws Exception
    {
        Server s = RunningServer.start("", 10, 2);
        AdminConsole ac = new AdminConsole();
        ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        ac.close();
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.logIn();

        b.pressCall();
        b.waitFor(BadgeSignal.siStartAudio);
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=WhoAmI");
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("John Smith") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts John Smith") != -1);
        b.close();
    }
}
