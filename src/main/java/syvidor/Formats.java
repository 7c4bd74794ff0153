package syvidor;

/**
 * Shared formats: the default date format, plain numbers and decimal Julian years.
 */
public final class Formats
{
	/** Seconds since 1970 of J2000.0 (JD 2451545.0). */
	static final double J2000 = 946728000.0;
	/** Seconds of a Julian year. */
	static final double JULIAN_YEAR = 365.25 * 86400.0;

	/** The date format of G_DATE: the year first, followed by '.', in universal time. */
	public static TimeFormat defaultFormat = new TimeFormat(TimeScale.UNIVERSAL_TIME, "u.MM.dd", "HH:mm:ss");

	/** A plain number. */
	public static final UnitConverter number = new UnitConverter("", 1.0, 4);

	/** A simulation time as a decimal Julian year, e.g. 2000.0 at J2000. */
	public static final UnitConverter year = new UnitConverter("", JULIAN_YEAR, J2000 - 2000.0 * JULIAN_YEAR, 1);

	/**
	 * Only static members. year maps J2000 to 2000.0 and adds 1.0 per 365.25 days.
	 */
	private Formats() {}
}
