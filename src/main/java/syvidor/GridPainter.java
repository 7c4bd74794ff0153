package syvidor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * Draws coordinate grids, fundamental circles and poles on the sky (directions at infinity), and
 * grids, parallels and meridians on a body's surface. Strokes, fonts and colours are the
 * Graphics2D's; the weight scales the colour's alpha.
 */
public final class GridPainter
{
	/** Label sides of the surface grids. */
	public static final int LATITUDE_SIDE = GridSide.INSIDE;
	public static final int LONGITUDE_SIDE = GridSide.OUTSIDE;

	/** Nice line spacings, in degrees. */
	private static final double[] STEPS = {1.0 / 60, 2.0 / 60, 5.0 / 60, 10.0 / 60, 0.25, 0.5, 1, 2, 5, 10, 15, 30};

	/**
	 * Multiply the label gap for each axis's step choice; 2 asks for twice the spacing.
	 */
	public double latitudeScale = 1.0;
	public double longitudeScale = 1.0;
	/** Smallest and largest wanted distance between labelled lines, in pixels. */
	public int minLabelGap = 100;
	public int maxLabelGap = 250;
	/**
	 * Counted per drawGrid or drawCircle call; both reset the count.
	 */
	public int maxLabels = Integer.MAX_VALUE;
	public int latitudeLabelSide = GridSide.INSIDE;
	public int longitudeLabelSide = GridSide.OUTSIDE;
	public int latitudeLabelOrientation = GridOrientation.PARALLEL;
	public int longitudeLabelOrientation = GridOrientation.HORIZONTAL;
	/** Line density of body grids: 1 draws every 10 degrees. */
	public double density = 1.0;
	/** The body's shape for surface grids. */
	public OblateSpheroid shape;

	private final ViewState viewState;
	private final Graphics2D graphics;
	private double weight = 1.0;
	private boolean linesShown;
	private AngleFormat latitudeFormat = new AngleFormat(AngleUnit.DEGREES, (byte) 0);
	private AngleFormat longitudeFormat = new AngleFormat(AngleUnit.DEGREES, (byte) 0);
	/**
	 * Scratch state reused by every call, so one painter must not draw from two threads at once.
	 */
	private final Path2D path = new Path2D.Float();
	private final Vector3 direction = new Vector3();
	private final Point3 point = new Point3();
	private final double[] screen = new double[2];
	private int labelCount;

	public GridPainter(ViewState viewState, Graphics2D graphics)
	{
		this.viewState = viewState;
		this.graphics = graphics;
	}

	/** @param weight alpha factor of the lines, 0 to 1. */
	public void setWeight(double weight)
	{
		this.weight = weight;
	}

	public void setUnits(AngleUnit latitude, AngleUnit longitude)
	{
		setLatitudeUnit(latitude);
		setLongitudeUnit(longitude);
	}

	public void setLatitudeUnit(AngleUnit unit)
	{
		latitudeFormat = new AngleFormat(unit, (byte) 0);
	}

	public void setLongitudeUnit(AngleUnit unit)
	{
		longitudeFormat = new AngleFormat(unit, (byte) 0);
	}

	/** @param shown true when the fundamental circle and its poles are drawn separately, so the grid leaves them out. */
	public void setLinesShown(boolean shown)
	{
		linesShown = shown;
	}

	/**
	 * Draws the parallels and meridians of a frame with labels.
	 * @param frame maps world directions into the grid's frame.
	 */
	public void drawGrid(Matrix3 frame)
	{
		// A pixel near the centre spans about 1/zoom rad, as project multiplies by zoom over z.
		double pixelAngle = 1.0 / viewState.zoom;
		// Zoom 1000 and a 100 px gap give 0.1 rad, 5.7 degrees, so a step of 10.
		double latStep = step(minLabelGap * pixelAngle * latitudeScale);
		double lonStep = step(minLabelGap * pixelAngle * longitudeScale);
		// The view centre in grid coordinates tells where labels go.
		direction.set(0, 0, 1);
		toWorld(direction);
		direction.accept(frame);
		// Rounding can push z past ±1, where asin would return NaN.
		double centreLat = Math.asin(Math.max(-1, Math.min(1, direction.z)));
		double centreLon = Math.atan2(direction.y, direction.x);
		Color color = graphics.getColor();
		graphics.setColor(weighted(color));
		labelCount = 0;
		path.reset();
		// Starts a step above -90 and stops short of 90, skipping the poles; 1e-9 absorbs rounding
		// of the repeated additions. Step 30 gives -60, -30, 0, 30, 60.
		for (double lat = -90 + latStep; lat < 90 - 1e-9; lat += latStep)
		{
			// The equator is left to drawCircle; the tolerance is needed as lat is summed, not
			// exact.
			if (linesShown && Math.abs(lat) < 1e-9)
				continue;
			parallel(frame, Math.toRadians(lat), path);
		}
		// 360 is the same meridian as 0.
		for (double lon = 0; lon < 360 - 1e-9; lon += lonStep)
			meridian(frame, Math.toRadians(lon), path);
		graphics.draw(path);
		// Restored before labelling, so labels keep the full alpha.
		graphics.setColor(color);
		// Parallels are labelled along the central meridian, meridians along the central parallel
		// (the equator when the centre is far from it).
		double labelLon = Math.toRadians(Math.round(Math.toDegrees(centreLon) / lonStep) * lonStep);
		for (double lat = -90 + latStep; lat < 90 - 1e-9; lat += latStep)
		{
			if (linesShown && Math.abs(lat) < 1e-9)
				continue;
			double phi = Math.toRadians(lat);
			label(frame, phi, labelLon + 0.5 * Math.toRadians(lonStep), latitudeFormat.format(phi), 0, latitudeLabelSide, latitudeLabelOrientation);
		}
		double labelLat = Math.toRadians(Math.round(Math.toDegrees(centreLat) / latStep) * latStep);
		// Near a pole the meridians crowd together, so their labels move to the equator.
		if (Math.abs(labelLat) > Math.toRadians(80))
			labelLat = 0;
		for (double lon = 0; lon < 360 - 1e-9; lon += lonStep)
		{
			double lambda = Math.toRadians(lon);
			label(frame, labelLat + 0.5 * Math.toRadians(latStep), lambda, longitudeFormat.format(lambda), 1, longitudeLabelSide, longitudeLabelOrientation);
		}
	}

	/**
	 * Draws one parallel of a frame with its label; at +-pi/2 a labelled pole mark.
	 */
	public void drawCircle(double latitude, String label, Matrix3 frame)
	{
		Color color = graphics.getColor();
		labelCount = 0;
		// The pole of a parallel is a point, drawn as a 9 px cross with the label 5 px up and to
		// the right.
		if (Math.abs(latitude) >= 0.5 * Math.PI - 1e-9)
		{
			direction.set(0, 0, Math.signum(latitude));
			fromGrid(frame, direction);
			if (project(direction))
			{
				float x = (float) screen[0];
				float y = (float) screen[1];
				path.reset();
				path.moveTo(x - 4, y);
				path.lineTo(x + 4, y);
				path.moveTo(x, y - 4);
				path.lineTo(x, y + 4);
				graphics.setColor(weighted(color));
				graphics.draw(path);
				graphics.setColor(color);
				graphics.drawString(label, x + 5, y - 5);
			}
			return;
		}
		path.reset();
		parallel(frame, latitude, path);
		graphics.setColor(weighted(color));
		graphics.draw(path);
		graphics.setColor(color);
		// The label goes where the circle passes closest to the view centre.
		double best = Double.MAX_VALUE;
		double bestLon = 0;
		// Sampled every degree; screen coordinates are 0 at the view centre, so d is the squared
		// distance from it.
		for (int i = 0; i < 360; i++)
		{
			double lon = Math.toRadians(i);
			gridDirection(latitude, lon, direction);
			fromGrid(frame, direction);
			if (project(direction))
			{
				double d = screen[0] * screen[0] + screen[1] * screen[1];
				if (d < best)
				{
					best = d;
					bestLon = lon;
				}
			}
		}
		// No sampled point in front of the viewer: no label.
		if (best < Double.MAX_VALUE)
			label(frame, latitude, bestLon, label, 0, GridSide.INSIDE, GridOrientation.PARALLEL);
	}

	/** Fills the part of the sky below latitude 0 of the frame with the current colour. */
	public void fillBelow(RotationMatrix frame)
	{
		int w = viewState.viewWidth;
		int h = viewState.viewHeight;
		// 2 px cells trade edge detail for speed; each row is filled in runs.
		int cell = 2;
		for (int y = -h / 2; y < h / 2; y += cell)
		{
			int start = Integer.MIN_VALUE;
			// The extra step at x = w/2 counts as not below, closing a run that reaches the right
			// edge.
			for (int x = -w / 2; x <= w / 2; x += cell)
			{
				boolean below = false;
				if (x < w / 2)
				{
					// The cell's centre as a view direction, with z = zoom as project expects.
					direction.set(x + 0.5 * cell, y + 0.5 * cell, viewState.zoom);
					toWorld(direction);
					direction.accept(frame);
					below = direction.z < 0.0;
				}
				if (below && start == Integer.MIN_VALUE)
					start = x;
				else if (!below && start != Integer.MIN_VALUE)
				{
					graphics.fillRect(start, y, x - start, cell);
					start = Integer.MIN_VALUE;
				}
			}
		}
	}

	/** Draws parallels and meridians on the body's surface (near side), every 10 degrees over the density. */
	public void drawBodyGrid(MotionState body)
	{
		// Density 2 gives 5 degrees.
		double step = Math.toRadians(10.0) / density;
		path.reset();
		// Begins one step from the south pole and stops short of the north pole.
		for (double lat = -0.5 * Math.PI + step; lat < 0.5 * Math.PI - 1e-9; lat += step)
			surfaceLine(body, lat, 0, lat, 2 * Math.PI, path);
		for (double lon = 0; lon < 2 * Math.PI - 1e-9; lon += step)
			surfaceLine(body, -0.5 * Math.PI, lon, 0.5 * Math.PI, lon, path);
		graphics.draw(path);
	}

	/** Draws one parallel on the body's surface with its label. */
	public void drawParallel(double latitude, String label, MotionState body)
	{
		path.reset();
		surfaceLine(body, latitude, 0, latitude, 2 * Math.PI, path);
		graphics.draw(path);
		surfaceLabel(body, latitude, label, latitudeLabelSide);
	}

	/** Draws the prime meridian on the body's surface with its label. */
	public void drawMeridian(String label, MotionState body)
	{
		path.reset();
		surfaceLine(body, -0.5 * Math.PI, 0, 0.5 * Math.PI, 0, path);
		graphics.draw(path);
		// Labelled only when the point at latitude 0, longitude 0 faces the viewer.
		if (surfacePoint(body, 0, 0, point) && project(point))
			graphics.drawString(label, (float) screen[0] + 4, (float) screen[1] - 4);
	}

	private Color weighted(Color c)
	{
		// Weight must stay within 0 to 1; outside it the alpha leaves 0 to 255 and Color throws.
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), (int) Math.round(c.getAlpha() * weight));
	}

	/** The nicest spacing (degrees) not below the given angle (radians). */
	private static double step(double angle)
	{
		// 0.3 degrees gives 0.5; anything above 30 still gives 30, closer than asked.
		double degrees = Math.toDegrees(angle);
		for (double s : STEPS)
			if (s >= degrees)
				return s;
		return STEPS[STEPS.length - 1];
	}

	private static void gridDirection(double lat, double lon, Vector3 out)
	{
		double c = Math.cos(lat);
		out.set(c * Math.cos(lon), c * Math.sin(lon), Math.sin(lat));
	}

	/** Grid frame to view coordinates (a direction). */
	private void fromGrid(Matrix3 frame, Vector3 v)
	{
		// The frame maps world into grid coordinates; its transpose maps back.
		transposeTimes(frame, v);
		v.accept(viewState.orientation.rotation);
	}

	/** View to world coordinates (a direction). */
	private void toWorld(Vector3 v)
	{
		// The orientation maps world to view; its transpose maps back.
		transposeTimes(viewState.orientation.rotation, v);
	}

	/** Multiplies v by the transpose of m, in place. */
	private static void transposeTimes(Matrix3 m, Vector3 v)
	{
		// Row i of the transpose is column i of m.
		double x = m.getM00() * v.x + m.getM10() * v.y + m.getM20() * v.z;
		double y = m.getM01() * v.x + m.getM11() * v.y + m.getM21() * v.z;
		double z = m.getM02() * v.x + m.getM12() * v.y + m.getM22() * v.z;
		v.set(x, y, z);
	}

	/** Projects a view-space direction or point into screen[]; false when it is behind the viewer. */
	private boolean project(Vector3 v)
	{
		return project(v.x, v.y, v.z);
	}

	private boolean project(Point3 p)
	{
		return project(p.x, p.y, p.z);
	}

	private boolean project(double x, double y, double z)
	{
		// At or behind the viewer; the margin avoids huge values near z = 0.
		if (z <= 1e-9)
			return false;
		screen[0] = viewState.zoom * x / z;
		screen[1] = viewState.zoom * y / z;
		return true;
	}

	private void parallel(Matrix3 frame, double lat, Path2D out)
	{
		int n = segments();
		boolean pen = false;
		// Point n repeats point 0, so the circle closes.
		for (int i = 0; i <= n; i++)
		{
			gridDirection(lat, 2 * Math.PI * i / n, direction);
			fromGrid(frame, direction);
			pen = addPoint(out, project(direction), pen);
		}
	}

	private void meridian(Matrix3 frame, double lon, Path2D out)
	{
		// Pole to pole is half a circle, so half the segments.
		int n = segments() / 2;
		boolean pen = false;
		for (int i = 0; i <= n; i++)
		{
			gridDirection(-0.5 * Math.PI + Math.PI * i / n, lon, direction);
			fromGrid(frame, direction);
			pen = addPoint(out, project(direction), pen);
		}
	}

	/** Segments of a full circle: about one per 10 pixels at the view's scale. */
	private int segments()
	{
		// Zoom 1000 gives 628; always between 120 and 4000.
		return (int) Math.max(120, Math.min(4000, 2 * Math.PI * viewState.zoom / 10));
	}

	private boolean addPoint(Path2D out, boolean visible, boolean pen)
	{
		// Off by more than 1e5 px lifts the pen; written as !(≤) so NaN counts as off too.
		if (!visible || !(Math.abs(screen[0]) <= 1e5 && Math.abs(screen[1]) <= 1e5))
			return false;
		if (pen)
			out.lineTo((float) screen[0], (float) screen[1]);
		else
			out.moveTo((float) screen[0], (float) screen[1]);
		// Any point that lifted the pen starts a new piece, so no line bridges a hidden stretch.
		return true;
	}

	/**
	 * Draws a label at a grid point when it is on screen, away from the edges, and labels are left.
	 * @param kind 0 for a parallel (runs along the longitude), 1 for a meridian.
	 */
	private void label(Matrix3 frame, double lat, double lon, String text, int kind, int side, int orientation)
	{
		if (labelCount >= maxLabels)
			return;
		gridDirection(lat, lon, direction);
		fromGrid(frame, direction);
		if (!project(direction))
			return;
		double x = screen[0];
		double y = screen[1];
		// Labels keep 10 px from the view edges.
		if (Math.abs(x) > 0.5 * viewState.viewWidth - 10 || Math.abs(y) > 0.5 * viewState.viewHeight - 10)
			return;
		// The direction of the line at this point, from a nearby point.
		double d = 1e-3;
		if (kind == 0)
			gridDirection(lat, lon + d, direction);
		else
			gridDirection(lat + d, lon, direction);
		fromGrid(frame, direction);
		double angle = 0;
		if (project(direction))
			angle = Math.atan2(screen[1] - y, screen[0] - x);
		drawLabel(text, x, y, angle, side, orientation);
	}

	private void drawLabel(String text, double x, double y, double lineAngle, int side, int orientation)
	{
		FontMetrics fm = graphics.getFontMetrics();
		double rotation;
		switch (orientation)
		{
		case GridOrientation.PARALLEL:
			rotation = lineAngle;
			break;
		case GridOrientation.PERPENDICULAR:
			rotation = lineAngle + 0.5 * Math.PI;
			break;
		default:
			rotation = 0;
			break;
		}
		// Keep text upright.
		if (Math.cos(rotation) < 0)
			rotation += Math.PI;
		// Inside sets the text just above the line, outside just below, in the rotated frame.
		double gap = side == GridSide.INSIDE ? -fm.getDescent() - 2 : fm.getAscent() + 2;
		// Restored so translate and rotate do not build up across labels.
		AffineTransform saved = graphics.getTransform();
		graphics.translate(x, y);
		graphics.rotate(rotation);
		graphics.drawString(text, 3.0F, (float) gap);
		graphics.setTransform(saved);
		labelCount++;
	}

	/** A surface point of the body, in view coordinates; false when it is on the far side. */
	private boolean surfacePoint(MotionState body, double lat, double lon, Point3 out)
	{
		// Treated as a sphere of the shape's radius; without a shape, of radius 1.
		double r = shape == null ? 1.0 : shape.getRadius();
		double c = Math.cos(lat);
		out.set(r * c * Math.cos(lon), r * c * Math.sin(lon), r * Math.sin(lat));
		out.applyMotion(body);
		out.applyMotion(viewState.orientation);
		// The centre, in view coordinates.
		bodyCentre.setZero();
		bodyCentre.applyMotion(body);
		bodyCentre.applyMotion(viewState.orientation);
		// Near side: the outward normal points towards the viewer.
		double nx = out.x - bodyCentre.x;
		double ny = out.y - bodyCentre.y;
		double nz = out.z - bodyCentre.z;
		// The viewer is at the origin: the normal must point against the direction to the point.
		return nx * out.x + ny * out.y + nz * out.z < 0.0;
	}

	private final Point3 bodyCentre = new Point3();

	private void surfaceLine(MotionState body, double lat0, double lon0, double lat1, double lon1, Path2D out)
	{
		// 144 steps, 2.5 degrees each over a full parallel.
		int n = 144;
		boolean pen = false;
		for (int i = 0; i <= n; i++)
		{
			double t = (double) i / n;
			boolean visible = surfacePoint(body, lat0 + t * (lat1 - lat0), lon0 + t * (lon1 - lon0), point) && project(point);
			pen = addPoint(out, visible, pen);
		}
	}

	private void surfaceLabel(MotionState body, double lat, String text, int side)
	{
		// At the visible point of the parallel nearest the body's limb-facing centre line.
		double best = Double.MAX_VALUE;
		double bx = 0, by = 0;
		// Every 5 degrees; the smallest |x| is the visible point nearest the vertical through the
		// view centre.
		for (int i = 0; i < 72; i++)
		{
			if (surfacePoint(body, lat, Math.toRadians(5 * i), point) && project(point))
			{
				double d = Math.abs(screen[0]);
				if (d < best)
				{
					best = d;
					bx = screen[0];
					by = screen[1];
				}
			}
		}
		if (best < Double.MAX_VALUE)
			drawLabel(text, bx, by, 0, side, GridOrientation.HORIZONTAL);
	}
}
