package syvidor;

/**
 * Turns catalogue (figure) coordinates into world coordinates, before Axis.transform and the view
 * rotation.
 */
public final class WorldFrame
{
	public static Matrix3 transform = Matrix3.IDENTITY;

	private WorldFrame()
	{
	}
}
