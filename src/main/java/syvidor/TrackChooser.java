package syvidor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Picks the surface location to view from on a body: one of the body's saved locations, or a new
 * one typed in (name, latitude, longitude in the angle units). "keep" saves the chosen one with
 * the program's tracks.
 */
final class TrackChooser extends JPanel
{
    /** Saves the chosen location with the program's tracks. */
    final JCheckBox keepDefault = new JCheckBox(Labels.lookup("Resources/Bundles/Label/Label", "KeepLocation"));

    private final WeightingList savedLocations;

    private final UnitConverters units;

    private final JComboBox<Object> saved = new JComboBox<Object>();

    private final JTextField name = new JTextField(16);

    private final JTextField latitude = new JTextField(10);

    private final JTextField longitude = new JTextField(10);

    TrackChooser(WeightingList savedLocations, UnitConverters units)
    {
        super(new GridBagLayout());
        this.savedLocations = savedLocations;
        this.units = units;
        // The items are added in list order, and selected() maps the combo index back into the
        // list. The two must stay in the same order.
        for (Weighting location : savedLocations)
        {
            saved.addItem(location.name);
        }
        // The listener is added after the items, so filling the combo runs no fill. The
        // constructor calls fill itself at the end.
        saved.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fill();
            }
        });
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 6);
        addRow(c, 0, "SavedLocations", saved, "");
        addRow(c, 1, "Name", name, "");
        addRow(c, 2, "Latitude", latitude, units.get(FilterKey.HOR_LATITUDE).getSymbol());
        addRow(c, 3, "Longitude", longitude, units.get(FilterKey.HOR_LONGITUDE).getSymbol());
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 3;
        add(keepDefault, c);
        // With no saved locations, selected() returns null, so fill leaves the fields empty.
        saved.setEnabled(!savedLocations.isEmpty());
        fill();
    }

    private void addRow(GridBagConstraints c, int row, String key, java.awt.Component field, String unit)
    {
        c.gridy = row;
        c.gridx = 0;
        add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", key) + ':'), c);
        c.gridx = 1;
        add(field, c);
        c.gridx = 2;
        add(new JLabel(unit), c);
    }

    /** Shows the selected saved location in the fields. */
    private void fill()
    {
        Weighting location = selected();
        if (location != null)
        {
            name.setText(location.name);
            latitude.setText(units.get(FilterKey.HOR_LATITUDE).format(location.latitude));
            longitude.setText(units.get(FilterKey.HOR_LONGITUDE).format(location.longitude));
        }
    }

    private Weighting selected()
    {
        int i = saved.getSelectedIndex();
        // The index range is checked, so -1 (nothing selected) gives null.
        return i >= 0 && i < savedLocations.size() ? savedLocations.get(i) : null;
    }

    /**
     * @return the chosen location: the saved one when its fields were left as shown, otherwise a
     * new one from the fields (a field that is not a number counts as 0).
     */
    WeightingList getChosen()
    {
        // The list always holds exactly one location.
        WeightingList chosen = new WeightingList();
        Weighting location = selected();
        double lat = units.get(FilterKey.HOR_LATITUDE).parse(latitude.getText());
        double lon = units.get(FilterKey.HOR_LONGITUDE).parse(longitude.getText());
        lat = Double.isNaN(lat) ? 0.0 : lat;
        lon = Double.isNaN(lon) ? 0.0 : lon;
        // The comparison is made on the formatted text. Any edit, even the same value typed in
        // another form, makes a new location, while untouched fields keep the saved object.
        if (location == null || !location.name.equals(name.getText())
            || !units.get(FilterKey.HOR_LATITUDE).format(location.latitude).equals(latitude.getText())
            || !units.get(FilterKey.HOR_LONGITUDE).format(location.longitude).equals(longitude.getText()))
        {
            // A new location keeps the body id of the selected saved one, or uses 0 when none is
            // selected.
            location = new Weighting(location == null ? 0 : location.bodyId, "", "", name.getText(), lat, lon, 0.0);
        }
        chosen.add(location);
        return chosen;
    }
}
