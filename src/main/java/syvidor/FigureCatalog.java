package syvidor;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene's figures. The project has no data for them, so the list starts empty.
 */
public final class FigureCatalog
{
	public static final List<Figure> figures = new ArrayList<Figure>();

	private FigureCatalog()
	{
	}
}
