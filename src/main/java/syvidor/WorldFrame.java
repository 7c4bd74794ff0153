package syvidor;

/**
 * Turns catalogue (figure) coordinates into world coordinates, before Axis.transform and the view
 * rotation: from the B1875 equator, the frame of the constellation boundaries, to the J2000
 * equator. The matrix is the IAU 1976 precession (Lieske et al. 1977) from B1875.0 to J2000.0.
 */
public final class WorldFrame
{
	/**
	 * A rotation, so its transpose takes J2000 vectors back to the B1875 equator.
	 */
	public static Matrix3 transform = new RotationMatrix(
		0.9995358729418706, -0.0279369382098739, -0.0121476823217574,
		0.0279369377668102, 0.9996096731672948, -0.0001697603823490,
		0.0121476833407042, -0.0001696874530718, 0.9999261997745745);

	private WorldFrame()
	{
	}
}
