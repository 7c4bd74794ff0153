package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves the viewer along the line to the fixed object by a fraction of the distance, as the wheel
 * does: a negative step moves toward it, a positive one away. While viewing from an object it
 * first asks to stop that.
 */
final class TranslateAction extends AbstractAction
{
    private final ViewPanel panel;

    private final float step;

    TranslateAction(ViewPanel panel, float step)
    {
        this.panel = panel;
        this.step = step;
    }

    public void actionPerformed(ActionEvent e)
    {
        // With no selection the move happens at once; otherwise only if the user accepts the
        // prompt.
        if (panel.getSelection() == null || panel.promptAndAccept("?MoveToFrom"))
        {
            Point3 look = panel.lookVector;
            // Each component of the look vector is scaled by step: step -0.1 with look (0, 0, 10)
            // moves by (0, 0, -1).
            panel.applyTranslation(new MutableVector3(step * look.x, step * look.y, step * look.z));
            // The look vector is recomputed after the move.
            panel.transformToView(panel.lookVector);
            panel.repaint();
            panel.refreshStatus();
        }
    }
}
