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
 * Rules the chart rests on: lines are cut where they pass behind the viewer, discs are round, a
 * track's points show without markers, and a label track whose source does not resolve stays empty.
 */
class RenderRulesTest
{
	@Test
	void discsAreRoundAndTrackPointsShowWithoutMarkers()
	{
		ViewState view = new ViewState();
		view.zoom = 100;
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		// (58, 58) is 8 * sqrt(2), about 11.3 pixels, from the centre: inside the bounding square
		// but outside the radius of 10.
		new Graphics2DPainter(g).fillCircle(50, 50, 10);
		assertTrue((image.getRGB(50, 50) & 0xFFFFFF) != 0);
		assertEquals(0, image.getRGB(58, 58) & 0xFFFFFF, "outside the disc, inside its square");

		// Points along a track 1 ahead, from x = -0.5 to 0.5, drawn with labels on and markers off.
		g.translate(100, 100);
		OrbitData track = new OrbitData(new MotionState());
		for (int t = 0; t <= 10; t++)
			track.addSample(t, new Point3(0.1 * t - 0.5, 0.5, 1), null);
		TrailRenderer trail = new TrailRenderer(view, g);
		trail.setData(track);
		trail.configure(false, true, false, UnitConverters.DEFAULT);
		trail.render();
		trail.finishDrawing();
		// The middle sample, x = 0, must show as a lit pixel even with markers off.
		assertTrue((image.getRGB(100, 150) & 0xFFFFFF) != 0);
	}

	@Test
	void aTrackWhoseSourceDoesNotResolveStaysEmpty()
	{
		Scene scene = Scene.createDefault(Simulation.J2000);
		ViewState view = new ViewState();
		TrackBuilder placer = new TrackBuilder(scene, view, (previous, current, out) -> out.setIdentity());
		OrbitData track = new OrbitData(new MotionState());
		BodyBuilder earth = scene.elements.findRow(399).body;
		// An unknown element as the primary, with an unknown body as the secondary.
		view.renderOptions.primarySpec.mode = 3;
		view.renderOptions.primarySpec.index = 12345;
		view.selection.mode = 4;
		view.selection.index = 12345;
		// Unresolved ids must give an empty track, not an exception or stray samples.
		placer.integrate(track, earth);
		assertEquals(0, track.sampleCount);
		// The view-from direction as the primary, with an unknown element as the secondary.
		view.renderOptions.primarySpec.mode = 1;
		view.selection.mode = 3;
		placer.integrate(track, earth);
		assertEquals(0, track.sampleCount);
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
		// Nothing may appear left of the start: the part behind the viewer must not fold back
		// across the chart.
		for (int x = 0; x < 148; x++)
			assertEquals(0, image.getRGB(x, 100) & 0xFFFFFF, "x " + x);
	}
}
