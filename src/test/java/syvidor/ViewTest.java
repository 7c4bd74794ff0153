/*
 * Tests drive the main window's sky view through a fresh ViewFixture per test: keys are sent as
 * keystroke strings, the view is painted to an image, and view state is read back. Checks compare
 * look vectors and positions mapped through the view orientation, with tolerances scaled to the
 * vector lengths. Layer and overlay checks compare summed picture brightness before and after a
 * toggle. The last test also checks that per-body grid rotations line up with the equatorial and
 * ecliptic axes and with orbits.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The sky view in the main window: its picture and its keys (needs a display). */
class ViewTest
{
	/**
	 * Rebuilt before and closed after every test, so no view state carries between tests.
	 */
	private ViewFixture f;

	@BeforeEach
	void open() throws Exception {f = new ViewFixture();}

	@AfterEach
	void close() throws Exception {f.close();}

	@Test
	void theWindowShowsTheSkyOfTheDefaultScene() throws Exception
	{
		assertSame(f.view, f.window.panels.get(0).panel);
		BufferedImage image = f.paint();
		// After a paint the view state's width matches the component's width.
		assertEquals(f.view.getWidth(), f.view.viewState.viewWidth);
		// The view looks at the primary, the Sun, whose disc fills the middle of the picture.
		assertTrue(ViewFixture.brightness(image) > 0, "blank view");
		// Masking with 0xFFFFFF drops the alpha byte, so the centre pixel needs a nonzero colour,
		// not just opacity.
		assertNotEquals(0, image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF);
	}

	@Test
	void arrowsTurnAltRollsShiftRotatesAboutTheFixedObjectMenuKeyMoves() throws Exception
	{
		f.lookDown(3e12);
		Point3 look = f.view.lookVector.copy();
		f.key("RIGHT");
		Point3 turned = f.view.lookVector.copy();
		// A turn must keep the distance to the fixed object within a millionth of it, yet shift x
		// by over a thousandth.
		assertEquals(look.length(), turned.length(), 1e-6 * look.length());
		assertTrue(Math.abs(turned.x - look.x) > 1e-3 * look.length(), "the view did not turn");

		// Earth's position is read on the event thread, then mapped through the orientation before
		// and after the shift turn.
		Point3 earth = ViewFixture.onEdt(() -> f.view.session.elements.findRow(399).body.getPosition().copy());
		Point3 earthBefore = earth.copy();
		earthBefore.applyMotion(f.view.viewState.orientation);
		f.key("shift RIGHT");
		// The fixed object stays where it is; the rest of the system turns about it.
		assertEquals(0.0, f.view.lookVector.distance(turned), 1e-6 * look.length());
		Point3 earthAfter = earth.copy();
		earthAfter.applyMotion(f.view.viewState.orientation);
		assertTrue(earthAfter.distance(earthBefore) > 1e-3 * earth.length());
		// Rotating about the fixed object keeps Earth's distance from it while Earth's mapped
		// place moves.
		assertEquals(earthBefore.distance(turned), earthAfter.distance(turned), 1e-6 * earth.length());

		double z = f.view.lookVector.z;
		f.key("alt RIGHT");
		// A roll spins about the line of sight, so the look vector's z part stays put.
		assertEquals(z, f.view.lookVector.z, 1e-6 * look.length(), "a roll keeps the line of sight");

		double distance = f.view.lookVector.length();
		f.key("ctrl UP");
		assertTrue(f.view.lookVector.length() < distance, "not moved toward the fixed object");
		// Two steps back are needed: the first only returns to the starting distance.
		f.key("ctrl DOWN");
		f.key("ctrl DOWN");
		assertTrue(f.view.lookVector.length() > distance, "not moved away from the fixed object");
	}

	@Test
	void theHiddenAltShiftCtrlActionsRun() throws Exception
	{
		f.key("alt RIGHT");
		f.key("alt shift ctrl Z");
		RotationMatrix r = f.view.viewState.orientation.rotation;
		// Ecliptic north (+z) points up the screen (−y).
		assertEquals(0.0, r.getM02(), 1e-9);
		assertTrue(r.getM12() < 0);

		f.key("alt shift ctrl O");
		Point3 origin = new Point3();
		origin.applyMotion(f.view.viewState.orientation);
		// Centred means x and y vanish relative to z, here within a millionth.
		assertEquals(0.0, Math.hypot(origin.x, origin.y) / origin.z, 1e-6, "origin not centred");

		ViewFixture.run(() -> f.view.setSelectionModel(single(399)));
		f.key("alt shift ctrl C");
		float[] earth = f.screenOf(399);
		// The selected Earth must land within half a unit of the screen centre.
		assertEquals(0.0, Math.hypot(earth[0], earth[1]), 0.5, "selected body not centred");

		f.key("alt shift ctrl F");
		Point3 sun = f.view.lookVector;
		assertEquals(0.0, Math.hypot(sun.x, sun.y) / sun.z, 1e-6, "fixed object not centred");

		f.key("alt shift ctrl H");
		f.key("alt shift ctrl I");
		f.key("alt shift ctrl P");
		f.key("alt shift ctrl X");
		f.key("alt shift ctrl G");
		f.key("alt shift ctrl L");
		// H, I, P, X, G and L each toggle one setting, read back below.
		assertTrue(f.view.viewState.showDebugInfo());
		assertTrue(f.view.viewState.showImageDialog());
		SkyChartRenderer chart = f.view.backBuffer;
		assertTrue(chart.showPrecession && chart.showObjectAxes && chart.showSurfaceGrid && chart.showSurfaceLocations);
	}

	@Test
	void aChartLayerIsTurnedOnFromAViewSubmenu() throws Exception
	{
		f.lookDown(3e12);
		// Summed brightness before the layer is shown, compared after the toggle.
		long before = ViewFixture.brightness(f.paint());
		ViewFixture.toggle(f.window, "View+ShowCenterGrid");
		assertTrue(f.view.viewState.showCenterGrid());
		assertNotEquals(before, ViewFixture.brightness(f.paint()), "the centre grid changed nothing");
	}

	@Test
	void theBodyOverlayKeysDrawOnALargeEarth() throws Exception
	{
		// Five Earth radii above Greenwich, turned to the Earth.
		BodyBuilder earth = f.view.session.elements.findRow(399).body;
		// The eye sits at five times the surface point of the observer location, measured from
		// Earth's centre.
		Point3 eye = earth.getRotation().surfacePoint(AppSettings.observerLocation(), new Point3()).scale(5).add(earth.getPosition());
		ViewFixture.run(() -> {
			f.view.setFixedObject(earth);
			f.view.viewState.orientation.reset();
			// The offset is the negated eye, moving that point to the origin.
			f.view.viewState.orientation.offset.set(new MutableVector3(-eye.x, -eye.y, -eye.z));
		});
		f.key("alt shift ctrl F");
		long plain = ViewFixture.brightness(f.paint());
		for (String key : new String[] {"P", "X", "G", "L"})
		{
			f.key("alt shift ctrl " + key);
			assertNotEquals(plain, ViewFixture.brightness(f.paint()), key + " drew nothing");
			// The second press turns the overlay off again, so each key is tested alone against
			// the plain picture.
			f.key("alt shift ctrl " + key);
		}
		// The Earth's body equatorial grid, turned as the chart turns it, is the equatorial grid (to precession since J2000).
		RotationMatrix grid = f.view.session.elements.findRow(399).equatorialRotation(null).transpose();
		for (Point3 axis : new Point3[] {new Point3(1, 0, 0), new Point3(0, 0, 1)})
		{
			Point3 read = axis.copy(), equatorial = axis.copy();
			read.accept(grid);
			equatorial.accept(Axis.EQUATORIAL);
			assertEquals(0, read.distance(equatorial), 0.01);
			// Its body ecliptic grid is the ecliptic grid.
			read = axis.copy();
			read.accept(f.view.session.elements.findRow(399).eclipticRotation(null).transpose());
			assertEquals(0, read.distance(axis), 0.01);
		}
		// A body and its way lie on its body ecliptic circle: the grid's pole is the orbit's.
		for (int id : new int[] {499, 599, 301})
		{
			ElementRow row = f.view.session.elements.findRow(id);
			RotationMatrix orbitGrid = row.eclipticRotation(null).transpose();
			Vector3 r = row.orbitState.position.copy(), v = row.orbitState.velocity.copy();
			r.accept(orbitGrid);
			v.accept(orbitGrid);
			// Position and velocity z parts must each stay within 3e-4 of their lengths, so both
			// lie in the grid's equator.
			assertEquals(0, r.getZ() / r.getLength(), 3e-4, row.body.name);
			assertEquals(0, v.getZ() / v.getLength(), 3e-4, row.body.name);
		}
	}

	/**
	 * A selection model holding one id, used to select a body before centring on it.
	 */
	private static SelectionModel single(int id)
	{
		SelectionModel model = new SelectionModel();
		model.add(id);
		return model;
	}
}
