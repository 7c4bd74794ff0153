package syvidor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An ActionListener that pops up a warning dialog when a warning
 * button is clicked.
 */
final class WarningDialogListener implements ActionListener
{
    /** Access to the source panel. */
    private SourcePanel panel;

    /** The warning message. */
    private String message;

    /** Construct a WarningDialogListener with a reference to the panel. */
    WarningDialogListener(SourcePanel panel, String message)
    {
        this.panel = panel;
        this.message = message;
    }

    /** Handle the button click. */
    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        // The panel's window owns the dialog.
        Dialogs.showWarning(panel, message);
    }
}
