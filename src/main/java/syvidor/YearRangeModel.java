package syvidor;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A labelled field for a whole number with a least value (a year, the length of a track).
 * Text that is not a number keeps the value the field started with; smaller numbers give the
 * least value.
 */
final class YearRangeModel
{
    /** The field the number is typed in. */
    final JTextField input;

    /** The Label bundle key of the label. */
    private final String key;

    /**
     * Returned as it is for unparseable text, not raised to the least value.
     */
    private final long initial;

    /** The least value. */
    final int minimum;

    /**
     * @param key Label bundle key of the label.
     * @param value the starting value.
     * @param minimum the least value.
     * @param columns the width of the field in characters.
     */
    YearRangeModel(String key, long value, int minimum, int columns)
    {
        this.key = key;
        this.initial = value;
        this.minimum = minimum;
        input = new JTextField(Long.toString(value), columns);
        // Caps the maximum at the preferred size so a layout does not stretch the field.
        input.setMaximumSize(input.getPreferredSize());
    }

    /** @return the text as a number, or null when it is not a whole number. */
    Long parse()
    {
        try
        {
            // Surrounding spaces are trimmed. Decimals, exponents and numbers beyond the long
            // range fail and give null.
            return Long.valueOf(input.getText().trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    long getValue()
    {
        Long value = parse();
        // With minimum 1, "-3" gives 1 and "abc" gives the starting value.
        return value == null ? initial : Math.max(minimum, value);
    }

    /** @return the label and the field in one row. */
    JComponent getComponent()
    {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", key) + ':'));
        row.add(input);
        return row;
    }
}
