/*
 * A Swing action that centres the view panel on the point computeTarget gives for a new Point3,
 * updates the look vector, then repaints.
 */
package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Centres the view on the fixed object.
 */
final class CenterFixedAction extends AbstractAction
{
    private final ViewPanel panel;

    CenterFixedAction(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.centerOnPoint(panel.computeTarget(new Point3()));
        panel.transformToView(panel.lookVector);
        panel.repaint();
    }
}
