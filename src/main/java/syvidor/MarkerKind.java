package syvidor;

/**
 * The sky objects drawn as markers: the stars of FigureCatalog's figures that have no name.
 */
public final class MarkerKind
{
	/**
	 * This is the only instance, because the constructor is private.
	 */
	public static final MarkerKind instance = new MarkerKind();

	private MarkerKind()
	{
	}

	public StarSet getStars()
	{
		return FigureCatalog.unlabelled;
	}
}
