package syvidor;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * The bold heading of a section of a dialog.
 */
final class HeaderLabel extends JLabel
{
    HeaderLabel(String text)
    {
        super(text);
        // Derived from the current font, so only the weight changes.
        setFont(getFont().deriveFont(Font.BOLD));
    }
}
