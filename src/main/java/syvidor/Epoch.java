package syvidor;

/**
 * A point in simulation time, in seconds since 1970 (the scale of TimeSource.now()).
 */
public final class Epoch
{
	public final double time;

	/**
	 * The time is set here and never changes.
	 */
	public Epoch(double time) {this.time = time;}

	@Override
	public String toString() {return "Epoch " + time;}
}
