package syvidor;

/**
 * The time scales a TimeFormat can show a simulation time in.
 */
public final class TimeScale
{
	/** Simulation (dynamical) time, as kept by the scene. */
	public static final int BARYCENTRIC_TIME = 0;
	/** Coordinated universal time. */
	public static final int UNIVERSAL_TIME = 1;
	/** The local time of this computer's time zone. */
	public static final int LOCAL_TIME = 2;
	/** Universal time with the time of day as a fraction of the day. */
	public static final int FRACTIONAL_DAY = 3;
	/** Elapsed time, a plain number of days. */
	public static final int ELAPSED_TIME = 4;

	/**
	 * Only constants live here, so the class is never instantiated; a scale is passed as one of
	 * these int values.
	 */
	private TimeScale() {}
}
