package syvidor;

/**
 * Draws catalogue sky objects as crosshair markers with the name.
 */
public final class MarkerRenderer
{
	private final ViewState viewState;
	private final Painter painter;
	private final RasterDrawer rasterDrawer;
	private final Point3 point = new Point3();

	public MarkerRenderer(ViewState viewState, Painter painter, RasterDrawer rasterDrawer)
	{
		this.viewState = viewState;
		this.painter = painter;
		this.rasterDrawer = rasterDrawer;
	}

	/** @param epoch the time; each object moves linearly: position plus velocity times the time. */
	public void draw(StarSet stars, double epoch)
	{
		for (int i = 0; i < stars.size(); i++)
		{
			SkyObject object = stars.get(i);
			point.setFrom(object.getPosition());
			point.addScaled(object.getVelocity(), epoch);
			point.applyMotion(viewState.orientation);
			if (point.z <= 0.0)
				continue;
			float x = (float) (viewState.zoom * point.x / point.z);
			float y = (float) (viewState.zoom * point.y / point.z);
			painter.drawCrosshair(x, y);
			painter.drawText(x + 9.0F, y + 4.0F, object.getName());
		}
	}
}
