package syvidor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * A group of radio buttons, each with a component shown beside it; only one button is selected
 * at a time.
 */
public final class RadioGroup
{
    /** The buttons, in order of addition. */
    public final List buttons = new ArrayList();

    /** The components, parallel to buttons. */
    public final List components = new ArrayList();

    /** The button group that makes the selection exclusive. */
    private final ButtonGroup group = new ButtonGroup();

    /** Add a button with its component. */
    public void add(JRadioButton button, JComponent component)
    {
        // Joining the ButtonGroup is what makes selecting one button deselect the others.
        group.add(button);
        // Both lists grow together, so index i pairs a button with its component.
        buttons.add(button);
        components.add(component);
    }

    /** Select a button (its group deselects the others). */
    public static void select(JRadioButton button)
    {
        button.setSelected(true);
    }
}
