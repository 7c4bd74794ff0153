/*
 * Builds a projected track from an OrbitData's sampled times and positions, where t is time scaled
 * to 0..1 across the samples' min..max. drawLine and plotPoint only add to the Path2D buffers and
 * label lists; nothing reaches the Graphics2D until begin and end are called.
 */
package syvidor;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Plots a track on the sky: t runs over the sample times, each position is projected in
 * perspective (centred pixels). begin strokes the track, ticks and points; end draws the labels
 * and empties the buffers.
 */
public final class DefaultPlot extends Plot
{
	private final ViewState viewState;
	private final Graphics2D graphics;
	private final Path2D lines = new Path2D.Float();
	private final Path2D dots = new Path2D.Float();
	private final List<String> labels = new ArrayList<String>();
	private final List<float[]> labelPoints = new ArrayList<float[]>();
	private final Point3 point = new Point3();
	private final Point2D a = new Point2D.Double();
	private final Point2D b = new Point2D.Double();

	public DefaultPlot(ViewState viewState, Graphics2D graphics)
	{
		this.viewState = viewState;
		this.graphics = graphics;
	}

	private OrbitData data()
	{
		return (OrbitData) orbit;
	}

	@Override
	public void drawLine(int from, int to)
	{
		OrbitData d = data();
		int n = Math.min(pointCount, d.sampleCount);
		double t0 = d.minValue(), range = d.maxValue() - t0;
		boolean pen = false;
		for (int i = 0; i < n; i++)
		{
			// Scaled time: with samples spanning 0..20 s, a sample at 5 s gets t 0.25. A zero
			// range puts every sample at 0.
			double t = range > 0 ? (d.times[i] - t0) / range : 0.0;
			if (t < from || t > to)
			{
				pen = false;
				continue;
			}
			Point3 p = d.positions[i];
			// A sample at or behind the eye plane is skipped and lifts the pen, so no segment is
			// drawn across that plane.
			if (p.z <= 0.0)
			{
				pen = false;
				continue;
			}
			float x = (float) (viewState.zoom * p.x / p.z), y = (float) (viewState.zoom * p.y / p.z);
			if (pen)
				lines.lineTo(x, y);
			else
				lines.moveTo(x, y);
			pen = true;
		}
	}

	@Override
	public void project(double t, Point2D out)
	{
		OrbitData d = data();
		at(d, t, point);
		if (point.z <= 0.0)
		{
			out.setLocation(Double.NaN, Double.NaN);
			return;
		}
		out.setLocation(viewState.zoom * point.x / point.z, viewState.zoom * point.y / point.z);
	}

	/** Position at parameter t, interpolated between the samples around its time. */
	private static void at(OrbitData d, double t, Point3 out)
	{
		double t0 = d.minValue(), range = d.maxValue() - t0;
		double time = t0 + t * range;
		int best = 0;
		for (int i = 0; i < d.sampleCount; i++)
			if (Math.abs(d.times[i] - time) < Math.abs(d.times[best] - time))
				best = i;
		out.setFrom(d.positions[best]);
		// The neighbour on the other side of the wanted time, for interpolation.
		for (int j = best - 1; j <= best + 1; j += 2)
		{
			if (j < 0 || j >= d.sampleCount)
				continue;
			double tb = d.times[best], tj = d.times[j];
			// A negative product means the neighbour lies on the other side of the wanted time.
			// For example, times 0, 10 and 20 with t 0.3 give time 6, nearest sample 10 and
			// neighbour 0, so f is 0.4. An exact hit, or a time past the end samples, keeps the
			// nearest position.
			if ((tj - time) * (tb - time) < 0)
			{
				double f = (time - tb) / (tj - tb);
				Point3 p = d.positions[best], q = d.positions[j];
				out.set(p.x + f * (q.x - p.x), p.y + f * (q.y - p.y), p.z + f * (q.z - p.z));
				return;
			}
		}
	}

	@Override
	public void plotPoint(double t, String label)
	{
		project(t, a);
		if (Double.isNaN(a.getX()))
			return;
		float x = (float) a.getX(), y = (float) a.getY();
		if (pointSize > 0)
			dots.append(new Ellipse2D.Float(x - 0.5F * pointSize, y - 0.5F * pointSize, pointSize, pointSize), false);
		if (label == null)
			return;
		// The tick is across the track (or along it), its direction from a nearby point.
		project(Math.min(1.0, t + 1e-3), b);
		double dx = b.getX() - x, dy = b.getY() - y;
		// Uses a backward difference at the end of the track, or where the forward point is behind
		// the eye or lies on the same pixel.
		if (Double.isNaN(dx) || dx == 0 && dy == 0)
		{
			project(Math.max(0.0, t - 1e-3), b);
			dx = x - b.getX();
			dy = y - b.getY();
		}
		double length = Math.sqrt(dx * dx + dy * dy);
		double ux = 1, uy = 0;
		if (length > 0 && !Double.isNaN(length))
		{
			ux = dx / length;
			uy = dy / length;
		}
		// PARALLEL ticks run along the track; otherwise the unit direction is turned a quarter
		// turn so the tick crosses it.
		double tx = markerStyle == GridOrientation.PARALLEL ? ux : -uy;
		double ty = markerStyle == GridOrientation.PARALLEL ? uy : ux;
		double side = labelStyle == GridSide.OUTSIDE ? 1.0 : -1.0;
		lines.moveTo(x, y);
		lines.lineTo((float) (x + side * tx * tickLength), (float) (y + side * ty * tickLength));
		labels.add(label);
		// The third value is the tick's horizontal sign, which end uses to tell which side of the
		// tick the label goes on.
		labelPoints.add(new float[] {(float) (x + side * tx * (tickLength + 3)), (float) (y + side * ty * (tickLength + 3)), (float) (side * tx)});
	}

	@Override
	public void begin()
	{
		graphics.draw(lines);
		graphics.fill(dots);
		lines.reset();
		dots.reset();
	}

	@Override
	public void end()
	{
		for (int i = 0; i < labels.size(); i++)
		{
			float[] p = labelPoints.get(i);
			String text = labels.get(i);
			// Labels left of their tick end there.
			float x = p[2] < 0 ? p[0] - graphics.getFontMetrics().stringWidth(text) : p[0];
			// Adding half the ascent to the baseline centres the text roughly on the tick's end.
			graphics.drawString(text, x, p[1] + 0.5F * graphics.getFontMetrics().getAscent());
		}
		labels.clear();
		labelPoints.clear();
	}
}
