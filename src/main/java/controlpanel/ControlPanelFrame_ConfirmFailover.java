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
* Logic for the ControlPanelFrame_ConfirmFailover class
*/

public class ControlPanelFrame_ConfirmFailover extends JDialog implements ActionListener {
	private ControlPanelFrame cpf;	// our parent
	private XYLayout xYLayout = new XYLayout();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private KeyMonitor km = new KeyMonitor();	// an instance of our inner class
	
	/**
	 * Our constructor
	 * @param cpf The control panel frame
	 */
	public ControlPanelFrame_ConfirmFailover(JFrame cpf) {
		super(cpf);
		// The parent must be a ControlPanelFrame; failoverAction is called on it, and any other
		// JFrame makes this cast throw ClassCastException.
		this.cpf = (ControlPanelFrame) cpf;
		// No WindowListener is registered, so this mask is what lets processWindowEvent see the
		// window closing.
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
		setTitle(Text.get("T.Confirm Failover"));
		getContentPane().setLayout(xYLayout);
		setResizable(false);
		jButtonOK.setText(Text.get("T.OK"));
		jButtonOK.addActionListener(this);
		jButtonOK.addKeyListener(km);	// add our key listener
		jButtonCancel.setText(Text.get("T.Cancel"));
		jButtonCancel.addActionListener(this);
		jButtonCancel.addKeyListener(km);	// add our key listener
		xYLayout.setWidth(246);
		xYLayout.setHeight(152);
		jLabel1.setOpaque(true);
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel1.setEnabled(true);
		jLabel1.setText(Text.get("T.Please confirm to halt and restart"));
		jLabel2.setText(Text.get("T.the Vocera Server service"));
		jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel2.setOpaque(true);
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setEnabled(true);
		getContentPane().add(jButtonOK,     new XYConstraints(27, 104, 83, 32));
		// A width of -1 leaves Cancel at its preferred width.
		getContentPane().add(jButtonCancel, new XYConstraints(135, 104, -1, 32));
		getContentPane().add(jLabel1, new XYConstraints(12, 23, 210, 27));
		getContentPane().add(jLabel2, new XYConstraints(29, 50, 185, 27));
	}

	/**
	 * Process a window event
	 * @param e The window event
	 */
	protected void processWindowEvent(WindowEvent e) {
		// Closing the window is treated as Cancel: the dialog goes away and failoverAction is not
		// called.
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
		if (e.getSource() == jButtonOK) {
            // The dialog is disposed before failoverAction runs, so it is already gone by the time
            // that call starts.
            cancel();
            cpf.failoverAction();
        }
		// Cancel button
		if (e.getSource() == jButtonCancel) {
            cancel();
        }
	}
	
	/**
	 * Local key event listener
	 */
	private class KeyMonitor implements KeyListener {

		public void keyTyped(KeyEvent e) {
		}

		/**
		 * When the key is pressed on OK, then restart the server
		 * @param e The key event
		 */
		public void keyPressed(KeyEvent e) {
			// Only Enter acts here. It closes the dialog from either button and calls
			// failoverAction only when OK has focus; other keys are ignored.
			if (e.getKeyChar() == '\n') {
				cancel();
				if (e.getSource() == jButtonOK) {
					cpf.failoverAction();
				}
			}
		}

		public void keyReleased(KeyEvent e) {
		}

	}

}
