package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Hidden debug switch: draws the bodies' equators, tropics and a 10 degree surface grid.
 */
final class SurfaceGridAction extends AbstractAction
{
    private final ViewPanel panel;

    SurfaceGridAction(ViewPanel panel)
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
            chart.showSurfaceGrid = !chart.showSurfaceGrid;
            panel.repaint();
        }
    }
}
