/*
 * Flips the axes-drawing flag on the panel's current chart renderer, then repaints; while the
 * panel has no renderer, the action does nothing.
 */
package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Hidden debug switch: draws the bodies' axes.
 */
final class ObjectAxesAction extends AbstractAction
{
    private final ViewPanel panel;

    ObjectAxesAction(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        SkyChartRenderer chart = panel.backBuffer;
        if (chart != null)
        {
            chart.showObjectAxes = !chart.showObjectAxes;
            // The flag only shows once the panel is drawn again.
            panel.repaint();
        }
    }
}
