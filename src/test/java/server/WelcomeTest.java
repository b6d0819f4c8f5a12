package server;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

// "Play welcome": the user hears the welcome to the user's site, with the site's name.
public class WelcomeTest {

    @Test
    public void welcomeSaysTheSitesName() throws Exception
    {
        Server s = RunningServer.start("", 10, 2);
        AdminConsole ac = new AdminConsole();
        UserInfo ui = AdminConsole.newUser("jsmith", "John", "Smith", "0009ef000001");
        ui.p.sSite = ac.createSite("Main Campus");
        ui.p.sLocalSite = ui.p.sSite;
        ac.createUser(ui);
        ac.close();
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.logIn();

        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=PlayWelcome");
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("welcome") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts welcome to\ntts Main Campus") != -1);
        b.waitFor(BadgeSignal.siEndCall);
        b.close();
    }
}
