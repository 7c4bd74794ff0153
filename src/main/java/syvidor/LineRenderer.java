package syvidor;

/**
 * One body's orbit conic in view coordinates: the curve, the apsides and the nodes, for a
 * LinePainter.
 */
public final class LineRenderer
{
	/** Points of the curve. */
	static final int SAMPLES = 180;

	private final MotionState view;
	private final MutableState elements = new MutableState();
	private final Vector3 relative = new Vector3();
	private final Vector3 scratch = new Vector3();
	private final Point3 primary = new Point3();

	/** Curve points in view coordinates, and how many are set. */
	final Point3[] curve = new Point3[SAMPLES + 1];
	int curveCount;
	/** Closed curves join the last point to the first. */
	boolean closed;

	/** Periapsis and apoapsis (apoapsis only for closed orbits). */
	final Point3 periapsis = new Point3();
	final Point3 apoapsis = new Point3();
	/** Ascending and descending nodes (each null-like when the orbit does not reach it). */
	final Point3 ascendingNode = new Point3();
	final Point3 descendingNode = new Point3();
	boolean hasAscendingNode;
	boolean hasDescendingNode;

	public LineRenderer(MotionState view)
	{
		this.view = view;
		for (int i = 0; i < curve.length; i++)
			curve[i] = new Point3();
	}

	/**
	 * @param position the body's position (universe coordinates).
	 * @param velocity its velocity.
	 * @param mu gravitational parameter of the pair.
	 * @param orbit the body's elements about its primary.
	 */
	public void setOrbit(Point3 position, Vector3 velocity, double mu, MutableState orbit)
	{
		elements.set(orbit);
		// The primary sits at the body's position less the body's offset from it.
		primary.setFrom(position);
		primary.subtract(orbit.position());
		double e = elements.eccentricity;
		closed = e < 1.0;
		// Open orbits reach true anomaly only within ±acos(-1/e), and 0.98 of that keeps the
		// points finite. For example, e = 2 gives acos(-0.5), about 2.094, so the limit is about
		// 2.052 rad. For e = 1 the limit is about 3.079.
		double limit = closed ? Math.PI : Math.acos(-1.0 / e) * 0.98;
		curveCount = 0;
		for (int i = 0; i <= SAMPLES; i++)
		{
			double nu = closed ? 2 * Math.PI * i / SAMPLES : -limit + 2 * limit * i / SAMPLES;
			// On closed orbits, i == SAMPLES would repeat the first point.
			if (closed && i == SAMPLES)
				break;
			at(nu, mu, curve[curveCount++]);
		}
		at(0.0, mu, periapsis);
		if (closed)
			at(Math.PI, mu, apoapsis);
		double omega = elements.argumentOfPeriapsis();
		// The nodes lie at argument of latitude 0 and π, which is true anomaly -omega and π -
		// omega.
		hasAscendingNode = reaches(-omega, e, limit);
		if (hasAscendingNode)
			at(-omega, mu, ascendingNode);
		hasDescendingNode = reaches(Math.PI - omega, e, limit);
		if (hasDescendingNode)
			at(Math.PI - omega, mu, descendingNode);
	}

	private static boolean reaches(double nu, double e, double limit)
	{
		// Closed orbits pass every anomaly, so both nodes exist.
		if (e < 1.0)
			return true;
		// Folds the anomaly into [-π, π] before it is compared with the limit.
		double a = Math.IEEEremainder(nu, 2 * Math.PI);
		return Math.abs(a) < limit;
	}

	/** The point of true anomaly nu, in view coordinates. */
	private void at(double nu, double mu, Point3 out)
	{
		elements.advance(nu);
		elements.computeState(mu, relative, scratch);
		// Builds the point from the primary plus the offset, then moves it into view coordinates.
		out.setFrom(primary);
		out.add(relative);
		out.applyMotion(view);
	}
}
