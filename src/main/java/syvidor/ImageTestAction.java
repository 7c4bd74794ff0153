package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Hidden debug switch: shows each rendered chart image in a dialog.
 */
final class ImageTestAction extends AbstractAction
{
    private final ViewPanel panel;

    ImageTestAction(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Each call flips the flag, so a second call restores the old setting.
        panel.viewState.showImageDialog = !panel.viewState.showImageDialog;
        // Repaint so the new setting applies to the next render.
        panel.repaint();
    }
}
