package syvidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What the sky chart draws, each through SkyChartRenderer.render on the default scene, the switches
 * turned from the View menu of a window on it.
 */
class RenderTest
{
	static final double AU = 1.495978707e11;
	static final double DAY = 86400.0;
	/** J2000, in seconds since 1970. */
	static final double EPOCH = 946728000.0;
	static final int SIZE = 600;

	Scene scene;
	UnitConverters units;
	/** The program's window on the scene; its View menu turns the chart's switches. */
	Simulation2 window;
	ViewState view;
	Overlay overlay;

	@BeforeEach
	void setUp() throws Exception
	{
		scene = Scene.createDefault(EPOCH);
		units = new UnitConverters();
		// The window is built on the event thread; it is also disposed there.
		window = ViewFixture.onEdt(() -> new Simulation2(new AppContext(scene, units)));
		view = window.view.viewState;
		// The window's view starts with these on; the chart's layers are each seen alone.
		for (String name : new String[] {"View+ShowLabels", "View+ShowOrbits", "View+ShowGridLines", "View+ShowObjects"})
			toggle(name);
		view.viewWidth = SIZE;
		view.viewHeight = SIZE;
		// With zoom 600, an offset s at depth d is drawn 600 * s / d pixels from the centre.
		view.zoom = 600.0;
		overlay = new Overlay();
	}

	@AfterEach
	void tearDown() throws Exception
	{
		SwingUtilities.invokeAndWait(window::dispose);
	}

	/** Turns a switch as the program does, from the View menu. */
	void toggle(String name) throws Exception
	{
		ViewFixture.toggle(window, name);
	}

	BodyBuilder body(int id)
	{
		return scene.elements.findRow(id).body;
	}

	/** Puts the camera at a point with the rotation rows (view x, y, z in world coordinates). */
	void camera(Point3 position, RotationMatrix rotation)
	{
		ViewFixture.camera(view, position, rotation);
	}

	/** Looks down on the ecliptic from the given height above the Sun. */
	void fromAbove(double height)
	{
		Point3 sun = body(10).getPosition();
		// Rows: view x = world x, view y = -world y, view z = -world z, so the camera looks down
		// towards -z.
		camera(new Point3(sun.x, sun.y, sun.z + height), new RotationMatrix(1, 0, 0, 0, -1, 0, 0, 0, -1));
	}

	BufferedImage render(int pass)
	{
		overlay.refresh(scene.elements, view);
		overlay.invalidate();
		return new SkyChartRenderer(scene, units, view, overlay).render(pass);
	}

	static int brightness(BufferedImage image, int x, int y)
	{
		int rgb = image.getRGB(x, y);
		// Sum of the three channels, 0 to 765; the tests count anything above 0 as lit.
		return ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF);
	}

	static int lit(BufferedImage image)
	{
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (brightness(image, x, y) > 0)
					n++;
		return n;
	}

	/** Lit pixels within a radius of a point. */
	static int litNear(BufferedImage image, double cx, double cy, int radius)
	{
		int n = 0;
		// Scans the square of side 2 * radius + 1 about the point, skipping pixels outside the
		// image.
		for (int y = (int) cy - radius; y <= cy + radius; y++)
			for (int x = (int) cx - radius; x <= cx + radius; x++)
				if (x >= 0 && y >= 0 && x < image.getWidth() && y < image.getHeight() && brightness(image, x, y) > 0)
					n++;
		return n;
	}

	/** Of n points on a circle about the image centre, how many have a lit pixel within 2 pixels. */
	static int litOnCircle(BufferedImage image, double radius, int n, double phase)
	{
		int hits = 0;
		for (int i = 0; i < n; i++)
		{
			double a = phase + 2 * Math.PI * i / n;
			if (litNear(image, SIZE / 2 + radius * Math.cos(a), SIZE / 2 + radius * Math.sin(a), 2) > 0)
				hits++;
		}
		return hits;
	}

	@Test
	void chartOfTheDefaultSceneShowsTheSunWhereItIsProjected()
	{
		Point3 sun = body(10).getPosition();
		// In front of the Sun at 1 AU, looking at it.
		camera(new Point3(sun.x, sun.y, sun.z - AU), new RotationMatrix());
		BufferedImage image = render(0);
		assertTrue(brightness(image, SIZE / 2, SIZE / 2) > 300, "centre lit");
		assertEquals(0, brightness(image, 5, 5), "corner dark");
		// Moved 0.1 AU to the side, the Sun is drawn zoom * 0.1 = 60 pixels off the centre.
		camera(new Point3(sun.x - 0.1 * AU, sun.y, sun.z - AU), new RotationMatrix());
		image = render(0);
		assertTrue(brightness(image, SIZE / 2 + 60, SIZE / 2) > 300);
		// The mirrored spot must stay dark, so the shift has the right sign as well as the right
		// size.
		assertEquals(0, brightness(image, SIZE / 2 - 60, SIZE / 2));
	}

	@Test
	void theSceneSwitchesDrawTheZodiacOutlinesLabelsAndStickFiguresBesideTheStarsRingsNamesAndMarkers() throws Exception
	{
		// Far below the ecliptic, looking at Aldebaran in Taurus.
		Point3 eye = new Point3(0, 0, -50 * AU);
		RotationMatrix atAldebaran = ViewFixture.facing(eye, ViewFixture.star("Aldebaran").positionAt(EPOCH, new Point3()));
		camera(eye, atAldebaran);
		// Aldebaran's name keeps the label style under a transparent scene layer and beside the opaque scene labels.
		toggle("View+ShowObjects");
		// Aldebaran's name sits about 30 pixels right of the star at the centre.
		int label = litNear(render(0), SIZE / 2 + 30, SIZE / 2, 8);
		assertTrue(label > 20, "no name");
		toggle("View+ShowSceneLabels");
		// The count must be unchanged, not merely nonzero, so the name keeps its style.
		assertEquals(label, litNear(render(0), SIZE / 2 + 30, SIZE / 2, 8));
		toggle("View+FullSky");
		assertEquals(label, litNear(render(0), SIZE / 2 + 30, SIZE / 2, 8));
		// Each switch turned on is turned off again, so later checks see only their own layer.
		toggle("View+FullSky");
		toggle("View+ShowSceneLabels");
		toggle("View+ShowObjects");
		// Sky Markers alone draws a figure star as a crosshair, its arms 5 to 8 pixels out.
		camera(eye, ViewFixture.facing(eye, MarkerKind.instance.getStars().get(0).positionAt(EPOCH, new Point3())));
		toggle("View+ShowSkyMarkers");
		// A lit pixel 6 to 8 pixels right of the centre shows an arm of the crosshair.
		assertTrue(litNear(render(0), SIZE / 2 + 7, SIZE / 2, 1) > 0, "no crosshair");
		toggle("View+ShowSkyMarkers");
		// An eye 1 km from Regulus, looking past it, sees no glare of it.
		Point3 regulus = ViewFixture.star("Regulus").positionAt(EPOCH, new Point3()), near = regulus.copy();
		// Shortened to 1 km before the star along the line from the origin.
		near.scale(1 - 1e3 / regulus.length());
		camera(near, ViewFixture.facing(near, regulus));
		toggle("View+FullSky");
		assertEquals(0, litNear(render(0), SIZE / 2, SIZE / 2, 10));
		// Looking at Aldebaran, the scene drawn opaque.
		camera(eye, atAldebaran);
		int sky = lit(render(0));
		for (String name : new String[] {"View+ShowSceneLines", "View+ShowSceneLabels", "View+ShowSceneBoundaries"})
		{
			toggle(name);
			// Each layer must add more than 100 lit pixels over the bare sky.
			assertTrue(lit(render(0)) > sky + 100, name + " drew nothing");
			toggle(name);
		}
	}

	@Test
	void eclipticGridAndCircleAreDrawnWithLabelsAndNothingWithoutThem() throws Exception
	{
		// Far below the ecliptic, looking along it (view x = world y, view y = world z): no body in view.
		camera(new Point3(0, 0, -50 * AU), new RotationMatrix(0, 1, 0, 0, 0, 1, 1, 0, 0));
		assertEquals(0, lit(render(0)), "grids off: only bodies, and none is in view");
		toggle("View+ShowEcliptic");
		BufferedImage circle = render(0);
		// The ecliptic runs through the centre as a horizontal line, its label just above it.
		assertTrue(litNear(circle, 100, SIZE / 2, 1) > 0 && litNear(circle, 500, SIZE / 2, 1) > 0);
		int label = 0;
		// A box 80 pixels wide, 2 to 14 pixels above the line.
		for (int x = SIZE / 2; x < SIZE / 2 + 80; x++)
			for (int y = SIZE / 2 - 14; y < SIZE / 2 - 2; y++)
				if (brightness(circle, x, y) > 0)
					label++;
		assertTrue(label > 10, "label text above the line");
		toggle("View+ShowGridLines");
		BufferedImage grid = render(0);
		int columns = 0;
		for (int x = 0; x < SIZE; x++)
			if (brightness(grid, x, 100) > 0)
				columns++;
		assertTrue(columns >= 3, "meridians cross a row away from the ecliptic: " + columns);
		assertTrue(lit(grid) > lit(circle) + 500);
	}

	@Test
	void orbitIsAClosedCurveAroundItsParent() throws Exception
	{
		fromAbove(3 * AU);
		view.scale = 1e12;
		toggle("View+ShowOrbitsPerBody");
		view.selectionModel.add(399);
		BufferedImage image = render(0);
		// Earth's orbit: 1 AU seen from 3 AU is 200 pixels about the Sun, all the way round.
		assertTrue(litOnCircle(image, 200, 36, 0.05) >= 34);
		// No other orbit is drawn.
		assertTrue(litOnCircle(image, 110, 36, 0.05) <= 2);
	}

	/** Gives the Sun and the Earth a history of 12 samples, 5 days apart, the Earth moving on a circle. */
	void earthHistory()
	{
		BodyBuilder sun = body(10), earth = body(399);
		Point3 s = sun.getPosition();
		Point3 e = earth.getPosition();
		double dx = e.x - s.x, dy = e.y - s.y;
		// One full turn in 365.25 days.
		double rate = 2 * Math.PI / (365.25 * DAY);
		for (int k = 1; k <= 12; k++)
		{
			double t = EPOCH - k * 5 * DAY;
			// Negative angles put the past samples behind the Earth's current place.
			double a = -rate * (k * 5 * DAY);
			sun.series.append(t, s);
			earth.series.append(t, new Point3(s.x + dx * Math.cos(a) - dy * Math.sin(a), s.y + dx * Math.sin(a) + dy * Math.cos(a), e.z));
		}
	}

	/** Lit pixels at the arc midpoints of the Earth's track, and off the arc (labels). */
	int[] trackPixels(BufferedImage image)
	{
		Point3 s = body(10).getPosition(), e = body(399).getPosition();
		// y is negated because the view from above flips it.
		double a0 = Math.atan2(-(e.y - s.y), e.x - s.x);
		// Pixels per metre at height 3 AU with zoom 600: distance / (3 AU) * SIZE.
		double radius = Math.hypot(e.x - s.x, e.y - s.y) / (3 * AU) * SIZE;
		double rate = 5 * 2 * Math.PI / 365.25;
		int mids = 0, off = 0;
		for (int k = 0; k < 12; k++)
		{
			// The view flips y, so the Earth's past lies at larger screen angles.
			double a = a0 + (k + 0.5) * rate;
			if (litNear(image, SIZE / 2 + radius * Math.cos(a), SIZE / 2 + radius * Math.sin(a), 1) > 0)
				mids++;
			// Probes 10 to 70 pixels either side of the arc catch labels but not the line itself.
			for (int r = 10; r <= 70; r += 4)
				for (int side = -1; side <= 1; side += 2)
				{
					double rr = radius + side * r;
					if (litNear(image, SIZE / 2 + rr * Math.cos(a), SIZE / 2 + rr * Math.sin(a), 2) > 0)
						off++;
				}
		}
		return new int[] {mids, off};
	}

	@Test
	void trackIsDrawnFromTheHistoryAsLinesLabelsOrBoth() throws Exception
	{
		fromAbove(3 * AU);
		view.scale = 1e12;
		earthHistory();
		// Track of the Earth relative to the Sun (view from the Sun), the system as reference.
		view.selection.mode = 4;
		view.selection.index = 10;
		view.renderOptions.primarySpec.mode = 2;
		toggle("View+ShowLabelsPerBody");
		view.selectionModel.add(399);
		// The assertions below require mode 1 to draw lines, mode 2 labels and mode 0 both.
		view.renderOptions.mode = 1;
		int[] lines = trackPixels(render(0));
		view.renderOptions.mode = 2;
		int[] labels = trackPixels(render(0));
		view.renderOptions.mode = 0;
		int[] both = trackPixels(render(0));
		assertTrue(lines[0] >= 10, "lines: " + lines[0]);
		assertTrue(labels[1] > lines[1] + 5, "labels: " + labels[1] + " vs " + lines[1]);
		assertTrue(labels[0] < lines[0], "labels only: no line");
		assertTrue(both[0] >= 10 && both[1] > lines[1] + 5);
	}

	@Test
	void distanceAndClosestApproachLinesAreDrawnWithLabels() throws Exception
	{
		fromAbove(5 * AU);
		view.scale = 1e12;
		view.selectionModel.add(399);
		view.selectionModel.add(499);
		BufferedImage plain = render(0);
		toggle("View+ShowDistancesPerBody");
		BufferedImage distance = render(0);
		// Refreshed again so that screenX and screenY match the view that was just rendered.
		overlay.refresh(scene.elements, view);
		ObjectEntry earth = null, mars = null;
		for (ObjectEntry entry : overlay.items)
			if (entry.getBody().id == 399)
				earth = entry;
			else if (entry.getBody().id == 499)
				mars = entry;
		// Overlay screen coordinates are relative to the image centre.
		double x0 = SIZE / 2 + earth.screenX, y0 = SIZE / 2 + earth.screenY;
		double x1 = SIZE / 2 + mars.screenX, y1 = SIZE / 2 + mars.screenY;
		int onLine = 0;
		// Only the 30% to 70% stretch is probed, keeping clear of the bodies at the ends.
		for (int i = 3; i <= 7; i++)
			if (litNear(distance, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 1) > 0)
				onLine++;
		assertEquals(5, onLine, "distance line");
		// The label is looked for 10 pixels above the line's midpoint.
		double mx = 0.5 * (x0 + x1), my = 0.5 * (y0 + y1) - 10;
		assertTrue(litNear(distance, mx, my, 12) > litNear(plain, mx, my, 12) + 10, "distance label");
		toggle("View+ShowClosestApproachesPerBody");
		BufferedImage approach = render(0);
		assertTrue(lit(approach) > lit(distance) + 20, "closest approach line and label");
	}

	@Test
	void worldAxesAndMagnitudeLegendDrawWhenSwitchedOn() throws Exception
	{
		camera(new Point3(2 * AU, -3 * AU, 2 * AU), new RotationMatrix(0, 1, 0, 0, 0, 1, 1, 0, 0));
		BufferedImage plain = render(0);
		toggle("View+ShowAxes");
		BufferedImage axes = render(0);
		assertTrue(lit(axes) > lit(plain) + 100, "axes");
		toggle("View+ShowMagnitudeLegend");
		BufferedImage legend = render(0);
		// The box's right edge runs 10 pixels inside the right border, from 10 pixels below the top.
		assertTrue(brightness(legend, SIZE - 10, 40) > 600);
		// The axes image is dark there, so the lit edge comes from the legend alone.
		assertEquals(0, brightness(axes, SIZE - 10, 40));
	}

	@Test
	void stereoPassTwoBlendsTheSnapshotOfPassOne()
	{
		Point3 sun = body(10).getPosition();
		camera(new Point3(sun.x, sun.y, sun.z - AU), new RotationMatrix());
		overlay.refresh(scene.elements, view);
		overlay.invalidate();
		SkyChartRenderer renderer = new SkyChartRenderer(scene, units, view, overlay);
		// Pass 1 keeps a snapshot for pass 2 to blend; this renderer must be reused.
		renderer.render(1);
		// The second eye sits 0.1 AU to the side: the Sun moves 60 pixels.
		camera(new Point3(sun.x - 0.1 * AU, sun.y, sun.z - AU), new RotationMatrix());
		overlay.refresh(scene.elements, view);
		BufferedImage image = renderer.render(2);
		int left = image.getRGB(SIZE / 2, SIZE / 2), right = image.getRGB(SIZE / 2 + 60, SIZE / 2);
		// Pass one's Sun shows in red only, pass two's in green and blue only.
		assertTrue((left >> 16 & 0xFF) > 100 && (left & 0xFFFF) == 0, Integer.toHexString(left));
		assertTrue((right >> 16 & 0xFF) == 0 && (right & 0xFF) > 100, Integer.toHexString(right));
	}
}
