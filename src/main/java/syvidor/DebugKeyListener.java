package syvidor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * In debug mode, F12 prints the view's camera (orientation, position, zoom, brightness) to the
 * error stream.
 */
final class DebugKeyListener extends KeyAdapter
{
    private final ViewPanel panel;

    DebugKeyListener(ViewPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Only F12 is handled; the event is not consumed.
        if (e.getKeyCode() == KeyEvent.VK_F12)
        {
            ViewState viewState = panel.viewState;
            System.err.println("orientation " + viewState.orientation + ", position " + viewState.viewPosition
                + ", zoom " + viewState.zoom + ", scale " + viewState.scale);
        }
    }
}
