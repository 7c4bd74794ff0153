package syvidor;

import java.util.Locale;

/**
 * Converts a value between SI units (m, kg, s, rad) and the unit it is shown in, and formats and
 * parses it as text in that unit. A value in the unit is (SI value - offset) / factor.
 */
public class UnitConverter
{
	/** The unit's symbol, shown after the number ("" for none). */
	final String symbol;
	/** SI value of one unit. */
	final double factor;
	/** SI value of the unit's zero. */
	final double offset;
	/** Decimals shown by format(double). */
	final int digits;

	/**
	 * factor must not be zero, since toUnit divides by it. For km, factor 1000: 2500 m shows as
	 * 2.5 and parses back to 2500.
	 */
	public UnitConverter(String symbol, double factor, double offset, int digits)
	{
		this.symbol = symbol;
		this.factor = factor;
		this.offset = offset;
		this.digits = digits;
	}

	/**
	 * No offset: the unit's zero is SI zero.
	 */
	public UnitConverter(String symbol, double factor, int digits) {this(symbol, factor, 0.0, digits);}

	/** @return the value in this unit. */
	public double toUnit(double si) {return (si - offset) / factor;}

	/** @return the SI value of a value in this unit. */
	public double fromUnit(double value) {return value * factor + offset;}

	/** @return the value in this unit as plain text, full precision, no symbol. */
	public String convert(double si) {return Double.toString(toUnit(si));}

	/** @return the value in this unit with the default number of decimals, no symbol. */
	public String format(double si) {return format(si, digits);}

	/** @return the value in this unit with the given number of decimals, no symbol. */
	public String format(double si, int decimals)
	{
		// Locale.US always gives a '.' decimal point, which Double.parseDouble in parse reads
		// back. Negative decimals count as 0. In degrees with 4 decimals, π/2 rad gives "90.0000".
		return String.format(Locale.US, "%." + Math.max(0, decimals) + "f", toUnit(si));
	}

	/**
	 * @param text a number in this unit.
	 * @return its SI value, or NaN when the text is not a number.
	 */
	public double parse(String text)
	{
		// Surrounding spaces are ignored; null or non-numeric text gives NaN.
		try {return fromUnit(Double.parseDouble(text.trim()));}
		catch (NumberFormatException|NullPointerException e) {return Double.NaN;}
	}

	/** @return the unit's symbol ("" for none). */
	public String getSymbol() {return symbol;}

	@Override
	public String toString() {return getClass().getName() + " [" + symbol + "]";}
}
