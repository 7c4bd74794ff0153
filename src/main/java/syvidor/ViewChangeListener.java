package syvidor;

/**
 * Repaints a view when its elements, units or selection change.
 */
final class ViewChangeListener implements TaskListener
{
    private final ViewPanel panel;

    ViewChangeListener(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void handleEvent(TaskEvent e)
    {
        // Every event, whatever its kind, only repaints.
        panel.repaint();
    }
}
