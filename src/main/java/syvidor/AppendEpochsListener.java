package syvidor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/** An event listener for the "Append object epochs" checkbox. */
final class AppendEpochsListener implements ActionListener
{
    /** The source panel. */
    private SourcePanel panel;

    /** The checkbox. */
    private JCheckBox checkBox;

    /** Construct an AppendEpochsListener.  */
    AppendEpochsListener(SourcePanel panel, JCheckBox checkBox)
    {
        this.panel = panel;
        this.checkBox = checkBox;
    }

    /** Handle the event. */
    public final void actionPerformed(ActionEvent evt)
    {
        // Read later by ObjectImporter.createEntry to append each object's epoch year.
        AppSettings.setAppendEpochs(checkBox.isSelected());
    }
}
