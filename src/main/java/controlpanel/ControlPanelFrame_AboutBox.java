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
import server.Version;

/**
* Logic for the ControlPanelFrame_AboutBox class
*/

public class ControlPanelFrame_AboutBox extends JDialog implements ActionListener {
	private ControlPanelFrame cpf;	// our parent
	private XYLayout xYLayout = new XYLayout();
	private JButton jButtonOK = new JButton();
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private KeyMonitor km = new KeyMonitor();	// an instance of our key monitor
	
	/**
	 * Our constructor
	 * @param cpf The control panel frame
	 */
	public ControlPanelFrame_AboutBox(JFrame cpf) {
		super(cpf);
		// The parent must be a ControlPanelFrame; any other JFrame makes this cast throw
		// ClassCastException.
		this.cpf = (ControlPanelFrame) cpf;
		// No WindowListener is registered, so without this mask processWindowEvent would never see
		// the window closing.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
		}
		catch(Exception e) {DebugX.fail(e);}
		// Sizes the dialog from the 375 by 152 layout set in jbInit, so it must come after that
		// call.
		pack();
	}

	/**
	 * Initialize the window
	 */
	private void jbInit() throws Exception {
		setTitle(Text.get("T.About"));	// set the title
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
		jLabel1.setText(Text.format("T.Vocera Server %1   [Build %2]", Version.sProduct,
			new Integer(Version.iMinor)));
		jLabel2.setText(Text.format("T.Copyright (c) 2002-2006 Vocera Communications, Inc."));
		jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel2.setOpaque(true);
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setEnabled(true);
		// XYConstraints are x, y, width, height; 146 plus half of 83 puts the button near the
		// middle of the 375-wide layout.
		getContentPane().add(jButtonOK,         new XYConstraints(146, 104, 83, 32));
		getContentPane().add(jLabel1, new XYConstraints(82, 23, 210, 27));
		getContentPane().add(jLabel2, new XYConstraints(27, 50, 321, 27));
	}

	/**
	 * Process a window event
	 * @param e The window event
	 */
	protected void processWindowEvent(WindowEvent e) {
		// Closing the window disposes the dialog the same way OK does.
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
			// Any key pressed while OK has focus closes the dialog, not only Enter.
			cancel();
		}
		
		public void keyReleased(KeyEvent e) {
		}

	}

}
