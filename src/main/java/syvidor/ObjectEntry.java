package syvidor;

/**
 * One body as the view shows it this frame: its row, its (light-time corrected) position in view
 * coordinates and its place on the screen (centred pixels).
 */
public final class ObjectEntry
{
	public ElementRow row;

	/** View coordinates; z > 0 is in front of the viewer. */
	public final Point3 position = new Point3();

	/**
	 * Centred pixels, y down; NaN for both when the body is at or behind the viewer.
	 */
	public float screenX;

	public float screenY;

	/** Squared distance from the viewer. */
	double distanceSquared;

	public ElementRow getRow()
	{
		return row;
	}

	public BodyBuilder getBody()
	{
		return row.body;
	}

	public Point3 getPosition()
	{
		return position;
	}
}
