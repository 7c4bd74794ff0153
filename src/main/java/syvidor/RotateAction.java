package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Rotates the system by a step about one of the view's axes through the fixed object, as a
 * Shift-drag does; while viewing from an object it first asks to stop that.
 */
final class RotateAction extends AbstractAction
{
    private final ViewPanel panel;

    private final float step;

    private final int axis;

    RotateAction(ViewPanel panel, float step, int axis)
    {
        this.panel = panel;
        this.step = step;
        this.axis = axis;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Short-circuit evaluation means the prompt appears only while a selection is set, and
        // declining leaves the view unchanged.
        if (panel.getSelection() == null || panel.promptAndAccept("?RotateSystem"))
        {
            // The pivot is the origin in view coordinates. Translating it to the view origin,
            // rotating, then translating back turns the system about that point; this order must
            // be kept.
            Point3 pivot = panel.transformToView(new Point3());
            MutableVector3 translation = new MutableVector3(-pivot.x, -pivot.y, -pivot.z);
            panel.applyTranslation(translation);
            panel.applyRotation(new RotationMatrix(step, axis));
            panel.applyTranslation(translation.negate());
            panel.transformToView(panel.lookVector);
            panel.repaint();
            panel.refreshStatus();
        }
    }
}
