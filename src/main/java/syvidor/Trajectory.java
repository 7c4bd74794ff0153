package syvidor;

/**
 * A straight path: the origin plus the velocity times the (absolute) time.
 */
public final class Trajectory
{
	private final Point3 origin;
	private final Vector3 velocity;

	public Trajectory(PointView3 origin, Vector3View velocity)
	{
		this.origin = new Point3(origin);
		this.velocity = new Vector3(velocity);
	}

	public Point3 origin()
	{
		// The held object itself: changing it changes this path.
		return origin;
	}

	public Vector3 velocity()
	{
		return velocity;
	}
}
