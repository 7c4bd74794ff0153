package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Hidden debug switch: draws the bodies' equators with the pole's right ascension, declination and tilt.
 */
final class PrecessionAction extends AbstractAction
{
    private final ViewPanel panel;

    PrecessionAction(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        SkyChartRenderer chart = panel.backBuffer;
        // Before the first render there is no back buffer, and the key then does nothing, not even
        // a repaint.
        if (chart != null)
        {
            chart.showPrecession = !chart.showPrecession;
            panel.repaint();
        }
    }
}
