/*
 * Starts the real application through main and drives it from the test thread as a user would, so
 * it needs a display. It polls the frame list on the event thread until the main window shows,
 * then checks the default scene and the status bar. Next it clicks Evolve To..., fills the date
 * dialog and presses its default button, then waits for the element list's type 4 event before
 * checking the new epoch and disposing of the window.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The program starts: main opens the main window with the default scene, and Evolve To... evolves it (needs a display). */
class SceneStartTest
{
	@Test
	void mainOpensTheWindowWithTheDefaultScene() throws Exception
	{
		Simulation2.main(new String[0]);
		AtomicReference<Simulation2> found = new AtomicReference<Simulation2>();
		// Up to 200 polls 50 ms apart, about 10 s, because main can return before the window is
		// showing.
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
		assertEquals("Sun", list.getPrimary().name);
		assertEquals(8, list.findRow(10).count - 1);
		assertEquals("Moon", list.findRow(399).at(1).body.name);
		// The default scene's epoch must lie within 60 s of the current time.
		assertEquals(Math.abs(list.epoch - TimeSource.now()) < 60, true);
		assertTrue(window.statusBar.getText().startsWith(window.getDateFormat().format(list.epoch).substring(0, 10)));
		JMenuItem evolve = window.getMenu("Evolve").getItem(0);
		assertEquals("Evolve To...", evolve.getText());

		// Evolve To...: the dialog takes a date, OK evolves the scene to it.
		CountDownLatch end = new CountDownLatch(1);
		// The listener goes in before the click, so that a quick end event cannot be missed.
		list.addListener(e -> {if (e.type == 4) end.countDown();});
		SwingUtilities.invokeLater(evolve::doClick);
		InputDialog dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows()) if (w instanceof InputDialog && w.isShowing()) dialog = (InputDialog) w;
		}
		assertNotNull(dialog, "no date dialog");
		final InputDialog shown = dialog;
		// Ten days on, formatted with the window's own format, so that the later checks compare
		// strings.
		final String date = window.getDateFormat().format(list.epoch + 10 * 86400.0);
		// The text is set and the button clicked on the event thread, in one task.
		SwingUtilities.invokeAndWait(() -> {
			textField(shown.getContentPane()).setText(date);
			shown.getRootPane().getDefaultButton().doClick();
		});
		assertTrue(end.await(60, TimeUnit.SECONDS));
		assertEquals(date, window.getDateFormat().format(list.epoch));
		assertTrue(window.statusBar.getText().startsWith(date));
		SwingUtilities.invokeAndWait(window::dispose);
	}

	private static JTextField textField(Container c)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JTextField) return (JTextField) child;
			// Depth-first search that returns the first JTextField found in any nested container,
			// or null if there is none.
			if (child instanceof Container && textField((Container) child) != null) return textField((Container) child);
		}
		return null;
	}
}
