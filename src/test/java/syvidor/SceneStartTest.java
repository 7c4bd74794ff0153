package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The program starts: main opens the main window with the default scene (needs a display). */
class SceneStartTest
{
	@Test
	void mainOpensTheWindowWithTheDefaultScene() throws Exception
	{
		Simulation2.main(new String[0]);
		AtomicReference<Simulation2> found = new AtomicReference<Simulation2>();
		for (int i = 0; i < 200 && found.get() == null; i++)
		{
			SwingUtilities.invokeAndWait(() -> {
				for (Frame f : Frame.getFrames()) if (f instanceof Simulation2 && f.isShowing()) found.set((Simulation2) f);
			});
			if (found.get() == null) Thread.sleep(50);
		}
		Simulation2 window = found.get();
		assertNotNull(window, "no main window");
		ElementList list = window.getTimeFrame();
		assertEquals(10, list.rows.size());
		assertEquals("Sun", list.getRootRow().body.name);
		assertEquals(8, list.getRootRow().count - 1);
		assertEquals("Moon", list.findRow(399).at(1).body.name);
		assertEquals(Math.abs(list.epoch - TimeSource.now()) < 60, true);
		assertTrue(window.statusBar.getText().startsWith(window.getDateFormat().format(list.epoch).substring(0, 10)));
		JMenuItem evolve = window.getMenu("Evolve").getItem(0);
		assertEquals("Evolve To...", evolve.getText());
		SwingUtilities.invokeAndWait(window::dispose);
	}
}
