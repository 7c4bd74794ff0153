package syvidor;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * The list of loaded objects, which shows what the asteroid filter keeps. It owns the filter
 * combo that goes above it; each combo index is the case number FilterListener handles.
 */
final class ResultView extends JList {

	/**
	 * Label keys of the filter names, by combo index; each fixed orbit-class filter also has the
	 * key with "2" appended, its tooltip. FilterListener has no case for 27 to 34, so those
	 * entries are hidden and never selected.
	 */
	static final String[] FILTER_NAMES = {
		"FilterAll", "FilterYear", "FilterBrighter", "FilterCloser", "FilterFaster", "FilterWithin",
		"FilterPHA", "FilterNEO", "FilterAtira", "FilterAten", "FilterApollo", "FilterAmor",
		"FilterMainBelt", "FilterHilda", "FilterTrojan", "FilterCentaur", "FilterKuiper",
		"FilterScattered", "FilterDetached", "FilterMercury", "FilterVenus", "FilterEarth",
		"FilterMars", "FilterJupiter", "FilterSaturn", "FilterUranus", "FilterNeptune",
		null, null, null, null, null, null, null, null,
		"FilterLarge" };

	/**
	 * Shows the list a filter produced.
	 */
	ResultListener listener;

	/**
	 * The loaded list, the filtered list and this view.
	 */
	final FilterState state;

	/**
	 * The asteroid filter choice.
	 */
	final JComboBox filterCombo;

	ResultView()
	{
		// This replaces the list shown with a copy of the filtered list; setListData takes an
		// array.
		listener = shown -> {
			final ArrayList objects = new ArrayList();
			for (final Iterator iter = shown.iterator(); iter.hasNext();) {
				objects.add(iter.next());
			}
			setListData(objects.toArray());
		};
		setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value,
				final int index, final boolean isSelected, final boolean cellHasFocus)
			{
				// Cells show only the name. Every element must be a SearchObject, or the cast
				// fails.
				return super.getListCellRendererComponent(list, ((SearchObject)value).getName(),
					index, isSelected, cellHasFocus);
			}
		});
		// The state starts with its own asteroid BodyList until setObjects supplies the loaded
		// one.
		state = new FilterState(new BodyList(Asteroid.class), this);
		final DefaultComboBoxModel names = new DefaultComboBoxModel() {
			@Override
			public void setSelectedItem(final Object item) {
				// A hidden entry is passed over in the direction of travel (arrow keys, typing).
				final int index = getIndexOf(item);
				// Math.max turns an unknown item (index -1) into entry 0, which is never hidden,
				// so such an item passes through.
				if (FILTER_NAMES[Math.max(index, 0)] == null) {
					// All hidden entries hold the same empty label, so getIndexOf always finds the
					// first, 27. Coming from above it, the selection jumps to the last entry;
					// otherwise it moves to entry 26.
					super.setSelectedItem(getElementAt(
						getIndexOf(getSelectedItem()) < index ? FILTER_NAMES.length - 1 : index - 1));
				} else {
					super.setSelectedItem(item);
				}
			}
		};
		for (int i = 0; i < FILTER_NAMES.length; i++) {
			// Hidden entries get an empty label instead of a lookup with a null key.
			names.addElement(FILTER_NAMES[i] == null ? ""
				: Labels.lookup("Resources/Bundles/Label/Label", FILTER_NAMES[i]));
		}
		filterCombo = new JComboBox(names);
		// Every entry gets a row, and hidden rows render with zero height, so the visible ones fit
		// without scrolling.
		filterCombo.setMaximumRowCount(FILTER_NAMES.length);
		filterCombo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value,
				final int index, final boolean isSelected, final boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Index -1 is the closed combo's own display. Null restores the computed size
				// because the same renderer is reused for all rows.
				setPreferredSize(index >= 0 && FILTER_NAMES[index] == null ? new Dimension(0, 0) : null);
				return this;
			}
		});
		filterCombo.addActionListener(new FilterListener(state, filterCombo, FILTER_NAMES));
	}

	/**
	 * Shows a newly loaded list, unfiltered. The filters read asteroid orbits, so the combo is
	 * enabled only for a list of asteroids.
	 */
	final void setObjects(final BodyList loaded)
	{
		// Both fields refer to the loaded list, so the view starts unfiltered.
		state.all = loaded;
		state.filtered = loaded;
		filterCombo.setEnabled(loaded.type == Asteroid.class);
		filterCombo.setSelectedIndex(0);
	}
}
