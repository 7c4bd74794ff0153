package syvidor;

/**
 * The labelled sky objects, drawn as icons: the named stars of FigureCatalog's figures.
 */
public final class IconKind
{
	public static final IconKind instance = new IconKind();

	private IconKind()
	{
	}

	public StarSet getStars()
	{
		// Returns FigureCatalog's own set; nothing is copied here.
		return FigureCatalog.labelled;
	}
}
