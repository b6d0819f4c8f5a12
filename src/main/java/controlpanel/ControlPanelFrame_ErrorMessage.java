package controlpanel;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import server.DebugX;
import server.Text;

/**
* Logic for the ControlPanelFrame_ErrorMessage class
*/

public class ControlPanelFrame_ErrorMessage extends JDialog implements ActionListener {
	private ControlPanelFrame cpf;	// our parent
	private String sError;	// the error message
	private XYLayout xYLayout = new XYLayout();
	private JButton jButtonOK = new JButton();
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private KeyMonitor km = new KeyMonitor();	// an instance of our key monitor
	
	/**
	 * This is both the length at which a message gets split and the width, in characters, that
	 * each line is centred in.
	 */
	private static final int cMaxLine = 50;	// maximum length of a line by default

	/**
	 * Our constructor
	 * @param cpf The control panel frame
	 * @param sError The error message text to display
	 */
	public ControlPanelFrame_ErrorMessage(JFrame cpf, String sError) {
		super(cpf);
		this.cpf = (ControlPanelFrame) cpf;
		// Must not be null, because the line split calls methods on it.
		this.sError = sError;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
		}
		catch(Exception e) {DebugX.fail(e);}
		pack();
	}
	
	/**
	 * Initialize the window
	 */
	private void jbInit() throws Exception {
		setTitle(Text.get("T.Error"));	// set the title
		getContentPane().setLayout(xYLayout);	// set the layout
		setResizable(false);	// do not allow resizing
		jButtonOK.setText(Text.get("T.OK"));
		jButtonOK.addActionListener(this);	// when clicked, dispose of this window
		jButtonOK.addKeyListener(km);	// add our key listener
		xYLayout.setWidth(375);
		xYLayout.setHeight(152);
		jLabel1.setOpaque(true);
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel1.setEnabled(true);
		jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel2.setOpaque(true);
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setEnabled(true);
		setMessageText();
		getContentPane().add(jButtonOK, new XYConstraints(146, 104, 83, 32));
		getContentPane().add(jLabel1, new XYConstraints(27, 23, 321, 27));
		getContentPane().add(jLabel2, new XYConstraints(27, 50, 321, 27));
	}
	
	/**
	 * Break up the error message into suitable lines
	 */
	private void setMessageText() {
		// The message is split into the two labels at this index; a message shorter than 50
		// characters leaves the second label empty.
		int cFirstLine = calcFirstLineLength();
		jLabel1.setText(center(sError.substring(0, cFirstLine), cMaxLine));
		jLabel2.setText(center(sError.substring(cFirstLine), cMaxLine));
	}
	
	/**
	 * Calculate the length of the first line of text that we will display
	 * @return The length of the first line
	 */
	private int calcFirstLineLength() {
		// A message of exactly 50 characters is split rather than kept on one line.
		if (sError.length() < cMaxLine)
			return sError.length();
		int iPeriod;
		// If there is a period, the first line runs up to and including the first period, however
		// long that makes it.
		if ((iPeriod = sError.indexOf('.')) != -1)
			return iPeriod + 1;
		// Otherwise the split is at the last space in the first half. For 60 characters with that
		// space at 24, the lines are 24 and 36 characters, and the second starts with the space.
		return sError.substring(0, sError.length()/2).lastIndexOf(" ");
	}
	
	/**
	 * Center a line of output in a given length
	 * @param sLine The line to center
	 * @param cWidth The number of characters wide of the output
	 * @return The centered output
	 */
	private String center(String sLine, int cWidth) {
		// Pads with half the shortfall; for example, a 30-character line gets (50-30)/2 = 10
		// leading spaces, and lines of 50 or more get none.
		int cPad = Math.max(0, (cWidth - sLine.length())/2);
		return spaces(cPad) + sLine;
	}
	
	/**
	 * Output spaces
	 * @param cSpaces The number of spaces to output
	 * @return That number of spaces
	 */
	private String spaces(int cSpaces) {
		StringBuffer sb = new StringBuffer();
		while (cSpaces-- > 0)
			sb.append(" ");
		return sb.toString();
	}

	/**
	 * Process a window event
	 * @param e The window event
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			cancel();
		super.processWindowEvent(e);
	}
	
	/**
	 * Cancel the window
	 */
	private void cancel() {
		dispose();
	}

	/**
	 * Perform an action
	 * @param e The action event
	 */
	public void actionPerformed(ActionEvent e) {
		// OK button
        cancel();
	}
	
	/**
	 * Local key event listener
	 */
	private class KeyMonitor implements KeyListener {
		public void keyTyped(KeyEvent e) {
		}
		
		public void keyPressed(KeyEvent e) {
			// Any key pressed while OK has focus closes the dialog.
			cancel();
		}
		
		public void keyReleased(KeyEvent e) {
		}

	}

}
