package syvidor;

/**
 * Draws catalogue sky objects as a star image with a small ring and the name.
 */
public final class IconRenderer extends SkyObjectRenderer
{
	public IconRenderer(ViewState viewState, Painter painter, RasterDrawer rasterDrawer)
	{
		super(viewState, painter, rasterDrawer);
	}

	void drawObject(SkyObject object, float x, float y, double flux)
	{
		// The star image takes whole pixels, while the ring and text keep float positions.
		// Brightness grows with the view scale.
		rasterDrawer.drawStar(Math.round(x), Math.round(y), object.getColor(), viewState.scale * flux);
		painter.drawCircle(x, y, 4.0F);
		// Text starts 6 px right of the centre, clear of the 4 px ring.
		painter.drawText(x + 6.0F, y + 4.0F, object.getName());
	}
}
