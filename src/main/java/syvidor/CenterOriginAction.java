package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Centres the view on the origin of the universe.
 */
final class CenterOriginAction extends AbstractAction
{
    private final ViewPanel panel;

    CenterOriginAction(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        // A new Point3 is the origin; the view is redrawn after centring.
        panel.centerOnPoint(new Point3());
        panel.transformToView(panel.lookVector);
        panel.repaint();
    }
}
