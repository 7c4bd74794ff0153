package syvidor;

/**
 * The reference state of a system (or of a body) at one epoch: a position and a velocity,
 * from which the state at a nearby time is extrapolated linearly.
 */
public final class Anchor
{
	/**
	 * Both references are stored as passed, so a later change to the given objects shows through
	 * the anchor.
	 */
	private final Point3 position;
	private final Vector3 velocity;

	public Anchor(Point3 position, Vector3 velocity)
	{
		this.position = position;
		this.velocity = velocity;
	}

	/** @return the position at the anchor's epoch. */
	public Point3 position() {return position;}

	/** @return the velocity at the anchor's epoch. */
	public Vector3 velocity() {return velocity;}

	@Override
	public String toString() {return "Anchor " + position + ", " + velocity;}
}
