package syvidor;

import java.awt.geom.Point2D;

/**
 * A plot of a track against its parameter t, 0 at the first value and 1 at the last. Drawing
 * calls are buffered; begin and end together draw and empty the buffer.
 */
public abstract class Plot
{
	public int size = 150;
	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int marginBottom;
	/** Size of plotted points in pixels (0: none). */
	public int pointSize;
	public int tickLength;
	/** GridSide of the labels. */
	public int labelStyle = GridSide.OUTSIDE;
	/** GridOrientation of the ticks. */
	public int markerStyle = GridOrientation.PERPENDICULAR;
	public int pointCount;
	/** The data, an OrbitData. */
	public Object orbit;

	/** Buffers the track from t = from to t = to. */
	public abstract void drawLine(int from, int to);

	/** The screen point of parameter t, or NaN when it is not on screen. */
	public abstract void project(double t, Point2D out);

	/** Buffers a point at t, with a tick and label unless label is null. */
	public abstract void plotPoint(double t, String label);

	public abstract void begin();

	public abstract void end();
}
