package syvidor;

/**
 * The sky objects drawn as markers. The project has no data for them, so the catalogue starts
 * empty.
 */
public final class MarkerKind
{
	public static final MarkerKind instance = new MarkerKind();

	private final StarSet stars = new StarSet();

	private MarkerKind()
	{
	}

	public StarSet getStars()
	{
		return stars;
	}
}
