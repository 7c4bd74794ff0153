package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Turns the view by a step about one of its axes (0 x: up and down, 1 y: left and right, 2 z:
 * roll about the line of sight); the system stays where it is.
 */
final class OrientateAction extends AbstractAction
{
    private final ViewPanel panel;

    private final float step;

    private final int axis;

    OrientateAction(ViewPanel panel, float step, int axis)
    {
        this.panel = panel;
        this.step = step;
        this.axis = axis;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.applyRotation(new RotationMatrix(step, axis));
        // Must follow applyRotation so the look vector is taken through the turned view before the
        // repaint.
        panel.transformToView(panel.lookVector);
        panel.repaint();
    }
}
