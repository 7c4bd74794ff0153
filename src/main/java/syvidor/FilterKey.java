package syvidor;

/**
 * The keys of the unit converters (UnitConverters.get): what kind of quantity a value is and where
 * it is shown. G_: general (dates, times); S_: search filters; T_: tables and tooltips;
 * E_: element settings; EQU_/HOR_: equatorial and horizontal coordinates.
 */
public enum FilterKey
{
	G_DATE, G_TIME,
	/**
	 * Names and order fix each constant's name() and ordinal(); renaming or reordering changes
	 * both.
	 */
	S_ANGLE, S_DISTANCE, S_MAGNITUDE, EQU_MOTION,
	T_ANGLE, T_DISTANCE, T_ECCENTRICITY, T_LUMINOSITY, T_MASS, T_PERIOD, T_RADIUS, T_VELOCITY, T_PHASE,
	E_TIME_STEP,
	EQU_LONGITUDE, EQU_LATITUDE, HOR_LONGITUDE, HOR_LATITUDE
}
