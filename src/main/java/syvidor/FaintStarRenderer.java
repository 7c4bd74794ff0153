package syvidor;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a body that only reflects light: lit by the luminous bodies of the frame, its brightness
 * is the sum over them of irradiance times albedo times cross-section over distance squared,
 * times the (Lambert) phase function.
 */
public final class FaintStarRenderer extends MarkerPainter
{
	private final ViewState viewState;
	private final Painter painter;
	private final RasterDrawer rasterDrawer;
	private final UnitConverters units;
	/**
	 * Rebuilt by prepare each frame; irradiance, apparentSize and draw read it, so prepare must
	 * run first for the current overlay.
	 */
	private final List<ObjectEntry> sources = new ArrayList<ObjectEntry>();

	public FaintStarRenderer(ViewState viewState, Painter painter, RasterDrawer rasterDrawer, UnitConverters units)
	{
		this.viewState = viewState;
		this.painter = painter;
		this.rasterDrawer = rasterDrawer;
		this.units = units;
	}

	/** Collects the luminous bodies of the frame. */
	public void prepare(Overlay overlay)
	{
		sources.clear();
		for (int i = overlay.size(); --i >= 0; )
			if (overlay.get(i).row.body.luminosity > 0.0)
				sources.add(overlay.get(i));
	}

	/** Reflected irradiance at the viewer. */
	private double irradiance()
	{
		Point3 p = entry.position;
		BodyBuilder body = entry.row.body;
		double d2 = p.lengthSquared();
		double sum = 0.0;
		for (ObjectEntry source : sources)
		{
			// A luminous body is not lit by itself.
			if (source == entry)
				continue;
			Point3 s = source.position;
			double sx = s.x - p.x, sy = s.y - p.y, sz = s.z - p.z;
			double r2 = sx * sx + sy * sy + sz * sz;
			// A source at the body's own position gives no direction; skipping it avoids dividing
			// by zero.
			if (r2 == 0.0)
				continue;
			// Phase angle between the directions to the source and to the viewer.
			double cos = -(sx * p.x + sy * p.y + sz * p.z) / Math.sqrt(r2 * d2);
			// Rounding can push cos just past ±1, where acos would return NaN.
			double alpha = Math.acos(Math.max(-1.0, Math.min(1.0, cos)));
			// Lambert phase: 1 at alpha 0 (fully lit), 1/pi at alpha pi/2, 0 at alpha pi.
			double phase = (Math.sin(alpha) + (Math.PI - alpha) * Math.cos(alpha)) / Math.PI;
			sum += source.row.body.luminosity / (4.0 * Math.PI * r2) * phase;
		}
		// Callers reach this only with position.z > 0, so d2 is never zero here.
		return sum * body.albedo * body.radius * body.radius / d2;
	}

	private double disc()
	{
		return viewState.zoom * entry.row.body.radius / Math.sqrt(entry.position.lengthSquared());
	}

	@Override
	protected double apparentSize()
	{
		// Behind or at the viewer nothing is drawn, and irradiance is never called with a zero
		// distance.
		if (entry.position.z <= 0.0)
			return 0.0;
		return viewState.getPointScale() * ProjectedDistance.computeDistance(disc(), viewState.scale * irradiance());
	}

	@Override
	public void draw()
	{
		Point3 p = entry.position;
		if (p.z <= 0.0)
			return;
		double brightness = viewState.scale * irradiance();
		double size = viewState.getPointScale() * ProjectedDistance.computeDistance(disc(), brightness);
		int rgb = entry.row.body.colorRgb;
		double disc = disc();
		if (disc >= 1.0)
		{
			// A resolved disc shows its surface brightness, up to the full colour.
			double f = Math.min(1.0, brightness / (Math.PI * disc * disc));
			// Each channel is scaled by f and truncated; f ≤ 1 keeps it in 0 to 255.
			rgb = ((int) (((rgb >> 16) & 0xFF) * f) << 16) | ((int) (((rgb >> 8) & 0xFF) * f) << 8) | (int) ((rgb & 0xFF) * f);
		}
		rasterDrawer.drawSpot(viewState.zoom * p.x / p.z, viewState.zoom * p.y / p.z, rgb, size);
	}
}
