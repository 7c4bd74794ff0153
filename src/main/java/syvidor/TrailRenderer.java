package syvidor;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/** Renders the orbit data of a view as a trail with optional
	markers. */
public final class TrailRenderer {
	private static final int OUTSIDE_STYLE       = GridSide.OUTSIDE,
							 PERPENDICULAR_STYLE = GridOrientation.PERPENDICULAR;

	/** The view being rendered. */
	private ViewState viewState;

	/** Reference to the Graphics2D to draw points and lines. */
	private Graphics2D g;

	/** The plot drawing the trail. */
	private Plot plot;

	private boolean showOrbit,
					showLabels,
					showMarkers;

	private UnitConverter labelConverter;

	private final Point2D scratchPoint = new Point2D.Double();

	/** Construct a TrailRenderer to use the specified view
		output.
		@param g The Graphics2D to draw into. */
    public TrailRenderer(ViewState viewState, Graphics2D g) {
		labelConverter = UnitConverters.DEFAULT;

		this.viewState = viewState;
		this.g   = g;
		this.plot = new DefaultPlot(viewState, g);

		// Resize the plot, shifting the margins by the change in size
		int size = 150;
		// The margins shift by the difference between the old and new size, here 150, so the plot
		// grows or shrinks from fixed outer bounds.
		int posOffset = 150 - plot.size;
		plot.marginLeft += -posOffset;
		plot.marginRight += posOffset;
		plot.marginTop += -posOffset;
		plot.marginBottom += posOffset;
		plot.size = size;

		// showLabels is still false during construction, so the point size starts at 0 until
		// configure sets it.
		plot.pointSize = showLabels ? 3 : 0;

		plot.tickLength = 5;
		plot.labelStyle = OUTSIDE_STYLE;
		plot.markerStyle = PERPENDICULAR_STYLE;
    }

    protected final void finalize() throws Throwable {
		super.finalize();
    }

    public final String toString() {
		return this.getClass().getName();
    }

    public final void setData(OrbitData result) {
		this.plot.orbit = result;
    }

    /** Set the options for rendering the trail.
		@param showOrbit whether to draw the trail line.
		@param showLabels whether to show points along the trail.
		@param showMarkers whether to mark individual data points.
		@param labelConverter converter applied to the values of marked points. */
	public final void configure(boolean showOrbit, boolean showLabels,
								boolean showMarkers,
								UnitConverter labelConverter) {
		this.showOrbit = showOrbit;

		this.showLabels = showLabels;
		this.plot.pointSize = showLabels ? 3 : 0;

		this.showMarkers = showMarkers;

		this.labelConverter = labelConverter;
    }

    /** Render the set orbital data with the configured options. */
	public final void render() {
		final OrbitData result = (OrbitData)plot.orbit;
		final int size = result.sampleCount;

		plot.pointCount = size;

		if (showOrbit) {
			plot.drawLine(0, 1);
		}

		if (showLabels || showMarkers) {
			final double y0 = result.minValue();
			// If every value is equal the range is zero, and every value is scaled to 0.
			final double invRange = result.maxValue() > y0 ? 1 / (result.maxValue() - y0) : 0;

			// An infinite last point makes the first sample count as far enough.
			double xLast = Double.POSITIVE_INFINITY, yLast = xLast;
			boolean showPoint = false,
					marked = false;

			for (int i = 0; i < size; i++) {
				final double z = result.valueAt(i);
				final double trackFraction = (z - y0) * invRange;
				plot.project(trackFraction, this.scratchPoint);

				// Markers need 30 pixels of distance from the last kept point
				final boolean farEnough = this.scratchPoint.distanceSq(xLast, yLast) >= 900;
				final boolean mark = showMarkers && farEnough;

				if (mark) {
					showPoint = true;
				} else {
					// A plain point needs at least 6 pixels (36 squared) from the last kept point.
					showPoint = this.scratchPoint.distanceSq(xLast, yLast) >= 36;
				}
				marked = mark;

				if (showPoint) {
					plot.plotPoint(trackFraction, marked ? labelConverter.convert(z) : null);
				}

				// The last kept point advances only on far-enough samples, even when no marker is
				// drawn.
				if (farEnough) {
					xLast = this.scratchPoint.getX();
					yLast = this.scratchPoint.getY();
				}
			}
		}
    }

    public final void finishDrawing() {
		plot.begin();
		plot.end();
    }
}
