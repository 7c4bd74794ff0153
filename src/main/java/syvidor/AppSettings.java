package syvidor;

import java.util.List;

/**
 * The program's settings, readable without any window. Each value can be set at start with a
 * system property "syvidor.&lt;name&gt;" (for example -Dsyvidor.zoomStep=1.5).
 */
public final class AppSettings
{
	private AppSettings() {}

	private static double number(String name, double value)
	{
		// The property is read on every call, so a getter also sees a property set after start.
		String text = System.getProperty("syvidor." + name);
		if (text == null) return value;
		// Text that does not parse keeps the default: -Dsyvidor.zoomStep=x gives 1.25.
		try {return Double.parseDouble(text.trim());}
		catch (NumberFormatException e) {return value;}
	}

	private static boolean flag(String name, boolean value)
	{
		String text = System.getProperty("syvidor." + name);
		// parseBoolean is true only for "true" in any case, so any other text that is set gives
		// false, not the default.
		return text == null ? value : Boolean.parseBoolean(text.trim());
	}

	//VIEW AND NAVIGATION

	/** @return the angle the view turns per arrow key, rad. */
	public static float getRotationStep() {return (float) number("rotationStep", Math.toRadians(1.0));}

	/** @return the stereo separation at zoom 1 (the angle is this over the zoom), rad. */
	public static double getScaleBase() {return number("scaleBase", 10.0);}

	/** @return the factor of one zoom step. */
	public static double getZoomStep() {return number("zoomStep", 1.25);}

	/** @return the zoom below which the wide view warns of fisheye distortion. */
	public static double getZoomLimit() {return number("zoomLimit", 100.0);}

	/** @return the factor of one brightness or pan step. */
	public static double getPanStep() {return number("panStep", 1.25);}

	/** @return the factor of the view turn of a drag (1: the sky follows the cursor). */
	public static float rotationSpeed() {return (float) number("rotationSpeed", 1.0);}

	/** @return the factor of a move drag (1: half the panel diagonal moves e times nearer). */
	public static float moveSpeed() {return (float) number("moveSpeed", 1.0);}

	/** @return the move along the line of sight per wheel unit, as a fraction of the distance. */
	public static double zoomSpeed() {return number("zoomSpeed", 0.05);}

	/** @return whether dragging with the right button rotates the system. */
	public static boolean isSpinEnabled() {return flag("spin", false);}

	/** @return whether the view follows its fixed object while the scene runs. */
	public static boolean isTrackingEnabled() {return flag("tracking", true);}

	/** @return whether the chart is drawn antialiased. */
	public static boolean isAntialiased() {return flag("antialiased", true);}

	/** @return the factor of the drawn velocity vectors (times the scene's scale, s). */
	public static double velocityVectorScale() {return number("velocityVectorScale", 1.0);}

	/** @return the factor of the drawn acceleration vectors (times the scene's scale, s). */
	public static double accelerationVectorScale() {return number("accelerationVectorScale", 1.0);}

	/** @return the java.time pattern of the dates on the chart. */
	public static String datePattern() {return System.getProperty("syvidor.datePattern", "u MMM d");}

	//EVOLUTION

	/** @return a new force model for the stepper: by its order 2, 4, 6 or 8 a numerical integrator, else KeplerPropagator. */
	public static ForceModel forceModel()
	{
		// The value is truncated to int, so 4.7 selects order 4; anything other than 2, 4, 6 or 8
		// gives KeplerPropagator. Each call returns a new instance.
		switch ((int) number("forceModel", 0))
		{
			case 2: return new SoftenedGravity();
			case 4: return new ForestRuthIntegrator();
			case 6: return new SixthOrderIntegrator();
			case 8: return new EighthOrderIntegrator();
			default: return new KeplerPropagator();
		}
	}

	//DRAW STYLES (colour and font of each kind of chart drawing)

	private static final java.awt.Font CHART_FONT = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10);
	/**
	 * Built once, so every caller of a getter below receives the same DrawStyle instance.
	 */
	private static final DrawStyle ORBIT = style(0x4F8FFF), ALT_ORBIT = style(0x8FBFFF), DISTANCE = style(0xFFBF3F),
		LABEL = style(0xDFDFDF), ECLIPTIC_GRID = style(0xBFBF3F), EQUATORIAL_GRID = style(0x3FBFBF),
		BODY_ECLIPTIC_GRID = style(0xBF8F3F), BODY_EQUATORIAL_GRID = style(0x3F8FBF), GALACTIC_GRID = style(0xBF5FBF),
		HORIZON_GRID = style(0x5FBF5F), SCENE = style(0x9F9F9F), SCENE_BOUNDARY = style(0x6F6F6F),
		VELOCITY_VECTOR = style(0x3FFF3F), ACCELERATION_VECTOR = style(0xFF3F3F), AXIS = style(0xFFFFFF),
		LEGEND = style(0xFFFFFF);

	/**
	 * The colours are opaque 0xRRGGBB values; all styles share the one 10-point SansSerif font.
	 */
	private static DrawStyle style(int rgb) {return new DrawStyle(new java.awt.Color(rgb), CHART_FONT);}

	public static DrawStyle orbitStyle() {return ORBIT;}
	public static DrawStyle altOrbitStyle() {return ALT_ORBIT;}
	public static DrawStyle distanceStyle() {return DISTANCE;}
	public static DrawStyle labelStyle() {return LABEL;}
	public static DrawStyle eclipticGridStyle() {return ECLIPTIC_GRID;}
	public static DrawStyle equatorialGridStyle() {return EQUATORIAL_GRID;}
	public static DrawStyle bodyEclipticGridStyle() {return BODY_ECLIPTIC_GRID;}
	public static DrawStyle bodyEquatorialGridStyle() {return BODY_EQUATORIAL_GRID;}
	public static DrawStyle galacticGridStyle() {return GALACTIC_GRID;}
	public static DrawStyle horizonGridStyle() {return HORIZON_GRID;}
	public static DrawStyle sceneStyle() {return SCENE;}
	public static DrawStyle sceneBoundaryStyle() {return SCENE_BOUNDARY;}
	public static DrawStyle velocityVectorStyle() {return VELOCITY_VECTOR;}
	public static DrawStyle accelerationVectorStyle() {return ACCELERATION_VECTOR;}
	public static DrawStyle axisStyle() {return AXIS;}
	public static DrawStyle legendStyle() {return LEGEND;}

	//PLACES

	/** The surface locations known to the program: Greenwich on the Earth. */
	private static final WeightingList sites = new WeightingList();
	/**
	 * getDefaultSite and observerLocation both take first(), so they rely on this entry being
	 * added first.
	 */
	static
	{
		// The latitude and longitude are given in degrees and stored in radians; body 399 is the
		// one BodyBuilder.isEarth tests for.
		sites.add(new Weighting(399, "", "", "Greenwich", Math.toRadians(51.4769), Math.toRadians(-0.0005), 46.0));
	}

	/** @return the location a view from a body starts at. */
	public static Weighting getDefaultSite() {return sites.first();}

	/** @return the location of the observer the chart draws the horizon for. */
	public static Weighting observerLocation() {return sites.first();}

	/** @return the surface locations the chart marks. */
	public static List<Weighting> surfaceLocations() {return sites;}

	/** Adds locations that are not known yet. */
	public static void addSites(WeightingList chosen)
	{
		// Only adds entries; duplicates are skipped through contains, so they depend on
		// Weighting's equality.
		for (Weighting w : chosen) if (!sites.contains(w)) sites.add(w);
	}

	//CATALOGUE IMPORT

	/** The row chosen in the import window's catalogue list, and whether imported names get the source and epoch year. */
	private static int selectedSourceIndex = (int) number("selectedSource", 0);
	/**
	 * These are read from the properties once, when the class loads; the setters change them for
	 * this run only.
	 */
	private static boolean appendSources = flag("appendSources", false), appendEpochs = flag("appendEpochs", false);

	public static int getSelectedSourceIndex() {return selectedSourceIndex;}
	public static void setSelectedSourceIndex(int index) {selectedSourceIndex = index;}
	public static boolean isAppendSources() {return appendSources;}
	public static void setAppendSources(boolean on) {appendSources = on;}
	public static boolean isAppendEpochs() {return appendEpochs;}
	public static void setAppendEpochs(boolean on) {appendEpochs = on;}

	/**
	 * @return the published address of a catalogue, or, when -Dsyvidor.catalogs names a folder (a path or
	 * a file: URL, e.g. stubs/catalogs), the sample file of that name in it.
	 */
	private static String catalogUrl(String published, String sample)
	{
		String folder = System.getProperty("syvidor.catalogs");
		// An unset or empty property keeps the published address.
		if (folder == null || folder.isEmpty()) return published;
		// A slash is added only when missing: file:stubs/catalogs gives
		// file:stubs/catalogs/jpl-comets.txt.
		if (folder.startsWith("file:")) return folder + (folder.endsWith("/") ? "" : "/") + sample;
		// Any other text is treated as a path and turned into a file: URI; a relative path
		// resolves against the working directory.
		return new java.io.File(folder, sample).toURI().toString();
	}

	public static String getJplCometsUrl() {return catalogUrl("https://ssd.jpl.nasa.gov/dat/ELEMENTS.COMET", "jpl-comets.txt");}
	public static String getJplNumberedAsteroidsUrl() {return catalogUrl("https://ssd.jpl.nasa.gov/dat/ELEMENTS.NUMBR", "jpl-numbered.txt");}
	public static String getJplUnnumberedAsteroidsUrl() {return catalogUrl("https://ssd.jpl.nasa.gov/dat/ELEMENTS.UNNUM", "jpl-unnumbered.txt");}
	public static String getMpcCometsUrl() {return catalogUrl("https://www.minorplanetcenter.net/iau/MPCORB/CometEls.txt", "mpc-comets.txt");}
	/**
	 * The sample's name does not end in .gz, so AsyncLoader reads it without unzipping.
	 */
	public static String getMpcAsteroidsUrl() {return catalogUrl("https://www.minorplanetcenter.net/iau/MPCORB/MPCORB.DAT.gz", "mpcorb.txt");}
	public static String getMpcDailyAsteroidsUrl() {return catalogUrl("https://www.minorplanetcenter.net/iau/MPCORB/DAILY.DAT", "mpc-daily.txt");}
	public static String getLowellAsteroidsUrl() {return catalogUrl("https://ftp.lowell.edu/pub/elgb/astorb.dat.gz", "astorb.txt");}
	/**
	 * This address ends in a slash, unlike the others, which name a file.
	 */
	public static String getEarthSatellitesUrl() {return catalogUrl("https://celestrak.org/NORAD/elements/", "celestrak-stations.txt");}
}
