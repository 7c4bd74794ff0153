/*
 * Drives the main window's element recording end to end on the Swing event thread. Each test
 * builds a default scene and a Simulation2 window, opens the ExportDialog through its Evolve menu
 * item, fills in and confirms the dialog, runs an "Evolve" command and then reads back the
 * tab-separated file. Helpers poll Window.getWindows for a showing JDialog and take the
 * JOptionPane text out of each message box before disposing it. Every window is disposed after
 * each test, so the next test's dialog search finds no leftovers.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Recording orbital elements to a file, from the main window's "Record Elements..." item. */
class ExportTest
{
	/**
	 * Seconds per day, used to set the Evolve target epochs.
	 */
	private static final double DAY = 86400.0;

	private Scene scene;
	private AppContext app;
	private Simulation2 window;

	@BeforeEach
	void open() throws Exception
	{
		scene = Scene.createDefault(Simulation.J2000);
		app = new AppContext(scene, new UnitConverters());
		// invokeAndWait makes sure the window exists before any test step touches it.
		SwingUtilities.invokeAndWait(() -> window = new Simulation2(app));
	}

	@AfterEach
	void close() throws Exception
	{
		// awaitDialog returns the first showing JDialog it meets, so a window left over from one
		// test would be picked up by the next.
		for (Window w : Window.getWindows()) SwingUtilities.invokeAndWait(w::dispose);
	}

	@Test
	void recordPlanetsDuringARun() throws Exception
	{
		File out = File.createTempFile("elements", ".txt");
		out.deleteOnExit();
		ExportDialog dialog = openDialog();
		SwingUtilities.invokeAndWait(() -> {
			// Only planets are recorded, with the basic, position and orbital element columns, so
			// the checks below count exactly eight bodies and eighteen column names.
			for (javax.swing.JCheckBox box : new javax.swing.JCheckBox[] {dialog.blackHoles, dialog.stars, dialog.moons,
				dialog.comets, dialog.asteroids, dialog.smallBodies, dialog.hierarchyColumns, dialog.orbitalStateColumns,
				dialog.angleColumns}) box.setSelected(false);
			for (javax.swing.JCheckBox box : new javax.swing.JCheckBox[] {dialog.planets, dialog.basicColumns,
				dialog.positionColumns, dialog.orbitalElementColumns}) box.setSelected(true);
			dialog.fileField.setText(out.getPath());
			// For a writable path OK closes the dialog without a message box, which the next
			// assertion checks.
			dialog.okButton.doClick();
		});
		assertFalse(dialog.isShowing());

		// Mars leaves the scene half way through the run.
		final int[] steps = {0};
		final CountDownLatch end = new CountDownLatch(1);
		scene.elements.addListener(e -> {
			// Step events (type 0) are counted, and on the 20th one body 499 is removed; a type 4
			// event marks the end of the run and releases the latch.
			if (e.type == 0 && ++steps[0] == 20) scene.elements.remove(scene.elements.findRow(499));
			if (e.type == 4) end.countDown();
		});
		// Ten days at six-hour steps gives the 40 steps and 40 data lines asserted below.
		final double target = Simulation.J2000 + 10 * DAY;
		SwingUtilities.invokeAndWait(() -> CommandCenter.execute(window, "Evolve", new Epoch(target)));
		// The finish message box must be found and closed here, before waiting on the end latch.
		assertTrue(closeMessage(null).startsWith("Finished recording elements"));
		assertTrue(end.await(60, TimeUnit.SECONDS));
		// An empty invokeAndWait returns only after every task queued earlier on the event thread
		// has run, so pending writes are done before the file is read.
		SwingUtilities.invokeAndWait(() -> {});

		List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		// A limit of -1 keeps trailing empty fields, so field positions stay fixed.
		String[] header = lines.get(0).split("\t", -1);
		String[] names = lines.get(2).split("\t", -1);
		// Each column takes a group of n + 1 fields after the two leading ones: the header line
		// has the column name at the start of the group, and the names line has the n body names
		// there. For example, TYPE (k = 1) starts at field 2 + 9 = 11.
		String[] columns = {"NAME", "TYPE", "COLOR", "LUMINOSITY", "MASS", "RADIUS", "ABS_POS_X", "ABS_POS_Y", "ABS_POS_Z",
			"ABS_VEL_X", "ABS_VEL_Y", "ABS_VEL_Z", "SEMI_MAJOR", "ECCENTRICITY", "INCLINATION", "ASC_NODE", "PERI_LONG", "TRUE_LONG"};
		int n = 8;
		List<String> planets = new ArrayList<>();
		for (int j = 0; j < n; j++) planets.add(names[2 + j]);
		assertEquals(List.of("Mercury", "Venus", "Earth", "Mars", "Jupiter", "Saturn", "Uranus", "Neptune"), planets);
		for (int k = 0; k < columns.length; k++)
		{
			assertEquals(columns[k], header[2 + k * (n + 1)]);
			for (int j = 0; j < n; j++) assertEquals(planets.get(j), names[2 + k * (n + 1) + j]);
		}
		// The second line of the file is empty.
		assertEquals("", lines.get(1));
		// One line per step of six hours.
		assertEquals(40, steps[0]);
		// Three header lines plus one data line per step.
		assertEquals(3 + 40, lines.size());

		String[] last = lines.get(lines.size() - 1).split("\t", -1);
		// The last group's spare field is absent at the end of a line: 2 + 18 * 9 - 1 = 163
		// fields.
		assertEquals(2 + columns.length * (n + 1) - 1, last.length);
		// The first field holds the epoch written by the app's date converter.
		assertEquals(app.getConverter().convert(target), last[0]);
		UnitConverters units = app.formatters;
		ElementRow earth = scene.elements.findRow(399);
		int e = planets.indexOf("Earth"), m = planets.indexOf("Mars");
		assertEquals("Earth", last[2 + e]);
		// "." stands in each field of a body that has left the scene.
		assertEquals(".", last[2 + m]);
		// Values are compared after converting the body's own state with the same unit converters
		// the recorder uses.
		assertEquals(units.get(FilterKey.T_DISTANCE).toUnit(earth.body.getPosition().x), value(last, 6, e), 1e-12);
		assertEquals(units.get(FilterKey.T_VELOCITY).toUnit(earth.body.getVelocity().z), value(last, 11, e), 1e-12);
		assertEquals(units.get(FilterKey.T_DISTANCE).toUnit(earth.state.semiMajor), value(last, 12, e), 1e-12);
		// A semi-major axis near 1 in the written distance unit shows the conversion was applied.
		assertEquals(1.0, value(last, 12, e), 0.01);
		assertEquals(units.get(FilterKey.T_ANGLE).toUnit(earth.state.trueLongitude), value(last, 17, e), 1e-9);
		for (int k = 0; k < columns.length; k++) assertEquals(".", last[2 + k * (n + 1) + m]);
		// Mars is still there in the line before it left.
		assertEquals("Mars", lines.get(3 + 18).split("\t", -1)[2 + m]);

		// The recording ended with the run: another run adds nothing.
		long length = out.length();
		// A new latch is needed because the first one has already been counted down.
		CountDownLatch second = new CountDownLatch(1);
		scene.elements.addListener(ev -> {if (ev.type == 4) second.countDown();});
		SwingUtilities.invokeAndWait(() -> CommandCenter.execute(window, "Evolve", new Epoch(target + DAY)));
		assertTrue(second.await(60, TimeUnit.SECONDS));
		// An unchanged file length means nothing was appended after the first run ended.
		assertEquals(length, out.length());
	}

	@Test
	void anOutputFileThatCannotBeWrittenIsReported() throws Exception
	{
		// The parent folder "missing" is never created, so the file cannot be opened.
		File out = new File(Files.createTempDirectory("export").toFile(), "missing/elements.txt");
		ExportDialog dialog = openDialog();
		// invokeLater, because OK opens a modal message box: invokeAndWait would not return until
		// that box was closed by this thread.
		SwingUtilities.invokeLater(() -> {
			dialog.fileField.setText(out.getPath());
			dialog.okButton.doClick();
		});
		// Passing the export dialog makes awaitDialog skip it and find the message box.
		assertTrue(closeMessage(dialog).contains(out.getPath()));
	}

	@Test
	void recordingAfterAFileThatCouldNotBeOpened() throws Exception
	{
		File folder = Files.createTempDirectory("export").toFile();
		ExportDialog failed = openDialog();
		SwingUtilities.invokeLater(() -> {
			// A folder given as the output path cannot be opened as a file.
			failed.fileField.setText(folder.getPath());
			failed.okButton.doClick();
		});
		// Only the closing of the message matters here, not its text.
		closeMessage(failed);
		File out = new File(folder, "elements.txt");
		ExportDialog dialog = openDialog();
		SwingUtilities.invokeAndWait(() -> {
			dialog.fileField.setText(out.getPath());
			dialog.okButton.doClick();
		});
		SwingUtilities.invokeAndWait(() -> CommandCenter.execute(window, "Evolve", new Epoch(Simulation.J2000 + DAY)));
		assertTrue(closeMessage(null).startsWith("Finished recording elements"));
		SwingUtilities.invokeAndWait(() -> {});
		// One day at six-hour steps gives 4 data lines after the 3 header lines.
		assertEquals(3 + 4, Files.readAllLines(out.toPath(), StandardCharsets.UTF_8).size());
	}

	private static double value(String[] line, int column, int body)
	{
		// The group width of 9 is eight bodies plus one, matching the planets-only layout of the
		// first test.
		return Double.parseDouble(line[2 + column * 9 + body]);
	}

	/** Opens the dialog from the menu item. */
	private ExportDialog openDialog() throws Exception
	{
		// The item is found by its label text from the control bundle, so the test follows that
		// bundle's wording.
		String text = Labels.lookup(Simulation2.CONTROL, "Evolve+RecordElements+Text");
		JMenuItem item = null;
		for (Component c : window.getMenu("Evolve").getMenuComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) item = (JMenuItem) c;
		assertNotNull(item, "no Record Elements item");
		// invokeLater, because the modal dialog blocks the click until it closes.
		SwingUtilities.invokeLater(item::doClick);
		// The first showing dialog is assumed to be the export dialog.
		return (ExportDialog) awaitDialog(null);
	}

	/** Waits for a message box, closes it and returns its text. */
	private static String closeMessage(JDialog other) throws Exception
	{
		JDialog message = awaitDialog(other);
		AtomicReference<String> text = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			// String.valueOf handles a message that is not a String.
			text.set(String.valueOf(find(message, JOptionPane.class).getMessage()));
			message.dispose();
		});
		return text.get();
	}

	private static JDialog awaitDialog(JDialog other) throws Exception
	{
		// 3000 polls of 10 ms give about 30 seconds before failing.
		for (int i = 0; i < 3000; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w != other && w.isShowing()) return (JDialog) w;
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * Depth-first search that returns the first match in component order, or null if there is
	 * none.
	 */
	private static <T> T find(Container c, Class<T> type)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
