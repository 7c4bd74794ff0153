/*
 * Connects a sky view panel to its main window: install registers an object tree root for the
 * window, then adds items to the window's File, Edit and View menus that call the panel's
 * commands. Open View and Save View stream the panel's state through readView and writeView, which
 * report I/O failures to the user. The View menu's check items come in two groups: six switches
 * that call the panel's own setters, and items mapped to indices of ViewState.getFlags that
 * rewrite that flag array. A menu listener retunes every tick from the view state each time View
 * opens, so the ticks never need to follow changes made elsewhere.
 */
package syvidor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Joins the sky view to the main window: the window's object tree, and the menu items that reach
 * the view's commands (File: open and save the view; Edit: select and deselect all; View: fix on, view
 * from, tracks, zoom, brightness and the display switches, the chart's layers in submenus).
 */
final class ViewMenus
{
    /**
     * Only static members; never instantiated.
     */
    private ViewMenus()
    {
    }

    /**
     * Expects the window to already have menus found under the names File, Edit and View, and adds
     * new items to them on each call.
     */
    static void install(final Simulation2 window, final ViewPanel view)
    {
        // Lets WindowLookup.forComponent find this tree holder from any component inside the
        // window.
        WindowLookup.register(window, new ObjectTreeHolder(0, new ObjectTree()));
        // The platform's menu shortcut modifier, so every accelerator below uses the usual key for
        // the system.
        int menuKey = window.getToolkit().getMenuShortcutKeyMaskEx();

        JMenu file = window.getMenu("File");
        JMenuItem open = window.addMenuItem(file, "File+OpenView", KeyStroke.getKeyStroke(KeyEvent.VK_O, menuKey), new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openView(window, view);
            }
        });
        JMenuItem save = window.addMenuItem(file, "File+SaveView", KeyStroke.getKeyStroke(KeyEvent.VK_S, menuKey), new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveView(window, view);
            }
        });
        // Open and save are taken out and reinserted at positions 0 and 1, with a separator at 2,
        // so they head the File menu whatever position addMenuItem gave them.
        file.remove(open);
        file.remove(save);
        file.insert(open, 0);
        file.insert(save, 1);
        file.insertSeparator(2);

        JMenu edit = window.getMenu("Edit");
        edit.addSeparator();
        window.addMenuItem(edit, "Edit+SelectAll", KeyStroke.getKeyStroke(KeyEvent.VK_A, menuKey), new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                view.selectAll();
            }
        });
        // Deselect All shares the A key with Select All and differs only by Shift.
        window.addMenuItem(edit, "Edit+DeselectAll", KeyStroke.getKeyStroke(KeyEvent.VK_A, menuKey | KeyEvent.SHIFT_DOWN_MASK), new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                view.deselectAll();
            }
        });

        JMenu menu = window.getMenu("View");
        window.addMenuItem(menu, "View+Fix", null, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                view.setFixedObject(null);
            }
        });
        window.addMenuItem(menu, "View+ViewFrom", null, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                view.setViewFrom(null);
            }
        });
        window.addMenuItem(menu, "View+ConfigureTracks", null, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                view.showTrackDialog();
            }
        });
        menu.addSeparator();
        window.addMenuItem(menu, "View+ZoomIn", KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, menuKey), new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Both zoom items call one method; the sign of the step picks the direction, and
                // Brighter and Dimmer below work the same way.
                view.zoomIn(1);
            }
        });
        window.addMenuItem(menu, "View+ZoomOut", KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, menuKey), new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                view.zoomIn(-1);
            }
        });
        window.addMenuItem(menu, "View+Brighter", KeyStroke.getKeyStroke(KeyEvent.VK_B, menuKey), new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                view.brightenBy(1);
            }
        });
        window.addMenuItem(menu, "View+Dimmer", KeyStroke.getKeyStroke(KeyEvent.VK_B, menuKey | KeyEvent.SHIFT_DOWN_MASK), new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                view.brightenBy(-1);
            }
        });
        menu.addSeparator();
        // The order here must match the state array built in menuSelected: labels, orbits, axes,
        // grid lines, objects, alternate cursor. Switching two entries in one list but not the
        // other ticks the wrong items.
        final JCheckBoxMenuItem[] switches = {
            toggle(window, menu, "View+ShowLabels"), toggle(window, menu, "View+ShowOrbits"),
            toggle(window, menu, "View+ShowAxes"), toggle(window, menu, "View+ShowGridLines"),
            toggle(window, menu, "View+ShowObjects"), toggle(window, menu, "View+AlternateCursor")};
        ActionListener apply = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The source is always one of the six switches, since apply is added only to them.
                boolean on = ((JCheckBoxMenuItem) e.getSource()).isSelected();
                String name = ((JCheckBoxMenuItem) e.getSource()).getName();
                // Dispatch goes by the name toggle set on the item; any name not matched by an
                // earlier branch reaches setAlternateCursor, so a new switch needs its own branch
                // here.
                if (name.equals("View+ShowLabels")) view.setShowLabels(on);
                else if (name.equals("View+ShowOrbits")) view.setShowOrbits(on);
                else if (name.equals("View+ShowAxes")) view.setShowAxes(on);
                else if (name.equals("View+ShowGridLines")) view.setShowGridLines(on);
                else if (name.equals("View+ShowObjects")) view.setShowObjects(on);
                else view.setAlternateCursor(on);
            }
        };
        for (JCheckBoxMenuItem item : switches)
        {
            item.addActionListener(apply);
        }
        // The chart's other switches, each the flag of this index in ViewState.getFlags.
        final Map<JCheckBoxMenuItem, Integer> flags = new LinkedHashMap<JCheckBoxMenuItem, Integer>();
        menu.addSeparator();
        JMenu bodies = submenu(menu, "View+Bodies");
        // Each value is the position of the switch in getFlags; for example ShowLabelsPerBody is
        // 18, which setFlags assigns to showLabelsPerBody from f[18].
        flags.put(toggle(window, bodies, "View+ShowLabelsPerBody"), 18);
        flags.put(toggle(window, bodies, "View+ShowOrbitsPerBody"), 19);
        flags.put(toggle(window, bodies, "View+ShowOrbitPoints"), 20);
        flags.put(toggle(window, bodies, "View+ShowOrbitPointsPerBody"), 21);
        flags.put(toggle(window, bodies, "View+ShowOrbitMarks"), 22);
        flags.put(toggle(window, bodies, "View+ShowOrbitMarksPerBody"), 23);
        // Indices need not rise in menu order; body markers sit at 15 among the bodies' switches.
        flags.put(toggle(window, bodies, "View+ShowBodyMarkers"), 15);
        JMenu measures = submenu(menu, "View+Measures");
        flags.put(toggle(window, measures, "View+ShowClosestApproaches"), 24);
        flags.put(toggle(window, measures, "View+ShowClosestApproachesPerBody"), 25);
        flags.put(toggle(window, measures, "View+ShowDistances"), 26);
        flags.put(toggle(window, measures, "View+ShowDistancesPerBody"), 27);
        flags.put(toggle(window, measures, "View+ShowSeparations"), 28);
        flags.put(toggle(window, measures, "View+ShowSeparationsPerBody"), 29);
        flags.put(toggle(window, measures, "View+ShowVelocities"), 30);
        flags.put(toggle(window, measures, "View+ShowVelocitiesPerBody"), 31);
        flags.put(toggle(window, measures, "View+ShowAccelerations"), 32);
        flags.put(toggle(window, measures, "View+ShowAccelerationsPerBody"), 33);
        JMenu circles = submenu(menu, "View+Circles");
        flags.put(toggle(window, circles, "View+ShowEcliptic"), 34);
        flags.put(toggle(window, circles, "View+ShowEquator"), 35);
        flags.put(toggle(window, circles, "View+ShowEquatorialGrid"), 36);
        flags.put(toggle(window, circles, "View+ShowGalacticPlane"), 37);
        flags.put(toggle(window, circles, "View+ShowGalacticGrid"), 38);
        flags.put(toggle(window, circles, "View+ShowHorizon"), 39);
        flags.put(toggle(window, circles, "View+ShowHorizonGrid"), 40);
        flags.put(toggle(window, circles, "View+ShowBodyEcliptic"), 41);
        flags.put(toggle(window, circles, "View+ShowBodyEclipticGrid"), 42);
        flags.put(toggle(window, circles, "View+ShowBodyEquator"), 43);
        flags.put(toggle(window, circles, "View+ShowBodyEquatorialGrid"), 44);
        flags.put(toggle(window, circles, "View+ShowCenterGrid"), 45);
        JMenu scene = submenu(menu, "View+Scene");
        flags.put(toggle(window, scene, "View+ShowSceneLines"), 46);
        flags.put(toggle(window, scene, "View+ShowSceneLabels"), 47);
        flags.put(toggle(window, scene, "View+ShowSceneBoundaries"), 48);
        flags.put(toggle(window, scene, "View+BrightnessWidths"), 49);
        flags.put(toggle(window, scene, "View+ThickLines"), 50);
        JMenu sky = submenu(menu, "View+Sky");
        flags.put(toggle(window, sky, "View+ShowSkyLabels"), 16);
        flags.put(toggle(window, sky, "View+ShowSkyMarkers"), 17);
        flags.put(toggle(window, sky, "View+FullSky"), 51);
        flags.put(toggle(window, sky, "View+ShowMagnitudeLegend"), 52);
        flags.put(toggle(window, sky, "View+Grayscale"), 53);
        // These three items go on the View menu itself rather than in a submenu.
        flags.put(toggle(window, menu, "View+PlanetaryAberration"), 11);
        flags.put(toggle(window, menu, "View+LightAberration"), 12);
        flags.put(toggle(window, menu, "View+Stereo"), 54);
        ActionListener flip = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // getFlags builds a new array each call, so the change takes effect only through
                // the setFlags call that follows.
                boolean[] state = view.viewState.getFlags();
                // The map lookup never misses, since flip is added only to the map's keys.
                // Example: ticking ShowEquator sets state[35] to true, and setFlags then copies
                // f[35] into showEquator.
                state[flags.get(e.getSource())] = ((JCheckBoxMenuItem) e.getSource()).isSelected();
                view.viewState.setFlags(state);
                // Repaints at once so the chart shows the changed switch without waiting for
                // another redraw.
                view.repaint();
            }
        };
        // The LinkedHashMap keeps insertion order, so listeners are added and ticks updated in
        // menu order.
        for (JCheckBoxMenuItem item : flags.keySet())
        {
            item.addActionListener(flip);
        }
        // The ticks follow the view state each time the menu opens (an opened view changes it).
        menu.addMenuListener(new MenuListener()
        {
            public void menuSelected(MenuEvent e)
            {
                // Runs each time View opens, for example after readView has loaded a file with
                // orbits on, so ShowOrbits appears ticked.
                ViewState s = view.viewState;
                boolean[] state = {s.showLabels, s.showOrbits, s.showAxes, s.showGridLines, s.showObjects, s.alternateCursor};
                for (int i = 0; i < switches.length; i++)
                {
                    switches[i].setSelected(state[i]);
                }
                // One array serves every mapped item; each reads the entry at its own index.
                boolean[] flagState = s.getFlags();
                for (Map.Entry<JCheckBoxMenuItem, Integer> flag : flags.entrySet())
                {
                    flag.getKey().setSelected(flagState[flag.getValue()]);
                }
            }

            // Closing or cancelling the menu changes nothing, since ticks are set only on opening.
            public void menuDeselected(MenuEvent e)
            {
            }

            public void menuCanceled(MenuEvent e)
            {
            }
        });
    }

    /**
     * Creates a check item labelled from Labels under the name plus "+Text" and stores the bare
     * name on the item, which the apply listener matches against. It starts unticked until the
     * first menuSelected.
     */
    private static JCheckBoxMenuItem toggle(Simulation2 window, JMenu menu, String name)
    {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(Labels.lookup(Simulation2.CONTROL, name + "+Text"));
        item.setName(name);
        menu.add(item);
        return item;
    }

    /**
     * Same lookup and naming as toggle, for a submenu added to the end of the given menu.
     */
    private static JMenu submenu(JMenu menu, String name)
    {
        JMenu submenu = new JMenu(Labels.lookup(Simulation2.CONTROL, name + "+Text"));
        submenu.setName(name);
        menu.add(submenu);
        return submenu;
    }

    /** Asks for a file and writes the view's state to it. */
    static void saveView(Simulation2 window, ViewPanel view)
    {
        JFileChooser chooser = new JFileChooser();
        // Cancelling or closing the dialog writes nothing.
        if (chooser.showSaveDialog(window) == JFileChooser.APPROVE_OPTION)
        {
            writeView(window, view, chooser.getSelectedFile());
        }
    }

    /** Asks for a file written by Save View and restores the view from it. */
    static void openView(Simulation2 window, ViewPanel view)
    {
        JFileChooser chooser = new JFileChooser();
        // Cancelling or closing the dialog leaves the view unchanged.
        if (chooser.showOpenDialog(window) == JFileChooser.APPROVE_OPTION)
        {
            readView(window, view, chooser.getSelectedFile());
        }
    }

    /**
     * Reports any failure from opening, writing or closing through ErrorReporter and gives no
     * result to the caller.
     */
    static void writeView(Simulation2 window, ViewPanel view, File file)
    {
        try
        {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            try
            {
                // The stream is closed in the finally block even when writing fails, and closing
                // also flushes the buffered bytes, so a failed close is reported like a failed
                // write. If the file cannot be opened, out is never assigned and there is nothing
                // to close.
                view.writeState(out);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            ErrorReporter.reportFileError(file, e);
        }
    }

    /** @return whether the view was restored; a file of another version is refused with a message. */
    static boolean readView(Simulation2 window, ViewPanel view, File file)
    {
        // FormatException is caught first, so a file of the wrong version, for which
        // ViewState.read throws it when the first byte is not its VERSION, gets the version
        // message instead of the general file error.
        try
        {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            try
            {
                view.readState(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (FormatException e)
        {
            Dialogs.showError(window, "?ViewVersionError", file.getName());
            return false;
        }
        catch (IOException e)
        {
            ErrorReporter.reportFileError(file, e);
            return false;
        }
        // Repaint and status refresh run only after a read that succeeded; both failure branches
        // return false before reaching them.
        view.repaint();
        view.refreshStatus();
        return true;
    }
}
