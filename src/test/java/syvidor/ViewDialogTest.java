/*
 * Drives the view's menus, keys and dialogs in a live window and checks the view state they leave.
 * It covers fixing on a body or a place, viewing from a body, evolving the scene, the track dialog
 * and its length check, the zoom limit warning, brightness and the grid switch, and saving and
 * reopening views. Any call that opens a modal dialog is posted with invokeLater and answered from
 * the test thread. Each test gets a fresh window and ends by disposing any dialog still showing.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Fixing on and viewing from bodies, the track dialog, zoom and brightness, saving and opening the view. */
class ViewDialogTest
{
	/**
	 * A fresh main window with the default scene, made before each test and disposed after it.
	 */
	private ViewFixture f;

	@BeforeEach
	void open() throws Exception {f = new ViewFixture();}

	@AfterEach
	void close() throws Exception
	{
		// Disposes dialogs a failed test left open first, so no modal dialog outlives its test and
		// blocks the next window.
		for (JDialog d : ViewFixture.onEdt(ViewFixture::dialogs)) SwingUtilities.invokeAndWait(d::dispose);
		f.close();
	}

	@Test
	void fixOnAndViewFromABodyChangeTheView() throws Exception
	{
		BodyBuilder mars = f.view.session.elements.findRow(499).body;
		ViewFixture.run(() -> f.view.setFixedObject(mars));
		assertTrue(f.view.viewState.focus.isBodyIndex());
		assertEquals(499, f.view.viewState.focus.index);
		// The fixed object is what the view turns about and centres.
		f.key("alt shift ctrl F");
		Point3 look = f.view.lookVector;
		// The ratio of sideways to forward length is the tangent of the angle off the centre; 1e-6
		// allows rounding only.
		assertEquals(0.0, Math.hypot(look.x, look.y) / look.z, 1e-6);

		// Fixed on a place on the Earth while viewed from no place: the view turns about that place.
		BodyBuilder earth = f.view.session.elements.findRow(399).body;
		Point3 place = ViewFixture.onEdt(() -> {
			// Mode 5 is set directly on the focus before the target is given the default site.
			f.view.viewState.focus.mode = 5;
			f.view.viewState.focus.setTarget(AppSettings.getDefaultSite());
			// Computed from the origin, which the comment above takes as viewing from no place;
			// the result should lie one Earth radius from the Earth's centre, within 100.
			return f.view.computeTarget(new Point3());
		});
		assertEquals(earth.getRadius(), place.distance(earth.getPosition()), 100.0);

		// A turning body is viewed from a place on it, chosen in a dialog: the first, Greenwich.
		SwingUtilities.invokeLater(() -> f.view.setViewFrom(earth));
		JDialog chooser = ViewFixture.awaitDialog();
		ViewFixture.run(() -> ViewFixture.button(chooser, "OK").doClick());
		// An empty task waits until everything queued before it has run, including the rest of
		// setViewFrom after the dialog closes.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(5, f.view.viewState.selection.mode);
		assertEquals(earth.getRadius(), f.view.viewState.viewPosition.distance(earth.getPosition()), 100.0, "not viewed from the Earth's surface");
		// Surface speed from the Earth's turning: 2π over the period in seconds, times the radius,
		// times the cosine of the latitude.
		double spin = 2 * Math.PI / 86164.1 * earth.getRadius() * Math.cos(Math.toRadians(51.4769));
		assertEquals(spin, Math.sqrt(f.view.viewState.viewVelocity.distanceSquared(earth.getVelocity())), 1.0);
		// The place is the site of the rise, transit and set times: the Sun transits Greenwich near noon UT.
		Point3 sun = f.view.session.elements.findRow(10).body.getPosition().copy().subtract(f.view.viewState.viewPosition);
		// eventTime is given the Sun's direction from the viewed place; the UTC seconds taken
		// modulo 86400 give the time of day, so noon is 43200, checked within 1500 s.
		double noon = TimeSource.toUtc(f.view.projector.eventTime(sun, Discs.POINT, 1)) % 86400;
		assertEquals(43200, noon, 1500, "the Sun does not transit Greenwich near noon");

		// A saved view opened in a view without the site restores it with the place viewed from.
		File file = File.createTempFile("view", ".bin");
		file.deleteOnExit();
		ViewFixture.run(() -> ViewMenus.writeView(f.window, f.view, file));
		// A blank site option, so only the file can bring back the enabled Greenwich site.
		f.view.viewState.siteOption = new SiteOption();
		assertTrue(ViewFixture.onEdt(() -> ViewMenus.readView(f.window, f.view, file)));
		assertTrue(f.view.viewState.siteOption.isEnabled());
		assertEquals("Greenwich", f.view.viewState.siteOption.site.name);
	}

	@Test
	void aBodyViewedFromMovesWithTheSceneAndTheViewMovesWithIt() throws Exception
	{
		BodyBuilder mars = f.view.session.elements.findRow(499).body;
		// View From...: "A body", Mars.
		SwingUtilities.invokeLater(() -> f.view.setViewFrom(null));
		JDialog dialog = ViewFixture.awaitDialog();
		ViewFixture.run(() -> {
			ViewFixture.button(dialog, "A body").doClick();
			ViewFixture.find(dialog.getContentPane(), javax.swing.JComboBox.class).setSelectedItem(mars.name);
			ViewFixture.button(dialog, "OK").doClick();
		});
		SwingUtilities.invokeAndWait(() -> {});
		f.paint();
		Point3 start = mars.getPosition().copy();
		// 31 days in seconds.
		evolve(31 * 86400.0);
		f.paint();
		// Mars moves about 0.4 AU in 31 days; drawing the view from it must not hold it back.
		assertTrue(mars.getPosition().distance(start) > 0.3 * ViewFixture.AU, "Mars did not move");
		// The view position must have followed Mars to within one unit after the move and the
		// repaint.
		assertEquals(0.0, f.view.viewState.viewPosition.distance(mars.getPosition()), 1.0, "not viewed from Mars");
	}

	@Test
	void aFixedBodyStaysWhereTheViewHoldsItAsTheSceneEvolves() throws Exception
	{
		BodyBuilder jupiter = f.view.session.elements.findRow(599).body;
		ViewFixture.run(() -> f.view.setFixedObject(jupiter));
		f.key("alt shift ctrl F");
		// About half a year in seconds, long enough for Jupiter to move well away from where it
		// was fixed.
		evolve(182 * 86400.0);
		f.paint();
		Point3 look = f.view.lookVector;
		assertEquals(0.0, Math.hypot(look.x, look.y) / look.z, 1e-6, "Jupiter drifted off the centre");
	}

	/** Evolves the scene as Evolve To... does and waits for the move to end. */
	private void evolve(double seconds) throws Exception
	{
		Scene scene = f.view.session;
		// The target epoch is the current one plus the given seconds, passed to the "Evolve"
		// command.
		Epoch target = new Epoch(scene.currentEpoch() + seconds);
		ViewFixture.run(() -> CommandCenter.execute(f.window, "Evolve", target));
		// The command runs in the background; polling until the scene is no longer busy keeps the
		// asserts from reading a half-finished move.
		CatalogTest.await(() -> !scene.isBusy());
	}

	@Test
	void configureTracksSetsHowAndHowLongTracksAreDrawn() throws Exception
	{
		SwingUtilities.invokeLater(f.view::showTrackDialog);
		JDialog dialog = ViewFixture.awaitDialog();
		assertEquals("Configure Tracks", dialog.getTitle());
		ViewFixture.run(() -> {
			((JRadioButton) ViewFixture.button(dialog, "Lines only")).setSelected(true);
			ViewFixture.find(dialog.getContentPane(), JTextField.class).setText("80");
			ViewFixture.button(dialog, "OK").doClick();
		});
		SwingUtilities.invokeAndWait(() -> {});
		RenderOptions options = f.view.viewState.renderOptions;
		// "Lines only" is stored as mode 1, and the text field's 80 as the largest number of
		// samples.
		assertEquals(1, options.mode);
		assertEquals(80, options.maxSamples);
		// A track of 80 samples needs at least 80 stored positions per body.
		assertTrue(f.view.session.elements.capacity >= 80, "the bodies' history was not lengthened");
	}

	@Test
	void theTrackLengthIsAWholeNumberWithinTheHistoryLimit() throws Exception
	{
		YearRangeModel model = new YearRangeModel("TimeStep", 50, 4, 4);
		javax.swing.JLabel label = new javax.swing.JLabel();
		TimeStepVerifier verifier = new TimeStepVerifier(f.view, model, label);
		// A non-number, 3 and 1001 are all refused, while 1000 below is accepted.
		for (String bad : new String[] {"x", "3", "1001"})
		{
			model.input.setText(bad);
			AtomicReference<Boolean> verdict = new AtomicReference<Boolean>();
			// verify shows a modal error dialog, so it is posted and its answer is carried back to
			// the test thread in an AtomicReference.
			SwingUtilities.invokeLater(() -> verdict.set(verifier.verify(model.input)));
			JDialog error = ViewFixture.awaitDialog();
			assertNotNull(ViewFixture.message(error));
			SwingUtilities.invokeAndWait(error::dispose);
			// Lets verify return after the error dialog is disposed before its answer is read.
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals(Boolean.FALSE, verdict.get(), bad);
		}
		model.input.setText("1000");
		assertTrue(ViewFixture.onEdt(() -> verifier.verify(model.input)));
		// On success the label ends with the view's formatting of the model and holds an equals
		// sign.
		assertTrue(label.getText().endsWith(f.view.formatTimeStep(model)) && label.getText().contains("="));
	}

	@Test
	void zoomingOutPastTheLimitWarnsBrightnessAndSwitchesChangeThePicture() throws Exception
	{
		ViewState state = f.view.viewState;
		double limit = AppSettings.getZoomLimit();
		// Just above the limit: zooming in must pass without a word.
		state.zoom = limit * 1.0001;
		ViewFixture.run(() -> f.view.zoomIn(1));
		assertTrue(ViewFixture.onEdt(ViewFixture::dialogs).isEmpty(), "zooming in must not warn");
		state.zoom = limit * 1.0001;
		// Zooming out from above the limit opens a modal warning, so this is posted too.
		SwingUtilities.invokeLater(() -> f.view.zoomIn(-1));
		JDialog warning = ViewFixture.awaitDialog();
		assertTrue(ViewFixture.message(warning).contains("wide angle"), ViewFixture.message(warning));
		SwingUtilities.invokeAndWait(warning::dispose);
		SwingUtilities.invokeAndWait(() -> { }); // zoomIn goes on once the modal warning is closed
		// After the warning the zoom ends below the limit.
		assertTrue(state.zoom < limit);

		// 3e12 m is about 20 AU above the origin, far enough to fit the planets.
		f.lookDown(3e12);
		// Brightness is the sum of the red, green and blue values of every pixel.
		long dim = ViewFixture.brightness(f.paint());
		ViewFixture.run(() -> f.view.brightenBy(6));
		assertTrue(ViewFixture.brightness(f.paint()) > dim, "brighter shows no brighter picture");
		long withGrid = ViewFixture.brightness(f.paint());
		ViewFixture.run(() -> f.view.setShowGridLines(!state.showGridLines));
		assertNotEquals(withGrid, ViewFixture.brightness(f.paint()), "the grid switch changed nothing");
	}

	@Test
	void saveViewThenOpenViewRestoresItAnotherVersionIsRefused() throws Exception
	{
		java.util.List<String> items = ViewFixture.onEdt(() -> {
			java.util.List<String> names = new java.util.ArrayList<String>();
			for (java.awt.Component item : f.window.getMenu("File").getMenuComponents()) names.add(item.getName());
			return names;
		});
		// The null is a component with no name between Save View and Import Objects.
		assertEquals(java.util.Arrays.asList("File+OpenView", "File+SaveView", null, "File+ImportObjects", "File+Exit"), items);
		File file = File.createTempFile("view", ".bin");
		file.deleteOnExit();
		ViewFixture.run(() -> {
			f.view.zoomIn(2);
			f.view.getSelectionModel().add(399);
			// 399 is a body of the scene, 123456 is not.
			f.view.getSelectionModel().add(123456);
		});
		f.key("RIGHT");
		ViewState state = f.view.viewState;
		// A copy, since later key presses change the rotation in place.
		RotationMatrix rotation = state.orientation.rotation.copy();
		double zoom = state.zoom;
		ViewFixture.run(() -> ViewMenus.writeView(f.window, f.view, file));

		// Turns, zooms and deselects after saving, so reopening must undo each change.
		f.key("UP");
		ViewFixture.run(() -> {
			f.view.zoomIn(-1);
			f.view.deselectAll();
		});
		assertTrue(ViewFixture.onEdt(() -> ViewMenus.readView(f.window, f.view, file)));
		assertEquals(rotation, state.orientation.rotation);
		assertEquals(zoom, state.zoom);
		// A body that is not in the scene is not saved with the selection.
		assertEquals(java.util.Set.of(399), state.selectionModel.items);

		byte[] bytes = Files.readAllBytes(file.toPath());
		// A wrong first byte makes readView refuse the whole file with a message naming it.
		bytes[0] = 5;
		Files.write(file.toPath(), bytes);
		AtomicReference<Boolean> opened = new AtomicReference<Boolean>();
		SwingUtilities.invokeLater(() -> opened.set(ViewMenus.readView(f.window, f.view, file)));
		JDialog refused = ViewFixture.awaitDialog();
		assertTrue(ViewFixture.message(refused).contains(file.getName()));
		SwingUtilities.invokeAndWait(refused::dispose);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(Boolean.FALSE, opened.get());
		// Read directly, the same bytes throw FormatException, and the zoom stays as it was.
		assertThrows(FormatException.class, () -> f.view.readState(new DataInputStream(new ByteArrayInputStream(bytes))));
		assertEquals(zoom, state.zoom, "a refused file changes nothing");
	}

	@Test
	void saveViewKeepsTheChartSwitchesAndAViewSavedWithoutThemStillOpens() throws Exception
	{
		File file = File.createTempFile("view", ".bin");
		file.deleteOnExit();
		String[] names = {"View+ShowClosestApproaches", "View+ShowEquatorialGrid", "View+Grayscale", "View+Stereo"};
		// Each switch is clicked once to turn it on; the assertion after the second pass shows all
		// four start off.
		for (String name : names) ViewFixture.toggle(f.window, name);
		ViewState state = f.view.viewState;
		ViewFixture.run(() -> ViewMenus.writeView(f.window, f.view, file));
		for (String name : names) ViewFixture.toggle(f.window, name);
		assertFalse(state.showClosestApproaches() || state.showEquatorialGrid() || state.isGrayscale() || state.active);
		assertTrue(ViewFixture.onEdt(() -> ViewMenus.readView(f.window, f.view, file)));
		assertTrue(state.showClosestApproaches() && state.showEquatorialGrid() && state.isGrayscale() && state.active);
		// The View menu's ticks follow the opened view.
		ViewFixture.run(() -> f.window.getMenu("View").setSelected(true));
		assertTrue(ViewFixture.item(f.window.getMenu("View"), "View+Stereo").isSelected());

		// The same view as written before the chart's switches were streamed: the first 18 flags.
		byte[] bytes = Files.readAllBytes(file.toPath());
		int n = state.getFlags().length;
		// The file is taken to end with an int count and then n flag bytes; this keeps the bytes
		// before that count, writes 18 as the count, then the first 18 flags. The buffer is
		// (length − n − 4) + 4 + 18 long, so the file shrinks by n − 18.
		Files.write(file.toPath(), ByteBuffer.allocate(bytes.length - n + 18).put(bytes, 0, bytes.length - n - 4).putInt(18)
			.put(bytes, bytes.length - n, 18).array());
		assertTrue(ViewFixture.onEdt(() -> ViewMenus.readView(f.window, f.view, file)));
		// The four switches lie beyond the first 18 flags, so they fall back to off, while labels
		// and grid lines, within the first 18, stay on.
		assertFalse(state.showClosestApproaches() || state.showEquatorialGrid() || state.isGrayscale() || state.active);
		assertTrue(state.showLabels && state.showGridLines);
	}
}
