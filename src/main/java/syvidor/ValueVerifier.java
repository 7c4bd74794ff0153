/*
 * Swing check for an angle field: a NaN value shows an error dialog and keeps focus, and any other
 * value is rewritten through MathUtil.wrapAngle and accepted.
 */
package syvidor;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

final class ValueVerifier extends InputVerifier {

	private FilterListener owner;
	private ValueField valueField;

	ValueVerifier(final FilterListener owner, final ValueField valueField) {
		this.owner = owner;
		this.valueField = valueField;
	}

	public final boolean verify(final JComponent input) {
		final double value = valueField.getValue();
		if (Double.isNaN(value)) {
			Dialogs.showError(null, "NumberError");
			return false;
		}
		valueField.setValue(MathUtil.wrapAngle(value));
		return true;
	}
}
