package syvidor;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * In debug mode, recomputes the look vector and repaints when the view is added to a window.
 */
final class ViewAncestorListener implements AncestorListener
{
    private final ViewPanel panel;

    ViewAncestorListener(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void ancestorAdded(AncestorEvent e)
    {
        // The look vector is recomputed before the repaint, so the first paint in the new window
        // uses it.
        panel.transformToView(panel.lookVector);
        panel.repaint();
    }

    /**
     * Removal and moves need no action.
     */
    public void ancestorRemoved(AncestorEvent e)
    {
    }

    public void ancestorMoved(AncestorEvent e)
    {
    }
}
