package syvidor;

/**
 * Formats an angle in radians as sexagesimal text in an AngleUnit: degrees, minutes and seconds
 * (or hours, minutes and seconds), with a number of decimals on the seconds.
 */
public final class AngleFormat
{
	private final AngleUnit unit;
	private final byte digits;

	public AngleFormat(AngleUnit unit, byte digits)
	{
		this.unit = unit;
		this.digits = digits;
	}

	/**
	 * @param radians the angle.
	 * @return for example "23°26'21\"" (DEGREES), "18h00m00s" (HOURS), "66°33'39\" N" (LATITUDE).
	 */
	public String format(double radians)
	{
		double value = Math.toDegrees(radians);
		String suffix = "";
		switch (unit)
		{
			case HOURS:
				// The angle is wrapped into 0-360 degrees, then divided by 15 degrees per hour:
				// 270 degrees gives 18h.
				value = wrap(value, 360.0) / 15.0;
				break;
			case AZIMUTH:
				value = wrap(value, 360.0);
				break;
			case LATITUDE:
				suffix = value < 0 ? " S" : " N";
				value = Math.abs(value);
				break;
			case LONGITUDE:
				// Wraps into [-180, 180): 270 degrees becomes -90, shown as 90° W.
				value = wrap(value + 180.0, 360.0) - 180.0;
				suffix = value < 0 ? " W" : " E";
				value = Math.abs(value);
				break;
			default:
				break;
		}
		// Only DEGREES can still be negative here, because the other units wrapped the angle or
		// moved its sign into the suffix.
		String sign = value < 0 ? "-" : "";
		value = Math.abs(value);
		// Round once on the seconds, so 59.9999" carries into the minutes.
		double scale = Math.pow(10, digits);
		double seconds = Math.round(value * 3600.0 * scale) / scale;
		// With 0 digits, 23.43917 degrees is 84381 s, split as 23, then 26' and 21".
		long whole = (long) Math.floor(seconds / 3600.0);
		seconds -= whole * 3600.0;
		long minutes = (long) Math.floor(seconds / 60.0);
		seconds -= minutes * 60.0;
		// Guards against a tiny negative remainder left by floating-point subtraction.
		if (seconds < 0) seconds = 0;
		// The width 3 + digits holds two integer digits, the point and the decimals: 5.25 seconds
		// with 2 digits gives 05.25.
		String s = digits > 0 ? String.format(java.util.Locale.US, "%0" + (3 + digits) + "." + digits + "f", seconds) : String.format("%02d", Math.round(seconds));
		if (unit == AngleUnit.HOURS) return sign + whole + "h" + String.format("%02d", minutes) + "m" + s + "s" + suffix;
		return sign + whole + "\u00b0" + String.format("%02d", minutes) + "'" + s + "\"" + suffix;
	}

	private static double wrap(double value, double turn)
	{
		value %= turn;
		// Java's % keeps the dividend's sign, so a negative rest is moved up one turn: -30 gives
		// 330.
		return value < 0 ? value + turn : value;
	}

	@Override
	public String toString() {return "AngleFormat " + unit + ", " + digits;}
}
