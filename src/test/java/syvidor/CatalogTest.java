/*
 * Drives the Import Objects window on the Swing event thread: choosing a catalogue with its radio
 * buttons and options, loading a stub file into the result list, importing selected objects into a
 * default scene, the warning dialog, a failed load and the name suffixes. The static helpers run
 * work on the event thread, search component trees, poll until a condition holds, and load, select
 * and look up rows; CatalogImportAtEpochTest reuses them. Each test ends by resetting the stored
 * settings and disposing every window.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * What the Import Objects window does: choosing a catalogue, loading it, importing now, the
 * warning and the source links. The catalogue addresses point at stubs/catalogs.
 */
class CatalogTest
{
    /**
     * Set in the static block so the catalogue addresses point at the stub files before any test
     * creates a window.
     */
    static
    {
        System.setProperty("syvidor.catalogs", "stubs/catalogs");
    }

    /**
     * Radio-button indices of the MPC asteroid list and the Earth satellite list in SourcePanel.
     */
    static final int MPC_ASTEROIDS = 6, EARTH_SATELLITES = 10;

    /**
     * Seconds from MJD 40587, as in CatalogParsersTest.
     */
    static double mjd(double mjd) {return (mjd - 40587.0) * 86400.0;}

    /**
     * Runs the task on the event thread and waits; an exception from it is caught there and
     * rethrown here as itself, and the result comes back through an AtomicReference because the
     * lambda cannot assign a local.
     */
    static <T> T edt(Callable<T> task) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {result.set(task.call());} catch (Exception e) {error.set(e);}
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /**
     * Runs a task on the event thread and waits; unlike the Callable form, an exception from it
     * reaches the caller wrapped by invokeAndWait.
     */
    static void edt(Runnable task) throws Exception {SwingUtilities.invokeAndWait(task);}

    /**
     * Depth-first search of the whole tree below c: a matching container is added and searched as
     * well, and c itself is not checked.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }

    /**
     * SourcePanel's radio buttons carry their row index as action command; an index with no button
     * fails the test.
     */
    static JRadioButton radio(SourcePanel panel, int index)
    {
        for (JRadioButton b : find(panel, JRadioButton.class))
            if (b.getActionCommand().equals(Integer.toString(index))) return b;
        throw new AssertionError(index);
    }

    /** Polls on the Swing thread until the condition holds (at most 20 s). */
    static void await(Callable<Boolean> condition) throws Exception
    {
        // Each check runs on the event thread, so Swing state is read where it is changed; the
        // test fails once 20 s pass without success.
        long end = System.currentTimeMillis() + 20000;
        while (!edt(condition))
        {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    /** A window on a default scene at the epoch, its result messages off. */
    static ImportWindow window(double epoch) throws Exception
    {
        AppContext context = new AppContext(Scene.createDefault(epoch), UnitConverters.current);
        // With a null owner the window stands alone, without a main window.
        ImportWindow w = edt(() -> new ImportWindow(null, context));
        w.importer.showMessages = false;
        return w;
    }

    /** Selects a catalogue in the window and loads it. */
    static void load(ImportWindow w, int index, int expected) throws Exception
    {
        // Choosing and loading happen in one event-thread task; the load ends in the background,
        // so the wait is on the list size, and a wrong count shows up as a timeout.
        edt(() -> {radio(w.sourcePanel, index).doClick(); w.load();});
        await(() -> w.resultView.getModel().getSize() == expected);
    }

    static void select(ImportWindow w, String name) throws Exception
    {
        // Each match is added to the selection, so repeated calls select several objects.
        edt(() -> {
            for (int i = 0; i < w.resultView.getModel().getSize(); i++)
                if (((SearchObject) w.resultView.getModel().getElementAt(i)).getName().equals(name))
                    w.resultView.addSelectionInterval(i, i);
        });
    }

    static ElementRow row(ImportWindow w, String name) throws Exception
    {
        // Returns the first scene row whose body has the name, or null.
        return edt(() -> {
            ElementList list = w.context.scene.elements;
            for (int i = 0; i < list.rows.size(); i++) if (name.equals(list.get(i).body.name)) return list.get(i);
            return null;
        });
    }

    List<Window> opened = new ArrayList<>();

    @AfterEach
    void tearDown() throws Exception
    {
        // Puts back the stored catalogue choice and both suffix options, which tests change, and
        // closes all windows so dialogs do not pile up.
        AppSettings.setSelectedSourceIndex(0);
        AppSettings.setAppendSources(false);
        AppSettings.setAppendEpochs(false);
        edt(() -> {for (Window w : Window.getWindows()) w.dispose();});
    }

    /** The selected row and the two append options are kept in AppSettings. */
    @Test
    void chooseCatalogue() throws Exception
    {
        // Each click is expected to store its value in AppSettings at once.
        edt(() -> {
            SourcePanel panel = new SourcePanel();
            radio(panel, MPC_ASTEROIDS).doClick();
            for (JCheckBox box : find(panel, JCheckBox.class)) box.doClick();
        });
        assertEquals(MPC_ASTEROIDS, AppSettings.getSelectedSourceIndex());
        assertTrue(AppSettings.isAppendSources());
        assertTrue(AppSettings.isAppendEpochs());
        // A new panel reads the stored choice back: its radio is selected and the catalogue is the
        // asteroid one, with no comet catalogue.
        SourcePanel again = edt(() -> new SourcePanel());
        assertSame(SourcePanel.mpcAsteroids, again.selectedCatalog());
        assertTrue(radio(again, MPC_ASTEROIDS).isSelected());
        assertSame(SourcePanel.mpcAsteroids, again.selectedAsteroids());
        assertEquals(null, again.selectedComets());
    }

    /** Load reads the selected catalogue from its file: URL into the window's list. */
    @Test
    void loadFillsTheList() throws Exception
    {
        ImportWindow w = window(TimeSource.now());
        // The system property made this address a file: URL to the stub.
        assertTrue(SourcePanel.mpcAsteroids.url.toString().startsWith("file:"));
        load(w, MPC_ASTEROIDS, 4);
        assertSame(SourcePanel.mpcAsteroids, w.loadedCatalog);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) names.add(((SearchObject) w.resultView.getModel().getElementAt(i)).getName());
        assertEquals(List.of("Ceres", "Vesta", "Apophis", "2024 YR4"), names);
        // The Load button is usable again once loading ends.
        assertTrue(w.loadButton.isEnabled());
    }

    /** A Search row lists the objects of its source's catalogues whose name or designation holds the text. */
    @Test
    void searchRowFindsByName() throws Exception
    {
        ImportWindow w = window(TimeSource.now());
        // The first text field is the Search row's query; index 0 then loads by that text.
        edt(() -> find(w.sourcePanel, JTextField.class).get(0).setText("Ceres"));
        load(w, 0, 1);
        assertEquals("Ceres", ((SearchObject) w.resultView.getModel().getElementAt(0)).getName());
        assertSame(CatalogSource.JPL, w.loadedCatalog.source);
    }

    /** Imported now, under the default parent, advanced to the scene's epoch, named with both suffixes. */
    @Test
    void importNow() throws Exception
    {
        // The scene stands 100 days after the catalogue epoch MJD 60800, so the import must
        // advance Ceres by 100 * 86400 s.
        double now = mjd(60900);
        ImportWindow w = window(now);
        load(w, MPC_ASTEROIDS, 4);
        select(w, "Ceres");
        AppSettings.setAppendSources(true);
        AppSettings.setAppendEpochs(true);
        int before = w.context.scene.elements.rows.size();
        edt(() -> w.importNow());

        // With both options on, the name gets the source and the epoch year in one suffix.
        ElementRow ceres = row(w, "Ceres [MPC: 2025]");
        assertNotNull(ceres);
        assertEquals(before + 1, w.context.scene.elements.rows.size());
        assertSame(w.context.scene.elements.getDefaultParent(), ceres.getPrimary());
        double a = 2.7660512 * 1.495978707e11;
        // The expected mean motion uses the primary's and Ceres's masses together: n = sqrt(G (M +
        // m) / a^3).
        double n = Math.sqrt(6.6725985e-11 * (ceres.getPrimary().body.getMass() + ceres.body.getMass()) / (a * a * a));
        double m = Math.toRadians(188.70269) + n * (now - mjd(60800));
        assertEquals(MathUtil.normalize(m), ceres.state.getMeanAnomaly(), 1e-9);
        assertEquals(a, ceres.state.semiMajor, a * 1e-9);
        assertEquals(3.34, ceres.body.magnitude, 1e-12);
        // The colour is a grey: 4 * ALBEDO * 255 rounded, times 0x010101 to put that value in each
        // of the three channels.
        assertEquals(Math.round(4 * Asteroid.ALBEDO * 255) * 0x010101, ceres.body.colorRgb, "lit with Asteroid's albedo");

        // With the epoch option off, the satellite's suffix is the source alone.
        AppSettings.setAppendEpochs(false);
        load(w, EARTH_SATELLITES, 3);
        select(w, "ISS (ZARYA)");
        edt(() -> w.importNow());
        ElementRow iss = row(w, "ISS (ZARYA) [CelesTrak]");
        // The satellite is placed under the scene's root row.
        assertSame(w.context.scene.elements.getRootRow(), iss.getPrimary());

        // A hyperbolic comet (its catalogue semi-major axis negative), at perihelion now: 1 AU out.
        Comet comet = new Comet();
        comet.name = "C/Open";
        comet.epoch = now;
        ObjectParser.setCometElements(comet, 1.0, 1.5, now, 10, 20, 30);
        edt(() -> w.importer.importObjectsWithOptions(CatalogSource.JPL, List.of(comet), false, true));
        ElementRow open = row(w, "C/Open [JPL]");
        // A perihelion time equal to the scene's epoch gives mean anomaly 0 and a distance of 1 AU
        // within 1 km.
        assertEquals(0, open.state.getMeanAnomaly(), 1e-9);
        assertEquals(1.495978707e11, open.orbitState.position.getLength(), 1e3);
        // An empty list imports nothing, whether or not it is moved through the epochs.
        int rows = w.context.scene.elements.rows.size();
        // A raw empty list must go through without adding rows.
        edt(() -> w.importer.importObjects(CatalogSource.JPL, new ArrayList()));
        assertEquals(rows, w.context.scene.elements.rows.size());
    }

    /** Earth satellites go around the Earth in its equatorial frame, and are still there a day later. */
    @Test
    void importEarthSatellites() throws Exception
    {
        ImportWindow w = window(mjd(60900));
        Scene scene = w.context.scene;
        load(w, EARTH_SATELLITES, 3);
        select(w, "ISS (ZARYA)");
        select(w, "HST");
        edt(() -> w.importNow());
        ElementRow iss = row(w, "ISS (ZARYA)");
        assertEquals(399, iss.getPrimary().body.id);
        // 6.73e6 m within 20 km is the radius from the catalogue mean motion, a = cbrt(mu / n^2).
        assertEquals(6.73e6, iss.orbitState.position.getLength(), 2e4);
        // r x v is the orbit's pole; in equatorial axes its angle from +z is the inclination,
        // 51.6416 degrees in the catalogue.
        Vector3 pole = iss.orbitState.position.copy().cross(iss.orbitState.velocity);
        pole.accept(Axis.EQUATORIAL);
        assertEquals(Math.toRadians(51.6416), Math.acos(pole.z / pole.getLength()), 1e-6);

        // Longitude along the orbit before the move, compared after it.
        double longitude = iss.state.longitudeOfPeriapsis + iss.state.getMeanAnomaly();
        // Moving the scene a day runs in the background, so the wait is on its busy flag.
        edt(() -> scene.moveTo(new Epoch(mjd(60901)), false, false));
        await(() -> !scene.isBusy());
        assertNotNull(row(w, "HST"));
        // The same row object survives the move, with the same orbit size.
        assertSame(iss, row(w, "ISS (ZARYA)"));
        assertEquals(6.73e6, iss.orbitState.position.getLength(), 2e4);
        // 15.72125391 revolutions a day, the catalogue's mean motion.
        assertEquals(0, Math.IEEEremainder(iss.state.longitudeOfPeriapsis + iss.state.getMeanAnomaly() - longitude - 15.72125391 * 2 * Math.PI, 2 * Math.PI), 0.2);
    }

    /** The JPL comets warning shows its message. */
    @Test
    void warningShowsItsMessage() throws Exception
    {
        SourcePanel panel = edt(() -> new SourcePanel());
        JButton warning = edt(() -> find(panel, JButton.class).get(0));
        // invokeLater rather than edt: the click opens a modal dialog, and invokeAndWait would not
        // return until it closed.
        SwingUtilities.invokeLater(warning::doClick);
        String text = Labels.lookup("Resources/Bundles/Message/Message", "JPLCometsWarning");
        // The wait ends when a showing dialog holds an option pane; the check passes only if its
        // message equals the bundle's warning text.
        await(() -> {
            for (Window win : Window.getWindows())
                if (win instanceof JDialog && win.isShowing() && !find(win, JOptionPane.class).isEmpty())
                    return text.equals(find(win, JOptionPane.class).get(0).getMessage());
            return false;
        });
    }

    /** A catalogue that cannot be read leaves the list as it was and the Load button usable again. */
    @Test
    void failedLoadKeepsTheList() throws Exception
    {
        ImportWindow w = window(TimeSource.now());
        load(w, MPC_ASTEROIDS, 4);
        // A catalogue pointed at a file that does not exist.
        CatalogInfo missing = new CatalogInfo(Comet.class, CatalogSource.MPC, "Missing",
            "file:stubs/catalogs/no-such-file.txt", new MpcCometParser());
        AtomicReference<Boolean> done = new AtomicReference<>();
        edt(() -> {
            // onFinished records isDone before passing the loader to the window's loaded method,
            // as a normal load would.
            new BackgroundLoader(w, missing) {
                public void onFinished() {done.set(isDone()); w.loaded(this, missing);}
            };
        });
        await(() -> done.get() != null);
        // Closes the error dialog, meaning any JDialog other than the window.
        edt(() -> {for (Window win : Window.getWindows()) if (win instanceof JDialog && win != w) win.dispose();});
        // The failed load reports not done, the list keeps its four objects and the loaded
        // catalogue is unchanged.
        assertFalse(done.get());
        assertEquals(4, (int) edt(() -> w.resultView.getModel().getSize()));
        assertSame(SourcePanel.mpcAsteroids, w.loadedCatalog);
    }

    /** Suffixes: none, the source alone, the epoch year alone; an unknown source shows "?". */
    @Test
    void nameSuffixes() throws Exception
    {
        ImportWindow w = window(TimeSource.now());
        Asteroid ceres = new Asteroid();
        ceres.name = "Ceres";
        ceres.epoch = mjd(60800);
        // With both options off the name is bare.
        assertEquals("Ceres", edt(() -> w.importer.createEntry(CatalogSource.JPL, ceres).body.name));
        AppSettings.setAppendSources(true);
        assertEquals("Ceres [?]", edt(() -> w.importer.createEntry(null, ceres).body.name));
        AppSettings.setAppendSources(false);
        AppSettings.setAppendEpochs(true);
        // With only the epoch option on, the suffix is the epoch's year alone.
        assertEquals("Ceres [2025]", edt(() -> w.importer.createEntry(CatalogSource.JPL, ceres).body.name));
    }
}
