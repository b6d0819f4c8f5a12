/*
 * Connects a server control stream to the window. start creates the stream with this object as its
 * listener, then the frame, and then opens a session. Each state or cluster-mode callback is
 * paired with the stream's current value for the other, turned into frame constants, and passed to
 * the frame. Menu and button actions from the frame come back here as stream calls. A call that
 * returns false shows the stream's error message as a line in the frame. If the config asks for
 * it, a thread logs memory use every minute.
 */
package controlpanel;

import server.ControlPanelStream;
import server.ErrorInfo;
import server.ServerConfig;

public class ControlPanel implements ControlPanelStream.Listener
	{
	private ControlPanelStream cs;
	private ControlPanelFrame cpf;
	private int iDisplayLevel;
	private ErrorInfo ei;
	private ServerConfig sc;

	public void start()
		{
		ei = new ErrorInfo();
		cs = new ControlPanelStream(this);
		// The frame is built before startSession, so a failed session can already print its error
		// through cpf.
		cpf = new ControlPanelFrame(this);
		sc = new ServerConfig();

		if (!cs.startSession())
			displayError();

		if (sc.isLogControlPanelMemory())
			new LogMemory(this).start();
		}

	public void handleServerStateChange(int iState)
		{
		// The new state is paired with the stream's current cluster mode, so the status indicator
		// is redrawn as well. The last display level chosen from the menu is passed along too.
		cpf.setState(getFrameState(iState), getFrameStatus(cs.getClusterMode()), iDisplayLevel);
		}

	public void handleClusterModeChange(int iClusterMode)
		{
		cpf.setState(getFrameState(cs.getServerState()), getFrameStatus(iClusterMode), iDisplayLevel);
		}

	// Maps a server state onto the frame's state
	private int getFrameState(int iState)
		{
		// For example, state 8 gives stSlave. Any state not listed, such as 4 or 5, shows as busy,
		// which disables both Start and Stop.
		switch (iState)
			{
			case 1:
				return ControlPanelFrame.stStopped;
			case 2:
				return ControlPanelFrame.stStarted;
			case 8:
				return ControlPanelFrame.stSlave;
			default:
				return ControlPanelFrame.stBusy;
			}
		}		

	// Maps a cluster mode onto the frame's status indicator
	private int getFrameStatus(int iClusterMode)
		{
		// Unlisted modes give staNone, which shows no icon and an empty status text.
		switch(iClusterMode)
			{
			case 3:
				return ControlPanelFrame.staRestore;
			case 4:
				return ControlPanelFrame.staStandby;
			case 5:
				return ControlPanelFrame.staActive;
				default:
				return ControlPanelFrame.staNone;
			}
		}
			
	public void displayLine(String s)
		{
		cpf.displayLine(s);
		}

	public int getDisplayLevel()
		{
		return iDisplayLevel;
		}

	public void displayErrorDialog(String sError)
		{
		cpf.displayErrorDialog(sError);
		}

	private void displayError()
		{
		displayLine(cs.getErrorInfo().getErrorMessage());
		}

	public void startAction()
		{
		if (!cs.startServer())
			displayError();
		}

	public void stopAction()
		{
		if (!cs.stopServer(0, 1))
			displayError();
		}

	public void exitAction()
		{
		switch (cs.getServerState())
			{
			// In these states the server is asked to stop instead of the VM being ended. A false
			// return only prints the error, and the panel stays open.
			case 2:
			case 4:
			case 5:
			case 8:
				if (!cs.stopServer(2, 0))
					displayError();
				break;

			default:
			// When we're stopped, we need to exit the vm after exiting the control panel
				System.exit(2);
			}
		}
		
	public void displayAction(int iDisplayLevel)
		{
		// Kept here so that later state callbacks re-select the same Display menu item.
		this.iDisplayLevel = iDisplayLevel;
		cs.updateDisplayLevel(iDisplayLevel);
		}

	public void startSAAction()
		{
		if (!cs.startServerStandalone())
			displayError();		
		}

	public void failoverAction()
		{
		if (!cs.restartServer())
			displayError();
		}

	//*********************************************************************************

	static private class LogMemory extends Thread
		{
		private final ControlPanel	controlPanel;

		public LogMemory(ControlPanel cp)
			{
			super("LogMemory");
			this.controlPanel = cp;
			}

		public void run()
			{
			// logMemoryUsage always returns true, so this loops every 60 seconds for as long as
			// the thread lives. An interrupted sleep is ignored and the loop goes on.
			while (controlPanel.logMemoryUsage())
				try
					{
					sleep(60 * 1000);
					}
				catch	(Exception	e)
					{
					}
			}
		}

	public boolean logMemoryUsage()
		{
		Runtime rt = Runtime.getRuntime();

		// Sizes are divided by 1000 and labelled K. For example, total 256000K, free 56000K and
		// max 512000K give Used=200000K and Remaining=312000K.
		long	iTotal =  	rt.totalMemory() / 1000;
		long	iFree = 		rt.freeMemory() / 1000;
		long	iMax =			rt.maxMemory() / 1000; 
		long	iUsed = 		iTotal - iFree;
		long	iRemaining =  iMax - iUsed;
	
		displayLine("Checking Server Controller memory: Used="+iUsed+"K  Remaining= "+iRemaining+"K   [Max="+iMax+"K  Total="+iTotal+"K  Free="+iFree+"K]");

		return true;
		}
	
	}
