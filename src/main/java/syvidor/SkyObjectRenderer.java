package syvidor;

/**
 * Draws catalogue sky objects: each where it is at the time, turned into the view and, if it is
 * in front of the eye, handed to drawObject at its screen point.
 */
abstract class SkyObjectRenderer
{
	final ViewState viewState;
	final Painter painter;
	final RasterDrawer rasterDrawer;
	/**
	 * A scratch point reused for every object, so a renderer must not draw from two threads at
	 * once.
	 */
	private final Point3 point = new Point3();

	SkyObjectRenderer(ViewState viewState, Painter painter, RasterDrawer rasterDrawer)
	{
		this.viewState = viewState;
		this.painter = painter;
		this.rasterDrawer = rasterDrawer;
	}

	/**
	 * @param epoch the time; each object moves linearly: position plus velocity times the time. An object within
	 * 1e6 m of the eye is skipped, as ScenePainter skips figure segments.
	 */
	public void draw(StarSet stars, double epoch)
	{
		// Colour and font are set once for the whole set.
		painter.setColor(AppSettings.labelStyle().getColor());
		painter.setFont(AppSettings.labelStyle().getFont());
		for (int i = 0; i < stars.size(); i++)
		{
			SkyObject object = stars.get(i);
			object.positionAt(epoch, point);
			point.applyMotion(viewState.orientation);
			// Objects behind the eye or at z = 0, where the division would fail, are skipped, as
			// are those nearer than 1e6 m (1e12 m²).
			if (point.z <= 0.0 || point.lengthSquared() < 1e12)
				continue;
			// Perspective projection. Example: zoom 1000, x 1 and z 10 give a screen x of 100.
			float x = (float) (viewState.zoom * point.x / point.z);
			float y = (float) (viewState.zoom * point.y / point.z);
			// Light falls off over the distance from the eye in view space: flux = L / (4π d²).
			drawObject(object, x, y, object.getLuminosity() / (4.0 * Math.PI * point.lengthSquared()));
		}
	}

	/** Draws one object at the screen point x, y; flux is its light at the eye, W/m^2. */
	abstract void drawObject(SkyObject object, float x, float y, double flux);
}
