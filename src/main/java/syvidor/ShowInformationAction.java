package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Hidden debug switch: shows or hides the chart's information text (Java version, size, magnification).
 */
final class ShowInformationAction extends AbstractAction
{
    private final ViewPanel panel;

    ShowInformationAction(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Flips the flag only; the repaint makes the chart draw or drop the text.
        panel.viewState.showDebugInfo = !panel.viewState.showDebugInfo;
        panel.repaint();
    }
}
