package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Hidden key: shows the program's logo in a window that does not block.
 */
final class SyviDorLogoAction extends AbstractAction
{
    private final ViewPanel panel;

    SyviDorLogoAction(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        javax.swing.JDialog dialog = new javax.swing.JOptionPane(new javax.swing.ImageIcon(DialogParent.loadImage("Miscellaneous/Logo.gif")),
            javax.swing.JOptionPane.PLAIN_MESSAGE).createDialog(panel, "");
        // Not modal, so the view keeps working. Simulation2's listener hands keys back only after
        // modal dialogs, so closing this one does not refocus the view.
        dialog.setModal(false);
        dialog.setVisible(true);
    }
}
