package syvidor;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Shows, while modifier keys are held, the cursor of what a click or drag would do: Shift+menu
 * key draws a line, Alt+Shift fixes on, Alt+menu key views from, Shift rotates the system, the
 * menu key moves to and from, Alt rolls; with none the cursor selects.
 */
final class ViewKeyListener extends KeyAdapter
{
    private final ViewPanel panel;

    private final int menuMask;

    ViewKeyListener(ViewPanel panel)
    {
        this.panel = panel;
        // Ctrl on most platforms, Command on macOS.
        menuMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Press and release both read the current modifiers, so releasing one key of a pair gives
        // the cursor of the key still held.
        panel.setCursorSet(cursorsFor(e.getModifiersEx()));
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        panel.setCursorSet(cursorsFor(e.getModifiersEx()));
    }

    private Cursor[] cursorsFor(int modifiers)
    {
        boolean shift = (modifiers & KeyEvent.SHIFT_DOWN_MASK) != 0;
        boolean alt = (modifiers & KeyEvent.ALT_DOWN_MASK) != 0;
        // All bits of the menu mask must be down.
        boolean menu = (modifiers & menuMask) == menuMask;
        // Pairs are tested before single keys, and Shift+menu first, so Shift+Alt+menu gives the
        // line cursor.
        if (shift && menu)
        {
            return ViewPanel.angleCursors;
        }
        if (alt && shift)
        {
            return ViewPanel.fixCursors;
        }
        if (alt && menu)
        {
            return ViewPanel.viewFromCursors;
        }
        if (shift)
        {
            return ViewPanel.rotateSystemCursors;
        }
        if (menu)
        {
            return ViewPanel.moveToFromCursors;
        }
        if (alt)
        {
            return ViewPanel.rotateViewCursors;
        }
        return ViewPanel.selectCursors;
    }
}
