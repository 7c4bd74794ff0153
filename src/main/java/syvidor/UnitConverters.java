package syvidor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * The unit settings: one UnitConverter for each FilterKey, and the listeners told when they change.
 */
public class UnitConverters
{
	/**
	 * The astronomical unit in metres, and radians per degree.
	 */
	private static final double AU = 1.495978707e11;
	private static final double DEGREE = Math.PI / 180.0;

	/** Labels the marked points of a track with their date. */
	public static final UnitConverter DEFAULT = Formats.defaultFormat;

	/** The program's unit settings, read by the fields that have no other. */
	static final UnitConverters current = new UnitConverters();

	/**
	 * Keys not put in the constructor give null from get.
	 */
	private final EnumMap<FilterKey, UnitConverter> converters = new EnumMap<FilterKey, UnitConverter>(FilterKey.class);
	private final List<TaskListener> listeners = new ArrayList<TaskListener>();

	/** The default units: AU, km, km/s, degrees, days and dates in universal time. */
	public UnitConverters()
	{
		converters.put(FilterKey.G_DATE, Formats.defaultFormat);
		// Times of day are shown in universal time as hours, minutes and seconds.
		converters.put(FilterKey.G_TIME, new TimeFormat(TimeScale.UNIVERSAL_TIME, "", "HH:mm:ss"));
		converters.put(FilterKey.S_ANGLE, new UnitConverter("\u00b0", DEGREE, 4));
		converters.put(FilterKey.S_DISTANCE, new UnitConverter("AU", AU, 6));
		converters.put(FilterKey.S_MAGNITUDE, new UnitConverter("", 1.0, 2));
		// Radians per second in one degree per day: 1 °/d ≈ 2.02e-7 rad/s.
		converters.put(FilterKey.EQU_MOTION, new UnitConverter("\u00b0/d", DEGREE / 86400.0, 4));
		converters.put(FilterKey.T_ANGLE, new UnitConverter("\u00b0", DEGREE, 4));
		converters.put(FilterKey.T_DISTANCE, new UnitConverter("AU", AU, 6));
		converters.put(FilterKey.T_ECCENTRICITY, new UnitConverter("", 1.0, 6));
		converters.put(FilterKey.T_LUMINOSITY, new UnitConverter("W", 1.0, 0));
		converters.put(FilterKey.T_MASS, new UnitConverter("kg", 1.0, 0));
		converters.put(FilterKey.T_PERIOD, new UnitConverter("d", 86400.0, 4));
		converters.put(FilterKey.T_RADIUS, new UnitConverter("km", 1000.0, 1));
		converters.put(FilterKey.T_VELOCITY, new UnitConverter("km/s", 1000.0, 3));
		// A fraction of 0.5 shows as 50.0 %.
		converters.put(FilterKey.T_PHASE, new UnitConverter("%", 0.01, 1));
		converters.put(FilterKey.E_TIME_STEP, new UnitConverter("h", 3600.0, 2));
		// Hours of angle: π/12 rad per hour, so π rad shows as 12.0000 h.
		converters.put(FilterKey.EQU_LONGITUDE, new UnitConverter("h", Math.PI / 12.0, 4));
		converters.put(FilterKey.EQU_LATITUDE, new UnitConverter("\u00b0", DEGREE, 4));
		converters.put(FilterKey.HOR_LONGITUDE, new UnitConverter("\u00b0", DEGREE, 4));
		converters.put(FilterKey.HOR_LATITUDE, new UnitConverter("\u00b0", DEGREE, 4));
	}

	/** @return the converter of a key. */
	public UnitConverter get(FilterKey key) {return converters.get(key);}

	/**
	 * A listener added twice is told twice.
	 */
	public void addListener(TaskListener listener) {listeners.add(listener);}

	/** @return a copy of these settings (without the listeners). */
	public UnitConverters copy()
	{
		// Starts from the defaults, then takes this object's converters. The converter objects are
		// shared, not duplicated.
		UnitConverters c = new UnitConverters();
		c.converters.putAll(converters);
		return c;
	}

	/** Takes over the converters of other and tells the listeners. */
	public void replaceWith(UnitConverters other)
	{
		// Keys missing from other keep this object's converters.
		converters.putAll(other.converters);
		TaskEvent e = new TaskEvent(0);
		// The loop runs over a copy, so a listener may add listeners while handling the event.
		for (TaskListener l : new ArrayList<TaskListener>(listeners)) l.handleEvent(e);
	}

	@Override
	public String toString() {return "UnitConverters " + converters;}
}
