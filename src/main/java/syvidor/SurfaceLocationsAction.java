package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Hidden debug switch: draws the saved surface locations on the bodies.
 */
final class SurfaceLocationsAction extends AbstractAction
{
    private final ViewPanel panel;

    SurfaceLocationsAction(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        SkyChartRenderer chart = panel.backBuffer;
        // Does nothing while the panel has no chart. Otherwise the flag is flipped and the panel
        // repainted, so the change shows at once.
        if (chart != null)
        {
            chart.showSurfaceLocations = !chart.showSurfaceLocations;
            panel.repaint();
        }
    }
}
