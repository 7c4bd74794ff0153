package syvidor;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Projects the orbit of its LineRenderer (curve, apsides, nodes and their labels) into a buffer;
 * flush strokes and fills it with the Graphics2D's colour, stroke and font, and empties it.
 */
public final class LinePainter
{
	private final ViewState viewState;
	private final Graphics2D graphics;
	private LineRenderer renderer;
	private boolean curve, points, pointLabels, marks, markLabels;

	/**
	 * path collects lines and dots collects filled circles. Both persist until flush, so several
	 * orbits can share one draw.
	 */
	private final Path2D path = new Path2D.Float();
	private final Path2D dots = new Path2D.Float();
	private final List<String> labels = new ArrayList<String>();
	private final List<float[]> labelPoints = new ArrayList<float[]>();
	/**
	 * Reused output of project, valid only right after it returns true.
	 */
	private final float[] screen = new float[2];

	public LinePainter(ViewState viewState, Graphics2D graphics)
	{
		this.viewState = viewState;
		this.graphics = graphics;
	}

	public void setRenderer(LineRenderer renderer)
	{
		this.renderer = renderer;
	}

	/**
	 * @param curve the orbit line.
	 * @param points the apsides, pointLabels their names.
	 * @param pointLabels see points.
	 * @param marks the nodes, markLabels their names.
	 * @param markLabels see marks.
	 */
	public void setParts(boolean curve, boolean points, boolean pointLabels, boolean marks, boolean markLabels)
	{
		this.curve = curve;
		this.points = points;
		this.pointLabels = pointLabels;
		this.marks = marks;
		this.markLabels = markLabels;
	}

	public void draw()
	{
		LineRenderer r = renderer;
		if (curve)
		{
			int n = r.curveCount;
			for (int i = 0; i < n - 1; i++)
				segment(r.curve[i], r.curve[i + 1]);
			// n > 1 avoids joining a lone point to itself.
			if (r.closed && n > 1)
				segment(r.curve[n - 1], r.curve[0]);
		}
		if (points)
		{
			point(r.periapsis, pointLabels ? Labels.get("Periapsis") : null);
			if (r.closed)
				point(r.apoapsis, pointLabels ? Labels.get("Apoapsis") : null);
		}
		if (marks)
		{
			if (r.hasAscendingNode)
				point(r.ascendingNode, markLabels ? Labels.get("AscendingNode") : null);
			if (r.hasDescendingNode)
				point(r.descendingNode, markLabels ? Labels.get("DescendingNode") : null);
		}
	}

	public void flush()
	{
		graphics.draw(path);
		graphics.fill(dots);
		for (int i = 0; i < labels.size(); i++)
		{
			float[] p = labelPoints.get(i);
			// Labels sit 4 px right of and 4 px above their point.
			graphics.drawString(labels.get(i), p[0] + 4, p[1] - 4);
		}
		path.reset();
		// NaN equals no float, so the first segment after flush always starts with moveTo.
		lastX = Float.NaN;
		dots.reset();
		labels.clear();
		labelPoints.clear();
	}

	private boolean project(Point3 p)
	{
		// Points at or behind the eye plane are not drawn.
		if (p.z <= 0.0)
			return false;
		screen[0] = (float) (viewState.zoom * p.x / p.z);
		screen[1] = (float) (viewState.zoom * p.y / p.z);
		// Drops points more than a million pixels off centre, including infinite or NaN results.
		return Math.abs(screen[0]) < 1e6 && Math.abs(screen[1]) < 1e6;
	}

	/** Adds the part of a segment in front of the viewer. */
	private void segment(Point3 a, Point3 b)
	{
		// The near plane sits at a thousandth of the larger depth. For example, depths 5 and -2
		// give 0.005.
		double near = 1e-3 * Math.max(Math.abs(a.z), Math.abs(b.z));
		// Both ends at or behind the near plane leave nothing visible.
		if (!(a.z > near || b.z > near))
			return;
		double ax = a.x, ay = a.y, az = a.z, bx = b.x, by = b.y, bz = b.z;
		if (az <= near)
		{
			// t is where the segment crosses the near plane, measured from b. For example, az -2,
			// bz 5 and near 0.005 give t = 4.995/7, about 0.714.
			double t = (near - bz) / (az - bz);
			ax = bx + t * (ax - bx);
			ay = by + t * (ay - by);
			az = near;
		}
		else if (bz <= near)
		{
			double t = (near - az) / (bz - az);
			bx = ax + t * (bx - ax);
			by = ay + t * (by - ay);
			bz = near;
		}
		double z = viewState.zoom;
		// Perspective division by depth, scaled by zoom.
		double x0 = z * ax / az, y0 = z * ay / az, x1 = z * bx / bz, y1 = z * by / bz;
		// Far off screen (or undefined) points are left out.
		if (!(Math.abs(x0) < 1e6 && Math.abs(y0) < 1e6 && Math.abs(x1) < 1e6 && Math.abs(y1) < 1e6))
			return;
		// A segment starting where the last one ended continues it, so bold curves join smoothly.
		if ((float) x0 != lastX || (float) y0 != lastY)
			path.moveTo((float) x0, (float) y0);
		path.lineTo((float) x1, (float) y1);
		lastX = (float) x1;
		lastY = (float) y1;
	}

	/**
	 * The screen end of the last segment added, used to decide whether the next one joins it.
	 */
	private float lastX = Float.NaN, lastY = Float.NaN;

	private void point(Point3 p, String label)
	{
		if (!project(p))
			return;
		// Each dot is 4 px across, centred on the point.
		dots.append(new Ellipse2D.Float(screen[0] - 2, screen[1] - 2, 4, 4), false);
		if (label != null)
		{
			labels.add(label);
			labelPoints.add(new float[] {screen[0], screen[1]});
		}
	}
}
