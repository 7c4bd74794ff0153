package syvidor;

/** On which side of a grid line or plot its labels go. */
public final class GridSide
{
	/**
	 * INSIDE and OUTSIDE are plain int codes; callers compare them as numbers.
	 */
	public static final int INSIDE = 0;
	public static final int OUTSIDE = 1;

	/**
	 * Holds only the side constants and is never instantiated.
	 */
	private GridSide()
	{
	}
}
