/*
 * Builds the control window and feeds it log lines. displayLine only stores a line in a 200-line
 * ring buffer. A timer event on a private queue reschedules itself and hands AppendEvent to the
 * Swing event thread, which rewrites the text area from the buffer whenever the buffer's total
 * count has moved. setState turns the state and status constants into enabled buttons and menu
 * items, the status icon and text, and the selected display level. PanelListener routes each menu
 * item and button back to ControlPanel, and exit and failover are first confirmed in modal
 * dialogs.
 */
package controlpanel;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import server.DebugX;
import server.NetworkMan;
import server.Q;
import server.ServerConfig;
import server.Text;
import server.TimerQ;
import server.Version;

public class ControlPanelFrame extends JFrame
	{
	private ControlPanel cp;

	/**
	 * Capacity of the LineBuffer, so the text area shows at most the 200 newest lines.
	 */
	private static final int cMaxLines = 200;

	/**
	 * Values passed to setState; ControlPanel maps server states onto these.
	 */
	public static final int stStopped = 0;
	public static final int stStarted = 1;
	public static final int stSlave = 2;
	public static final int stBusy = 3;

	/**
	 * Status values index icoStatus and saStatus, so they must stay 0 to 3 in the same order as
	 * those arrays.
	 */
	public static final int staNone = 0;
	public static final int staRestore = 1;
	public static final int staStandby = 2;
	public static final int staActive = 3;

	/**
	 * Control ids given to each PanelListener so that actionPerformed can choose its action.
	 */
	private static final int ctStartMenu = 0;
	private static final int ctStopMenu = 1;
	private static final int ctExitMenu = 2;
	private static final int ctHelpAboutMenu = 3;
	private static final int ctNormalMenu = 4;
	private static final int ctDetailedMenu = 5;
	private static final int ctOffMenu = 6;
	private static final int ctStartButton = 7;
	private static final int ctStopButton = 8;
	private static final int ctClusterStartSA = 10;
	private static final int ctClusterFailover = 11;	
	
	private JPanel contentPane;
	
	/**
	 * Loaded during field initialisation, before the constructor body runs, from the
	 * /controlpanel/ resource folder.
	 */
	private ImageIcon icoGo = getImageIcon( "go.gif" );
	private ImageIcon icoGoDisabled = getImageIcon( "go_disabled.gif" );
	private ImageIcon icoGoRollOver = getImageIcon( "go_rollover.gif" );
	private ImageIcon icoGoPressed = getImageIcon( "go_pressed.gif" );
	private ImageIcon icoStop = getImageIcon( "stop.gif" );
	private ImageIcon icoStopDisabled = getImageIcon( "stop_disabled.gif" );
	private ImageIcon icoStopRollOver = getImageIcon( "stop_rollover.gif" );
	private ImageIcon icoStopPressed = getImageIcon( "stop_pressed.gif" );

	private ImageIcon icoRestore = getImageIcon( "restore.gif" );
	private ImageIcon icoStandby = getImageIcon( "standby.gif" );
	private ImageIcon icoActive = getImageIcon( "active.gif" );

	/**
	 * Indexed by the sta constants, and staNone has a null icon so no image is shown. This
	 * initializer reads the icon fields above it, so they must stay declared first.
	 */
	private ImageIcon icoStatus[] = {
		null, icoRestore, icoStandby, icoActive
		};

	private String saStatus[] = {
		"", "Restoring from active server...", "Standby", "Active", 
		};

	//Menus
	private JMenuBar jMenuBar = new JMenuBar();
	private JMenu jMenuRun = new JMenu();
	private JMenuItem jMenuRunStart = new JMenuItem();
	private JMenuItem jMenuRunStop = new JMenuItem();
	private JMenuItem jMenuRunExit = new JMenuItem();

	private JMenu jMenuDisplay = new JMenu();
	private JMenuItem jMenuDisplayNormal = new JRadioButtonMenuItem();
	private JMenuItem jMenuDisplayDetailed = new JRadioButtonMenuItem();
	private JMenuItem jMenuDisplayOff = new JRadioButtonMenuItem();

	private JMenu jMenuCluster = new JMenu();
	private JMenuItem jMenuClusterStartSA = new JMenuItem();
	private JMenuItem jMenuClusterFailover = new JMenuItem();
	private ButtonGroup bgDisplay = new ButtonGroup();
	
	private JMenu jMenuHelp = new JMenu();
	private JMenuItem jMenuHelpAbout = new JMenuItem();

	// Panel	
	private JPanel jPanel1 = new JPanel();	
	private JScrollPane jScrollPane = new JScrollPane();
	private JButton jButtonStart = new JButton();
	private JButton jButtonStop = new JButton();
	private JLabel jLabelStatus = new JLabel();
	private JLabel jLabelStatusIcon = new JLabel();

	private XYLayout xYLayout2 = new XYLayout();
	private GridBagLayout gridBagLayout = new GridBagLayout();
	private MyTextArea jTextArea = new MyTextArea();

	/**
	 * Set in jbInit from the scroll pane; append reads its height to work out cRowsShowing.
	 */
	private JViewport vp;	
	private Point p = new Point(0, 0);
	/**
	 * Number of text rows visible, updated in append. It stays zero until the first redraw, and
	 * startTimer treats that as 5.
	 */
	private int cRowsShowing;	
	private int iRowHeight;
	/**
	 * One shared Runnable, reused for every invokeLater from the timer.
	 */
	private AppendEvent ev = new AppendEvent();
	/**
	 * q runs TimeToDisplay events, and tq posts them back to q after a delay. Both are started in
	 * the constructor.
	 */
	private Q q = new Q("ControlPanelFrame");
	private TimerQ tq = new TimerQ(q);

	private LineBuffer lb = new LineBuffer(cMaxLines);
	/**
	 * Buffer total at the last redraw; append returns early while it equals the current total.
	 */
	private int cLastTotal;
	private ServerConfig sc = new ServerConfig();
	
	/** Construct the frame */
	public ControlPanelFrame(ControlPanel cp)
		{
		this.cp = cp;

		try
			{
			// Needed so that processWindowEvent receives WINDOW_CLOSING and can ask for
			// confirmation.
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);

			jbInit();

			// centerWindow also makes the frame visible, so the frame appears before the queues
			// and timer start.
			centerWindow();
			
			validate();
			
			q.start();
			tq.start();
			startTimer();			
			}
		catch (Exception e)
			{
			// A setup failure is only printed, and the frame keeps whatever was built. If it came
			// before q.start, no refresh timer runs.
			e.printStackTrace();
			}
		}

	private void startTimer()
		{
		// Each dispatch posts the Swing update only when the buffer holds lines, then re-arms
		// itself. One posted event therefore keeps the refresh going.
		class TimeToDisplay extends Q.Event
			{
			public void log()
				{
				}

			public void dispatch()
				{
				if (lb.getCountLines() > 0)
					javax.swing.SwingUtilities.invokeLater(ev);

				// The delay grows with the visible rows, counting at least 5. For example, 40 rows
				// showing and an interval of 50 give 2000, and before the first redraw 0 rows give
				// 5 × 50 = 250.
				tq.addTimer(Math.max(cRowsShowing, 5) * sc.getControlPanelRefreshInterval(), this);
				}
			}
		q.post(new TimeToDisplay());
		}

	private Image getImage(String sName)
		{
		Toolkit tk = Toolkit.getDefaultToolkit();
		// The leading slash starts the lookup at the classpath root, so images must sit under
		// controlpanel/ there.
		return tk.createImage(ControlPanelFrame.class.getResource("/controlpanel/" + sName));
		}

	private ImageIcon getImageIcon(String sName)
		{
		return new ImageIcon(getImage(sName));
		}

	private void centerWindow()
		{
		// Get the size of the screen
		Dimension dScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Determine the new location of the window
		Dimension dFrameSize = this.getSize();
		// Clamping keeps the computed position from going negative when the frame is larger than
		// the screen.
		if (dFrameSize.height > dScreenSize.height)
			dFrameSize.height = dScreenSize.height;
		if (dFrameSize.width > dScreenSize.width)
			dFrameSize.width = dScreenSize.width;
		toFront();
		// For example, a 1920×1080 screen and the 1024×720 frame give a location of (448, 180).
		this.setLocation((dScreenSize.width - dFrameSize.width)/2, (dScreenSize.height - dFrameSize.height)/2);
		setVisible(true);
		}
	
	/** Component initialization */
	private void jbInit() throws Exception
		{
		setIconImage(getImage("logo.jpg"));
		contentPane = (JPanel)this.getContentPane();
		// Closing the window does nothing by itself; processWindowEvent shows the exit
		// confirmation instead.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setSize(new Dimension(1024, 720));

		// Called before getHostName so that the title can include the host name.
		NetworkMan.init();
		this.setTitle(Text.format("T.Vocera Server %1   [%2]   [Build %3]", Version.sProduct, NetworkMan.getHostName(), new Integer(Version.iMinor)));
		jMenuRunStart.setText(Text.get("T.Start"));
		jMenuRunStart.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK, false));
		jMenuRunStart.addActionListener(new PanelListener(ctStartMenu));

		jMenuRunStop.setText(Text.get("T.Stop"));
		jMenuRunStop.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK, false));
		jMenuRunStop.addActionListener(new PanelListener(ctStopMenu));

		jMenuRunExit.setText(Text.get("T.Exit"));
		jMenuRunExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK, false));
		jMenuRunExit.addActionListener(new PanelListener(ctExitMenu));
		jMenuRun.setText(Text.get("T.Run"));
		contentPane.setEnabled(true);
		jScrollPane.setFont(new java.awt.Font("Dialog", 0, 12));
		jMenuRun.add(jMenuRunStart);
		jMenuRun.add(jMenuRunStop);
		jMenuRun.add(jMenuRunExit);

		
		// The group makes the three Display items mutually exclusive, so selecting one in
		// setUIState clears the others.
		bgDisplay.add(jMenuDisplayDetailed);
		bgDisplay.add(jMenuDisplayNormal);
		bgDisplay.add(jMenuDisplayOff);

		jMenuDisplay.setText(Text.get("T.Display"));

		jMenuDisplay.add(jMenuDisplayNormal);
		jMenuDisplay.add(jMenuDisplayDetailed);
		jMenuDisplay.add(jMenuDisplayOff);

		jMenuDisplayNormal.setText(Text.get("T.Normal"));		
		jMenuDisplayNormal.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_MASK, false));
		jMenuDisplayNormal.addActionListener(new PanelListener(ctNormalMenu));

		jMenuDisplayDetailed.setText(Text.get("T.Detailed"));
		jMenuDisplayDetailed.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_MASK, false));
		jMenuDisplayDetailed.addActionListener(new PanelListener(ctDetailedMenu));
		
		jMenuDisplayOff.setText(Text.get("T.Off"));
		jMenuDisplayOff.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_MASK, false));		
		jMenuDisplayOff.addActionListener(new PanelListener(ctOffMenu));

		jMenuCluster.setText(Text.get("T.Cluster"));

		jMenuCluster.add(jMenuClusterStartSA);
		jMenuCluster.add(jMenuClusterFailover);

		jMenuClusterStartSA.setText(Text.get("T.Start Standalone"));
		jMenuClusterStartSA.addActionListener(new PanelListener(ctClusterStartSA));

		jMenuClusterFailover.setText(Text.get("T.Failover"));
		jMenuClusterFailover.addActionListener(new PanelListener(ctClusterFailover));
		
		jMenuHelpAbout.setText(Text.get("T.About"));
		jMenuHelpAbout.addActionListener(new PanelListener(ctHelpAboutMenu));

		jMenuHelp.setText(Text.get("T.Help"));

		jMenuHelp.add(jMenuHelpAbout);
		contentPane.setBackground(Color.lightGray);
		contentPane.setLayout(gridBagLayout);
		jButtonStart.setMaximumSize(new Dimension(25, 25));
		jButtonStart.setMinimumSize(new Dimension(25, 25));
		jButtonStart.setToolTipText(Text.get("T.Start Server"));
		jButtonStart.setIcon(icoGo);
		jButtonStart.setRolloverIcon(icoGoRollOver);
		jButtonStart.setRolloverSelectedIcon(icoGoRollOver);
		jButtonStart.setPressedIcon(icoGoPressed);
		jButtonStart.setDisabledIcon(icoGoDisabled);
		jButtonStart.setBorderPainted(false);
		jButtonStart.setFocusPainted(false);
		jButtonStart.setRolloverEnabled(true);
		jButtonStart.addActionListener(new PanelListener(ctStartButton));
		jButtonStop.setMaximumSize(new Dimension(25, 25));
		jButtonStop.setMinimumSize(new Dimension(25, 25));
		jButtonStop.setToolTipText(Text.get("T.Stop Server"));
		jButtonStop.setIcon(icoStop);
		jButtonStop.setRolloverIcon(icoStopRollOver);
		jButtonStop.setRolloverSelectedIcon(icoStopRollOver);
		jButtonStop.setPressedIcon(icoStopPressed);
		jButtonStop.setDisabledIcon(icoStopDisabled);
		jButtonStop.setBorderPainted(false);
		jButtonStop.setFocusPainted(false);
		jButtonStop.setRolloverEnabled(true);
		
		jButtonStop.addActionListener(new PanelListener(ctStopButton));
		jLabelStatus.setOpaque(false);
		jLabelStatus.setHorizontalAlignment(SwingConstants.LEFT);
		jLabelStatus.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabelStatus.setEnabled(true);
		jLabelStatusIcon.setOpaque(false);
		jLabelStatusIcon.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelStatusIcon.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabelStatusIcon.setEnabled(true);

		jPanel1.setLayout(xYLayout2);
		jTextArea.setRows(140);
		jTextArea.setText("");
		jTextArea.setFont(new java.awt.Font("Monospaced", 0, 12));
		jTextArea.setEditable(false);
		jTextArea.addKeyListener(new KeyMonitor());
		jScrollPane.setOpaque(false);
		jMenuBar.setBorder(null);
		jMenuBar.add(jMenuRun);
		jMenuBar.add(jMenuDisplay);
		jMenuBar.add(jMenuCluster);
		jMenuBar.add(jMenuHelp);
		this.setJMenuBar(jMenuBar);
		// Row 0 holds the button bar, which stretches only horizontally.
		contentPane.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 341, 6));

		// XYLayout places components by absolute pixels: Stop sits at x 6 and Start at x 40,
		// followed by the status icon and its text.
		jPanel1.add(jButtonStart, new XYConstraints(40, 6, 25, 23));				
		jPanel1.add(jButtonStop, new XYConstraints(6, 6, 25, 23));
						
		jPanel1.add(jLabelStatusIcon, new XYConstraints(100, 12, 10, 10));
		jPanel1.add(jLabelStatus, new XYConstraints(115, 6, 300, 23));
		// Row 1 gets weights 1.0 and 1.0, so the scrolling log takes all the extra space when the
		// window is resized.
		contentPane.add(jScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
			,GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 372, 346));

		vp = jScrollPane.getViewport();
		vp.add(jTextArea, null);
		vp.setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);

		// Must come after the Monospaced font is set, since the row height depends on that font;
		// append divides by this value.
		iRowHeight = jTextArea.getFontHeight();
		}			

	public void setState(int iState, int iStatus, int iDisplayLevel)
		{
		// Stopped enables only Start. Started and slave enable only Stop and show iStatus. Busy
		// disables both. Stopped and busy ignore iStatus and show no status.
		switch (iState)
			{
			case stStopped:
				setUIState(true, false, staNone, iDisplayLevel);
				break;

			case stStarted:
				setUIState(false, true, iStatus, iDisplayLevel);
				break;

			case stSlave:
				setUIState(false, true, iStatus, iDisplayLevel);
				break;

			case stBusy:
				setUIState(false, false, staNone, iDisplayLevel);
				break;

			default:
				DebugX.fail("");
			}
		}

	private void setUIState(boolean bEnableStart, boolean bEnableStop, int iStatus, int iDisplayLevel)
		{
		jButtonStart.setEnabled(bEnableStart);
		jButtonStop.setEnabled(bEnableStop);
		jMenuRunStart.setEnabled(bEnableStart);
		jMenuRunStop.setEnabled(bEnableStop);
		jMenuRunExit.setEnabled(true);

		// Start Standalone follows the Start button and Failover follows Stop, so failover is
		// offered only while Stop is enabled.
		jMenuClusterStartSA.setEnabled(bEnableStart);
		jMenuClusterFailover.setEnabled(bEnableStop);
		
		// Display levels: 0 = normal, 1 = detailed, 2 = off
		switch (iDisplayLevel)
			{
			case 0:
				jMenuDisplayNormal.setSelected(true);
				break;

			case 1:
				jMenuDisplayDetailed.setSelected(true);
				break;
				
			case 2:
				jMenuDisplayOff.setSelected(true);
				break;

			default:
			}
		
		// iStatus must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException here.
		jLabelStatusIcon.setIcon(icoStatus[iStatus]);
		jLabelStatus.setText(saStatus[iStatus]);
		}

	/**
	 * Callable from any thread. It only stores the line, and the text appears at the next timer
	 * tick.
	 */
	public synchronized void displayLine(String sLine)
		{
		lb.add(sLine);
		}

	private class AppendEvent implements Runnable
		{
		public void run()
			{
			append();
			}
		}

	
	/**
	 * Runs on the Swing event thread through AppendEvent. The whole buffer is written each time
	 * instead of only the new lines, because the ring may have dropped old ones.
	 */
	private void append()
		{
		int cTotal = lb.getCountTotal();

		// For example, if no line was added since the last tick, cTotal is unchanged and the text
		// is left alone.
		if (cLastTotal == cTotal)
			return;

		cLastTotal = cTotal;
		
		// Copy the contents of the line buffer into the TextArea
		int cLines = jTextArea.getLineCount();

		// replaceRange from offset 0 to the end of the last line covers the whole current text, so
		// the result matches setText.
		if (cLines >= 1)
			{
			try
				{
				// Replace everything up to the end of the last line in the text area 
				jTextArea.replaceRange(lb.toString(), 0, jTextArea.getLineEndOffset(cLines - 1));
				}
			catch (Exception e)
				{
				DebugX.fail(e);
				}
			}
		else
			{
			// Completely replace the contents of the text area
			jTextArea.setText(lb.toString());
			}

		// For example, a 600-pixel viewport with a 15-pixel row height gives 40, which startTimer
		// uses to space out refreshes.
		cRowsShowing = (int)(vp.getExtentSize().getHeight() / iRowHeight);

		// Moving the caret to the end scrolls the view to the newest line.
		jTextArea.setCaretPosition(jTextArea.getDocument().getLength());

		jScrollPane.invalidate();
		}
	
	private class PanelListener implements ActionListener
		{
		private int iControl;
		
		public PanelListener(int iControl)
			{
			this.iControl = iControl;
			}

		public void actionPerformed(ActionEvent e)
			{
			// A menu item and a button with the same meaning share a case. Exit and Failover open
			// confirmation dialogs first; the rest call ControlPanel directly.
			switch (iControl)
				{
				case ctStartMenu:
				case ctStartButton:
					cp.startAction();
					break;

				case ctStopMenu:
				case ctStopButton:
					cp.stopAction();
					break;

				case ctExitMenu:
					confirmExitAction();
					break;

				case ctHelpAboutMenu:
					helpAboutAction();
					break;
					
				case ctNormalMenu:
					cp.displayAction(0);
					break;
					
				case ctDetailedMenu:
					cp.displayAction(1);
					break;

				case ctOffMenu:
					cp.displayAction(2);
					break;

				case ctClusterStartSA:
					cp.startSAAction();
					break;					

				case ctClusterFailover:
					confirmFailoverAction();
					break;
					
				default:
					DebugX.fail("");
				}
			}
		}

	private void helpAboutAction()
		{
		displayDialog(new ControlPanelFrame_AboutBox(this), true);
		}

	protected void processWindowEvent(WindowEvent e)
		{
		// super runs first so normal window handling still happens; with DO_NOTHING_ON_CLOSE the
		// window stays open unless exit goes ahead.
		super.processWindowEvent(e);

		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			confirmExitAction();
		}

	private void confirmExitAction()
		{
		displayDialog(new ControlPanelFrame_ConfirmExit(this), true);
		}

	public void exitAction()
		{
		// Forwards to ControlPanel, which either stops a running server or ends the VM.
		cp.exitAction();
		}

	private class KeyMonitor implements KeyListener
		{

		public void keyTyped(KeyEvent e)
			{
			}

		public void keyPressed(KeyEvent e)
			{
			// Alt+k calls exit at once, without the confirmation dialog used by the menu and by
			// closing the window.
			if (e.getKeyChar() == 'k' && e.isAltDown())
				cp.exitAction();
			}

		public void keyReleased(KeyEvent e)
			{
			}
		}

	// MyTextArea exposes the row height of the text area's font
	private static class MyTextArea extends JTextArea
		{
		public int getFontHeight()
			{
			return getRowHeight();
			}
		}

	/**
	 * A fixed-size ring: iOldest is the slot of the oldest line and cLines counts filled slots.
	 * cTotal counts every line ever added and is never reset, not even by clear.
	 */
	private static class LineBuffer
		{
		private int cMaxLines;
		private String[] saLines;
		private int iOldest;
		private int cLines;
		private StringBuffer sb;
		private int cTotal;
		
		public LineBuffer(int cMaxLines)
			{
			this.cMaxLines = cMaxLines;
			saLines = new String[cMaxLines];
			sb = new StringBuffer();
			}

		public synchronized void clear()
			{
			iOldest = 0;
			cLines = 0;
			}

		public synchronized void add(String sLine)
			{
			// Writes to the slot after the newest, which is the oldest slot once full. For
			// example, with 200 lines and iOldest 0, the 201st line overwrites slot 0 and iOldest
			// becomes 1.
			saLines[(iOldest + cLines) % cMaxLines] = sLine;

			if (cLines < cMaxLines)
				cLines++;
			else
				iOldest = (iOldest + 1) % cMaxLines;

			cTotal++;
			}

		public int getCountLines()
			{
			return cLines;
			}

		public int getCountTotal()
			{
			return cTotal;
			}

		public synchronized String getLine(int i)
			{
			// i is relative to the oldest line, so 0 is the oldest and cLines - 1 the newest.
			return saLines[(iOldest + i) % cMaxLines] + "\n";
			}

		public synchronized String toString()
			{
			sb.setLength(0);
			// Walks cLines slots from iOldest, wrapping at cMaxLines, so lines come out oldest
			// first, each with a newline. The shared sb is reused, which the synchronized keeps
			// consistent between callers.
			for (int i = iOldest, c = cLines;c-- > 0;i = (i + 1) % cMaxLines)
				{
				sb.append(saLines[i]);
				sb.append('\n');
				}
			return sb.toString();
			}
		}

	private void confirmFailoverAction()
		{
		ControlPanelFrame_ConfirmFailover dlg = new ControlPanelFrame_ConfirmFailover(this);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = getSize();
		Point loc = getLocation();

		// Centres the dialog on the frame. For example, a 1024×720 frame at (100, 50) and a
		// 300×120 dialog give (462, 350).
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		// Modal, so this call returns only after the dialog is closed.
		dlg.setModal(true);
		dlg.setVisible(true);
		}	

	public void failoverAction()
		{
		cp.failoverAction();
		}

	public void displayErrorDialog(String sError)
		{
		// Non-modal, so the caller is not blocked while the error is shown.
		displayDialog(new ControlPanelFrame_ErrorMessage(this, sError), false);
		}

	private void displayDialog(JDialog dlg, boolean bModal)
		{
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = getSize();
		Point loc = getLocation();

		// Same centring as confirmFailoverAction, with modality chosen by the caller.
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		dlg.setModal(bModal);
		dlg.setVisible(true);
		}
		
	}
