package syvidor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/** An event listener for the "Append object sources" checkbox. */
final class AppendSourcesListener implements ActionListener
{
    /** The source panel. */
    private SourcePanel panel;

    /** The checkbox. */
    private JCheckBox checkBox;

    /** Construct an AppendSourcesListener.  */
    AppendSourcesListener(SourcePanel panel, JCheckBox checkBox)
    {
        this.panel = panel;
        this.checkBox = checkBox;
    }

    /** Handle the event. */
    public final void actionPerformed(ActionEvent evt)
    {
        // Read later by ObjectImporter.createEntry when it builds the name annotation.
        AppSettings.setAppendSources(checkBox.isSelected());
    }
}
