package syvidor;

import javax.swing.JTextField;

/**
 * A small field for a whole number from 0 to 127 (the track precision and sample rate of the
 * track dialog). Text that is not such a number keeps the value the field started with.
 */
final class AngleField extends JTextField
{
    /**
     * The value kept for any text that is not a whole number from 0 to 127.
     */
    private final byte initial;

    AngleField(ViewPanel owner, byte value)
    {
        super(Byte.toString(value), 3);
        initial = value;
        // Caps the width at the three-column preferred size so a layout cannot stretch the field.
        setMaximumSize(getPreferredSize());
    }

    byte getValue()
    {
        try
        {
            int value = Integer.parseInt(getText().trim());
            // Out-of-range numbers such as 200 or -1 give the starting value rather than wrapping
            // in the byte cast.
            return value >= 0 && value <= Byte.MAX_VALUE ? (byte) value : initial;
        }
        catch (NumberFormatException e)
        {
            return initial;
        }
    }
}
