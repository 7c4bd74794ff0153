/*
 * Exercises ResultView's asteroid filter combo through Swing. Each test loads a BodyList of
 * asteroids made up for the test with setObjects, then selects a combo index: directly for filters
 * without a dialog, or through invokeLater for filters whose modal dialog blocks. It then fills in
 * the dialog's fields, presses OK or Cancel, and reads the names left in the view's model. All
 * Swing access goes through onEdt, which runs a Callable on the event thread and rethrows its
 * exception on the test thread. The dated filters are all asked for epoch T, where a circular
 * orbit started at the Earth's longitude is at opposition.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The asteroid filters of the import window's list, run from its filter combo. */
class FilterTest
{
	/**
	 * AU scales the semi-major axes given in AU to the value stored in the body; DAY sets T.
	 */
	private static final double AU = 1.495978707e11, DAY = 86400.0;
	/** The date the dated filters are asked for: the Earth near the December solstice, opposition near Dec +23. */
	private static final double T = Simulation.J2000 + 1085.0 * DAY;

	private ResultView view;

	@BeforeEach
	void open() throws Exception {view = onEdt(ResultView::new);}

	@AfterEach
	void close() throws Exception
	{
		for (Window w : Window.getWindows()) SwingUtilities.invokeAndWait(w::dispose);
	}

	@Test
	void allAndDesignationYear() throws Exception
	{
		// The names double as designations, so each body's designation year comes from its name
		// through OrbitalElements.fromDesignation.
		show(asteroid("2004 MN4", 1.0, 0.1, 3, 19, 0), asteroid("2040 P-L", 2.7, 0.1, 5, 15, 0),
			asteroid("3138 T-1", 2.6, 0.1, 5, 15, 0), asteroid("4835 T-3", 2.6, 0.1, 5, 15, 0),
			asteroid("1999 AN10", 1.5, 0.6, 40, 18, 0));
		JDialog dialog = open(1);
		type(fields(dialog).get(0), "1960");
		ok(dialog);
		assertEquals(List.of("2040 P-L"), shown());
		// The tooltip names the filter that was applied.
		assertEquals("Year: 1960", view.filterCombo.getToolTipText());

		dialog = open(1);
		type(fields(dialog).get(0), "1977");
		ok(dialog);
		assertEquals(List.of("4835 T-3"), shown());

		// Entry 0 shows the whole list again and clears the tooltip.
		select(0);
		assertEquals(5, shown().size());
		assertNull(view.filterCombo.getToolTipText());
	}

	@Test
	void brighterThanAMagnitudeOnADate() throws Exception
	{
		double lon = earthLongitude();
		// The two bodies share an orbit and a position and differ only in H (3.2 against 20), so
		// only the magnitude decides at the bound of 15.
		show(asteroid("Bright", 2.36, 0.0, 0, 3.2, lon), asteroid("Faint", 2.36, 0.0, 0, 20, lon));
		runDated(2, "15");
		assertEquals(List.of("Bright"), shown());
	}

	@Test
	void closerThanADistanceAndFasterThanARate() throws Exception
	{
		double lon = earthLongitude();
		// At opposition: 0.5 AU away, moving about 0.36 deg/day; the far one 29 AU and 0.03 deg/day.
		show(asteroid("Near", 1.5, 0.0, 0, 18, lon), asteroid("Far", 30, 0.0, 0, 8, lon));
		// Entry 3 is the distance filter, with a bound of 1.
		runDated(3, "1");
		assertEquals(List.of("Near"), shown());
		assertTrue(view.filterCombo.getToolTipText().startsWith("Closer than 1"));

		select(0);
		// The list is reset first, so the rate filter (entry 4) searches both bodies.
		runDated(4, "0.1");
		assertEquals(List.of("Near"), shown());
	}

	@Test
	void withinAConeAroundRightAscensionAndDeclination() throws Exception
	{
		double lon = earthLongitude();
		Asteroid center = asteroid("Center", 1.5, 0.0, 0, 18, lon);
		// Same circular orbit as Center, 3 and 6 degrees further along, so only the separation on
		// the sky differs.
		Asteroid inside = asteroid("Inside", 1.5, 0.0, 0, 18, lon + Math.toRadians(3));
		Asteroid outside = asteroid("Outside", 1.5, 0.0, 0, 18, lon + Math.toRadians(6));
		show(center, inside, outside);
		double[] target = raDec(center);
		double sepInside = separation(target, raDec(inside)), sepOutside = separation(target, raDec(outside));
		// The half width lies between the two; a cone twice as wide would take both.
		double width = sepInside + sepOutside;
		assertTrue(sepOutside < width);

		JDialog dialog = open(5);
		List<JTextField> f = fields(dialog);
		type(f.get(0), Double.toString(Math.toDegrees(width)));
		// A right ascension a turn below the target is written back within 0..360 degrees.
		type(f.get(1), Double.toString(Math.toDegrees(target[0]) - 360.0));
		// 95 is beyond the allowed declination range, so OK must be refused.
		type(f.get(2), "95");
		type(f.get(3), date());
		// Focus is put in the field under test before OK is pressed; awaitFocus waits for it,
		// because requestFocusInWindow only asks for it.
		onEdt(() -> f.get(2).requestFocusInWindow());
		awaitFocus(f.get(2));
		String refusal = okExpectingMessage(dialog);
		assertEquals("The value must be less than or equal to 90.", refusal);
		assertTrue(dialog.isShowing(), "an out-of-range declination closed the dialog");

		type(f.get(2), Double.toString(Math.toDegrees(target[1])));
		onEdt(() -> f.get(1).requestFocusInWindow());
		awaitFocus(f.get(1));
		ok(dialog);
		// The right ascension typed a turn low comes back equal to the target's.
		assertEquals(Math.toDegrees(target[0]), Double.parseDouble(f.get(1).getText()), 1e-3);
		assertEquals(List.of("Center", "Inside"), shown());
	}

	@Test
	void orbitClasses() throws Exception
	{
		// Each row gives the combo indices expected to keep that body; rows are listed in the
		// order the bodies are loaded, which is also the order expected on screen.
		Object[][] table = {
			// name, a AU, e, i deg, H, filters that keep it
			{"Atira", 0.8, 0.1, 5, 15, new int[] {7, 8}},
			{"Aten", 0.95, 0.2, 5, 15, new int[] {7, 9}},
			{"Apollo", 1.5, 0.5, 5, 15, new int[] {7, 10}},
			{"Amor", 1.6, 0.3, 5, 15, new int[] {7, 11, 12}},
			{"MainBelt", 2.7, 0.1, 10, 15, new int[] {12}},
			{"Hilda", 3.97, 0.1, 5, 15, new int[] {12, 13}},
			{"Trojan", 5.2, 0.05, 20, 15, new int[] {14, 23}},
			{"Centaur", 15, 0.3, 5, 15, new int[] {15}},
			{"Kuiper", 44, 0.1, 5, 10, new int[] {16}},
			{"Scattered", 80, 0.6, 5, 10, new int[] {17}},
			{"Detached", 60, 0.2, 5, 10, new int[] {18}},
			{"Mercury", 0.387, 0.1, 5, 15, new int[] {7, 8, 19}},
			{"Venus", 0.723, 0.01, 5, 15, new int[] {7, 8, 20}},
			{"Earth", 1.002, 0.05, 5, 15, new int[] {7, 10, 21}},
			{"Mars", 1.524, 0.05, 5, 15, new int[] {22}},
			{"Saturn", 9.5, 0.05, 5, 15, new int[] {15, 24}},
			{"Uranus", 19.2, 0.05, 5, 15, new int[] {15, 25}},
			{"Neptune", 30.1, 0.05, 5, 15, new int[] {16, 26}},
			{"Large", 40, 0.1, 5, 3, new int[] {16, 35}}};
		List<Asteroid> all = new ArrayList<>();
		for (Object[] r : table)
			all.add(asteroid((String) r[0], ((Number) r[1]).doubleValue(), ((Number) r[2]).doubleValue(),
				((Number) r[3]).doubleValue(), ((Number) r[4]).doubleValue(), 0));
		show(all.toArray(new Asteroid[0]));
		// The loop starts at 7 and passes over entries without a name.
		for (int index = 7; index < ResultView.FILTER_NAMES.length; index++)
		{
			if (ResultView.FILTER_NAMES[index] == null) continue;
			List<String> expected = new ArrayList<>();
			for (Object[] r : table) for (int k : (int[]) r[5]) if (k == index) expected.add((String) r[0]);
			select(index);
			assertEquals(expected, shown(), "filter " + index);
			// The expected tooltip is the label whose key is the filter name with "2" appended.
			assertEquals(Labels.lookup("Resources/Bundles/Label/Label", ResultView.FILTER_NAMES[index] + "2"),
				view.filterCombo.getToolTipText());
		}
		// The entries FilterListener has no case for are passed over, whichever way one moves.
		select(26);
		// From 26, asking for 27 lands on 35, so 27 to 34 are skipped; going down from 35, asking
		// for 34 lands back on 26.
		select(27);
		assertEquals(35, view.filterCombo.getSelectedIndex());
		select(34);
		assertEquals(26, view.filterCombo.getSelectedIndex());
	}

	@Test
	void potentiallyHazardous() throws Exception
	{
		// Small shares Apophis's orbit but has H 23, and Steep is at a = 1.5, e = 0.4 (perihelion
		// 0.9, aphelion 2.1), so only Apophis is expected to pass filter 6.
		Asteroid apophis = asteroid("Apophis", 0.9224, 0.1911, 3.34, 19.7, 0);
		apophis.node = Math.toRadians(204.4);
		apophis.argumentOfPeriapsis = Math.toRadians(126.4);
		// complete is called again because asteroid() had already completed the body with the node
		// and argument at zero.
		apophis.complete(false);
		Asteroid small = asteroid("Small", 0.9224, 0.1911, 3.34, 23, 0);
		small.node = apophis.node;
		small.argumentOfPeriapsis = apophis.argumentOfPeriapsis;
		small.complete(false);
		// Perihelion and aphelion straddle the Earth's orbit, but both nodes lie 1.26 AU out.
		Asteroid steep = asteroid("Steep", 1.5, 0.4, 60, 18, 0);
		steep.argumentOfPeriapsis = Math.toRadians(90);
		steep.complete(false);
		show(apophis, small, steep);
		select(6);
		assertEquals(List.of("Apophis"), shown());
	}

	@Test
	void cancelKeepsTheListAndTheLastAppliedFilter() throws Exception
	{
		show(asteroid("Atira", 0.8, 0.1, 5, 15, 0), asteroid("MainBelt", 2.7, 0.1, 10, 15, 0));
		// Entry 8 keeps Atira only, as in orbitClasses.
		select(8);
		assertEquals(List.of("Atira"), shown());
		// Two cancels in a row: the second must not go back to the first cancelled filter.
		cancel(open(3));
		assertEquals(8, view.filterCombo.getSelectedIndex());
		cancel(open(1));
		assertEquals(8, view.filterCombo.getSelectedIndex());
		assertEquals(List.of("Atira"), shown());
	}

	@Test
	void aRightAscensionThatIsNoNumberIsRefused() throws Exception
	{
		show(asteroid("Center", 1.5, 0.0, 0, 18, 0));
		JDialog dialog = open(5);
		JTextField ra = fields(dialog).get(1);
		// Text that is not a number in the right ascension field.
		type(ra, "east");
		onEdt(() -> ra.requestFocusInWindow());
		awaitFocus(ra);
		assertEquals("Please enter a number.", okExpectingMessage(dialog));
		assertTrue(dialog.isShowing());
		cancel(dialog);
	}

	@Test
	void theDatedFiltersCanSearchTheFilteredListOnly() throws Exception
	{
		double lon = earthLongitude();
		// Both bodies lie at the same place, so only the year filter applied first separates them.
		show(asteroid("2004 MN4", 1.5, 0.0, 0, 18, lon), asteroid("2005 YU55", 1.5, 0.0, 0, 18, lon));
		JDialog dialog = open(1);
		type(fields(dialog).get(0), "2004");
		ok(dialog);
		dialog = open(3);
		javax.swing.JComboBox scope = find(dialog, javax.swing.JComboBox.class);
		assertEquals(2, scope.getItemCount());
		// The scope entries are the integers 2 and 1, which here equal the sizes of the full list
		// and the filtered list.
		assertEquals(List.of(2, 1), List.of(scope.getItemAt(0), scope.getItemAt(1)));
		// Choosing the second entry limits the search to the filtered list; with the full list
		// both bodies would pass the distance bound.
		onEdt(() -> {scope.setSelectedIndex(1); return null;});
		List<JTextField> f = fields(dialog);
		type(f.get(0), "1");
		type(f.get(1), date());
		ok(dialog);
		assertEquals(List.of("2004 MN4"), shown());
	}

	// ---- helpers

	/** A catalogue asteroid with the node and argument of periapsis zero, mean anomaly M at T. */
	private static Asteroid asteroid(String name, double a, double e, double iDeg, double h, double meanAnomaly)
	{
		Asteroid body = new Asteroid();
		body.name = name;
		body.designation = name;
		// The name is also parsed as a designation, so the year filter can read it.
		body.elements = OrbitalElements.fromDesignation(name);
		body.semiMajor = a * AU;
		body.eccentricity = e;
		body.inclination = Math.toRadians(iDeg);
		// With e = 0, i = 0, the node and the argument at zero, the mean anomaly equals the body's
		// ecliptic longitude at T, which raDec relies on.
		body.meanAnomaly = meanAnomaly;
		body.epoch = T;
		body.magnitude = h;
		body.complete(false);
		return body;
	}

	/** @return the Earth's heliocentric ecliptic longitude at T: a circular orbit there is at opposition. */
	private static double earthLongitude()
	{
		Vector3View p = Simulation.INSTANCE.stateAt(T).position();
		return Math.atan2(p.getY(), p.getX());
	}

	/** @return the right ascension and declination of a circular ecliptic orbit's body seen from the Earth at T. */
	private static double[] raDec(Asteroid body)
	{
		Vector3View earth = Simulation.INSTANCE.stateAt(T).position();
		// eps is the obliquity of the ecliptic at J2000.
		double m = body.meanAnomaly, eps = Math.toRadians(23.4392911);
		// Geocentric vector: a point on a circle of radius semiMajor in the ecliptic plane, minus
		// the Earth's position.
		double gx = body.semiMajor * Math.cos(m) - earth.getX(), gy = body.semiMajor * Math.sin(m) - earth.getY(), gz = -earth.getZ();
		// A rotation about the x axis by eps turns ecliptic coordinates into equatorial ones; x is
		// unchanged.
		double ey = gy * Math.cos(eps) - gz * Math.sin(eps), ez = gy * Math.sin(eps) + gz * Math.cos(eps);
		// The right ascension is normalized by MathUtil.normalize; the declination comes from z
		// over the distance in the equatorial plane.
		return new double[] {MathUtil.normalize(Math.atan2(ey, gx)), Math.atan2(ez, Math.hypot(gx, ey))};
	}

	private static double separation(double[] a, double[] b)
	{
		// Angular separation on the sphere by the spherical law of cosines, with [0] as right
		// ascension and [1] as declination.
		return Math.acos(Math.sin(a[1]) * Math.sin(b[1]) + Math.cos(a[1]) * Math.cos(b[1]) * Math.cos(a[0] - b[0]));
	}

	/**
	 * T is formatted with the date converter the dialogs read, so the typed text parses back to T.
	 */
	private static String date() {return UnitConverters.current.get(FilterKey.G_DATE).format(T);}

	private void show(Asteroid... list) throws Exception
	{
		BodyList loaded = new BodyList(Asteroid.class);
		for (Asteroid body : list) loaded.add(body);
		// setObjects runs on the event thread and replaces the view's list.
		onEdt(() -> {view.setObjects(loaded); return null;});
	}

	private List<String> shown() throws Exception
	{
		return onEdt(() -> {
			List<String> names = new ArrayList<>();
			// The names are read in model order, so the assertions also check the display order.
			for (int i = 0; i < view.getModel().getSize(); i++) names.add(((SearchObject) view.getModel().getElementAt(i)).getName());
			return names;
		});
	}

	/** Selects a combo entry that opens no dialog. */
	private void select(int index) throws Exception {onEdt(() -> {view.filterCombo.setSelectedIndex(index); return null;});}

	/** Selects a combo entry whose dialog blocks the Swing thread, and returns the dialog. */
	private JDialog open(int index) throws Exception
	{
		// invokeLater, because the filter dialog is modal and would block an invokeAndWait until
		// it closed.
		SwingUtilities.invokeLater(() -> view.filterCombo.setSelectedIndex(index));
		return awaitDialog(null);
	}

	/** Runs a dated filter with its bound and the date T. */
	private void runDated(int index, String bound) throws Exception
	{
		JDialog dialog = open(index);
		List<JTextField> f = fields(dialog);
		type(f.get(0), bound);
		// The bound is the first field and the date is the last one.
		type(f.get(f.size() - 1), date());
		ok(dialog);
	}

	private static JDialog awaitDialog(JDialog other) throws Exception
	{
		// 500 polls of 10 ms give about 5 seconds before failing.
		for (int i = 0; i < 500; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w != other && w.isShowing()) return (JDialog) w;
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog");
	}

	private static void awaitFocus(Component c) throws Exception
	{
		// Without a window manager the dialog may not hold the focus yet: ask again now and then.
		for (int i = 0; i < 500 && !onEdt(c::isFocusOwner); i++)
		{
			// Every 50th poll (about half a second) asks for the focus again.
			if (i % 50 == 49) onEdt(() -> {c.requestFocus(); return null;});
			Thread.sleep(10);
		}
		assertTrue(onEdt(c::isFocusOwner), "no focus");
	}

	private static void type(JTextField field, String text) throws Exception {onEdt(() -> {field.setText(text); return null;});}

	private static void ok(JDialog dialog) throws Exception
	{
		press(dialog, "OK");
		// The empty task waits for the events queued by the click to be handled before the dialog
		// is checked.
		onEdt(() -> null);
		assertFalse(onEdt(dialog::isShowing), "the dialog stayed open");
	}

	private static void cancel(JDialog dialog) throws Exception {press(dialog, "Cancel"); onEdt(() -> null);}

	/** Presses OK, expecting an error message: closes it and returns its text. */
	private static String okExpectingMessage(JDialog dialog) throws Exception
	{
		// invokeLater, because the error box is modal; awaitDialog then skips the filter dialog,
		// which stays showing.
		SwingUtilities.invokeLater(() -> button(dialog, "OK").doClick());
		JDialog message = awaitDialog(dialog);
		AtomicReference<String> text = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			text.set(String.valueOf(find(message, JOptionPane.class).getMessage()));
			message.dispose();
		});
		// Waits for the events that follow closing the message box.
		onEdt(() -> null);
		return text.get();
	}

	private static void press(JDialog dialog, String key) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> button(dialog, key).doClick());
	}

	private static AbstractButton button(Container c, String key)
	{
		// Buttons are matched by their label text from the bundle, not by a field.
		String text = Labels.lookup("Resources/Bundles/Label/Label", key);
		for (AbstractButton b : all(c, AbstractButton.class)) if (text.equals(b.getText())) return b;
		throw new AssertionError("no button " + text);
	}

	private static List<JTextField> fields(Container c) throws Exception {return onEdt(() -> all(c, JTextField.class));}

	/**
	 * Returns the first match in search order; with no match get(0) throws.
	 */
	private static <T> T find(Container c, Class<T> type) {return all(c, type).get(0);}

	private static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child)) found.add(type.cast(child));
			// Matched components are searched too, so nested matches are included, each parent
			// before its children.
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	private static <V> V onEdt(Callable<V> task) throws Exception
	{
		AtomicReference<V> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// A Callable's checked exception cannot leave a Runnable, so it is stored here and
		// rethrown on the test thread below.
		SwingUtilities.invokeAndWait(() -> {
			try {result.set(task.call());}
			catch (Exception e) {failure.set(e);}
		});
		if (failure.get() != null) throw failure.get();
		return result.get();
	}
}
