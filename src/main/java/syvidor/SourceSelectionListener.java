package syvidor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listens for events when the user selects a catalog source. */
final class SourceSelectionListener implements ActionListener
{
    /** Source panel. */
    private SourcePanel panel;

    /** Constructor. */
    SourceSelectionListener(SourcePanel panel)
    {
        // Kept so each click can update the panel's selectedIndex.
        this.panel = panel;
    }

    /** Handle a selection event. */
    public final void actionPerformed(ActionEvent evt)
    {
        /** Get button clicked. */
        int index = Integer.parseInt(evt.getActionCommand());

        /** Store user preference. */
        panel.selectedIndex = index;
        // Persisted so the next SourcePanel opens on the same catalog.
        AppSettings.setSelectedSourceIndex(panel.selectedIndex);
    }
}
