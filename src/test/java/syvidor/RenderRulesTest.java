package syvidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * Rules the chart rests on: the view state's stream, what a focus resolves to, cutting lines at
 * the viewer, drawing order, and the co-rotating frame of tracks.
 */
class RenderRulesTest
{
	@Test
	void viewStateStreamsBackAndRefusesAnotherVersion() throws IOException
	{
		ViewState view = new ViewState();
		view.zoom = 1234.5;
		view.orientation.rotate(new RotationMatrix(0.3, 1));
		view.focus.mode = 5;
		view.focus.setTarget(new Weighting(399, "", "", "Home", 0.5, 1.0, 0.0));
		view.pairs.addIndexes(399, 499);
		view.showOrbits = true;
		view.selectionModel.add(301);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		view.write(new DataOutputStream(bytes));
		ViewState copy = new ViewState();
		copy.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(1234.5, copy.zoom);
		assertEquals(view.orientation, copy.orientation);
		assertEquals(5, copy.focus.mode);
		assertEquals("Home", copy.focus.target.name);
		assertEquals(399, copy.focus.target.bodyId);
		assertEquals(499, copy.pairs.secondInt(0));
		assertTrue(copy.showOrbits && copy.selectionModel.contains(301));
		byte[] wrong = bytes.toByteArray();
		wrong[0] = 7;
		assertThrows(FormatException.class, () -> new ViewState().read(new DataInputStream(new ByteArrayInputStream(wrong))));
	}

	@Test
	void focusResolvesToTheRowTheBodyOrTheBodyOfItsLocation()
	{
		Scene scene = Scene.createDefault(946728000.0);
		ElementList elements = scene.elements;
		FocusState focus = new FocusState(3);
		focus.index = 399;
		assertSame(elements.findRow(399), focus.resolve(elements));
		focus.mode = 4;
		assertSame(elements.findRow(399).body, focus.resolve(elements));
		focus.mode = 5;
		focus.setTarget(new Weighting(499, "", "", "Site", 0.0, 0.0, 0.0));
		assertSame(elements.findRow(499).body, focus.resolve(elements));
		focus.mode = 2;
		assertNull(focus.resolve(elements));
		focus.mode = 4;
		focus.index = 12345;
		assertNull(focus.resolve(elements));
	}

	@Test
	void linesAreCutWhereTheyPassBehindTheViewer()
	{
		ViewState view = new ViewState();
		view.viewWidth = 200;
		view.viewHeight = 200;
		view.zoom = 100;
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.translate(100, 100);
		g.setColor(Color.WHITE);
		DistancePainter painter = new DistancePainter(view, g);
		// From half a unit right of 1 ahead to behind the viewer: the line passes the viewer's
		// plane on the right, so it runs from x = 50 off to the right edge.
		painter.addLine(new Point3(0.5, 0, 1), new Point3(-1, 0, -3));
		// Wholly behind: nothing.
		painter.addLine(new Point3(-1, -0.5, -1), new Point3(-1, 0.5, -2));
		painter.flush();
		assertTrue((image.getRGB(199, 100) & 0xFFFFFF) != 0);
		assertTrue((image.getRGB(152, 100) & 0xFFFFFF) != 0);
		for (int x = 0; x < 148; x++)
			assertEquals(0, image.getRGB(x, 100) & 0xFFFFFF, "x " + x);
	}

	@Test
	void overlayPutsNearBodiesFirstAndNoScreenPointBehind()
	{
		Scene scene = Scene.createDefault(946728000.0);
		ViewState view = new ViewState();
		Point3 earth = scene.elements.findRow(399).body.getPosition();
		// At the Earth's position shifted 0.01 AU, looking along +z.
		view.orientation.offset.set(new MutableVector3(-earth.x, -earth.y, -earth.z + 1.5e9));
		Overlay overlay = new Overlay();
		overlay.refresh(scene.elements, view);
		overlay.invalidate();
		for (int i = 1; i < overlay.size(); i++)
			assertTrue(overlay.get(i - 1).position.lengthSquared() <= overlay.get(i).position.lengthSquared());
		assertEquals(399, overlay.get(0).getBody().id);
		for (ObjectEntry entry : overlay.items)
			assertEquals(entry.position.z <= 0, Float.isNaN(entry.screenX));
	}

	@Test
	void trackFrameTurnsThePreviousOffsetIntoTheCurrentOne()
	{
		CoordinateLabeler labeler = new CoordinateLabeler(new Scene(), new UnitConverters(), new ViewState(), new Overlay());
		Vector3 previous = new Vector3(1, 0, 0), current = new Vector3(0.6, 0.8, 0);
		RotationMatrix out = new RotationMatrix();
		labeler.step(previous, current, out);
		Vector3 turned = previous.copy();
		turned.accept(out);
		assertEquals(0.6, turned.x, 1e-12);
		assertEquals(0.8, turned.y, 1e-12);
		assertEquals(0.0, turned.z, 1e-12);
	}
}
