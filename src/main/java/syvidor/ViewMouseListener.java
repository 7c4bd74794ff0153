package syvidor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the selection cursor when the mouse enters a view (the drags change it while they run).
 */
final class ViewMouseListener extends MouseAdapter
{
    private final ViewPanel panel;

    ViewMouseListener(ViewPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        // Every entry sets the selection cursors again, so a cursor that a drag left behind does
        // not stay.
        panel.setCursorSet(ViewPanel.selectCursors);
    }
}
