package syvidor;

/**
 * Draws a luminous body: a tone-mapped spot whose size comes from its disc and its brightness
 * (brightness scale times irradiance at the viewer), in the body's colour.
 */
public final class BrightStarRenderer extends MarkerPainter
{
	private final ViewState viewState;
	private final Painter painter;
	private final RasterDrawer rasterDrawer;
	private final UnitConverters units;

	public BrightStarRenderer(ViewState viewState, Painter painter, RasterDrawer rasterDrawer, UnitConverters units)
	{
		this.viewState = viewState;
		this.painter = painter;
		this.rasterDrawer = rasterDrawer;
		this.units = units;
	}

	/** Starts a new frame. */
	public void clear()
	{
		// draw and apparentSize read entry, so it must be set again before either runs.
		entry = null;
	}

	@Override
	protected double apparentSize()
	{
		Point3 p = entry.position;
		// A point at or behind the viewer's plane gets no size.
		if (p.z <= 0.0)
			return 0.0;
		BodyBuilder body = entry.row.body;
		double d2 = p.lengthSquared();
		// The disc's radius on screen: zoom times radius over distance.
		double disc = viewState.zoom * body.radius / Math.sqrt(d2);
		// Irradiance at the viewer, luminosity / (4 pi d^2), times the scale. Luminosity 4 pi at
		// distance 1 gives exactly scale.
		double brightness = viewState.scale * body.luminosity / (4.0 * Math.PI * d2);
		return viewState.getPointScale() * ProjectedDistance.computeDistance(disc, brightness);
	}

	@Override
	public void draw()
	{
		Point3 p = entry.position;
		if (p.z <= 0.0)
			return;
		// Perspective projection onto the screen, in pixels from the centre.
		double x = viewState.zoom * p.x / p.z;
		double y = viewState.zoom * p.y / p.z;
		rasterDrawer.drawSpot(x, y, entry.row.body.colorRgb, apparentSize());
	}
}
