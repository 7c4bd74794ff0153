/*
 * Tests import at each object's own epoch through a full main window: a default scene is created,
 * the Import Objects window is opened from the File menu, a two-object catalogue is loaded and
 * both objects selected. importAtEpoch then adds the objects at their catalogue epoch and lets the
 * scene carry them to the start, and the tests wait on the scene's row count, busy flag and epoch.
 * A second test cancels a long run through its progress dialog and checks that nothing was added
 * and that the import does not resume later.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Importing at each object's own epoch through the evolving scene, and cancelling it. */
class CatalogImportAtEpochTest
{
    /**
     * The property points the catalogue addresses at the stub files; set in the static block, it
     * is in place before any test runs.
     */
    static
    {
        System.setProperty("syvidor.catalogs", "stubs/catalogs");
    }

    /**
     * Radio-button index of the catalogue that holds the two objects, Apophis and 2024 YR4.
     */
    static final int MPC_DAILY = 7;

    /** A main window on a default scene at the epoch, and its Import Objects window opened from the File menu. */
    static ImportWindow window(double epoch) throws Exception
    {
        AppContext context = new AppContext(Scene.createDefault(epoch), UnitConverters.current);
        Simulation2 sim = CatalogTest.edt(() -> new Simulation2(context));
        // Clicking the menu item named File+ImportObjects opens the window; it is then found among
        // the showing windows, with null if none appeared.
        ImportWindow w = CatalogTest.edt(() -> {
            for (Component item : sim.getMenu("File").getMenuComponents())
                if ("File+ImportObjects".equals(item.getName())) ((JMenuItem) item).doClick();
            for (Window win : Window.getWindows()) if (win instanceof ImportWindow && win.isShowing()) return (ImportWindow) win;
            return null;
        });
        // Result messages off, so no message dialog waits for a click during the test.
        w.importer.showMessages = false;
        CatalogTest.load(w, MPC_DAILY, 2);
        CatalogTest.select(w, "Apophis");
        CatalogTest.select(w, "2024 YR4");
        return w;
    }

    @AfterEach
    void tearDown() throws Exception
    {
        // Resets the stored catalogue choice and closes every window, so the next test starts from
        // the first catalogue with no leftover windows.
        AppSettings.setSelectedSourceIndex(0);
        CatalogTest.edt(() -> {for (Window w : Window.getWindows()) w.dispose();});
    }

    @Test
    void importAtEpoch() throws Exception
    {
        double epoch = CatalogTest.mjd(60800);   // both objects' epoch, K2555
        // Starting 20 days past the objects' epoch means the import must carry them forward by
        // that much.
        double start = epoch + 20 * 86400;
        ImportWindow w = window(start);
        Scene scene = w.context.scene;
        int before = scene.elements.rows.size();
        CatalogTest.edt(() -> w.importAtEpoch(start));
        // The wait ends only when both rows are in, the scene is idle and its epoch is back at the
        // start.
        CatalogTest.await(() -> scene.elements.rows.size() == before + 2 && !scene.isBusy() && scene.elements.epoch == start);

        assertEquals(2, w.importer.importedCount);
        ElementRow apophis = CatalogTest.row(w, "Apophis");
        assertNotNull(apophis);
        // Added at its epoch with the catalogue elements, then carried 20 days forward by the scene.
        double a = 0.9224383 * 1.495978707e11;
        // Mean motion n = sqrt(GM / a^3); over 20 * 86400 = 1728000 s the mean anomaly grows by n
        // times that, compared modulo 2 pi within 0.01 rad.
        double n = Math.sqrt(Simulation.GM_SUN / (a * a * a));
        double expected = MathUtil.normalize(Math.toRadians(338.87631) + n * 20 * 86400);
        assertEquals(expected, MathUtil.normalize(apophis.state.getMeanAnomaly()), 0.01);
        assertEquals(a, apophis.state.semiMajor, a * 0.01);
    }

    @Test
    void progressDialogCancels() throws Exception
    {
        // A start 200 years after the epoch makes the move long enough for the progress dialog to
        // be found and cancelled.
        double start = CatalogTest.mjd(60800) + 200 * 365.25 * 86400;
        ImportWindow w = window(start);
        Scene scene = w.context.scene;
        int before = scene.elements.rows.size();
        CatalogTest.edt(() -> w.importAtEpoch(start));

        // The Cancel button is matched by the look and feel's own text, inside a showing dialog
        // that holds a progress bar.
        String cancel = UIManager.getString("OptionPane.cancelButtonText");
        CatalogTest.await(() -> {
            for (Window win : Window.getWindows())
                if (win instanceof JDialog && win.isShowing() && !CatalogTest.find(win, JProgressBar.class).isEmpty())
                    for (JButton b : CatalogTest.find(win, JButton.class))
                        if (b.getText().equals(cancel)) {b.doClick(); return true;}
            return false;
        });
        CatalogTest.await(() -> !scene.isBusy());
        // Cancelling leaves the interrupted flag set, no new rows and an epoch short of the start.
        assertTrue(scene.elements.interrupted);
        assertEquals(before, scene.elements.rows.size());
        assertTrue(scene.elements.epoch < start);
        // The import is over: a later move imports nothing.
        double now = scene.elements.epoch;
        // A further day's move clears the flag and still adds no rows, so the cancelled import
        // left nothing pending.
        CatalogTest.edt(() -> scene.moveTo(new Epoch(now + 86400), false, false));
        CatalogTest.await(() -> !scene.isBusy());
        assertEquals(before, scene.elements.rows.size());
        assertNull(CatalogTest.row(w, "Apophis"));
        assertFalse(scene.elements.interrupted);
    }
}
