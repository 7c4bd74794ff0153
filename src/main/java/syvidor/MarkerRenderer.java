package syvidor;

/**
 * Draws catalogue sky objects as crosshair markers with the name.
 */
public final class MarkerRenderer extends SkyObjectRenderer
{
	public MarkerRenderer(ViewState viewState, Painter painter, RasterDrawer rasterDrawer)
	{
		super(viewState, painter, rasterDrawer);
	}

	void drawObject(SkyObject object, float x, float y, double flux)
	{
		painter.drawCrosshair(x, y);
		// The name sits 9 px to the right of and 4 px below the crosshair centre.
		painter.drawText(x + 9.0F, y + 4.0F, object.getName());
	}
}
