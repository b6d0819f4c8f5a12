package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;

/*****************************************************************

Goal: To send and receive badge Signal objects in UDP packets.

Components:

BadgeSignalStream - UDP stream that reads badge signals and hands them
to ClientSignalMan.
    
*/

public class BadgeSignalMan extends ClientSignalMan
{
	/**
	 * One stream and port pair is shared by all users.
	 */
	private static BadgeSignalStream ss;
	private static int iPort;
	private static int iAudioPort;

	// reads the signal and audio port numbers from the configuration

	public static void init()
	{
     	// Must run before start(), which binds to iPort.
     	iPort = SignalMan.s.getConfig().getSignalPortNo();
		iAudioPort = SignalMan.s.getConfig().getBadgeAudioPortNo();
	}

	// creates and starts the badge signal stream

	public static void start()
	{
		ss = new BadgeSignalStream(iPort, SignalMan.s.getConfig().isWriteCheckSum());
		ss.start(SignalMan.s.getQ());
	}

    public BadgeSignalMan(User u)
    {
        super(u);
    }
    
    /**
     * Returns the audio port, not the signal port.
     */
    public int getPortNo()
    {
        return iAudioPort;
    }
    
    protected void send(BadgeSignal si)
    {
        // Sends to the address stored in the signal, which may differ from the user's current
        // address.
        ss.sendSignal(si, si.getInetAddr());
    }
    
    protected void handleAck(BadgeSignal siAck)
    {
        // When the cluster runs in sync mode with ack redirection enabled, acknowledgements are
        // not processed here. The badge is pointed at the master instead.
        if ((SignalMan.s.getClusterMan().isSyncMode()) &&
            (SignalMan.s.getConfig().isRedirectAcks()))
        {
            sendRedirectSignal(siAck);
        }
        else
        {
            super.handleAck(siAck);
        }
    }
    
    protected void handleNonAck(BadgeSignal si)
    {
        // In sync mode, acknowledge the signal that was sent to us
        // and redirect the badge to the master immediately.
        
        if (SignalMan.s.getClusterMan().isSyncMode())
        {
            sendAck(si);
            sendRedirectSignal(si);
        }
        else
        {
            super.handleNonAck(si);
        }
    }
    
    private void sendRedirectSignal(BadgeSignal si)
    {
		BadgeSignal.ServerNames siNames =
		    ClientSignalMan.getServerNamesSignal(1, si.getMACAddr(), si.getInetAddr(), true);
        send(siNames);
        Log.log("Redirecting to master. BadgeIP=" + si.getInetAddr().getHostAddress() + " " + siNames);
    }
    
    public void sendServerNamesSignal()
    {
        // Without clustering, no server-names signal is sent.
        if (SignalMan.s.getClusterMan().isClusteringEnabled())
        {
            sendSignal(ClientSignalMan.getServerNamesSignal(0, u.getMACAddr(), u.getInetAddr(), false));
        }
    }
    
    private static class BadgeSignalStream extends UDPSignalStream
    {
        public BadgeSignalStream(int iPort, boolean bWriteCheckSum)
        {
            super("BadgeSignalStream", iPort, iPort, bWriteCheckSum);
        }
        
		public Signal readSignal(DataInputStream is, InetAddress ina) throws IOException
		{
			return BadgeSignal.read(is, ina);
		}

		public void receiveSignal(Signal si)
		{
			// readSignal returns only BadgeSignal instances, so this cast holds.
			ClientSignalMan.receiveSignal((BadgeSignal) si);
		}
    }
}
