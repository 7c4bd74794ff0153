package syvidor;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A labelled number field with its unit: shows a value (SI) in the unit its FilterKey has in the unit
 * settings and reads it back (a date for G_DATE).
 */
public class ValueField
{
	/** The text of the value. */
	public final JTextField field;
	/** The unit's symbol. */
	public final JComponent unit;
	/** The localized label ("?" keys take the unit as argument). */
	public final JLabel label;
	/** The unit the field shows. */
	public final Model model;

	private final UnitConverter converter;
	private final int digits;

	/**
	 * @param labelKey Label bundle key, or null for none.
	 * @param value the value, SI.
	 * @param unitKey the kind of value.
	 * @param digits decimals shown.
	 * @param columns width of the text field.
	 * @param flags not used.
	 */
	public ValueField(String labelKey, double value, FilterKey unitKey, int digits, int columns, int flags)
	{
		// Taken from the shared settings once. A later replaceWith there does not change this
		// field's unit; the field must be rebuilt.
		converter = UnitConverters.current.get(unitKey);
		// Overrides the converter's own decimals for this field.
		this.digits = digits;
		model = new Model(converter);
		String symbol = converter.getSymbol();
		// A "?" key gets the unit symbol as its argument. A null key gives an empty label, which
		// getComponent leaves out.
		label = new JLabel(labelKey == null ? "" : labelKey.startsWith("?") ? Labels.lookup("Resources/Bundles/Label/Label", labelKey, symbol) : Labels.lookup("Resources/Bundles/Label/Label", labelKey));
		field = new JTextField(columns);
		unit = new JLabel(symbol);
		// Called last, once the field exists to take the text.
		setValue(value);
	}

	/** An angle field (right ascension, declination): the angle in radians, shown in degrees. */
	public ValueField(String labelKey, double angleRad) {this(labelKey, angleRad, FilterKey.S_ANGLE, 4, 10, 0);}

	/** @return the value, SI; NaN when the text does not parse. */
	public double getValue() {return converter.parse(field.getText());}

	/**
	 * Uses this field's decimals, not the converter's default.
	 */
	public void setValue(double value) {field.setText(converter.format(value, digits));}

	/** @return the label, the field and its unit in a row. */
	public JComponent getComponent()
	{
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Label and its gap only when the label has text.
		if (label.getText().length() > 0) {row.add(label); row.add(Box.createHorizontalStrut(5));}
		row.add(field);
		row.add(Box.createHorizontalStrut(5));
		row.add(unit);
		return row;
	}

	/** The unit of a field. */
	public static final class Model
	{
		public final Unit value;
		Model(UnitConverter c) {value = new Unit(c);}
	}

	/** A unit, shown by its symbol (or its time scale for dates). */
	public static final class Unit
	{
		private final UnitConverter converter;
		Unit(UnitConverter c) {converter = c;}
		/**
		 * Shows the converter's symbol.
		 */
		public String format() {return converter.getSymbol();}
	}
}
