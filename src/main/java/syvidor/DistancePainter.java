package syvidor;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * Lines and tapered segments between points in view coordinates: the part behind the viewer is
 * cut off, the rest projected into a buffer; flush strokes the lines and fills the segments with
 * the Graphics2D's colour and stroke, and empties the buffer.
 */
public final class DistancePainter
{
	/** Depth where lines are cut, as a part of the larger depth of the two ends. */
	private static final double NEAR = 1e-3;

	private final ViewState viewState;
	private final Graphics2D graphics;
	private final Path2D lines = new Path2D.Float();
	private final Path2D areas = new Path2D.Float();
	/**
	 * Holds the clipped ends, x, y, z of a at 0..2 and of b at 3..5. It is reused on every call
	 * rather than allocated.
	 */
	private final double[] cut = new double[6];

	public DistancePainter(ViewState viewState, Graphics2D graphics)
	{
		this.viewState = viewState;
		this.graphics = graphics;
	}

	public void addLine(Point3 a, Point3 b)
	{
		if (!clip(a, b))
			return;
		double z = viewState.zoom;
		// Perspective projection scales view x and y by the zoom over the depth. With zoom 1000, x
		// 2 and z 4, the point lands at 500 pixels.
		lines.moveTo((float) (z * cut[0] / cut[2]), (float) (z * cut[1] / cut[2]));
		lines.lineTo((float) (z * cut[3] / cut[5]), (float) (z * cut[4] / cut[5]));
	}

	/** A segment widening from widthA pixels at a to widthB at b. */
	public void addSegment(Point3 a, float widthA, Point3 b, float widthB)
	{
		if (!clip(a, b))
			return;
		double z = viewState.zoom;
		double x0 = z * cut[0] / cut[2], y0 = z * cut[1] / cut[2];
		double x1 = z * cut[3] / cut[5], y1 = z * cut[4] / cut[5];
		double dx = x1 - x0, dy = y1 - y0;
		double length = Math.sqrt(dx * dx + dy * dy);
		// Both ends on the same screen point leave no direction for the normal, and dividing by
		// the zero length would give NaN.
		if (length == 0.0)
			return;
		// Unit normal of the segment, halved widths on either side.
		double nx = -dy / length, ny = dx / length;
		double ha = 0.5 * widthA, hb = 0.5 * widthB;
		areas.moveTo((float) (x0 + nx * ha), (float) (y0 + ny * ha));
		areas.lineTo((float) (x1 + nx * hb), (float) (y1 + ny * hb));
		areas.lineTo((float) (x1 - nx * hb), (float) (y1 - ny * hb));
		areas.lineTo((float) (x0 - nx * ha), (float) (y0 - ny * ha));
		areas.closePath();
	}

	public void flush()
	{
		// Lines are stroked, then segments filled, in the current colour. Both paths are then
		// emptied so the next batch starts clean.
		graphics.draw(lines);
		graphics.fill(areas);
		lines.reset();
		areas.reset();
	}

	/** Copies a, b into cut[], the end behind the viewer moved onto the near plane; false if nothing is left. */
	private boolean clip(Point3 a, Point3 b)
	{
		// The near plane is relative to the deeper end. For depths 5 and -2 it sits at 0.005, and
		// the end at -2 is moved onto it.
		double near = NEAR * Math.max(Math.abs(a.z), Math.abs(b.z));
		// Written as a negation so a NaN depth, which makes near NaN, also returns false. A
		// segment with both ends at or behind the plane is dropped.
		if (!(a.z > near || b.z > near))
			return false;
		cut[0] = a.x; cut[1] = a.y; cut[2] = a.z;
		cut[3] = b.x; cut[4] = b.y; cut[5] = b.z;
		if (a.z <= near)
		{
			// t runs from b (0) toward a (1). Here a.z <= near < b.z, so the denominator is
			// negative, never zero, and t lies in (0, 1].
			double t = (near - b.z) / (a.z - b.z);
			cut[0] = b.x + t * (a.x - b.x);
			cut[1] = b.y + t * (a.y - b.y);
			cut[2] = near;
		}
		else if (b.z <= near)
		{
			double t = (near - a.z) / (b.z - a.z);
			cut[3] = a.x + t * (b.x - a.x);
			cut[4] = a.y + t * (b.y - a.y);
			cut[5] = near;
		}
		// Undefined points (NaN) draw nothing.
		for (double c : cut)
			if (c != c)
				return false;
		return true;
	}
}
