/*
 * Draws one frame of a sky chart into a fixed-size RGB image. The constructor creates the image, a
 * Graphics2D translated to the image centre, and painters that all draw through it. render(pass)
 * then paints layers in a fixed order: background, coordinate grids, scene outlines, orbits,
 * pairwise lines, labels, vectors and markers, then centre grid, legend and debug text. Primary
 * and secondary painters batch fully opaque thin or bold items and are flushed after each loop;
 * tertiary ones take faded items and are flushed at once. Helpers share scratch vectors and
 * overwrite them on each call; pass 1 caches the pixels and pass 2 overlays them.
 */
package syvidor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;

public class SkyChartRenderer {

    /**
     * Width-2 stroke used wherever an item's level is above 1; level 1 items get thinStroke.
     */
    private static final Stroke boldStroke = new BasicStroke( 2 );
    private static final Stroke thinStroke = new BasicStroke( 1 );
    /**
     * Scene curve and boundary strokes are 1 pixel wide like thinStroke, kept as separate
     * constants for the two scene layers.
     */
    private static final Stroke outlineStroke = new BasicStroke( 1 );
    private static final Stroke highlightStroke = new BasicStroke( 1 );
    private static final Color dimColor = new Color( 35, 35, 35 );
    /**
     * Angle formats used only by drawOverlays for the pole and tilt lines written at the bottom of
     * the image.
     */
    private static final AngleFormat raFormat = new AngleFormat( AngleUnit.HOURS, (byte) 0 );
    private static final AngleFormat decFormat = new AngleFormat( AngleUnit.DEGREES, (byte) 0 );
    private static final AngleFormat tiltFormat = new AngleFormat( AngleUnit.DEGREES, (byte) 0 );
    private static final Color whiteColor = Color.WHITE;
    private static final Font defaultFont = new Font( "SansSerif", Font.PLAIN, 10 );
    /**
     * Metrics for defaultFont come from the default toolkit rather than from the image's graphics;
     * drawTopLine and drawBottomLine use them to space the text lines.
     */
    private static final FontMetrics defaultMetrics = Toolkit.getDefaultToolkit().getFontMetrics( defaultFont );
    /**
     * Dashed 1-pixel stroke with 6-pixel dashes and 6-pixel gaps, used for the equator, tropics,
     * polar circles and meridian in the surface grid.
     */
    private static final Stroke dashedStroke = new BasicStroke( 1.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0F, new float[] { 6.0F, 6.0F }, 0.0F );

    private Scene view;
    private UnitConverters unitConverters;
    private ViewState renderSettings;
    private Overlay objectList;
    private CoordinateLabeler coordinateLabeler;
    private TrackBuilder trackBuilder;

    /**
     * Colours and fonts are read from AppSettings once, when the renderer is built; they are used
     * when flushing the batched painters, while per-item colours are re-read through the *ColorFor
     * helpers on every call.
     */
    private Color primaryColor;
    private Color secondaryColor;
    private Color tertiaryColor;
    private Color labelColor;
    private Font primaryFont;
    private Font boldPrimaryFont;
    private Font labelFont;
    private Font boldLabelFont;

    /**
     * Shared by all three line painters; prepareOrbit loads one orbit into it before each
     * painter.draw().
     */
    private LineRenderer lineRenderer;
    /**
     * Track buffer shared by all three trail renderers and filled by trackBuilder for one body at
     * a time.
     */
    private OrbitData trackData;
    private IconRenderer iconRenderer;
    private MarkerRenderer markerRenderer;
    private BrightStarRenderer brightStarRenderer;
    private FaintStarRenderer faintStarRenderer;

    /**
     * Each group has three painters: primary for thin, fully opaque items, secondary for bold,
     * fully opaque items, and tertiary for faded items, which are flushed right after they are
     * added.
     */
    private LinePainter primaryLinePainter;
    private LinePainter secondaryLinePainter;
    private LinePainter tertiaryLinePainter;
    private TrailRenderer primaryTrailRenderer;
    private TrailRenderer secondaryTrailRenderer;
    private TrailRenderer tertiaryTrailRenderer;
    private DistancePainter primaryDistancePainter;
    private DistancePainter secondaryDistancePainter;
    private DistancePainter tertiaryDistancePainter;
    /**
     * Four grid painters with different label spacing and limits: primary draws full grids,
     * secondary draws single reference circles and the horizon fill, tropic draws a body's surface
     * grid, and graticule draws its parallels and meridian.
     */
    private GridPainter primaryGridPainter;
    private GridPainter secondaryGridPainter;
    private GridPainter tropicGridPainter;
    private GridPainter graticulePainter;
    private AxisPainter axisPainter;
    private ScenePainter scenePainter;

    /**
     * Created once with the width and height current at construction; render always draws into and
     * returns this same instance.
     */
    BufferedImage image;
    /**
     * Writes straight into the image raster in pixel coordinates, without the centre translation;
     * used for the centre grid, the pixel overlay and flushing.
     */
    private PixelBuffer pixelBuffer;
    private Graphics2D graphics;
    private Painter drawer;
    private RasterDrawer rasterDrawer;

    /**
     * Converts the image to grey in place when grayscale mode is on.
     */
    private ColorConvertOp grayscaleOp = new ColorConvertOp( ColorSpace.getInstance( ColorSpace.CS_GRAY ), null );
    /**
     * Pixels captured in pass 1 and overlaid in pass 2; reallocated only when width times height
     * changes.
     */
    private int[] pixelCache;

    /**
     * Reusable scratch objects shared by render and the helper methods. projectTo, prepareOrbit,
     * drawMarker and the vector helpers all write into firstVector or vectorScratch, so a value
     * held in them does not survive a call to one of these.
     */
    private final Point3 firstVector = new Point3();
    private final Point3 secondVector = new Point3();
    private final Vector3 vectorScratch = new Vector3();
    private final Vector3 normalScratch = new Vector3();
    private final Vector3 accelScratch = new Vector3();
    private final Vector3 scratchForce = new Vector3();
    private final MutableState firstElements = new MutableState();
    private final MutableState secondElements = new MutableState();
    private final OrbitState firstOrbitState = new OrbitState();
    private final OrbitState secondOrbitState = new OrbitState();
    private final RotationMatrix scratchSky = new RotationMatrix();
    /**
     * Finds the closest approach between two orbits for the closest-approach layer.
     */
    private final Propagator pairSolver = new Propagator();

    /**
     * Key of the cached date-time format built by getTimeFormat: the larger and smaller of the two
     * option codes and the time scale of cachedTimeFormat; a change in any of them rebuilds the
     * format.
     */
    private byte cachedFormatCodeA = (byte) -1;
    private byte cachedFormatCodeB = (byte) -1;
    private TimeFormat cachedTimeFormat = Formats.defaultFormat;

    /**
     * Extra per-body overlay switches, all off by default; if any is on, render calls drawOverlays
     * for each object whose body has a rotation.
     */
    boolean showPrecession = false;
    boolean showObjectAxes = false;
    boolean showSurfaceGrid = false;
    boolean showSurfaceLocations = false;
    boolean showObserverLocation = false;

    /**
     * Builds the image and all painters from the view's width and height at this moment, so a size
     * change needs a new renderer.
     */
    public SkyChartRenderer( Scene view, UnitConverters unitConverters, ViewState renderSettings, Overlay objectList ) {
        this.view = view;
        this.unitConverters = unitConverters;
        this.renderSettings = renderSettings;
        this.objectList = objectList;
        coordinateLabeler = new CoordinateLabeler( view, unitConverters, renderSettings, objectList );
        trackBuilder = new TrackBuilder( view, renderSettings, coordinateLabeler );
        primaryColor = AppSettings.orbitStyle().color;
        secondaryColor = AppSettings.altOrbitStyle().color;
        tertiaryColor = AppSettings.distanceStyle().color;
        labelColor = AppSettings.labelStyle().color;
        // The orbit and alternate-orbit styles must share one font, because primaryFont and
        // boldPrimaryFont are used for items drawn in either colour.
        assert AppSettings.orbitStyle().font.equals( AppSettings.altOrbitStyle().font );
        primaryFont = AppSettings.orbitStyle().font;
        boldPrimaryFont = primaryFont.deriveFont( Font.BOLD );
        labelFont = AppSettings.labelStyle().font;
        boldLabelFont = labelFont.deriveFont( Font.BOLD );
        // The line renderer and the track data are given the view orientation object itself, so
        // later changes to renderSettings.orientation reach them.
        lineRenderer = new LineRenderer( renderSettings.orientation );
        trackData = new OrbitData( renderSettings.orientation );

        int width = renderSettings.viewWidth;
        int height = renderSettings.viewHeight;
        // TYPE_INT_RGB has no alpha channel, so anything drawn over a pixel replaces or blends
        // into the opaque colour beneath it.
        image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
        pixelBuffer = new RasterCanvas( image.getRaster() );

        // Unsigned shift halves the size; an odd width of 801 gives 400, so the centre column lies
        // one pixel left of the true middle.
        int halfWidth = width >>> 1;
        int halfHeight = height >>> 1;
        graphics = image.createGraphics();
        // Drawing happens in a coordinate system whose origin is the image centre, so later code
        // uses coordinates from -width/2 to +width/2; the black fill in render and the legend and debug
        // text all rely on this shift.
        graphics.translate( halfWidth, halfHeight );
        // Initial antialiasing hints come from AppSettings; render re-checks the shape
        // antialiasing hint on every frame, the text hint only here.
        graphics.setRenderingHint( RenderingHints.KEY_ANTIALIASING, AppSettings.isAntialiased() ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF );
        graphics.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
        graphics.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, AppSettings.isAntialiased() ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF );

        drawer = new Graphics2DPainter( graphics );
        // The raster drawer gets the half sizes so it can map the centred drawing coordinates to
        // raster pixels itself, since it does not go through the translated graphics.
        rasterDrawer = new RasterDrawer( image.getRaster(), halfWidth, halfHeight );
        iconRenderer = new IconRenderer( renderSettings, drawer, rasterDrawer );
        markerRenderer = new MarkerRenderer( renderSettings, drawer, rasterDrawer );
        brightStarRenderer = new BrightStarRenderer( renderSettings, drawer, rasterDrawer, unitConverters);
        faintStarRenderer = new FaintStarRenderer( renderSettings, drawer, rasterDrawer, unitConverters );
        primaryLinePainter = new LinePainter( renderSettings, graphics );
        secondaryLinePainter = new LinePainter( renderSettings, graphics );
        tertiaryLinePainter = new LinePainter( renderSettings, graphics );
        // All three line painters draw from the one shared line renderer.
        primaryLinePainter.setRenderer( lineRenderer );
        secondaryLinePainter.setRenderer( lineRenderer );
        tertiaryLinePainter.setRenderer( lineRenderer );
        primaryTrailRenderer = new TrailRenderer( renderSettings, graphics );
        secondaryTrailRenderer = new TrailRenderer( renderSettings, graphics );
        tertiaryTrailRenderer = new TrailRenderer( renderSettings, graphics );
        // All three trail renderers read from the one shared track buffer.
        primaryTrailRenderer.setData( trackData );
        secondaryTrailRenderer.setData( trackData );
        tertiaryTrailRenderer.setData( trackData );
        primaryDistancePainter = new DistancePainter( renderSettings, graphics );
        secondaryDistancePainter = new DistancePainter( renderSettings, graphics );
        tertiaryDistancePainter = new DistancePainter( renderSettings, graphics );
        // Grid for full coordinate grids: light weight, labels 100 to 250 pixels apart, no
        // practical cap on label count (Integer.MAX_VALUE).
        primaryGridPainter = new GridPainter( renderSettings, graphics );
        primaryGridPainter.setWeight( 0.4 );
        primaryGridPainter.latitudeScale = 1.0;
        primaryGridPainter.longitudeScale = 1.0;
        primaryGridPainter.minLabelGap = 100;
        primaryGridPainter.maxLabelGap = 250;
        primaryGridPainter.maxLabels = 0x7FFFFFFF;
        primaryGridPainter.latitudeLabelSide = GridSide.INSIDE;
        primaryGridPainter.longitudeLabelSide = GridSide.OUTSIDE;
        primaryGridPainter.latitudeLabelOrientation = GridOrientation.PARALLEL;
        primaryGridPainter.longitudeLabelOrientation = GridOrientation.HORIZONTAL;
        // Grid for single reference circles and the horizon fill: full weight, labels 100 to 400
        // pixels apart, at most 50 labels.
        secondaryGridPainter = new GridPainter( renderSettings, graphics );
        secondaryGridPainter.setWeight( 1.0 );
        secondaryGridPainter.latitudeScale = 1.0;
        secondaryGridPainter.longitudeScale = 1.0;
        secondaryGridPainter.minLabelGap = 100;
        secondaryGridPainter.maxLabelGap = 400;
        secondaryGridPainter.maxLabels = 50;
        secondaryGridPainter.latitudeLabelSide = GridSide.INSIDE;
        secondaryGridPainter.longitudeLabelSide = GridSide.OUTSIDE;
        secondaryGridPainter.latitudeLabelOrientation = GridOrientation.PARALLEL;
        secondaryGridPainter.longitudeLabelOrientation = GridOrientation.PERPENDICULAR;
        // Grid for a body's surface grid, with latitude and longitude units and sides taken from
        // GridPainter's constants.
        tropicGridPainter = new GridPainter( renderSettings, graphics );
        tropicGridPainter.minLabelGap = 50;
        tropicGridPainter.maxLabelGap = 200;
        tropicGridPainter.maxLabels = 0x7FFFFFFF;
        tropicGridPainter.latitudeLabelSide = GridPainter.LATITUDE_SIDE;
        tropicGridPainter.longitudeLabelSide = GridPainter.LONGITUDE_SIDE;
        tropicGridPainter.latitudeLabelOrientation = GridOrientation.PARALLEL;
        tropicGridPainter.longitudeLabelOrientation = GridOrientation.HORIZONTAL;
        tropicGridPainter.setLatitudeUnit( AngleUnit.LATITUDE );
        tropicGridPainter.setLongitudeUnit( AngleUnit.LONGITUDE );
        // Grid for the body's parallels and meridian, limited to 25 labels.
        graticulePainter = new GridPainter( renderSettings, graphics );
        graticulePainter.minLabelGap = 100;
        graticulePainter.maxLabelGap = 200;
        graticulePainter.maxLabels = 25;
        graticulePainter.latitudeLabelSide = GridPainter.LATITUDE_SIDE;
        graticulePainter.longitudeLabelSide = GridPainter.LONGITUDE_SIDE;
        graticulePainter.latitudeLabelOrientation = GridOrientation.PARALLEL;
        graticulePainter.longitudeLabelOrientation = GridOrientation.PERPENDICULAR;
        graticulePainter.setLatitudeUnit( AngleUnit.LATITUDE );
        graticulePainter.setLongitudeUnit( AngleUnit.LONGITUDE );
        axisPainter = new AxisPainter( renderSettings, graphics );
        scenePainter = new ScenePainter( renderSettings, graphics );
    }

    /**
     * Releases the Graphics2D created in the constructor when the renderer is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        graphics.dispose();
        super.finalize();
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

    /**
     * Draws a full frame and returns the shared image. pass 1 stores the finished pixels in
     * pixelCache and skips the legend, debug text and image dialog. pass 2 overlays the stored
     * pixels onto the new frame. Any other value does neither. Layers later in the method draw on
     * top of earlier ones.
     */
    public final BufferedImage render( int pass ) {
        // Point scale and curve style can change between frames, so the raster drawer is updated
        // before any stars are drawn.
        rasterDrawer.setPointScale( renderSettings.getPointScale() );
        rasterDrawer.setCurve( renderSettings.style );
        // Brings the shape antialiasing hint in line with the current setting; a hint that is
        // neither ON nor OFF is left unchanged.
        if( graphics.getRenderingHint( RenderingHints.KEY_ANTIALIASING ) == RenderingHints.VALUE_ANTIALIAS_ON ) {
            if( !AppSettings.isAntialiased() ) {
                graphics.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
            }
        }
        else if( graphics.getRenderingHint( RenderingHints.KEY_ANTIALIASING ) == RenderingHints.VALUE_ANTIALIAS_OFF ) {
            if( AppSettings.isAntialiased() ) {
                graphics.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
            }
        }
        ElementList elements = view.elements;
        int width = renderSettings.viewWidth;
        int height = renderSettings.viewHeight;
        // A site exists only when the selection resolves to a body with a rotation model and the
        // selection also has a surface target; the horizon fill and horizon grid require it.
        boolean hasFocus = view.hasFocus();
        FocusState selection = renderSettings.selection;
        BodyBuilder viewpointBody = null;
        boolean hasSite = false;
        if( hasFocus ) {
            Spectrum viewpointObject = findTargetBody();
            if( viewpointObject instanceof BodyBuilder ) {
                viewpointBody = (BodyBuilder) viewpointObject;
                if( viewpointBody.getRotation() != null ) {
                    hasSite = selection.hasTarget();
                }
            }
        }
        graphics.setColor( Color.BLACK );
        // The graphics origin is the image centre, so the negated translation is the image's
        // top-left corner; with width 800 the fill starts at x = -400 and covers the whole image.
        graphics.fillRect( -(int) graphics.getTransform().getTranslateX(), -(int) graphics.getTransform().getTranslateY(), width, height );
        // The area below the horizon is filled in a dim grey before any grid, so grid lines are
        // drawn over it.
        if( renderSettings.showHorizon() && hasSite ) {
            graphics.setColor( dimColor );
            Weighting weighting = selection.target;
            assert viewpointBody.getRotation().getEpoch() == elements.getEpoch();
            // localFrame writes into scratchSky, which the later grid blocks reuse for their own
            // rotations.
            RotationMatrix rotation = viewpointBody.getRotation().localFrame( weighting, scratchSky );
            secondaryGridPainter.fillBelow( rotation );
        }
        // Each coordinate system follows the same pattern: the primary painter draws the full
        // grid, the secondary painter draws the reference circle at latitude 0, and the poles are
        // drawn as circles at plus and minus pi/2 only when the full grid is off.
        if( renderSettings.showEclipticGrid() || renderSettings.showEcliptic() ) {
            graphics.setStroke( thinStroke );
            graphics.setColor( AppSettings.eclipticGridStyle().getColor() );
            graphics.setFont( AppSettings.eclipticGridStyle().getFont() );
            // The ecliptic grid uses the identity matrix, so it is drawn in the scene's own frame.
            Matrix3 identity = Matrix3.IDENTITY;
            if( renderSettings.showEclipticGrid() ) {
                primaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.DEGREES );
                primaryGridPainter.setLinesShown( renderSettings.showEcliptic() );
                primaryGridPainter.drawGrid( identity );
            }
            if( renderSettings.showEcliptic() ) {
                secondaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.DEGREES );
                secondaryGridPainter.drawCircle( 0.0, Labels.get( "Ecliptic" ), identity );
                if( !renderSettings.showEclipticGrid() ) {
                    secondaryGridPainter.drawCircle( 0.5 * Math.PI, Labels.get( "EclipticNorthPole" ), identity );
                    secondaryGridPainter.drawCircle( -0.5 * Math.PI, Labels.get( "EclipticSouthPole" ), identity );
                }
            }
        }
        if( renderSettings.showEquatorialGrid() || renderSettings.showEquator() ) {
            graphics.setStroke( thinStroke );
            graphics.setColor( AppSettings.equatorialGridStyle().getColor() );
            graphics.setFont( AppSettings.equatorialGridStyle().getFont() );
            Matrix3 equatorial = Axis.EQUATORIAL;
            if( renderSettings.showEquatorialGrid() ) {
                // Equatorial grids label latitude in degrees and longitude in hours.
                primaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.HOURS );
                primaryGridPainter.setLinesShown( renderSettings.showEquator() );
                primaryGridPainter.drawGrid( equatorial );
            }
            if( renderSettings.showEquator() ) {
                secondaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.HOURS );
                secondaryGridPainter.drawCircle( 0.0, Labels.get( "Equator" ), equatorial );
                if( !renderSettings.showEquatorialGrid() ) {
                    secondaryGridPainter.drawCircle( 0.5 * Math.PI, Labels.get( "NorthPole" ), equatorial );
                    secondaryGridPainter.drawCircle( -0.5 * Math.PI, Labels.get( "SouthPole" ), equatorial );
                }
            }
        }
        ElementRow focusRow;
        // Grids fixed to the viewpoint body need a body with a rotation model and a row with a
        // primary.
        if( ( renderSettings.showBodyEclipticGrid() || renderSettings.showBodyEcliptic() ) && viewpointBody != null && viewpointBody.getRotation() != null ) {
            focusRow = elements.findRow( viewpointBody.getId() );
            if( focusRow.getPrimary() != null ) {
                graphics.setStroke( thinStroke );
                graphics.setColor( AppSettings.bodyEclipticGridStyle().getColor() );
                graphics.setFont( AppSettings.bodyEclipticGridStyle().getFont() );
                // The transpose of a rotation matrix is its inverse; the result is held in
                // scratchSky, so the next block that writes scratchSky overwrites it.
                RotationMatrix rotation = focusRow.eclipticRotation( scratchSky ).transpose();
                if( renderSettings.showBodyEclipticGrid() ) {
                    primaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.DEGREES );
                    primaryGridPainter.setLinesShown( renderSettings.showBodyEcliptic() );
                    primaryGridPainter.drawGrid( rotation );
                }
                if( renderSettings.showBodyEcliptic() ) {
                    secondaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.DEGREES );
                    secondaryGridPainter.drawCircle( 0.0, Labels.get( "Ecliptic" ), rotation );
                    if( !renderSettings.showBodyEclipticGrid() ) {
                        secondaryGridPainter.drawCircle( 0.5 * Math.PI, Labels.get( "EclipticNorthPole" ), rotation );
                        secondaryGridPainter.drawCircle( -0.5 * Math.PI, Labels.get( "EclipticSouthPole" ), rotation );
                    }
                }
            }
        }

        ElementRow referenceRow;
        // Same conditions as the body ecliptic block, using the body's equatorial rotation.
        if( ( renderSettings.showBodyEquatorialGrid() || renderSettings.showBodyEquator() ) && viewpointBody != null && viewpointBody.getRotation() != null ) {
            referenceRow = elements.findRow( viewpointBody.getId() );
            if( referenceRow.getPrimary() != null ) {
                graphics.setStroke( thinStroke );
                graphics.setColor( AppSettings.bodyEquatorialGridStyle().getColor() );
                graphics.setFont( AppSettings.bodyEquatorialGridStyle().getFont() );
                assert referenceRow.getBody().getRotation().getEpoch() == elements.getEpoch();
                RotationMatrix rotation = referenceRow.equatorialRotation( scratchSky ).transpose();
                if( renderSettings.showBodyEquatorialGrid() ) {
                    primaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.HOURS );
                    primaryGridPainter.setLinesShown( renderSettings.showBodyEquator() );
                    primaryGridPainter.drawGrid( rotation );
                }
                if( renderSettings.showBodyEquator() ) {
                    secondaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.HOURS );
                    secondaryGridPainter.drawCircle( 0.0, Labels.get( "Equator" ), rotation );
                    if( !renderSettings.showBodyEquatorialGrid() ) {
                        secondaryGridPainter.drawCircle( 0.5 * Math.PI, Labels.get( "NorthPole" ), rotation );
                        secondaryGridPainter.drawCircle( -0.5 * Math.PI, Labels.get( "SouthPole" ), rotation );
                    }
                }
            }
        }
        if( renderSettings.showGalacticGrid() || renderSettings.showGalacticPlane() ) {
            graphics.setStroke( thinStroke );
            graphics.setColor( AppSettings.galacticGridStyle().getColor() );
            graphics.setFont( AppSettings.galacticGridStyle().getFont() );
            // Galactic coordinates use degrees for both axes.
            Matrix3 galactic = Axis.GALACTIC;
            if( renderSettings.showGalacticGrid() ) {
                primaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.DEGREES );
                primaryGridPainter.setLinesShown( renderSettings.showGalacticPlane() );
                primaryGridPainter.drawGrid( galactic );
            }
            if( renderSettings.showGalacticPlane() ) {
                secondaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.DEGREES );
                secondaryGridPainter.drawCircle( 0.0, Labels.get( "GalacticPlane" ), galactic );
                if( !renderSettings.showGalacticGrid() ) {
                    secondaryGridPainter.drawCircle( 0.5 * Math.PI, Labels.get( "GalacticNorthPole" ), galactic );
                    secondaryGridPainter.drawCircle( -0.5 * Math.PI, Labels.get( "GalacticSouthPole" ), galactic );
                }
            }
        }
        // The horizon frame is recomputed here because scratchSky may have been overwritten by the
        // body grid blocks since the horizon fill.
        if( ( renderSettings.showHorizonGrid() || renderSettings.showHorizon() ) && hasSite ) {
            graphics.setStroke( thinStroke );
            graphics.setColor( AppSettings.horizonGridStyle().getColor() );
            graphics.setFont( AppSettings.horizonGridStyle().getFont() );
            Weighting weighting = selection.target;
            assert viewpointBody.getRotation().getEpoch() == elements.getEpoch();
            RotationMatrix rotation = viewpointBody.getRotation().localFrame( weighting, scratchSky );
            if( renderSettings.showHorizonGrid() ) {
                // The horizon grid labels its longitude as azimuth.
                primaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.AZIMUTH );
                primaryGridPainter.setLinesShown( renderSettings.showHorizon() );
                primaryGridPainter.drawGrid( rotation );
            }
            if( renderSettings.showHorizon() ) {
                secondaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.AZIMUTH );
                secondaryGridPainter.drawCircle( 0.0, Labels.get( "Horizon" ), rotation );
                if( !renderSettings.showHorizonGrid() ) {
                    secondaryGridPainter.drawCircle( 0.5 * Math.PI, Labels.get( "Zenith" ), rotation );
                    secondaryGridPainter.drawCircle( -0.5 * Math.PI, Labels.get( "Nadir" ), rotation );
                }
            }
        }
        // Scene layers fade in with brightness: alpha is scale times 2.55e-6, capped at 255. Scale
        // 1e8 gives 255, 5e7 gives 127, and anything below about 392,000 gives 0. Full-sky mode
        // always uses 255.
        int alpha;
        if( renderSettings.isFullSky() ) {
            alpha = 0xFF;
        }
        else {
            alpha = Math.min( 0xFF, (int) ( renderSettings.scale * 2.55e-06 ) );
        }
        if( renderSettings.showSceneLabels() ) {
            graphics.setColor( AppSettings.sceneStyle().withAlpha( alpha ) );
            double fontSize;
            // Scene label size grows with zoom at 0.04 points per unit; zoom 1000 gives 40-point
            // labels, and above zoom 250,000 (size 10,000) the labels are skipped.
            if( ( fontSize = 0.04 * renderSettings.zoom ) <= 10000.0 ) {
                graphics.setFont( AppSettings.sceneStyle().getFont().deriveFont( (float) fontSize ) );
                scenePainter.drawLabels();
            }
        }
        if( renderSettings.showSceneLines() ) {
            graphics.setStroke( outlineStroke );
            graphics.setColor( AppSettings.sceneStyle().withAlpha( alpha ) );
            scenePainter.drawCurves();
        }
        if( renderSettings.showSceneBoundaries() ) {
            graphics.setStroke( highlightStroke );
            graphics.setColor( AppSettings.sceneStyle().withAlpha( alpha ) );
            graphics.setColor( AppSettings.sceneBoundaryStyle().withAlpha( alpha ) );
            // Boundary segments are drawn for the current epoch, in the scene boundary colour at
            // the fade alpha.
            scenePainter.drawSegments( elements.getEpoch() );
        }
        // Icons are drawn when sky objects are enabled or in full-sky mode; markers are drawn in
        // those cases and also when sky markers alone are enabled.
        if( renderSettings.showSkyObjects() || renderSettings.isFullSky() ) {
            StarSet iconStars = IconKind.instance.getStars();
            iconRenderer.draw( iconStars, elements.getEpoch() );
        }
        if( renderSettings.showSkyObjects() || renderSettings.showSkyMarkers || renderSettings.isFullSky() ) {
            StarSet markerStars = MarkerKind.instance.getStars();
            markerRenderer.draw( markerStars, elements.getEpoch() );
        }
        Vector3 referenceVelocity = null;
        Vector3 referenceAcceleration = null;
        double velocityScale = 0.0;
        double accelerationScale = 0.0;
        // Velocity is also needed when labels are shown, not only when velocity vectors are shown.
        boolean needsVelocity = renderSettings.showVelocities() || renderSettings.showVelocitiesPerBody() || renderSettings.showLabels || renderSettings.showLabelsPerBody();
        boolean needsAcceleration = renderSettings.showAccelerations() || renderSettings.showAccelerationsPerBody();
        if( needsVelocity || needsAcceleration ) {
            Spectrum focusObject = findFocusBody();
            if( needsVelocity ) {
                // Vectors are drawn relative to the focus body; with no focus, velocities are
                // relative to the barycentre and accelerations are relative to zero.
                referenceVelocity = focusObject == null ? elements.getBarycenter().getVelocity() : focusObject.getVelocity();
                velocityScale = AppSettings.velocityVectorScale() * view.getScale().getFactor();
            }
            if( needsAcceleration ) {
                referenceAcceleration = focusObject == null ? new Vector3() : computeAcceleration( focusObject );
                double scaled = AppSettings.accelerationVectorScale() * view.getScale().getFactor();
                // The acceleration scale is the squared product of the setting and the view's
                // scale factor; velocity uses the unsquared product.
                accelerationScale = scaled * scaled;
            }
        }
        // Star renderers are reset once per frame before selectRenderer starts binding entries to
        // them.
        brightStarRenderer.clear();
        faintStarRenderer.prepare( objectList );
        if( renderSettings.showOrbits || renderSettings.showOrbitsPerBody() ) {
            // setParts picks which parts of each orbit the painters draw: this loop only the first
            // part, the orbit-points loop the second and third, the marks loop the fourth and
            // fifth.
            primaryLinePainter.setParts( true, false, false, false, false );
            secondaryLinePainter.setParts( true, false, false, false, false );
            tertiaryLinePainter.setParts( true, false, false, false, false );
            // Objects are visited from the last index down to 0, a pattern every object loop here
            // follows.
            for( int index = objectList.size(); --index >= 0; ) {
                ObjectEntry entry = objectList.get( index );
                ElementRow row = entry.getRow();
                int bodyId = row.getBody().getId();
                // Rows without a primary have no orbit, and the selected body or target body is
                // left out.
                if( row.getPrimary() == null || isExcluded( bodyId ) ) {
                    continue;
                }
                // Orbit level 0 or less hides the orbit, 1 draws it thin and anything higher draws
                // it bold.
                int size = renderSettings.orbitLevel( bodyId );
                if( size <= 0 ) {
                    continue;
                }
                // selectRenderer binds the entry to a star renderer, whose getAlpha with 5 and 10
                // gives this object's fade; 0 means it is hidden.
                int fadeAlpha = selectRenderer( entry ).getAlpha( 5.0F, 10.0F );
                if( fadeAlpha > 0 ) {
                    boolean rowHighlighted = row.isHighlighted();
                    graphics.setStroke( size == 1 ? thinStroke : boldStroke );
                    // Highlighted rows use the orbit style colour and others the alternate-orbit
                    // style, both at the object's fade alpha.
                    graphics.setColor( rowHighlighted ? orbitColorFor( fadeAlpha ) : altOrbitColorFor( fadeAlpha ) );
                    // Loads this row's position, velocity and elements into the shared line
                    // renderer that the chosen painter draws from.
                    prepareOrbit( row );
                    LinePainter painter = selectLinePainter( size, fadeAlpha, rowHighlighted );
                    painter.draw();
                    // Tertiary items differ in alpha from one object to the next, so they are
                    // flushed while this object's colour is still set.
                    if( painter == tertiaryLinePainter ) {
                        tertiaryLinePainter.flush();
                    }
                }
            }
            // Batched thin and bold orbits are flushed with their matching stroke in the fully
            // opaque orbit colour.
            graphics.setStroke( thinStroke );
            graphics.setColor( primaryColor );
            primaryLinePainter.flush();
            graphics.setStroke( boldStroke );
            graphics.setColor( primaryColor );
            secondaryLinePainter.flush();
        }

        // Orbit points repeat the orbit loop with its own level, and also set fonts because these
        // parts include text.
        LinePainter painter;
        if( renderSettings.showOrbitPoints() || renderSettings.showOrbitPointsPerBody() ) {
            primaryLinePainter.setParts( false, true, true, false, false );
            secondaryLinePainter.setParts( false, true, true, false, false );
            tertiaryLinePainter.setParts( false, true, true, false, false );
            for( int index = objectList.size(); --index >= 0; ) {
                ObjectEntry entry = objectList.get( index );
                ElementRow row = entry.getRow();
                int bodyId = row.getBody().getId();
                if( row.getPrimary() == null || isExcluded( bodyId ) ) {
                    continue;
                }
                int size = renderSettings.orbitPointLevel( bodyId );
                if( size <= 0 ) {
                    continue;
                }
                int fadeAlpha = selectRenderer( entry ).getAlpha( 5.0F, 10.0F );
                if( fadeAlpha > 0 ) {
                    boolean rowHighlighted = row.isHighlighted();
                    graphics.setStroke( size == 1 ? thinStroke : boldStroke );
                    graphics.setColor( rowHighlighted ? orbitColorFor( fadeAlpha ) : altOrbitColorFor( fadeAlpha ) );
                    graphics.setFont( size == 1 ? primaryFont : boldPrimaryFont );
                    prepareOrbit( row );
                    painter = selectLinePainter( size, fadeAlpha, rowHighlighted );
                    painter.draw();
                    if( painter == tertiaryLinePainter ) {
                        tertiaryLinePainter.flush();
                    }
                }
            }
            graphics.setStroke( thinStroke );
            graphics.setColor( primaryColor );
            graphics.setFont( primaryFont );
            primaryLinePainter.flush();
            graphics.setStroke( boldStroke );
            graphics.setColor( primaryColor );
            graphics.setFont( boldPrimaryFont );
            secondaryLinePainter.flush();
        }
        // Orbit marks repeat the same loop with the mark level and the fourth and fifth orbit
        // parts.
        if( renderSettings.showOrbitMarks() || renderSettings.showOrbitMarksPerBody() ) {
            primaryLinePainter.setParts( false, false, false, true, true );
            secondaryLinePainter.setParts( false, false, false, true, true );
            tertiaryLinePainter.setParts( false, false, false, true, true );
            for( int index = objectList.size(); --index >= 0; ) {
                ObjectEntry entry = objectList.get( index );
                ElementRow row = entry.getRow();
                int bodyId = row.getBody().getId();
                if( row.getPrimary() == null || isExcluded( bodyId ) ) {
                    continue;
                }
                int size = renderSettings.orbitMarkLevel( bodyId );
                if( size <= 0 ) {
                    continue;
                }
                int fadeAlpha = selectRenderer( entry ).getAlpha( 5.0F, 10.0F );
                if( fadeAlpha > 0 ) {
                    boolean rowHighlighted = row.isHighlighted();
                    graphics.setStroke( size == 1 ? thinStroke : boldStroke );
                    graphics.setColor( rowHighlighted ? orbitColorFor( fadeAlpha ) : altOrbitColorFor( fadeAlpha ) );
                    graphics.setFont( size == 1 ? primaryFont : boldPrimaryFont );
                    prepareOrbit( row );
                    painter = selectLinePainter( size, fadeAlpha, rowHighlighted );
                    painter.draw();
                    if( painter == tertiaryLinePainter ) {
                        tertiaryLinePainter.flush();
                    }
                }
            }
            graphics.setStroke( thinStroke );
            graphics.setColor( primaryColor );
            graphics.setFont( primaryFont );
            primaryLinePainter.flush();
            graphics.setStroke( boldStroke );
            graphics.setColor( primaryColor );
            graphics.setFont( boldPrimaryFont );
            secondaryLinePainter.flush();
        }

        // Separations are drawn between every unordered pair once, since the inner index always
        // stays below the outer one; the pair uses the smaller level and the smaller fade alpha of
        // the two objects.
        if( renderSettings.showSeparations() || renderSettings.showSeparationsPerBody() ) {
            Point3 first = firstVector;
            Point3 second = secondVector;
            // Pairwise drawing stops once half a second has passed.
            long deadline = System.currentTimeMillis() + 500L;
            for( int indexA = objectList.size(); --indexA >= 0; ) {
                // The time limit is checked only between outer iterations, so one inner sweep can
                // run past it.
                if( System.currentTimeMillis() > deadline ) {
                    break;
                }
                ElementRow rowA = objectList.get( indexA ).getRow();
                int bodyIdA = rowA.getBody().getId();
                int sizeA = renderSettings.separationLevel( bodyIdA );
                if( sizeA <= 0 ) {
                    continue;
                }
                int fadeAlphaA = selectRenderer( objectList.get( indexA ) ).getAlpha( 5.0F, 10.0F );
                if( fadeAlphaA <= 0 ) {
                    continue;
                }
                // Object A's projected position stays in firstVector for the whole inner loop;
                // only secondVector is rewritten per pair.
                projectTo( rowA.getBody(), first );
                for( int indexB = indexA; --indexB >= 0; ) {
                    ElementRow rowB = objectList.get( indexB ).getRow();
                    int bodyIdB = rowB.getBody().getId();
                    int sizeB = renderSettings.separationLevel( bodyIdB );
                    if( sizeB <= 0 ) {
                        continue;
                    }
                    int fadeAlphaB = selectRenderer( objectList.get( indexB ) ).getAlpha( 5.0F, 10.0F );
                    if( fadeAlphaB <= 0 ) {
                        continue;
                    }
                    projectTo( rowB.getBody(), second );
                    int minSize = Math.min( sizeA, sizeB );
                    int minFadeAlpha = Math.min( fadeAlphaA, fadeAlphaB );
                    graphics.setStroke( minSize == 1 ? thinStroke : boldStroke );
                    // The line uses three quarters of the fade alpha, so full alpha 255 gives 191,
                    // the same alpha the batched lines are flushed with below.
                    graphics.setColor( distanceColorFor( 3 * minFadeAlpha / 4 ) );
                    graphics.setFont( minSize == 1 ? primaryFont : boldPrimaryFont );
                    DistancePainter distancePainter = selectDistancePainter( minSize, minFadeAlpha );
                    distancePainter.addLine( first, second );
                    if( distancePainter == tertiaryDistancePainter ) {
                        tertiaryDistancePainter.flush();
                    }
                    // The line is still added when a point is behind the viewer, but the label is
                    // only placed when both points have positive z.
                    if( first.getZ() <= 0.0 || second.getZ() <= 0.0 ) {
                        continue;
                    }
                    double scale;
                    // Perspective projection: screen position is x and y times zoom / z; with zoom
                    // 1000 a point (2, 1, 10) lands at (200, 100).
                    double ax = ( scale = renderSettings.zoom / first.getZ() ) * first.getX();
                    double by = scale * first.getY();
                    double scaleB = renderSettings.zoom / second.getZ();
                    double ax2 = scaleB * second.getX();
                    double by2 = scaleB * second.getY();
                    double midX = 0.5 * ( ax + ax2 );
                    double midY = 0.5 * ( by + by2 );
                    String label = coordinateLabeler.formatSeparation( (float) ax, (float) by, (float) ax2, (float) by2 );
                    graphics.setColor( distanceColorFor( minFadeAlpha ) );
                    // Separation labels sit 6 pixels below the midpoint, distance labels 6 pixels
                    // above and closest-approach labels on it, so all three can be shown for one
                    // pair.
                    DialogParent.drawCenteredText( graphics, (float) midX, (float) midY + 6.0F, label );
                }
            }
            graphics.setStroke( thinStroke );
            graphics.setColor( distanceColorFor( 191 ) );
            graphics.setFont( primaryFont );
            primaryDistancePainter.flush();
            graphics.setStroke( boldStroke );
            graphics.setColor( distanceColorFor( 191 ) );
            graphics.setFont( boldPrimaryFont );
            secondaryDistancePainter.flush();
        }
        // Same pair walk as the separation block, using distance levels and labelling the
        // straight-line distance between the two projected points.
        if( renderSettings.showDistances() || renderSettings.showDistancesPerBody() ) {
            Point3 pointA = firstVector;
            Point3 pointB = secondVector;
            UnitConverter distanceConverter = unitConverters.get( FilterKey.T_DISTANCE );
            long deadline = System.currentTimeMillis() + 500L;
            for( int indexA = objectList.size(); --indexA >= 0; ) {
                if( System.currentTimeMillis() > deadline ) {
                    break;
                }
                ElementRow elementA;
                int bodyId = ( elementA = objectList.get( indexA ).getRow() ).getBody().getId();
                int sizeA = renderSettings.distanceLevel( bodyId );
                if( sizeA <= 0 ) {
                    continue;
                }
                int fadeAlphaA = selectRenderer( objectList.get( indexA ) ).getAlpha( 5.0F, 10.0F );
                if( fadeAlphaA <= 0 ) {
                    continue;
                }
                projectTo( elementA.getBody(), pointA );
                for( int indexB = indexA; --indexB >= 0; ) {
                    ElementRow elementB = objectList.get( indexB ).getRow();
                    int bodyIdB = elementB.getBody().getId();
                    int sizeB = renderSettings.distanceLevel( bodyIdB );
                    if( sizeB <= 0 ) {
                        continue;
                    }
                    int fadeAlphaB = selectRenderer( objectList.get( indexB ) ).getAlpha( 5.0F, 10.0F );
                    if( fadeAlphaB <= 0 ) {
                        continue;
                    }
                    projectTo( elementB.getBody(), pointB );
                    int minSize = Math.min( sizeA, sizeB );
                    int minFadeAlpha = Math.min( fadeAlphaA, fadeAlphaB );
                    graphics.setStroke( minSize == 1 ? thinStroke : boldStroke );
                    graphics.setColor( distanceColorFor( 3 * minFadeAlpha / 4 ) );
                    graphics.setFont( minSize == 1 ? primaryFont : boldPrimaryFont );
                    DistancePainter distancePainter = selectDistancePainter( minSize, minFadeAlpha );
                    distancePainter.addLine( pointA, pointB );
                    if( distancePainter == tertiaryDistancePainter ) {
                        tertiaryDistancePainter.flush();
                    }
                    if( !( pointA.getZ() > 0.0 && pointB.getZ() > 0.0 ) ) {
                        continue;
                    }
                    double scale;
                    double ax = ( scale = renderSettings.zoom / pointA.getZ() ) * pointA.getX();
                    double by = scale * pointA.getY();
                    double scaleB = renderSettings.zoom / pointB.getZ();
                    double ax2 = scaleB * pointB.getX();
                    double by2 = scaleB * pointB.getY();
                    double midX = 0.5 * ( ax + ax2 );
                    double midY = 0.5 * ( by + by2 );
                    // The distance converter formats the value with 4 as its precision argument
                    // and appends its unit symbol.
                    String label = distanceConverter.format( pointA.distance( pointB ), 4 ).concat( " " ).concat( distanceConverter.getSymbol() );
                    graphics.setColor( distanceColorFor( minFadeAlpha ) );
                    DialogParent.drawCenteredText( graphics, (float) midX, (float) midY - 6.0F, label );
                }
            }
            graphics.setStroke( thinStroke );
            graphics.setColor( distanceColorFor( 191 ) );
            graphics.setFont( primaryFont );
            primaryDistancePainter.flush();
            graphics.setStroke( boldStroke );
            graphics.setColor( distanceColorFor( 191 ) );
            graphics.setFont( boldPrimaryFont );
            secondaryDistancePainter.flush();
        }
        // For each pair of objects that both have primaries, the closest point between their two
        // orbits is found and a line is drawn between the two bodies' positions at that point.
        if( renderSettings.showClosestApproaches() || renderSettings.showClosestApproachesPerBody() ) {
            MutableState firstElements = this.firstElements;
            MutableState secondElements = this.secondElements;
            Vector3 primaryOffset = this.vectorScratch;
            OrbitState firstOrbitState = this.firstOrbitState;
            OrbitState secondOrbitState = this.secondOrbitState;
            Point3 first = firstVector;
            Point3 second = secondVector;
            UnitConverter distanceConverter = unitConverters.get( FilterKey.T_DISTANCE );
            long deadline = System.currentTimeMillis() + 500L;
            for( int indexA = objectList.size(); --indexA >= 0; ) {
                if( System.currentTimeMillis() > deadline ) {
                    break;
                }
                ElementRow rowA = objectList.get( indexA ).getRow();
                ElementRow primaryA = rowA.getPrimary();
                int bodyIdA = rowA.getBody().getId();
                int sizeA = renderSettings.closestApproachLevel( bodyIdA );
                if( sizeA <= 0 ) {
                    continue;
                }
                int fadeAlphaA = selectRenderer( objectList.get( indexA ) ).getAlpha( 5.0F, 10.0F );
                if( fadeAlphaA <= 0 || primaryA == null ) {
                    continue;
                }
                for( int indexB = indexA; --indexB >= 0; ) {
                    ElementRow rowB = objectList.get( indexB ).getRow();
                    ElementRow primaryB = rowB.getPrimary();
                    int bodyIdB = rowB.getBody().getId();
                    int sizeB = renderSettings.closestApproachLevel( bodyIdB );
                    if( sizeB <= 0 ) {
                        continue;
                    }
                    int fadeAlphaB = selectRenderer( objectList.get( indexB ) ).getAlpha( 5.0F, 10.0F );
                    if( fadeAlphaB <= 0 || primaryB == null ) {
                        continue;
                    }
                    int minSize = Math.min( sizeA, sizeB );
                    int minFadeAlpha = Math.min( fadeAlphaA, fadeAlphaB );
                    // Copies of the rows' states are advanced, so the rows' own states are left
                    // unchanged.
                    firstElements.set( rowA.state );
                    secondElements.set( rowB.state );
                    // The offset between the two primaries lets the solver compare orbits about
                    // different centres.
                    primaryOffset.setDifference( rowA.getPrimaryState().position(), rowB.getPrimaryState().position() );
                    Solution pair = pairSolver.traceBetween( firstElements, secondElements, primaryOffset );
                    firstElements.advance( pair.trueAnom1() );
                    firstOrbitState.update( rowA.getMu(), firstElements );
                    // Absolute position is the primary's position plus the position in the orbit
                    // after advancing by the solved true anomaly, then moved into the view frame;
                    // no light-time correction is applied here.
                    first.set( rowA.getPrimaryState().position() ).add( firstOrbitState.position );
                    first.applyMotion( renderSettings.orientation );
                    secondElements.advance( pair.trueAnom2() );
                    secondOrbitState.update( rowB.getMu(), secondElements );
                    second.set( rowB.getPrimaryState().position() ).add( secondOrbitState.position );
                    second.applyMotion( renderSettings.orientation );
                    graphics.setStroke( minSize == 1 ? thinStroke : boldStroke );
                    // Closest approaches use the orbit style colour, not the distance colour,
                    // again at three quarters of the fade alpha.
                    graphics.setColor( orbitColorFor( 3 * minFadeAlpha / 4 ) );
                    graphics.setFont( minSize == 1 ? primaryFont : boldPrimaryFont );
                    DistancePainter distancePainter = selectDistancePainter( minSize, minFadeAlpha );
                    distancePainter.addLine( first, second );
                    if( distancePainter == tertiaryDistancePainter ) {
                        tertiaryDistancePainter.flush();
                    }
                    if( !( first.getZ() > 0.0 && second.getZ() > 0.0 ) ) {
                        continue;
                    }
                    double scale;
                    double ax = ( scale = renderSettings.zoom / first.getZ() ) * first.getX();
                    double by = scale * first.getY();
                    double scaleB = renderSettings.zoom / second.getZ();
                    double ax2 = scaleB * second.getX();
                    double by2 = scaleB * second.getY();
                    double midX = 0.5 * ( ax + ax2 );
                    double midY = 0.5 * ( by + by2 );
                    // The label gives the solver's distance, not the distance between the
                    // projected points.
                    String label = distanceConverter.format( pair.distance(), 4 ).concat( " " ).concat( distanceConverter.getSymbol() );
                    graphics.setColor( orbitColorFor( minFadeAlpha ) );
                    DialogParent.drawCenteredText( graphics, (float) midX, (float) midY, label );
                }
            }
            graphics.setStroke( thinStroke );
            graphics.setColor( orbitColorFor( 191 ) );
            graphics.setFont( primaryFont );
            primaryDistancePainter.flush();
            graphics.setStroke( boldStroke );
            graphics.setColor( orbitColorFor( 191 ) );
            graphics.setFont( boldPrimaryFont );
            secondaryDistancePainter.flush();
        }
        // Labels come from a track built for each body; mode code 0 shows both sides, 1 only the
        // left and 2 only the right.
        if( renderSettings.showLabels || renderSettings.showLabelsPerBody() ) {
            byte modeCode = renderSettings.renderOptions.getMode();
            boolean showLeft = modeCode == 1 || modeCode == 0;
            boolean showRight = modeCode == 2 || modeCode == 0;
            // Times are written with the cached date-time format when the view shows dates,
            // otherwise with the plain time converter.
            UnitConverter timeConverter = view.showsDate() ? getTimeFormat() : unitConverters.get( FilterKey.G_TIME );
            // The third flag follows showRight, so both right-side options switch together.
            primaryTrailRenderer.configure( showLeft, showRight, showRight, timeConverter );
            secondaryTrailRenderer.configure( showLeft, showRight, showRight, timeConverter );
            tertiaryTrailRenderer.configure( showLeft, showRight, showRight, timeConverter );
            for( int index = objectList.size(); --index >= 0; ) {
                ObjectEntry entry = objectList.get( index );
                BodyBuilder body = entry.getRow().getBody();
                int bodyId = body.getId();
                if( isExcluded( bodyId ) ) {
                    continue;
                }
                int size = renderSettings.labelLevel( bodyId );
                if( size <= 0 ) {
                    continue;
                }
                int fadeAlpha = selectRenderer( entry ).getAlpha( 5.0F, 10.0F );
                if( fadeAlpha > 0 ) {
                    graphics.setStroke( size == 1 ? thinStroke : boldStroke );
                    graphics.setColor( labelColorFor( fadeAlpha ) );
                    graphics.setFont( size == 1 ? labelFont : boldLabelFont );
                    trackBuilder.integrate( trackData, body );
                    // A label is drawn only when the track builder left room; once the track data is
                    // full the remaining labels are dropped.
                    if( trackData.count() < trackData.capacity() ) {
                        TrailRenderer trailRenderer = selectTrailRenderer( size, fadeAlpha );
                        trailRenderer.render();
                        if( trailRenderer == tertiaryTrailRenderer ) {
                            tertiaryTrailRenderer.finishDrawing();
                        }
                    }
                }
            }
            graphics.setStroke( thinStroke );
            graphics.setColor( labelColor );
            graphics.setFont( labelFont );
            primaryTrailRenderer.finishDrawing();
            graphics.setStroke( boldStroke );
            graphics.setColor( labelColor );
            graphics.setFont( boldLabelFont );
            secondaryTrailRenderer.finishDrawing();
        }
        if( renderSettings.showAxes ) {
            graphics.setStroke( thinStroke );
            graphics.setColor( AppSettings.axisStyle().getColor() );
            graphics.setFont( AppSettings.axisStyle().getFont() );
            axisPainter.drawAxes();
        }
        // For each object: velocity and acceleration arrows first, then the object's marker over
        // them, all skipped for the excluded body; the extra overlays run for every object with a
        // rotation, excluded or not.
        for( int index = objectList.size(); --index >= 0; ) {
            ObjectEntry entry = objectList.get( index );
            MarkerPainter marker = selectRenderer( entry );
            int bodyId = entry.getBody().getId();
            if( !isExcluded( bodyId ) ) {
                int velocityArrowLevel = renderSettings.velocityLevel( bodyId );
                int accelerationArrowLevel = renderSettings.accelerationLevel( bodyId );
                int vectorAlpha;
                // Arrows use a softer fade than orbits (getAlpha with 2.5 and 5), and the alpha is
                // only computed when at least one arrow level is on.
                if( ( velocityArrowLevel > 0 || accelerationArrowLevel > 0 ) && ( vectorAlpha = marker.getAlpha( 2.5F, 5.0F ) ) > 0 ) {
                    if( velocityArrowLevel > 0 ) {
                        // Level 2 draws a thick arrow; thickness is reset after each arrow so the
                        // marker is drawn thin.
                        drawer.setThick( velocityArrowLevel == 2 );
                        drawer.setColor( AppSettings.velocityVectorStyle().withAlpha( vectorAlpha ) );
                        drawVelocityVector( entry, referenceVelocity, velocityScale );
                        drawer.setThick( false );
                    }
                    if( accelerationArrowLevel > 0 ) {
                        drawer.setThick( accelerationArrowLevel == 2 );
                        drawer.setColor( AppSettings.accelerationVectorStyle().withAlpha( vectorAlpha ) );
                        drawAccelerationVector( entry, referenceAcceleration, accelerationScale );
                        drawer.setThick( false );
                    }
                }
                marker.draw();
            }
            BodyBuilder body;
            if( ( showPrecession || showObjectAxes || showSurfaceGrid || showSurfaceLocations || showObserverLocation ) && ( body = entry.getBody() ).getRotation() != null ) {
                drawOverlays( body );
            }
        }
        // Body markers are drawn for rows that are not secondary, or for the only object when the
        // list has one entry.
        if( renderSettings.showBodyMarkers ) {
            for( int index = objectList.size(); --index >= 0; ) {
                ObjectEntry entry = objectList.get( index );
                ElementRow row = entry.getRow();
                if( !row.isSecondary() || ( objectList.size() == 1 ) ) {
                    projectTo( row, firstVector );
                    if( firstVector.getZ() > 0.0 ) {
                        double radius = row.getBody().getRadius();
                        // When the object's screen position lies within one body radius of the
                        // projected point, the rings are drawn in grey instead of black and white.
                        boolean inside = entry.getPosition().distanceSquared( firstVector ) < radius * radius;
                        drawMarker( firstVector, inside );
                    }
                }
            }
        }

        // Each measurement pair joins two ends that are each either an element row looked up by
        // number or a stored point; pairs whose row is missing or whose end is behind the viewer
        // are skipped.
        PairList pairs = renderSettings.pairs;
        int pairIndex = 0;
        for( ; pairIndex < pairs.size(); ++pairIndex ) {
            int count = 0;
            if( pairs.isFirstNaN( pairIndex ) ) {
                ElementRow elementRowA;
                if( ( elementRowA = elements.findRow( pairs.firstInt( pairIndex ) ) ) == null ) {
                    continue;
                }
                projectTo( elementRowA.getBody(), firstVector );
                // count counts ends taken from element rows.
                ++count;
            }
            else {
                firstVector.setFrom( pairs.firstObject( pairIndex ) );
                firstVector.applyMotion( renderSettings.orientation );
            }
            if( firstVector.getZ() <= 0.0 ) {
                continue;
            }
            double scale;
            float ax = (float) ( ( scale = renderSettings.zoom / firstVector.getZ() ) * firstVector.getX() );
            float by = (float) ( scale * firstVector.getY() );
            if( pairs.isSecondNaN( pairIndex ) ) {
                ElementRow elementRowB;
                if( ( elementRowB = elements.findRow( pairs.secondInt( pairIndex ) ) ) == null ) {
                    continue;
                }
                projectTo( elementRowB.getBody(), secondVector );
                ++count;
            }
            else {
                secondVector.setFrom( pairs.secondObject( pairIndex ) );
                secondVector.applyMotion( renderSettings.orientation );
            }
            if( secondVector.getZ() <= 0.0 ) {
                continue;
            }
            double scaleB;
            float ax2 = (float) ( ( scaleB = renderSettings.zoom / secondVector.getZ() ) * secondVector.getX() );
            float by2 = (float) ( scaleB * secondVector.getY() );
            graphics.setStroke( boldStroke );
            // Line alpha falls with fewer row ends: 2 rows give 255, 1 gives 180 and 0 gives 105.
            graphics.setColor( AppSettings.distanceStyle().withAlpha( 255 - 75 * ( 2 - count ) ) );
            graphics.setFont( AppSettings.distanceStyle().getFont() );
            drawer.drawLine( ax, by, ax2, by2 );
            graphics.setColor( AppSettings.distanceStyle().getColor() );
            String label = coordinateLabeler.formatSeparation( ax, by, ax2, by2 );
            DialogParent.drawCenteredText( graphics, 0.5f * ( ax + ax2 ), 0.5f * ( by + by2 ), label );
        }

        int index;
        // The centre grid is drawn in raw pixel coordinates on the pixel buffer, with lines every
        // 100 pixels placed so one passes through the centre.
        if( renderSettings.showCenterGrid() ) {
            int halfWidth = width >>> 1;
            PixelBuffer buffer = pixelBuffer;
            // The start is halfWidth mod 100: width 850 gives halfWidth 425, so lines fall at 25,
            // 125, ..., 425, ..., 825, and the one at 425 is the brighter centre line.
            for( index = halfWidth - 100 * ( halfWidth / 100 ); index < width; index += 100 ) {
                // Centre lines are 0x606060 and the others 0x404040, the value 64 << 16 | 64 << 8
                // | 64 builds.
                buffer.drawVerticalLine( index, 0, height, index == halfWidth ? 0x606060 : 64 << 16 | 64 << 8 | 64 );
            }
            int halfHeight = height >>> 1;
            for( index = halfHeight - 100 * ( halfHeight / 100 ); index < height; index += 100 ) {
                buffer.drawHorizontalLine( 0, index, width, index == halfHeight ? 0x606060 : 64 << 16 | 64 << 8 | 64 );
            }
            // A 10-pixel white cross marks the exact centre.
            buffer.drawVerticalLine( halfWidth, halfHeight - 5, 10, 0xFFFFFF );
            buffer.drawHorizontalLine( halfWidth - 5, halfHeight, 10, 0xFFFFFF );
        }
        // Grayscale conversion runs before the pass-1 capture, so cached pixels are already grey
        // in grayscale mode.
        if( renderSettings.isGrayscale() ) {
            grayscaleOp.filter( image(), image() );
        }
        if( pass == 1 ) {
            if( pixelCache == null || pixelCache.length != width * height ) {
                pixelCache = new int[width * height];
            }
            // Copies every pixel of the TYPE_INT_RGB raster into the int array, one int per pixel.
            image.getRaster().getDataElements( 0, 0, width, height, pixelCache );
        }
        if( pass == 2 ) {
            if( renderSettings.isGrayscale() ) {
                // Pass 2 combines the cached pass-1 pixels with the newly drawn frame, using the
                // grey overlay in grayscale mode.
                pixelBuffer.overlayGray( pixelCache );
            }
            else {
                pixelBuffer.overlay( pixelCache );
            }
        }
        // The magnitude legend shows the 12 integer magnitudes from scaleMax - 11 to scaleMax,
        // where scaleMax is the magnitude of luminosity 1 / scale truncated toward zero.
        if( renderSettings.showMagnitudeLegend() && pass != 1 ) {
            int scaleMax = (int) Astrophysics.luminosityToMagnitude( 1.0 / renderSettings.scale );
            int scaleMin = scaleMax - 11;
            Font font = AppSettings.legendStyle().getFont();
            FontMetrics metrics = AppSettings.legendStyle().getFontMetrics();
            String label = Labels.get( "Magnitude" );
            int labelWidth = metrics.stringWidth( label );
            // Each row is 1.5 font heights: a 12-pixel font gives rowHeight 18, rowHalf 9 and a
            // box 234 pixels tall.
            int rowHeight = 3 * metrics.getHeight() >> 1;
            int rowHalf = rowHeight >> 1;
            int boxWidth = labelWidth + 8;
            int boxHalf = boxWidth >> 1;
            // Title row, twelve magnitude rows and a spare row.
            int boxHeight = rowHeight * ( 11 + 2 );
            // The box sits 10 pixels in from the top-right corner, in the centred coordinate
            // system.
            int boxRight = ( width >> 1 ) - 10;
            int boxLeft = boxRight - boxWidth;
            int boxTop = -( height >> 1 ) + 10;
            int boxBottom = boxTop + boxHeight;
            drawer.setColor( Color.BLACK );
            // The background is built from black circles of the box's half width stacked down the
            // box, overlapping by one pixel, plus one at the bottom so the last one reaches the
            // bottom edge.
            for( int yy = boxTop + boxHalf, yEnd = boxBottom - boxHalf; yy < yEnd; yy += boxWidth - 1 ) {
                drawer.fillCircle( boxLeft + boxHalf, yy, boxHalf );
            }
            drawer.fillCircle( boxLeft + boxHalf, boxBottom - boxHalf, boxHalf );
            drawer.setColor( Color.WHITE );
            drawer.drawLine( boxLeft, boxTop, boxRight, boxTop );
            drawer.drawLine( boxLeft, boxBottom, boxRight, boxBottom );
            drawer.drawLine( boxLeft, boxTop, boxLeft, boxBottom );
            drawer.drawLine( boxRight, boxTop, boxRight, boxBottom );
            drawer.setColor( Color.WHITE );
            drawer.setFont( font );
            // The title is centred in the first row and each magnitude row starts one rowHeight
            // below it.
            drawer.drawText( boxLeft + boxHalf - ( labelWidth >> 1 ), boxTop + rowHalf + ( metrics.getAscent() >> 1 ) - 1, label );
            for( int mag = scaleMin, x = boxLeft + boxHalf - rowHalf, y = boxTop + rowHeight + rowHalf, x2 = boxLeft + boxHalf, y2 = y + metrics.getMaxAscent() - ( metrics.getHeight() >> 1 ); mag <= scaleMax; y += rowHeight, y2 += rowHeight, ++mag ) {
                double rowLuminosity = Astrophysics.magnitudeToLuminosity( mag );
                double scaled = renderSettings.scale * rowLuminosity;
                // Each sample star is drawn at the brightness the chart would give a star of that
                // magnitude, so the legend matches the current scale.
                rasterDrawer.drawStar( x, y, 0xFFFFFF, scaled );
                // Non-negative numbers are shifted by a space width so their digits line up with
                // those of negative numbers after the minus sign.
                int spaceWidth = mag >= 0 ? metrics.charWidth( ' ' ) : 0;
                drawer.drawText( x2 + spaceWidth, y2, String.valueOf( mag ) );
            }
        }
        // Debug text fills the first seven lines from the top of the image, except in pass 1.
        if( renderSettings.showDebugInfo() && pass != 1 ) {
            drawTopLine( 0, "Java " + System.getProperty( "java.version" ) );
            drawTopLine( 1, "Size: " + width + " x " + height );
            drawTopLine( 2, "Magnification: " + Formats.number.format( renderSettings.zoom, 4 ) );
            drawTopLine( 3, "Brightness: " + Formats.number.format( renderSettings.scale, 4 ) );
            drawTopLine( 4, "Limiting Magnitude: " + Formats.number.format( renderSettings.getLimitingMagnitude(), 4 ) );
            drawTopLine( 5, "Particle Threshold: " + Formats.number.format( renderSettings.getParticleThreshold(), 4 ) );
            drawTopLine( 6, "Star Threshold: " + Formats.number.format( renderSettings.getStarThreshold(), 4 ) );
        }
        if( renderSettings.showImageDialog() && pass != 1 ) {
            DialogParent.showImage( DialogParent.owner, image );
        }
        // The pixel buffer is flushed only when the settings ask for it.
        if( renderSettings.shouldFlushPixels() ) {
            pixelBuffer.flush();
        }
        return image;
    }

    private BufferedImage image() {
        return image;
    }

    /**
     * These colour helpers read AppSettings on every call, so style changes apply on the next
     * frame without rebuilding the renderer.
     */
    private static Color orbitColorFor(int alpha) {
        return AppSettings.orbitStyle().withAlpha(alpha);
    }

    private static Color altOrbitColorFor(int alpha) {
        return AppSettings.altOrbitStyle().withAlpha(alpha);
    }

    private static Color distanceColorFor(int alpha) {
        return AppSettings.distanceStyle().withAlpha(alpha);
    }

    private static Color labelColorFor(int alpha) {
        return AppSettings.labelStyle().withAlpha(alpha);
    }

    /**
     * Resolves the focus against the current elements; a resolved row is replaced by its body and
     * null is returned when nothing resolves.
     */
    private Spectrum findFocusBody() {
        Spectrum spectrum;
        if ((spectrum = renderSettings.focus.resolve(view.elements)) == null)
            return null;
        if (spectrum instanceof ElementRow)
            return ((ElementRow) spectrum).body;
        return spectrum;
    }

    /**
     * Same as findFocusBody but for the selection.
     */
    private Spectrum findTargetBody() {
        Spectrum spectrum;
        if ((spectrum = renderSettings.selection.resolve(view.elements)) == null)
            return null;
        if (spectrum instanceof ElementRow)
            return ((ElementRow) spectrum).body;
        return spectrum;
    }

    /**
     * A body is excluded when the selection is a body index equal to its id or has a target on
     * that body; orbits, labels, arrows and markers skip it.
     */
    private boolean isExcluded(int bodyId) {
        FocusState selection;
        if ((selection = renderSettings.selection).isBodyIndex() && selection.index == bodyId
                || selection.hasTarget() && selection.target.bodyId == bodyId)
            return true;
        return false;
    }

    /**
     * Loads one row into the shared line renderer: position and velocity go into firstVector and
     * vectorScratch, the position is replaced by its light-time position when planetary aberration
     * is on, and the elements are copied into firstElements.
     */
    private void prepareOrbit(ElementRow row) {
        firstVector.setFrom(row.body.getPosition());
        vectorScratch.setFrom(row.body.getVelocity());
        if (renderSettings.planetaryAberration)
            LightTravel.retardedPosition(renderSettings.viewPosition, renderSettings.viewVelocity, firstVector, vectorScratch, firstVector);
        firstElements.set(row.state);
        lineRenderer.setOrbit(firstVector, vectorScratch, row.getMu(), firstElements);
    }

    /**
     * Objects with positive luminosity go to the bright star renderer and the rest to the faint
     * one; the same renderer is rebound on each call, so the result is only valid until the next
     * call.
     */
    private MarkerPainter selectRenderer(ObjectEntry entry) {
        if (entry.row.body.luminosity > 0.0) {
            brightStarRenderer.setEntry(entry);
            return brightStarRenderer;
        }
        faintStarRenderer.setEntry(entry);
        return faintStarRenderer;
    }

    /**
     * Only fully opaque highlighted rows are batched, thin ones in the primary painter and bold
     * ones in the secondary; everything else goes to the tertiary painter.
     */
    private LinePainter selectLinePainter(int size, int fadeAlpha, boolean rowHighlighted) {
        if (fadeAlpha == 255 && rowHighlighted) {
            if (size == 1)
                return primaryLinePainter;
            return secondaryLinePainter;
        }
        return tertiaryLinePainter;
    }

    /**
     * Same rule as selectLinePainter without the highlight test.
     */
    private TrailRenderer selectTrailRenderer(int size, int fadeAlpha) {
        if (fadeAlpha == 255) {
            if (size == 1)
                return primaryTrailRenderer;
            return secondaryTrailRenderer;
        }
        return tertiaryTrailRenderer;
    }

    /**
     * Full alpha picks primary or secondary by size; any faded pair goes to the tertiary painter.
     */
    private DistancePainter selectDistancePainter(int size, int fadeAlpha) {
        if (fadeAlpha == 255) {
            if (size == 1)
                return primaryDistancePainter;
            return secondaryDistancePainter;
        }
        return tertiaryDistancePainter;
    }

    /**
     * Writes the point's position, light-time corrected when planetary aberration is on, into
     * target, moves it into the view frame and returns target for chaining.
     */
    private Point3 projectTo(Spectrum point, Point3 target) {
        if (renderSettings.planetaryAberration) {
            LightTravel.retardedPosition(renderSettings.viewPosition, renderSettings.viewVelocity, point, target);
        } else {
            target.setFrom(point.getPosition());
        }
        target.applyMotion(renderSettings.orientation);
        return target;
    }

    /**
     * Allocates a new vector, so the reference acceleration of one frame is not overwritten by the
     * per-object arrows.
     */
    private Vector3 computeAcceleration(Spectrum spectrum) {
        return computeAccelerationInto(spectrum, new Vector3());
    }

    /**
     * Sums G * m * d / |d|^3 over all massive bodies except the one the acceleration is for. For a
     * row, that row and the rows belonging to it are left out; for anything else, only the
     * identical body. A body of mass 2 at offset (3, 4, 0) gives distSq 25, factor 2 / 125 = 0.016
     * and adds (0.048, 0.064, 0) before G.
     */
    private Vector3 computeAccelerationInto(Spectrum spectrum, Vector3 result) {
        ElementRow focusRow = spectrum instanceof ElementRow ? (ElementRow) spectrum : null;
        result.setZero();
        ElementList list = view.elements;
        for (int index = list.rows.size(); --index >= 0; ) {
            ElementRow other = list.get(index);
            BodyBuilder body = other.body;
            boolean isFocus;
            if (focusRow == null) {
                isFocus = (body == spectrum);
            } else {
                isFocus = (other == focusRow || other.belongsTo(focusRow));
            }
            if (!isFocus && body.getMass() > 0.0) {
                PointView3 p = body.getPosition();
                PointView3 q = spectrum.getPosition();
                double dx = p.getX() - q.getX();
                double dy = p.getY() - q.getY();
                double dz = p.getZ() - q.getZ();
                double distSq = dx * dx + dy * dy + dz * dz;
                double factor = body.getMass() / (Math.sqrt(distSq) * distSq);
                result.add(dx * factor, dy * factor, dz * factor);
            }
        }
        // Gravitational constant.
        result.scale(Simulation.G);
        return result;
    }

    /**
     * The velocity relative to the reference is moved into the view frame, scaled and added to the
     * object's position; the line from the position to that tip is drawn and flushed at once.
     */
    private void drawVelocityVector(ObjectEntry entry, Vector3View direction, double distance) {
        vectorScratch.set(entry.row.body.getVelocity());
        vectorScratch.subtract(direction);
        vectorScratch.applyMotion(renderSettings.orientation);
        vectorScratch.scale(distance);
        firstVector.setFrom(entry.position);
        firstVector.add(vectorScratch);
        tertiaryDistancePainter.addLine(entry.position, firstVector);
        tertiaryDistancePainter.flush();
    }

    /**
     * Same as drawVelocityVector but with the object's own acceleration, computed into
     * accelScratch so it does not disturb vectorScratch.
     */
    private void drawAccelerationVector(ObjectEntry entry, Vector3View direction, double distance) {
        computeAccelerationInto(entry.row.body, accelScratch);
        accelScratch.subtract(direction);
        accelScratch.applyMotion(renderSettings.orientation);
        accelScratch.scale(distance);
        firstVector.setFrom(entry.position);
        firstVector.add(accelScratch);
        tertiaryDistancePainter.addLine(entry.position, firstVector);
        tertiaryDistancePainter.flush();
    }

    /**
     * Draws a ring of radius 5 between rings of radius 4 and 6 in a contrasting colour so it stays
     * visible on light and dark backgrounds; the point must have positive z.
     */
    private void drawMarker(Point3 point, boolean inside) {
        double scale;
        float x = (float) ((scale = renderSettings.zoom / point.getZ()) * point.getX());
        float y = (float) (scale * point.getY());
        drawer.setThick(false);
        drawer.setColor(inside ? Color.DARK_GRAY : Color.BLACK);
        drawer.drawCircle(x, y, 4.0F);
        drawer.drawCircle(x, y, 6.0F);
        drawer.setColor(inside ? Color.LIGHT_GRAY : Color.WHITE);
        drawer.drawCircle(x, y, 5.0F);
    }

    /**
     * Returns the date converter unchanged unless its time scale is barycentric, universal, local
     * or fractional-day time. For those, a shortened pattern is built from c, the larger of
     * precision and sample rate, and b, the smaller, and cached until one of them or the scale
     * changes.
     */
    private TimeFormat getTimeFormat() {
        TimeFormat timeFormat;
        int scale;
        if ((scale = (timeFormat = (TimeFormat) unitConverters.get(FilterKey.G_DATE)).scale) == TimeScale.BARYCENTRIC_TIME
                || scale == TimeScale.UNIVERSAL_TIME || scale == TimeScale.LOCAL_TIME
                || scale == TimeScale.FRACTIONAL_DAY) {
            byte c = renderSettings.renderOptions.precision;
            byte b = renderSettings.renderOptions.sampleRate;
            // Ordering the two codes lets c decide which leading fields are kept and b which
            // trailing fields are kept.
            if (c < b) {
                byte swap = c;
                c = b;
                b = swap;
            }
            if (cachedTimeFormat.scale != scale || cachedFormatCodeA != c || cachedFormatCodeB != b) {
                cachedFormatCodeA = c;
                cachedFormatCodeB = b;
                String datePattern = AppSettings.datePattern();
                String[] datePatterns = {
                        "u MMMM d",
                        "u MMM d",
                        "u M d",
                        "u/M/d",
                        "u-M-d",
                        "d MMMM u",
                        "d MMM u",
                        "d M u",
                        "d/M/u",
                        "d-M-u",
                        "MMMM d u",
                        "MMM d u",
                        "M d u",
                        "M/d/u",
                        "M-d-u",
                };
                String timePattern;
                // Below 100 the era is dropped, below 10 the year as well, and below 9 the date
                // becomes just the day when c is 8 or empty otherwise.
                if (c < 100) {
                    datePattern = datePattern.replace("G ", "").replace(" G", "");
                    if (c < 10) {
                        datePattern = datePattern.replace("y", "u").replace("y", "u").replace("u ", "").replace("u/", "").replace("u-", "").replace(" u", "").replace("/u", "").replace("-u", "");
                        if (c < 9) {
                            datePattern = c == 8 ? "d" : "";
                        }
                    }
                }
                // Above 8 the day is dropped, above 9 the month, and above 10 only the era
                // remains.
                if (b > 8) {
                    datePattern = datePattern.replace("d ", "").replace("d/", "").replace("d-", "").replace(" d", "").replace("/d", "").replace("-d", "");
                    if (b > 9) {
                        datePattern = datePattern.replace("MMM ", "").replace("M ", "").replace("M/", "").replace("M-", "").replace(" M", "").replace("/M", "").replace("-M", "");
                        if (b > 10)
                            datePattern = "G";
                    }
                }
                // b sets the smallest time unit, from milliseconds at 2 down to hours at 7; other
                // values give no time part.
                switch (b) {
                    case 2:
                        timePattern = "HH:mm:ss.SSS";
                        break;
                    case 3:
                        timePattern = "HH:mm:ss.SS";
                        break;
                    case 4:
                        timePattern = "HH:mm:ss.S";
                        break;
                    case 5:
                        timePattern = "HH:mm:ss";
                        break;
                    case 6:
                        timePattern = "HH:mm";
                        break;
                    case 7:
                        timePattern = "HH";
                        break;
                    default:
                        timePattern = "";
                        break;
                }
                // Small c strips leading time fields: precision 6 and sample rate 3 give c = 6 and
                // b = 3, an empty date and "HH:mm:ss.SS" trimmed to "mm:ss.SS".
                if (c < 7) {
                    timePattern = timePattern.replace("HH:", "");
                    if (c < 6) {
                        timePattern = timePattern.replace("mm:", "");
                        if (c < 5) {
                            timePattern = timePattern.replace("ss.", "s.");
                        }
                    }
                }
                cachedTimeFormat = new TimeFormat(timeFormat, datePattern, timePattern);
            }
            timeFormat = cachedTimeFormat;
        } else {
            // Storing the unmodified converter makes the scale check fail the next time a
            // supported scale appears, so the pattern is rebuilt then.
            cachedTimeFormat = timeFormat;
        }
        return timeFormat;
    }

    private void drawTopLine(int line, String text) {
        drawText(text, 10.0F + defaultMetrics.getAscent() + line * defaultMetrics.getHeight());
    }

    private void drawBottomLine(int line, String text) {
        drawText(text, renderSettings.viewHeight - 10.0F - defaultMetrics.getDescent() - line * defaultMetrics.getHeight());
    }

    private void drawText(String text, float y) {
        drawer.setColor(whiteColor);
        drawer.setFont(defaultFont);
        // drawText takes image-pixel positions and shifts them by half the view size into the
        // centred coordinate system.
        drawer.drawText(10.0F - 0.5F * renderSettings.viewWidth, y - 0.5F * renderSettings.viewHeight, text);
    }

    /**
     * Draws the optional axis, grid, location and observer overlays for one body with a rotation.
     * It returns early when the body lies behind the viewer by more than its bounding radius or
     * looks smaller than 50 pixels in radius.
     */
    private void drawOverlays(BodyBuilder focus) {
        Color equatorColor = Color.RED;
        Color bodyAxesColor = Color.PINK;
        Color bodyGridColor = Color.YELLOW;
        Color locationColor = Color.RED;
        Color tropicColor = Color.ORANGE;
        Color observerColor = Color.ORANGE;
        ElementList elements = view.elements;
        RotationModel rotation;
        // A body without a rotation model gets a default one at the current epoch, built from its
        // radius.
        if ((rotation = focus.rotationModel) == null) {
            CelestialBody body = new CelestialBody(1.0, new OblateSpheroid(focus.getRadius()), HarmonicCoefficients.DEFAULT, 0.0);
            Motion motion = new MotionState();
            MotionParams params = new MotionParams();
            (rotation = new RotationModel(body, motion, params)).setEpoch(elements.epoch);
        }
        assert rotation.getEpoch() == elements.epoch;
        OblateSpheroid source;
        double radius = (source = rotation.body.oblateSpheroid).getRadius();
        double radiusSq = radius * radius;
        MotionState viewOrientation = renderSettings.orientation;
        PointView3 position;
        (position = projectTo(focus, firstVector)).getX();
        position.getY();
        if (position.getZ() < -source.boundingRadius) {
            return;
        }
        double cScale = renderSettings.zoom;
        // d1 is the squared distance to the body minus its radius squared, and d2 approximates the
        // squared apparent radius in pixels. With zoom 1000, radius 1 and distance 100, d2 is
        // about 100, a 10-pixel radius, so the overlay is skipped. A viewer inside the sphere
        // makes d1 and d2 non-positive and is not skipped.
        double d1 = position.lengthSquared() - radiusSq;
        double d2 = cScale * cScale * radiusSq / d1;
        // Skip bodies whose apparent size is small.
        if (0.0 < d2 && d2 < 2500.0) {
            return;
        }
        // The body's position is recomputed without the view motion, because the body frame is
        // built in scene coordinates.
        if (renderSettings.planetaryAberration) {
            LightTravel.retardedPosition(renderSettings.viewPosition, renderSettings.viewVelocity, focus, firstVector);
        } else {
            firstVector.setFrom(focus.getPosition());
        }
        MutableVector3 bodyPosition = new MutableVector3(firstVector.x, firstVector.y, firstVector.z);
        Matrix3 matrix = rotation.getBodyFrame();
        MotionState bodyMotion = new MotionState(matrix, bodyPosition);
        MotionState viewInverse = new MotionState(viewOrientation).invert();
        MotionState bodyMotionInverse = new MotionState(bodyMotion).invert();
        Point3 rotated;
        (rotated = new Point3()).applyMotion(viewInverse);
        rotated.applyMotion(bodyMotionInverse);
        if (source.contains(rotated)) {
            bodyGridColor = Color.LIGHT_GRAY;
        }
        if (showPrecession) {
            graphics.setStroke(thinStroke);
            graphics.setColor(equatorColor);
            graphics.setFont(AppSettings.axisStyle().font.deriveFont(18.0F));
            Matrix3 rot1 = rotation.getEquatorFrame();
            axisPainter.drawAxesWith(new MotionState(rot1, bodyPosition));
        }
        // The pole grid and the text lines are drawn only when there is no target or the target is
        // on this body.
        if( showPrecession && ( !renderSettings.selection.hasTarget() || renderSettings.selection.target.resolveBody( elements ) == focus ) ) {
            graphics.setStroke( thinStroke );
            graphics.setColor( equatorColor );
            graphics.setFont( AppSettings.bodyEquatorialGridStyle().font );
            Matrix3 rot1 = rotation.getEquatorFrame();
            primaryGridPainter.setUnits( AngleUnit.DEGREES, AngleUnit.HOURS );
            primaryGridPainter.density = renderSettings.bodyGridDensity;
            primaryGridPainter.drawGrid( rot1 );
            drawBottomLine( 5, "Equatorial grid: J" + Formats.year.format( elements.epoch, 10 ) );
            drawBottomLine( 4, "Pole right ascension = " + raFormat.format( rotation.getPoleRightAscension() ) );
            drawBottomLine( 3, "Pole declination = " + decFormat.format( rotation.getPoleDeclination() ) );
            drawBottomLine( 2, rotation.reference.getName() + " axial tilt = " + tiltFormat.format( rotation.getObliquity() ) );
            ElementRow focusRow;
            if( ( focusRow = elements.findRow( focus.id ) ) != null ) {
                // The orbit normal is the cross product of orbital position and velocity; its
                // angle to the Z axis gives the orbital tilt, and its angle to that axis
                // transformed by the equator frame gives the axial tilt.
                Vector3 orbit = focusRow.orbitState.position.copy().cross( focusRow.orbitState.velocity );
                Vector3 normal = new Vector3( Vector3View.UNIT_Z );
                drawBottomLine( 1, "Orbital tilt = " + tiltFormat.format( orbit.angle( normal ) ) );
                normal.accept( rot1 );
                drawBottomLine( 0, "Axial tilt = " + tiltFormat.format( orbit.angle( normal ) ) );
            }
        }
        if( showObjectAxes ) {
            graphics.setStroke( thinStroke );
            graphics.setColor( bodyAxesColor );
            graphics.setFont( AppSettings.axisStyle().font.deriveFont( 18.0F ) );
            axisPainter.drawAxesWith( bodyMotion );
        }
        if( showSurfaceGrid ) {
            graphics.setStroke( boldStroke );
            graphics.setColor( bodyGridColor );
            graphics.setFont( AppSettings.bodyEquatorialGridStyle().font );
            tropicGridPainter.shape = source;
            tropicGridPainter.drawBodyGrid( bodyMotion );
            OrbitState orbitState;
            // Tilt is the angle between the orbit normal and the body's pole axis.
            double tilt = ( orbitState = elements.findRow( focus.id ).orbitState ).position.copy().cross( orbitState.velocity ).angle( rotation.getPoleAxis() );
            double arcticLatitude;
            // Polar circles lie at 90 degrees minus the tilt and tropics at the tilt: tilt 23.44
            // degrees gives 66.56 and 23.44; tilt 100 degrees gives -10 and -80, since tilt minus
            // 180 degrees is used once the polar circle latitude is negative.
            double tropicLatitude = ( arcticLatitude = 0.5 * Math.PI - tilt ) >= 0.0 ? tilt : tilt - Math.PI;
            double antarcticLatitude = -arcticLatitude;
            double southTropicLatitude = -tropicLatitude;
            // Earth gets the named tropics and Greenwich meridian; other bodies get generic names.
            String tropicNorth = Labels.lookup( "Resources/Bundles/Label/Label", focus.isEarth() ? "TropicOfCancer" : "NorthernTropic", new Object[0] );
            String tropicSouth = Labels.lookup( "Resources/Bundles/Label/Label", focus.isEarth() ? "TropicOfCapricorn" : "SouthernTropic", new Object[0] );
            String meridian = Labels.lookup( "Resources/Bundles/Label/Label", focus.isEarth() ? "GreenwichMeridian" : "PrimeMeridian", new Object[0] );
            graphics.setStroke( dashedStroke );
            graticulePainter.shape = source;
            graticulePainter.drawParallel( 0.0, Labels.lookup( "Resources/Bundles/Label/Label", "Equator", new Object[0] ), bodyMotion );
            // Body id 10 is drawn with only its equator and prime meridian.
            if( focus.id != 10 ) {
                graticulePainter.drawParallel( tropicLatitude, tropicNorth, bodyMotion );
                graticulePainter.drawParallel( southTropicLatitude, tropicSouth, bodyMotion );
                graticulePainter.drawParallel( arcticLatitude, Labels.lookup( "Resources/Bundles/Label/Label", "ArcticCircle", new Object[0] ), bodyMotion );
                graticulePainter.drawParallel( antarcticLatitude, Labels.lookup( "Resources/Bundles/Label/Label", "AntarcticCircle", new Object[0] ), bodyMotion );
            }
            graticulePainter.drawMeridian( meridian, bodyMotion );
        }
        if( showSurfaceGrid ) {
            graphics.setStroke( thinStroke );
            Weighting grid = new Weighting();
            // Dots every 10 degrees: 19 latitudes by 36 longitudes, 684 points; the prime meridian
            // and equator are red, north white and south yellow.
            for( int lat = -90; lat <= 90; lat += 10 ) {
                grid.setLatitude( Math.toRadians( lat ) );
                for( int lon = -170; lon <= 180; lon += 10 ) {
                    grid.setLongitude( Math.toRadians( lon ) );
                    Color dotColor;
                    if( lon != 0 ) {
                        if( lat > 0 ) {
                            dotColor = Color.WHITE;
                        }
                        else if( lat < 0 ) {
                            dotColor = Color.YELLOW;
                        }
                        else {
                            dotColor = Color.RED;
                        }
                    }
                    else {
                        dotColor = Color.RED;
                    }
                    // Each surface point is moved to the body's scene position and then into the
                    // view frame.
                    rotation.surfacePoint( grid, firstVector );
                    firstVector.accept( bodyPosition );
                    rotation.surfaceNormal( grid, vectorScratch );
                    secondVector.set( firstVector );
                    secondVector.addScaled( vectorScratch, 1200.0 );
                    secondVector.applyMotion( viewOrientation );
                    firstVector.applyMotion( viewOrientation );
                    // A point closer to the viewer than the tangent distance, squared length below
                    // d1, counts as on the visible side.
                    if( firstVector.lengthSquared() < d1 ) {
                        double scale;
                        float sx = (float) ( ( scale = cScale / firstVector.z ) * firstVector.x );
                        float sy = (float) ( scale * firstVector.y );
                        double scale2 = cScale / secondVector.z;
                        double ax2 = secondVector.x;
                        double by2 = secondVector.y;
                        drawer.setColor( dotColor );
                        if( showSurfaceGrid ) {
                            drawer.fillDot( sx, sy );
                        }
                    }
                }
            }
        }
        // Named surface locations that belong to this body are drawn as small circles with their
        // names, when on the visible side and in front of the viewer.
        if( showSurfaceLocations ) {
            drawer.setColor( locationColor );
            drawer.setFont( AppSettings.bodyEquatorialGridStyle().font.deriveFont( 10.0F ) );
            drawer.setThick( true );
            for( Weighting location : AppSettings.surfaceLocations() ) {
                if( location.bodyId == focus.id ) {
                    rotation.surfacePoint( location, firstVector );
                    firstVector.accept( bodyPosition );
                    firstVector.applyMotion( viewOrientation );
                    if( firstVector.lengthSquared() < d1 && firstVector.z > 0.0 ) {
                        double scale;
                        float px = (float) ( ( scale = cScale / firstVector.z ) * firstVector.x );
                        float py = (float) ( scale * firstVector.y );
                        drawer.drawCircle( px, py, 2.0F );
                        drawer.drawText( px + 6.0F, py + 4.0F, location.name );
                    }
                }
            }
            drawer.setThick( false );
        }
        Weighting observer;
        // Everything below concerns the observer, so it ends here when the observer is on another
        // body.
        if( ( observer = AppSettings.observerLocation() ).bodyId != focus.id ) {
            return;
        }
        rotation.surfacePoint( observer, firstVector );
        firstVector.accept( bodyPosition );
        Point3 zenithPoint;
        (zenithPoint = new Point3()).set( firstVector );
        // The zenith mark points 4800 units out from the observer along the surface normal.
        zenithPoint.addScaled( rotation.surfaceNormal( observer, normalScratch ), 4800.0 );
        if( showObserverLocation ) {
            graphics.setStroke( thinStroke );
            graphics.setColor( observerColor );
            graphics.setFont( AppSettings.axisStyle().font );
            rotation.localFrame( observer, scratchSky );
            // The observer's local frame, placed at the surface point, orients the axes drawn
            // there.
            MotionState observerFrame = new MotionState( scratchSky, new MutableVector3( firstVector.x, firstVector.y, firstVector.z ) );
            axisPainter.drawAxesWith( observerFrame );
        }
        if( showObserverLocation ) {
            firstVector.applyMotion( viewOrientation );
            zenithPoint.applyMotion( viewOrientation );
            // The observer circle, name and zenith line appear only when the observer's point is
            // on the visible side.
            if( firstVector.lengthSquared() < d1 ) {
                double scale;
                float sx = (float) ( ( scale = cScale / firstVector.z ) * firstVector.x );
                float sy = (float) ( scale * firstVector.y );
                double scale2;
                float sx2 = (float) ( ( scale2 = cScale / zenithPoint.z ) * zenithPoint.x );
                float sy2 = (float) ( scale2 * zenithPoint.y );
                drawer.setColor( observerColor );
                drawer.setThick( true );
                if( showObserverLocation ) {
                    drawer.drawCircle( sx, sy, 4.0F );
                }
                if( showObserverLocation ) {
                    drawer.drawText( sx + 6.0F, sy + 4.0F, observer.name );
                }
                if( showObserverLocation ) {
                    drawer.drawLine( sx, sy, sx2, sy2 );
                }
                drawer.setThick( false );
            }
        }
    }
}
