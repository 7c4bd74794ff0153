package syvidor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Edits a FocusState: one choice per mode (0 nothing, 1 the final state, 2 the system's primary,
 * 3 a body's family, 4 a body, 5 a saved surface location, 6 locked to the view-from location,
 * 7 a sky object, 8 the default location, 9 the same as the fixed object), with a body list for
 * modes 3 and 4, a location list for mode 5 and an index for mode 7. The dialog that shows it
 * calls apply on OK.
 */
final class TrackEditor
{
    /**
     * Read to fill the body list; held so later code can reach the same elements.
     */
    private final ElementList elements;

    private final FocusState state;

    /**
     * Which modes appear; all start false, so build shows only modes passed to setOption as true.
     */
    private final boolean[] offered = new boolean[10];

    private final JRadioButton[] choices = new JRadioButton[10];

    private final JComboBox<Object> bodies = new JComboBox<Object>();

    private final JComboBox<Object> locations = new JComboBox<Object>();

    private final JSpinner skyIndex;

    private final List<BodyBuilder> bodyList = new ArrayList<BodyBuilder>();

    private final List<Weighting> locationList = new ArrayList<Weighting>();

    TrackEditor(ElementList elements, UnitConverters units, FocusState state)
    {
        this.elements = elements;
        this.state = state;
        ButtonGroup group = new ButtonGroup();
        for (int mode = 0; mode < choices.length; mode++)
        {
            // The array index is the mode, so the label keys run FocusMode0 to FocusMode9.
            choices[mode] = new JRadioButton(Labels.lookup("Resources/Bundles/Label/Label", "FocusMode" + mode));
            group.add(choices[mode]);
        }
        // The combo and bodyList are filled in the same order, so a combo index is a bodyList
        // index. The body whose id equals state.index is selected; with no match the combo stays
        // on its first item.
        for (int i = 0; i < elements.rows.size(); i++)
        {
            BodyBuilder body = elements.get(i).body;
            bodyList.add(body);
            bodies.addItem(body.name);
            if (body.id == state.index)
            {
                bodies.setSelectedIndex(i);
            }
        }
        for (Weighting location : AppSettings.surfaceLocations())
        {
            locationList.add(location);
            locations.addItem(location.name);
            // Matched by equals; if several locations match, the last one stays selected.
            if (location.equals(state.target))
            {
                locations.setSelectedIndex(locationList.size() - 1);
            }
        }
        // Starts at state.index only when the state is already in mode 7, else 0; range 0 to
        // Integer.MAX_VALUE, step 1.
        skyIndex = new JSpinner(new SpinnerNumberModel(state.mode == 7 ? state.index : 0, 0, Integer.MAX_VALUE, 1));
    }

    /** Offers the choice of a mode, or not. */
    void setOption(int mode, boolean offer)
    {
        // mode must be 0 to 9, the array length.
        offered[mode] = offer;
    }

    /** Enables the choice that needs a view-from location (mode 6). */
    void setEnabledState(boolean enabled)
    {
        // Only mode 6's button is affected; call before build, since build preselects only enabled
        // buttons.
        choices[6].setEnabled(enabled);
    }

    /**
     * @return the offered choices, each with its list, in a panel with the given margins
     * (top and bottom, left and right).
     */
    JComponent build(int vertical, int horizontal)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(vertical, horizontal, vertical, horizontal));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 2, 6);
        c.gridy = 0;
        boolean selected = false;
        boolean bodiesShown = false;
        // One row per offered mode, in mode order: the button in column 0, its list (if any) in
        // column 1.
        for (int mode = 0; mode < choices.length; mode++)
        {
            if (!offered[mode])
            {
                continue;
            }
            c.gridx = 0;
            panel.add(choices[mode], c);
            c.gridx = 1;
            // Modes 3 and 4 share one combo, and a component sits in only one place, so it goes on
            // the first of them offered. With no bodies it is not shown at all.
            if ((mode == 3 || mode == 4) && !bodiesShown && bodyList.size() > 0)
            {
                panel.add(bodies, c);
                bodiesShown = true;
            }
            else if (mode == 5)
            {
                panel.add(locations, c);
                // With no saved locations mode 5 is shown but cannot be chosen.
                choices[5].setEnabled(!locationList.isEmpty());
            }
            else if (mode == 7)
            {
                panel.add(skyIndex, c);
            }
            c.gridy++;
            // The current mode is preselected only if its button is enabled.
            if (mode == state.mode && choices[mode].isEnabled())
            {
                choices[mode].setSelected(true);
                selected = true;
            }
        }
        // Fallback: the first offered, enabled mode. If none is enabled, nothing is selected and
        // apply leaves the state as it was.
        for (int mode = 0; !selected && mode < choices.length; mode++)
        {
            if (offered[mode] && choices[mode].isEnabled())
            {
                choices[mode].setSelected(true);
                selected = true;
            }
        }
        return panel;
    }

    /** Writes the chosen mode, with its body, location or index, into the FocusState. */
    void apply()
    {
        for (int mode = 0; mode < choices.length; mode++)
        {
            // The group allows one selection, so the first selected offered mode is the one
            // written.
            if (!offered[mode] || !choices[mode].isSelected())
            {
                continue;
            }
            // A body mode with no body selected changes nothing, not even the mode.
            if ((mode == 3 || mode == 4) && bodies.getSelectedIndex() < 0)
            {
                return;
            }
            state.mode = mode;
            if (mode == 3 || mode == 4)
            {
                state.index = bodyList.get(bodies.getSelectedIndex()).id;
            }
            else if (mode == 5 && locations.getSelectedIndex() >= 0)
            {
                state.setTarget(locationList.get(locations.getSelectedIndex()));
            }
            else if (mode == 7)
            {
                // The spinner model holds Integers, so this cast holds.
                state.index = (Integer) skyIndex.getValue();
            }
            else if (mode == 8)
            {
                state.setTarget(AppSettings.getDefaultSite());
            }
            // Modes 0, 1, 2, 6 and 9 write only the mode.
            return;
        }
    }
}
