package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Everything one sky view shows and how: the camera, the projection, the brightness, what is
 * fixed and viewed from, and the display switches. Streamed with the view.
 */
public final class ViewState
{
	/** Version of the stream written by write. */
	private static final byte VERSION = 1;

	/** Universe to view coordinates; the camera looks along +z, x to the right, y down. */
	public MotionState orientation = new MotionState();

	/** Pixels per unit of tan(angle) from the view axis: screen = zoom * (x/z, y/z). */
	public double zoom = 600.0;

	/** Brightness: pixel brightness per unit irradiance. */
	public double scale = 1.0;

	public double panScale = 1.0;

	public double offset;

	/**
	 * The view size is not part of the stream; read keeps whatever width and height were set.
	 */
	public int viewWidth = 640;

	public int viewHeight = 480;

	/** The camera position in universe coordinates. */
	public Point3 viewPosition = new Point3();

	/** The observer's velocity. */
	public Vector3 viewVelocity = new Vector3();

	/** The fixed object (the one the view turns about). */
	public FocusState focus = new FocusState(2);

	/** What the view is seen from. */
	public FocusState selection = new FocusState(0);

	/**
	 * Bodies in the selection draw bold through the level methods; the selection is streamed as a
	 * count followed by the ids.
	 */
	public SelectionModel selectionModel = new SelectionModel();

	public RenderOptions renderOptions = new RenderOptions();

	/**
	 * Not streamed, like the site option, the point scale and the body grid density.
	 */
	public IntensityCurve style = new ParameterizedCurve(0.5F);

	/** Measured lines on the sky. */
	public PairList pairs = new PairList();

	public SiteOption siteOption = new SiteOption();

	public boolean showLabels;
	public boolean showAxes;
	public boolean alternateCursor;
	public boolean labelsVisible;
	public boolean showOrbits;
	public boolean showObjects;
	public boolean detailed;
	public boolean showTicks;
	public boolean showRings;
	public boolean showSurface;
	public boolean showGridLines;
	public boolean active;
	public boolean planetaryAberration;
	public boolean lightAberration;
	public boolean editable = true;
	public boolean showBodies = true;
	public boolean showBodyLabels = true;
	public boolean showBodyMarkers;
	public boolean showSkyLabels;
	public boolean showSkyMarkers;

	// Chart switches read by the renderer.
	boolean showAccelerations;
	boolean showAccelerationsPerBody;
	boolean showClosestApproaches;
	boolean showClosestApproachesPerBody;
	boolean showDistances;
	boolean showDistancesPerBody;
	boolean showOrbitMarks;
	boolean showOrbitMarksPerBody;
	boolean showOrbitPoints;
	boolean showOrbitPointsPerBody;
	boolean showSeparations;
	boolean showSeparationsPerBody;
	boolean showVelocities;
	boolean showVelocitiesPerBody;
	boolean showLabelsPerBody;
	boolean showOrbitsPerBody;
	boolean showBodyEcliptic;
	boolean showBodyEclipticGrid;
	boolean showBodyEquator;
	boolean showBodyEquatorialGrid;
	boolean showCenterGrid;
	boolean showDebugInfo;
	boolean showEcliptic;
	boolean showEquator;
	boolean showEquatorialGrid;
	boolean showGalacticGrid;
	boolean showGalacticPlane;
	boolean showHorizon;
	boolean showHorizonGrid;
	boolean showImageDialog;
	boolean showMagnitudeLegend;
	boolean showSceneBoundaries;
	boolean showSceneLabels;
	boolean showSceneLines;
	boolean showSkyObjects;
	boolean fullSky;
	boolean grayscale;
	boolean flushPixels;
	/** Scene segments as wide as their bodies' brightness, or thick. */
	public boolean brightnessWidths;
	public boolean thickLines;

	/** Size factor of star images. */
	double pointScale = 1.0;

	/** Meridian and parallel spacing factor of body grids. */
	public double bodyGridDensity = 1.0;

	/** Pixel brightness below which a star is not drawn (half of one grey step). */
	private static final double STAR_THRESHOLD = 1.0 / 512.0;

	/** Pixel brightness below which a lit (non-luminous) body is not drawn. */
	private static final double PARTICLE_THRESHOLD = 1.0 / 256.0;

	@Override
	public String toString()
	{
		// Only the class name, not the state.
		return getClass().getName();
	}

	public double getPointScale() {return pointScale;}
	public double getStarThreshold() {return STAR_THRESHOLD;}
	public double getParticleThreshold() {return PARTICLE_THRESHOLD;}

	/** The faintest magnitude that still shows as a star at the current brightness. */
	public double getLimitingMagnitude()
	{
		// With scale 1 the threshold irradiance is 1/512. Doubling scale halves it, so the
		// limiting magnitude grows by about 0.75.
		return Astrophysics.luminosityToMagnitude(STAR_THRESHOLD / scale);
	}

	public boolean isFullSky() {return fullSky;}
	public boolean isGrayscale() {return grayscale;}
	public boolean shouldFlushPixels() {return flushPixels;}

	public boolean showAccelerations() {return showAccelerations;}
	public boolean showAccelerationsPerBody() {return showAccelerationsPerBody;}
	public boolean showClosestApproaches() {return showClosestApproaches;}
	public boolean showClosestApproachesPerBody() {return showClosestApproachesPerBody;}
	public boolean showDistances() {return showDistances;}
	public boolean showDistancesPerBody() {return showDistancesPerBody;}
	public boolean showOrbitMarks() {return showOrbitMarks;}
	public boolean showOrbitMarksPerBody() {return showOrbitMarksPerBody;}
	public boolean showOrbitPoints() {return showOrbitPoints;}
	public boolean showOrbitPointsPerBody() {return showOrbitPointsPerBody;}
	public boolean showSeparations() {return showSeparations;}
	public boolean showSeparationsPerBody() {return showSeparationsPerBody;}
	public boolean showVelocities() {return showVelocities;}
	public boolean showVelocitiesPerBody() {return showVelocitiesPerBody;}
	public boolean showLabelsPerBody() {return showLabelsPerBody;}
	public boolean showOrbitsPerBody() {return showOrbitsPerBody;}
	public boolean showBodyEcliptic() {return showBodyEcliptic;}
	public boolean showBodyEclipticGrid() {return showBodyEclipticGrid;}
	public boolean showBodyEquator() {return showBodyEquator;}
	public boolean showBodyEquatorialGrid() {return showBodyEquatorialGrid;}
	public boolean showCenterGrid() {return showCenterGrid;}
	public boolean showDebugInfo() {return showDebugInfo;}
	public boolean showEcliptic() {return showEcliptic;}
	/** The ecliptic grid is the view's grid lines. */
	public boolean showEclipticGrid() {return showGridLines;}
	public boolean showEquator() {return showEquator;}
	public boolean showEquatorialGrid() {return showEquatorialGrid;}
	public boolean showGalacticGrid() {return showGalacticGrid;}
	public boolean showGalacticPlane() {return showGalacticPlane;}
	public boolean showHorizon() {return showHorizon;}
	public boolean showHorizonGrid() {return showHorizonGrid;}
	public boolean showImageDialog() {return showImageDialog;}
	public boolean showMagnitudeLegend() {return showMagnitudeLegend;}
	public boolean showSceneBoundaries() {return showSceneBoundaries;}
	public boolean showSceneLabels() {return showSceneLabels;}
	public boolean showSceneLines() {return showSceneLines;}
	/**
	 * Either showSkyObjects or showObjects turns sky objects on.
	 */
	public boolean showSkyObjects() {return showSkyObjects || showObjects;}

	// Levels: 0 off, 1 thin, 2 bold. A switch for all bodies draws every body thin and the selected
	// ones bold; the per-body switch draws only the selected bodies.

	public int orbitLevel(int bodyId) {return level(showOrbits, showOrbitsPerBody, bodyId);}
	public int orbitPointLevel(int bodyId) {return level(showOrbitPoints, showOrbitPointsPerBody, bodyId);}
	public int orbitMarkLevel(int bodyId) {return level(showOrbitMarks, showOrbitMarksPerBody, bodyId);}
	public int separationLevel(int bodyId) {return level(showSeparations, showSeparationsPerBody, bodyId);}
	public int distanceLevel(int bodyId) {return level(showDistances, showDistancesPerBody, bodyId);}
	public int closestApproachLevel(int bodyId) {return level(showClosestApproaches, showClosestApproachesPerBody, bodyId);}
	public int labelLevel(int bodyId) {return level(showLabels, showLabelsPerBody, bodyId);}
	public int velocityLevel(int bodyId) {return level(showVelocities, showVelocitiesPerBody, bodyId);}
	public int accelerationLevel(int bodyId) {return level(showAccelerations, showAccelerationsPerBody, bodyId);}

	private int level(boolean all, boolean perBody, int bodyId)
	{
		// A selected body with only the per-body switch on gives 2. An unselected body gives 0
		// with only that switch, and 1 with the all-bodies switch.
		if (selectionModel.contains(bodyId))
			return all || perBody ? 2 : 0;
		return all ? 1 : 0;
	}

	public void read(DataInput input) throws IOException
	{
		// A different version byte throws FormatException before any field changes.
		byte version = input.readByte();
		if (version != VERSION)
			throw new FormatException(version);
		// Fields are read in exactly the order write puts them out, so a change to one must be
		// mirrored in the other.
		orientation.read(input);
		zoom = input.readDouble();
		scale = input.readDouble();
		panScale = input.readDouble();
		offset = input.readDouble();
		viewPosition.read(input);
		viewVelocity.read(input);
		focus.read(input);
		selection.read(input);
		renderOptions.read(input);
		pairs.read(input);
		// The old selection is dropped, not merged with the streamed ids.
		selectionModel.clear();
		// A count of zero or less leaves the selection empty.
		for (int n = input.readInt(); --n >= 0; )
			selectionModel.add(input.readInt());
		// The flag count comes from the stream; setFlags pads a short array with false.
		boolean[] flags = new boolean[input.readInt()];
		for (int i = 0; i < flags.length; i++)
			flags[i] = input.readBoolean();
		setFlags(flags);
	}

	public void write(DataOutput output) throws IOException
	{
		output.writeByte(VERSION);
		orientation.write(output);
		output.writeDouble(zoom);
		output.writeDouble(scale);
		output.writeDouble(panScale);
		output.writeDouble(offset);
		viewPosition.write(output);
		viewVelocity.write(output);
		focus.write(output);
		selection.write(output);
		renderOptions.write(output);
		pairs.write(output);
		// Collected first so the count can go out ahead of the ids.
		List<Integer> selected = new ArrayList<Integer>();
		for (int index : selectionModel)
			selected.add(index);
		output.writeInt(selected.size());
		for (int index : selected)
			output.writeInt(index);
		// Only the flags in getFlags are written. editable, showImageDialog, showDebugInfo,
		// showSkyObjects and flushPixels keep their current values on read.
		boolean[] flags = getFlags();
		output.writeInt(flags.length);
		for (boolean flag : flags)
			output.writeBoolean(flag);
	}

	/** Horizontal coordinates and rise, transit and set times are for the surface location viewed from, if any. */
	void siteFromSelection()
	{
		// The site is copied even when the selection has no target; enabled is then false.
		siteOption.site = selection.target;
		siteOption.enabled = selection.hasTarget();
	}

	/** The display switches in the order of the stream; the View menu's check items name them by index. */
	boolean[] getFlags()
	{
		// Append new switches at the end only. The index is both the stream position and the View
		// menu's item number, and setFlags must use the same indices.
		return new boolean[] {showLabels, showAxes, alternateCursor, labelsVisible, showOrbits, showObjects,
			detailed, showTicks, showRings, showSurface, showGridLines, planetaryAberration, lightAberration,
			showBodies, showBodyLabels, showBodyMarkers, showSkyLabels, showSkyMarkers,
			showLabelsPerBody, showOrbitsPerBody, showOrbitPoints, showOrbitPointsPerBody, showOrbitMarks,
			showOrbitMarksPerBody, showClosestApproaches, showClosestApproachesPerBody, showDistances,
			showDistancesPerBody, showSeparations, showSeparationsPerBody, showVelocities, showVelocitiesPerBody,
			showAccelerations, showAccelerationsPerBody, showEcliptic, showEquator, showEquatorialGrid,
			showGalacticPlane, showGalacticGrid, showHorizon, showHorizonGrid, showBodyEcliptic, showBodyEclipticGrid,
			showBodyEquator, showBodyEquatorialGrid, showCenterGrid, showSceneLines, showSceneLabels,
			showSceneBoundaries, brightnessWidths, thickLines, fullSky, showMagnitudeLegend, grayscale, active};
	}

	/**
	 * Saved flags beyond the current count are ignored. A stream of 40 flags sets f[0] to f[39]
	 * and turns showHorizonGrid through active off.
	 */
	void setFlags(boolean[] saved)
	{
		// A view saved before the chart's switches were streamed has fewer flags: those are off.
		boolean[] f = Arrays.copyOf(saved, Math.max(saved.length, getFlags().length));
		showLabels = f[0]; showAxes = f[1]; alternateCursor = f[2]; labelsVisible = f[3]; showOrbits = f[4];
		showObjects = f[5]; detailed = f[6]; showTicks = f[7]; showRings = f[8]; showSurface = f[9];
		showGridLines = f[10]; planetaryAberration = f[11]; lightAberration = f[12]; showBodies = f[13];
		showBodyLabels = f[14]; showBodyMarkers = f[15]; showSkyLabels = f[16]; showSkyMarkers = f[17];
		showLabelsPerBody = f[18]; showOrbitsPerBody = f[19]; showOrbitPoints = f[20]; showOrbitPointsPerBody = f[21];
		showOrbitMarks = f[22]; showOrbitMarksPerBody = f[23]; showClosestApproaches = f[24];
		showClosestApproachesPerBody = f[25]; showDistances = f[26]; showDistancesPerBody = f[27];
		showSeparations = f[28]; showSeparationsPerBody = f[29]; showVelocities = f[30]; showVelocitiesPerBody = f[31];
		showAccelerations = f[32]; showAccelerationsPerBody = f[33]; showEcliptic = f[34]; showEquator = f[35];
		showEquatorialGrid = f[36]; showGalacticPlane = f[37]; showGalacticGrid = f[38]; showHorizon = f[39];
		showHorizonGrid = f[40]; showBodyEcliptic = f[41]; showBodyEclipticGrid = f[42]; showBodyEquator = f[43];
		showBodyEquatorialGrid = f[44]; showCenterGrid = f[45]; showSceneLines = f[46]; showSceneLabels = f[47];
		showSceneBoundaries = f[48]; brightnessWidths = f[49]; thickLines = f[50]; fullSky = f[51];
		showMagnitudeLegend = f[52]; grayscale = f[53]; active = f[54];
	}
}
