package syvidor;

/**
 * Labels for the chart: the angle between two screen points, in the view's angle unit. Also turns
 * tracks into the frame co-rotating with the line between two bodies (an Integrator).
 */
public final class CoordinateLabeler implements Integrator
{
	private final Scene scene;
	private final UnitConverters units;
	private final ViewState viewState;
	private final Overlay overlay;

	public CoordinateLabeler(Scene scene, UnitConverters units, ViewState viewState, Overlay overlay)
	{
		this.scene = scene;
		this.units = units;
		this.viewState = viewState;
		this.overlay = overlay;
	}

	/**
	 * @return the angle between the rays through two screen points (centred pixels), with its unit.
	 */
	public String formatSeparation(float x1, float y1, float x2, float y2)
	{
		double z = viewState.zoom;
		// A screen point (x, y) stands for the ray (x, y, zoom). The centre and (zoom, 0) are 45
		// degrees apart.
		double dot = x1 * (double) x2 + y1 * (double) y2 + z * z;
		double n1 = Math.sqrt(x1 * (double) x1 + y1 * (double) y1 + z * z);
		double n2 = Math.sqrt(x2 * (double) x2 + y2 * (double) y2 + z * z);
		// Rounding can push the cosine just past 1, where acos gives NaN.
		double angle = Math.acos(Math.max(-1.0, Math.min(1.0, dot / (n1 * n2))));
		UnitConverter converter = units.get(FilterKey.T_ANGLE);
		return converter.format(angle, 4) + " " + converter.getSymbol();
	}

	/** The rotation about previous x current by the angle between them. */
	public void step(Vector3 previousOffset, Vector3 currentOffset, RotationMatrix out)
	{
		Vector3 axis = previousOffset.copy().cross(currentOffset);
		double length = axis.getLength();
		// Parallel or zero offsets have no defined axis, so there is no rotation.
		if (length == 0.0 || previousOffset.isZero() || currentOffset.isZero())
		{
			out.setIdentity();
			return;
		}
		double angle = previousOffset.angle(currentOffset);
		// RotationMatrix(Vector3) turns vectors by minus the vector's angle about its direction.
		axis.scale(-angle / length);
		out.setFrom(new RotationMatrix(axis));
	}
}
