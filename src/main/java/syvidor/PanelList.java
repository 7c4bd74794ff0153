package syvidor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * The panels (views) a main window holds.
 */
public final class PanelList
{
    /** One panel of the window. */
    public static final class Entry
    {
        public final JPanel panel;

        public Entry(JPanel panel)
        {
            this.panel = panel;
        }
    }

    public final List<Entry> entries = new ArrayList<Entry>();

    public Entry get(int i)
    {
        return entries.get(i);
    }

    public void add(JPanel panel)
    {
        // Each call wraps the panel anew; adding the same panel twice gives two entries.
        entries.add(new Entry(panel));
    }
}
