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

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Joins the sky view to the main window: the window's object tree, and the menu items that reach
 * the view's jobs (File: open and save the view; Edit: select and deselect all; View: fix on, view
 * from, tracks, zoom, brightness and the display switches).
 */
final class ViewMenus
{
    private ViewMenus()
    {
    }

    static void install(final Simulation2 window, final ViewPanel view)
    {
        WindowLookup.register(window, new ObjectTreeHolder(0, new ATTree()));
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
                view.rotateBy(1);
            }
        });
        window.addMenuItem(menu, "View+Dimmer", KeyStroke.getKeyStroke(KeyEvent.VK_B, menuKey | KeyEvent.SHIFT_DOWN_MASK), new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                view.rotateBy(-1);
            }
        });
        menu.addSeparator();
        final JCheckBoxMenuItem[] switches = {
            toggle(window, menu, "View+ShowLabels"), toggle(window, menu, "View+ShowOrbits"),
            toggle(window, menu, "View+ShowAxes"), toggle(window, menu, "View+ShowGridLines"),
            toggle(window, menu, "View+ShowObjects"), toggle(window, menu, "View+ShowTicks"),
            toggle(window, menu, "View+ShowRings"), toggle(window, menu, "View+ShowSurface"),
            toggle(window, menu, "View+Detailed"), toggle(window, menu, "View+AlternateCursor")};
        ActionListener apply = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                boolean on = ((JCheckBoxMenuItem) e.getSource()).isSelected();
                String name = ((JCheckBoxMenuItem) e.getSource()).getName();
                if (name.equals("View+ShowLabels")) view.setShowLabels(on);
                else if (name.equals("View+ShowOrbits")) view.setShowOrbits(on);
                else if (name.equals("View+ShowAxes")) view.setShowAxes(on);
                else if (name.equals("View+ShowGridLines")) view.setShowGridLines(on);
                else if (name.equals("View+ShowObjects")) view.setShowObjects(on);
                else if (name.equals("View+ShowTicks")) view.setShowTicks(on);
                else if (name.equals("View+ShowRings")) view.setShowRings(on);
                else if (name.equals("View+ShowSurface")) view.setShowSurface(on);
                else if (name.equals("View+Detailed")) view.setDetailed(on);
                else view.setAlternateCursor(on);
            }
        };
        for (JCheckBoxMenuItem item : switches)
        {
            item.addActionListener(apply);
        }
        // The ticks follow the view state each time the menu opens (an opened view changes it).
        menu.addMenuListener(new MenuListener()
        {
            public void menuSelected(MenuEvent e)
            {
                ViewState s = view.viewState;
                boolean[] state = {s.showLabels, s.showOrbits, s.showAxes, s.showGridLines, s.showObjects, s.showTicks,
                    s.showRings, s.showSurface, s.detailed, s.alternateCursor};
                for (int i = 0; i < switches.length; i++)
                {
                    switches[i].setSelected(state[i]);
                }
            }

            public void menuDeselected(MenuEvent e)
            {
            }

            public void menuCanceled(MenuEvent e)
            {
            }
        });
    }

    private static JCheckBoxMenuItem toggle(Simulation2 window, JMenu menu, String name)
    {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(Labels.lookup(Simulation2.CONTROL, name + "+Text"));
        item.setName(name);
        menu.add(item);
        return item;
    }

    /** Asks for a file and writes the view's state to it. */
    static void saveView(Simulation2 window, ViewPanel view)
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(window) == JFileChooser.APPROVE_OPTION)
        {
            writeView(window, view, chooser.getSelectedFile());
        }
    }

    /** Asks for a file written by Save View and restores the view from it. */
    static void openView(Simulation2 window, ViewPanel view)
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(window) == JFileChooser.APPROVE_OPTION)
        {
            readView(window, view, chooser.getSelectedFile());
        }
    }

    static void writeView(Simulation2 window, ViewPanel view, File file)
    {
        try
        {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            try
            {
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
        view.repaint();
        view.refreshStatus();
        return true;
    }
}
