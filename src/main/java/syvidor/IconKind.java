package syvidor;

/**
 * The sky objects drawn as icons (galaxies, clusters, nebulae). The project has no data for
 * them, so the catalogue starts empty.
 */
public final class IconKind
{
	public static final IconKind instance = new IconKind();

	private final StarSet stars = new StarSet();

	private IconKind()
	{
	}

	public StarSet getStars()
	{
		return stars;
	}
}
