package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Rolls the view about the line of sight so the universe's +z axis (ecliptic north) points up on the screen.
 */
final class ZAxisAction extends AbstractAction
{
    private final ViewPanel panel;

    ZAxisAction(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        RotationMatrix rotation = panel.viewState.orientation.rotation;
        // The +z axis in view coordinates is the third column of the rotation.
        double x = rotation.getM02(), y = rotation.getM12();
        // Below a projected length of 1e-12, +z lies along the line of sight and no roll is
        // defined, so nothing changes.
        if (x * x + y * y > 1e-24)
        {
            // setAxisRotation(a, 2) turns screen vectors by -a; up on the screen is -y, at -pi/2.
            panel.applyRotation(new RotationMatrix(Math.atan2(y, x) + 0.5 * Math.PI, 2));
            panel.transformToView(panel.lookVector);
            panel.repaint();
        }
    }
}
