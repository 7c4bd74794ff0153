/*
 * A modal dialog that wraps a body component with OK and Cancel buttons, plus a Help button when a
 * help page is named. Enter fires OK as the default button, and Escape runs the same action as
 * Cancel. OK first asks the focused component's input verifier and closes only if it accepts,
 * setting confirmed. Cancel and Escape clear confirmed and dispose. Help loads a page from the
 * class path into a separate modeless window, or shows a message if it cannot.
 */
package syvidor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * A modal OK/Cancel dialog around a body component (with a Help button when given a help page).
 * setVisible(true) blocks until it closes; confirmed tells whether it closed with OK.
 */
public class InputDialog extends JDialog
{
	/** True only if the dialog was closed with OK. */
	public boolean confirmed = false;

	public InputDialog(Window owner, String title, Component body) {this(owner, title, body, null);}

	/**
	 * A null helpID means no Help button; otherwise helpID is a class-path resource name taken
	 * from the root.
	 */
	public InputDialog(Window owner, String title, Component body, final String helpID)
	{
		super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(body, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JButton ok = new JButton(Labels.lookup("Resources/Bundles/Label/Label", "OK"));
		JButton cancel = new JButton(Labels.lookup("Resources/Bundles/Label/Label", "Cancel"));
		final AbstractAction okAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {ok();}
		};
		final AbstractAction cancelAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {confirmed = false; dispose();}
		};
		ok.addActionListener(okAction);
		// Cancel must not wait for the verifier of the field being left.
		cancel.setVerifyInputWhenFocusTarget(false);
		cancel.addActionListener(cancelAction);
		buttons.add(ok);
		buttons.add(cancel);
		if (helpID != null)
		{
			JButton help = new JButton(Labels.lookup("Resources/Bundles/Label/Label", "Help"));
			// Like Cancel, Help skips the verifier, so a field with bad text does not block
			// opening the help page.
			help.setVerifyInputWhenFocusTarget(false);
			help.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {showHelp(helpID);}
			});
			buttons.add(help);
		}
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		// WHEN_IN_FOCUSED_WINDOW lets Escape work from any field in the dialog, and it shares
		// Cancel's action, so confirmed ends false.
		content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		content.getActionMap().put("cancel", cancelAction);
		pack();
		setLocationRelativeTo(owner);
	}

	/** OK: closes the dialog unless the focused field's verifier refuses its text. */
	private void ok()
	{
		// Pressing Enter fires the default button without moving focus, so the field's verifier
		// would not run unless it is asked here.
		Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (focused instanceof JComponent)
		{
			InputVerifier verifier = ((JComponent) focused).getInputVerifier();
			if (verifier != null && !verifier.verify((JComponent) focused)) return;
		}
		// Set before dispose because setVisible(true) returns once the dialog is disposed, and the
		// caller then reads confirmed.
		confirmed = true;
		dispose();
	}

	private void showHelp(String helpID)
	{
		// The leading slash resolves helpID from the class-path root rather than from this class's
		// package.
		URL url = InputDialog.class.getResource("/" + helpID);
		if (url == null) {Dialogs.showMessage(this, "NoHelp"); return;}
		try
		{
			JEditorPane page = new JEditorPane(url);
			page.setEditable(false);
			JDialog d = new JDialog(this, getTitle());
			d.add(new JScrollPane(page));
			d.setSize(500, 400);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		catch (java.io.IOException e) {Dialogs.showMessage(this, "NoHelp");}
	}
}
