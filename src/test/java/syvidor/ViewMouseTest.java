/*
 * Sends synthetic mouse events to a sky view looking down from about 20 AU with a small tilt, and
 * checks how the view responds. Plain, Alt, Shift and Ctrl drags and the wheel turn or move the
 * camera. Plain and Ctrl clicks set or toggle the selection, while a click followed by a Shift
 * click selects a rectangle. Shift+Ctrl drags add or remove measured lines, and hovering shows
 * tooltips for bodies, empty sky and stars. Screen points come from the view's overlay of
 * projected bodies, measured from the panel centre, and the helpers pick bodies and empty sky far
 * enough from others that each click hits what it aims at.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mouse on the sky view: drags, the wheel, clicks, measured lines and the hover tooltip. */
class ViewMouseTest
{
	/**
	 * Extended modifier masks, as the fixture passes them to MouseEvent.
	 */
	private static final int CTRL = InputEvent.CTRL_DOWN_MASK;
	private static final int SHIFT = InputEvent.SHIFT_DOWN_MASK;
	private static final int ALT = InputEvent.ALT_DOWN_MASK;

	private ViewFixture f;

	@BeforeEach
	void open() throws Exception
	{
		f = new ViewFixture();
		f.lookDown(3e12);
		// A tilt, so the orientation is not its own inverse.
		ViewFixture.run(() -> {
			f.view.applyRotation(new RotationMatrix(0.2, 0));
			f.view.transformToView(f.view.lookVector);
		});
	}

	@AfterEach
	void close() throws Exception {f.close();}

	@Test
	void dragsLookAroundRollRotateAndMoveTheWheelMovesAlongTheLineOfSight() throws Exception
	{
		Point3 look = f.view.lookVector.copy();
		// A plain drag turns the look direction but keeps its length: the camera turns where it
		// stands.
		f.drag(0, 0, 0, 60, 0);
		assertEquals(look.length(), f.view.lookVector.length(), 1e-6 * look.length());
		assertTrue(Math.abs(f.view.lookVector.x - look.x) > 1e-3 * look.length(), "no look around");

		RotationMatrix before = f.view.viewState.orientation.rotation.copy();
		// An Alt drag rolls the view about the line of sight, which changes the rotation.
		f.drag(ALT, 100, 0, 0, 100);
		assertNotEquals(before, f.view.viewState.orientation.rotation, "no roll");

		Point3 pivot = f.view.lookVector.copy();
		float[] earth = f.screenOf(399);
		// A Shift drag turns the scene about the pivot, so the look vector stays put while the
		// Earth moves on the screen by more than a pixel.
		f.drag(SHIFT, 0, 0, 80, 40);
		assertEquals(0.0, f.view.lookVector.distance(pivot), 1e-6 * pivot.length(), "the pivot moved");
		float[] turned = f.screenOf(399);
		assertTrue(Math.hypot(turned[0] - earth[0], turned[1] - earth[1]) > 1, "the system did not turn");

		double distance = f.view.lookVector.length();
		// A Ctrl drag moves the camera toward the pivot, which shortens the look vector.
		f.drag(CTRL, 0, 0, 60, -60);
		assertTrue(f.view.lookVector.length() < distance, "not moved toward the pivot");

		distance = f.view.lookVector.length();
		// One unit notch with wheel rotation 1; the origin's distance in view coordinates should
		// then exceed the old look length.
		ViewFixture.run(() -> f.view.dispatchEvent(new MouseWheelEvent(f.view, MouseEvent.MOUSE_WHEEL, 0, 0, f.px(0), f.py(0), 0, false,
			MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		assertTrue(ViewFixture.onEdt(() -> f.view.transformToView(new Point3()).length()) > distance, "the wheel did not move away");
	}

	@Test
	void aClickSelectsMenuKeyClickTogglesShiftClickSelectsARectangle() throws Exception
	{
		// Bodies with no neighbour within 20 pixels, so each click hits only the body aimed at.
		java.util.List<Integer> isolated = isolatedBodies();
		int a = isolated.get(0), b = isolated.get(1);
		float[] first = f.screenOf(a), second = f.screenOf(b);
		SelectionModel selection = f.view.getSelectionModel();
		f.click(0, first[0], first[1]);
		assertEquals(Set.of(a), selection.items, "a plain click selects the body");
		f.click(0, second[0], second[1]);
		assertEquals(Set.of(b), selection.items, "a plain click selects only that body");
		// A Ctrl click adds the body; the same Ctrl click again removes it.
		f.click(CTRL, first[0], first[1]);
		assertEquals(Set.of(a, b), selection.items);
		f.click(CTRL, first[0], first[1]);
		assertEquals(Set.of(b), selection.items);

		ViewFixture.run(() -> f.view.deselectAll());
		double c = 150;
		while (!free(-c, -c) || !free(c, c)) c += 7;
		f.click(0, -c, -c);
		f.click(SHIFT, c, c);
		Set<Integer> inside = new HashSet<Integer>();
		// The expected set is every body whose screen point lies inside the square, edges
		// included.
		for (ObjectEntry e : items())
			if (Math.abs(e.screenX) <= c && Math.abs(e.screenY) <= c) inside.add(e.row.body.id);
		assertTrue(inside.size() >= 3);
		assertEquals(inside, selection.items);
	}

	@Test
	void shiftMenuKeyDragDrawsALineAndDrawingItAgainRemovesIt() throws Exception
	{
		PairList pairs = f.view.viewState.pairs;
		// Refreshes the overlay, so emptySky reads current screen points.
		f.screenOf(10);
		double[] p = emptySky(), q = lastEmptySky();
		f.drag(SHIFT | CTRL, p[0], p[1], q[0], q[1]);
		assertEquals(1, pairs.size());
		// The line's ends lie on the sky where the drag began and ended.
		Point3 end = new Point3(pairs.firstObject(0));
		end.applyMotion(f.view.viewState.orientation);
		assertEquals(p[0], f.view.viewState.zoom * end.x / end.z, 0.01);
		assertEquals(p[1], f.view.viewState.zoom * end.y / end.z, 0.01);
		// Dragging back along the line from a few pixels off its ends counts as drawing it again
		// and deletes it.
		f.drag(SHIFT | CTRL, q[0] + 3, q[1] - 2, p[0] - 2, p[1] + 3);
		assertEquals(0, pairs.size(), "drawing over the line again removes it");
		// This drag spans about 11.2 pixels, under the 20 the view needs.
		f.drag(SHIFT | CTRL, p[0], p[1], p[0] + 10, p[1] + 5);
		assertEquals(0, pairs.size(), "a drag under 20 pixels draws nothing");
	}

	@Test
	void hoverShowsNameDistanceVelocityMagnitudeAndPhase() throws Exception
	{
		int planet = 0;
		// The first isolated body other than the one with id 10; the planet == 0 test keeps the
		// first one found.
		for (int id : isolatedBodies()) if (id != 10 && planet == 0) planet = id;
		float[] at = f.screenOf(planet);
		f.mouse(MouseEvent.MOUSE_MOVED, 0, at[0], at[1], 0, 0);
		String tip = f.view.getToolTipText();
		assertNotNull(tip);
		BodyBuilder body = f.view.session.elements.findRow(planet).body;
		// The distance from the view position, printed to four places with a point as the
		// separator.
		double au = body.getPosition().distance(f.view.viewState.viewPosition) / ViewFixture.AU;
		assertTrue(tip.contains(body.name), tip);
		assertTrue(tip.contains(String.format(java.util.Locale.US, "%.4f AU", au)), tip);
		for (String label : new String[] {"Distance", "Velocity", "Magnitude", "Phase", "Phase angle", "km/s"})
			assertTrue(tip.contains(label), label + " missing: " + tip);

		double[] sky = emptySky();
		f.mouse(MouseEvent.MOUSE_MOVED, 0, sky[0], sky[1], 0, 0);
		assertNull(f.view.getToolTipText(), "empty sky without Alt has no tooltip");
		f.mouse(MouseEvent.MOUSE_MOVED, ALT, sky[0], sky[1], 0, 0);
		// Alt over empty sky: the declination of the direction under the cursor.
		Point3 direction = new Point3(sky[0], sky[1], f.view.viewState.zoom);
		direction.accept(f.view.viewState.orientation.rotation.copy().transpose());
		Spherical angles = new Spherical().fromPoint(direction);
		angles.accept(Axis.EQUATORIAL);
		// Formatted with the view's own equatorial latitude converter at six places, as the
		// tooltip does.
		String declination = f.view.unitConverters.get(FilterKey.EQU_LATITUDE).format(angles.latitude, 6);
		assertTrue(f.view.getToolTipText().contains(declination), declination + " missing: " + f.view.getToolTipText());
	}

	@Test
	void hoverOverAStarNamesItWithItsCatalogueDistanceAndMagnitudeAndAnUnnamedOneAsQuestionMark() throws Exception
	{
		String tip = hover(ViewFixture.star("Aldebaran"));
		assertTrue(tip.contains("<td>Aldebaran</td>") && tip.contains("<td>0.870</td>"), tip);
		// Its parallax, 48.94 mas, puts it 1000 / 48.94 parsecs away.
		java.util.regex.Matcher au = java.util.regex.Pattern.compile("([0-9.]+) AU").matcher(tip);
		assertTrue(au.find(), tip);
		// A parsec is 206264.806 AU, so about 20.43 pc gives about 4.21 million AU, checked within
		// 30 AU.
		assertEquals(1000 / 48.94 * 206264.806, Double.parseDouble(au.group(1)), 30);
		// The first object of MarkerKind's star list shows a question mark in a cell of the
		// tooltip.
		assertTrue(hover(MarkerKind.instance.getStars().get(0)).contains("<td>?</td>"));
	}

	/** The tooltip over a sky object at the centre of a view that looks at it from 20 AU above the Sun. */
	private String hover(SkyObject star) throws Exception
	{
		Point3 eye = new Point3(0, 0, 3e12);
		// The rotation points the view's z axis from the eye to the star's position at the scene's
		// epoch.
		RotationMatrix rotation = ViewFixture.facing(eye, star.positionAt(f.view.session.elements.epoch, new Point3()));
		ViewFixture.run(() -> {
			ViewFixture.camera(f.view.viewState, eye, rotation);
			f.view.transformToView(f.view.lookVector);
		});
		// Screen point (0, 0) is the panel centre, where the star now lies.
		f.mouse(MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0);
		return f.view.getToolTipText();
	}

	/** The view's projected bodies, read on the Swing thread while the view may repaint. */
	private java.util.List<ObjectEntry> items() throws Exception
	{
		// Copied on the Swing thread, so a repaint cannot change the list while a test walks it.
		return ViewFixture.onEdt(() -> new java.util.ArrayList<ObjectEntry>(f.view.overlay.items));
	}

	/** Whether a screen point is at least 30 pixels from every body. */
	private boolean free(double x, double y) throws Exception
	{
		for (ObjectEntry e : items())
			if (Math.hypot(e.screenX - x, e.screenY - y) < 30) return false;
		return true;
	}

	/** The first empty screen point from the top left. */
	private double[] emptySky() throws Exception
	{
		// Scans a 50-pixel grid row by row from the top left; the bounds stay within the 800 × 600
		// window.
		for (int y = -250; y <= 250; y += 50)
			for (int x = -350; x <= 350; x += 50)
				if (free(x, y)) return new double[] {x, y};
		throw new IllegalStateException("no empty sky");
	}

	/** The first empty screen point from the bottom right. */
	private double[] lastEmptySky() throws Exception
	{
		// Scans from the opposite corner, so it usually finds a different point from emptySky for
		// a long drag.
		for (int y = 250; y >= -250; y -= 50)
			for (int x = 350; x >= -350; x -= 50)
				if (free(x, y)) return new double[] {x, y};
		throw new IllegalStateException("no empty sky");
	}

	/** Bodies on the screen with no other body within 20 pixels, the Sun first. */
	private java.util.List<Integer> isolatedBodies() throws Exception
	{
		f.screenOf(10);
		java.util.List<Integer> found = new java.util.ArrayList<Integer>();
		java.util.List<ObjectEntry> items = items();
		for (ObjectEntry e : items)
		{
			// Only bodies within 380 × 280 pixels of the centre count, so clicks on them land
			// inside the panel.
			boolean alone = Math.abs(e.screenX) < 380 && Math.abs(e.screenY) < 280;
			for (ObjectEntry o : items)
				if (o != e && Math.hypot(o.screenX - e.screenX, o.screenY - e.screenY) < 20) alone = false;
			if (alone) found.add(e.row.body.id);
		}
		// Sorted by id, so the choice does not depend on the overlay's order.
		java.util.Collections.sort(found);
		return found;
	}
}
