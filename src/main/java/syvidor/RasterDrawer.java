package syvidor;

import java.awt.image.WritableRaster;

/**
 * Draws star images straight into the raster: a round spot whose profile follows the intensity
 * curve and whose size grows with the brightness. Coordinates are centred pixels.
 */
public final class RasterDrawer extends ToneMappedRaster
{
	private final WritableRaster raster;
	private final int halfWidth;
	private final int halfHeight;
	private double pointScale = 1.0;
	private final int[] pixel = new int[4];

	public RasterDrawer(WritableRaster raster, int halfWidth, int halfHeight)
	{
		super(raster);
		this.raster = raster;
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
	}

	/** @param scale size factor of star images. */
	public void setPointScale(double scale)
	{
		pointScale = scale;
	}

	/**
	 * @param x centre, centred pixels.
	 * @param y centre.
	 * @param rgb colour.
	 * @param brightness the star's total pixel brightness (brightness scale times irradiance).
	 */
	public void drawStar(int x, int y, int rgb, double brightness)
	{
		// The brightness becomes a radius through ProjectedDistance, and pointScale then scales
		// it.
		drawSpot(x, y, rgb, pointScale * ProjectedDistance.computeDistance(0.0, brightness));
	}

	/**
	 * A spot of the given radius in pixels, brightest at the centre; each pixel keeps the brighter
	 * of its old and new value per channel.
	 */
	void drawSpot(double x, double y, int rgb, double radius)
	{
		// The negated test also rejects NaN, so a zero, negative or NaN radius draws nothing.
		if (!(radius > 0.0))
			return;
		float zero = curve.getDistanceForIntensityZero();
		// This scales pixel distance so the curve reaches its zero at the spot's radius. A radius
		// under half a pixel counts as 0.5, so only the centre pixel can light.
		double toCurve = zero / Math.max(radius, 0.5);
		int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
		// Centred coordinates are shifted into raster indices. For example, x = -3 with halfWidth
		// 100 gives column 97.
		int cx = (int) Math.round(x) + halfWidth, cy = (int) Math.round(y) + halfHeight;
		int extent = (int) Math.ceil(radius);
		int w = raster.getWidth(), h = raster.getHeight();
		for (int py = Math.max(0, cy - extent); py <= Math.min(h - 1, cy + extent); py++)
			for (int px = Math.max(0, cx - extent); px <= Math.min(w - 1, cx + extent); px++)
			{
				double dx = px - cx, dy = py - cy;
				double s = Math.sqrt(dx * dx + dy * dy) * toCurve;
				// Pixels at or past the curve's zero distance get 0 and are skipped below.
				int value = s < zero ? byteFor((float) s) : 0;
				// The centre pixel always shows.
				if (dx == 0 && dy == 0)
					value = Math.max(value, 255);
				if (value == 0)
					continue;
				// The shared buffer has room for four bands; any band past blue is written back as
				// read.
				raster.getPixel(px, py, pixel);
				// A per-channel maximum means overlapping spots never darken each other; a value
				// of 255 keeps the full colour.
				pixel[0] = Math.max(pixel[0], r * value / 255);
				pixel[1] = Math.max(pixel[1], g * value / 255);
				pixel[2] = Math.max(pixel[2], b * value / 255);
				raster.setPixel(px, py, pixel);
			}
	}
}
