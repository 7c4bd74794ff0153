/*
 * Swing check for a declination field that rejects values outside ±π/2 with an error dialog, which
 * keeps focus in the field.
 */
package syvidor;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

final class AngleVerifier extends InputVerifier {

	private FilterListener owner;
	private ValueField valueField;

	AngleVerifier(final FilterListener owner, final ValueField valueField) {
		this.owner = owner;
		this.valueField = valueField;
	}

	public final boolean verify(final JComponent input) {
		final double value = valueField.getValue();
		// The bounds are compared as ±π/2 while the messages show -90 and 90, so the field holds
		// radians.
		if (value < -1.5707963267948966) {
			Dialogs.showError(null, "?GTETValueError", "-90");
			return false;
		} else if (value > 1.5707963267948966) {
			Dialogs.showError(null, "?LTETValueError", "90");
			return false;
		} else {
			return true;
		}
	}
}
