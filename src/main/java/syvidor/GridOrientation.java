package syvidor;

/** How labels and marks are turned against their line. */
public final class GridOrientation
{
	/** Along the line. */
	public static final int PARALLEL = 0;
	/** Across the line. */
	public static final int PERPENDICULAR = 1;
	/** Level on the screen. */
	public static final int HORIZONTAL = 2;

	/**
	 * Constants only. drawLabel draws any value other than PARALLEL and PERPENDICULAR level.
	 */
	private GridOrientation()
	{
	}
}
