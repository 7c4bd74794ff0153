package syvidor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Run once by the timer of ViewPanel.scheduleCenter: brings a screen point (pixels from the
 * centre) to the centre of the view.
 */
final class CenterDelayAction implements ActionListener
{
    private final ViewPanel panel;

    private final float x;

    private final float y;

    CenterDelayAction(ViewPanel panel, float x, float y)
    {
        this.panel = panel;
        this.x = x;
        this.y = y;
    }

    public void actionPerformed(ActionEvent e)
    {
        // (x, y, zoom) is the view-space direction of the ray through that pixel under the
        // perspective scaling.
        panel.centerOnVector(new Point3(x, y, panel.viewState.zoom));
        panel.transformToView(panel.lookVector);
    }
}
