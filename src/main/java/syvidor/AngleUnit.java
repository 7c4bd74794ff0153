package syvidor;

/**
 * How an angle is shown: degrees, hours, latitude (N/S), longitude (E/W) or azimuth (0-360 degrees).
 */
public enum AngleUnit
{
	/**
	 * Only HOURS changes the unit letters; the others differ in wrapping and in the hemisphere
	 * suffix.
	 */
	DEGREES, HOURS, LATITUDE, LONGITUDE, AZIMUTH
}
