package server;

import org.junit.BeforeClass;
import org.junit.Test;

// The badge's buttons as the call-manager states take them (CMState.handleTouch): a touch of the
// call button opens the main menu, or at its release where the state distinguishes a hold; a hold
// talks to the user's chat group; a double touch broadcasts to the panic group; the DND button
// ends the main menu while it listens.
public class BadgeTouchTest {

    private static Server s;
    private static int iAudioPort;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("", 10, 4);
        iAudioPort = s.getConfig().getBadgeAudioPortNo();
        AdminConsole ac = new AdminConsole();
        ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        String sGuard = ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        ac.setPanicGroup(SiteMan.getGlobal(), ac.createGroup("Security", 0, new String[] { sGuard }));
        ac.createUser("akim", "Ann", "Kim", "0009ef000003");
        String sChat = ac.createGroup("Team", 0, new String[0]);
        String[] saChat = { "blee", "Bob", "Lee", "0009ef000004", "cwu", "Cy", "Wu", "0009ef000005" };
        for (int i = 0; i < saChat.length; i += 4) {
            UserInfo ui = AdminConsole.newUser(saChat[i], saChat[i + 1], saChat[i + 2], saChat[i + 3]);
            ui.p.sChatGroup = sChat;
            ac.createUser(ui);
        }
        ac.close();
    }

    @Test
    public void holdTalksToTheChatGroupAndATouchOpensTheMenuAtItsRelease() throws Exception
    {
        SimulatedBadge bTalker = new SimulatedBadge(s, "127.0.0.2", "0009ef000004");
        SimulatedBadge bListener = new SimulatedBadge(s, "127.0.0.3", "0009ef000005");
        bTalker.logIn();
        bListener.logIn();

        // held past the minimum hold time: the chat group hears the talker
        bTalker.touch(SimulatedBadge.tcCall);
        SimulatedBadge.Received r = bTalker.waitForStartAudio(AudioSettings.mMulticastTX, null);
        bListener.waitForStartAudio(AudioSettings.mMulticastRX, r.saOthers[0]);
        bTalker.touch(SimulatedBadge.tcCallReleased);
        bTalker.pressDND();
        bListener.pressDND();
        bTalker.waitFor(BadgeSignal.siEndCall);
        bListener.waitFor(BadgeSignal.siEndCall);

        // touched and released at once: the main menu, not the chat
        bListener.pressCall();
        bListener.waitForSpeech("LISTENING mainmenu");
        bTalker.close();
        bListener.close();
    }

    @Test
    public void doubleTouchBroadcastsToThePanicGroup() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.4", "0009ef000001");
        SimulatedBadge bGuard = new SimulatedBadge(s, "127.0.0.5", "0009ef000002");
        b.logIn();
        bGuard.logIn();

        b.pressCall();
        b.pressCall();
        SimulatedBadge.Received r = b.waitForStartAudio(AudioSettings.mMulticastTX, null);
        bGuard.waitForStartAudio(AudioSettings.mMulticastRX, r.saOthers[0]);
        b.close();
        bGuard.close();
    }

    @Test
    public void dndEndsTheListeningMenuAtOnce() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.6", "0009ef000003");
        b.logIn();
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.pressDND();
        // sooner than the speech port's abort time-out (AbortMan)
        b.waitFor(BadgeSignal.siEndCall, 3000);
        b.close();
    }
}
