package syvidor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/** A panel for choosing the source for importing objects. */
public final class SourcePanel extends JPanel
{
        
    /** Search on the Jet Propulsion Lab site. */
    private static CatalogInfo jplSearch =
        new CatalogInfo(SearchObject.class, CatalogSource.JPL,
                        "JPL Search", null, null);

    /** Comets from JPL. */
    public static final CatalogInfo jplComets =
        new CatalogInfo(Comet.class, CatalogSource.JPL,
                        "JPL Comets", AppSettings.getJplCometsUrl(),
                        new JplCometParser());

    /** Numbered asteroids from JPL. */
    public static final CatalogInfo jplNumberedAsteroids =
        new CatalogInfo(Asteroid.class, CatalogSource.JPL,
                        "JPL Numbered Asteroids", AppSettings.getJplNumberedAsteroidsUrl(),
                        new JplNumberedAsteroidParser());

    /** Unnumbered asteroids from JPL. */
    public static final CatalogInfo jplUnnumberedAsteroids =
        new CatalogInfo(Asteroid.class, CatalogSource.JPL,
                        "JPL Unnumbered Asteroids", AppSettings.getJplUnnumberedAsteroidsUrl(),
                        new JplUnnumberedAsteroidParser());

    /** Search on the Minor Planet Center site. */
    private static CatalogInfo mpcSearch =
        new CatalogInfo(SearchObject.class, CatalogSource.MPC,
                        "MPC Search", null, null);

    /** Comets from the Minor Planet Center. */
    public static final CatalogInfo mpcComets =
        new CatalogInfo(Comet.class, CatalogSource.MPC,
                        "MPC Comets", AppSettings.getMpcCometsUrl(),
                        new MpcCometParser());

    /** Asteroids from the Minor Planet Center. */
    public static final CatalogInfo mpcAsteroids =
        new CatalogInfo(Asteroid.class, CatalogSource.MPC,
                        "MPC Asteroids", AppSettings.getMpcAsteroidsUrl(),
                        new MpcAsteroidParser());

    /** Daily asteroid list from the Minor Planet Center. */
    public static final CatalogInfo mpcDailyAsteroids =
        new CatalogInfo(Asteroid.class, CatalogSource.MPC,
                        "MPC Asteroids (Daily)", AppSettings.getMpcDailyAsteroidsUrl(),
                        new MpcAsteroidParser());

    /** Search on Lowell Observatory site. */
    private static CatalogInfo lowellSearch =
        new CatalogInfo(SearchObject.class, CatalogSource.LOWELL,
                        "Lowell Search", null, null);

    /** Asteroids from Lowell Observatory. */
    public static final CatalogInfo lowellAsteroids =
        new CatalogInfo(Asteroid.class, CatalogSource.LOWELL,
                        "Lowell Asteroids", AppSettings.getLowellAsteroidsUrl(),
                        new LowellAsteroidParser());

    /** Earth-orbiting satellites from CelesTrak. */
    public static final CatalogInfo earthSatellites =
        new CatalogInfo(Satellite.class, CatalogSource.CELESTRAK,
                        "Earth Satellites",
                        AppSettings.getEarthSatellitesUrl(),
                        new CelestrakSatelliteParser());

    /** A list of catalog sources. */
    private static final java.util.List catalogs;

    /** Initialize the catalog list. */
    static
    {
        // The order of additions fixes each catalog's index, which is the radio button's action
        // command and the stored selected-source index; reordering changes what a saved index
        // selects and shifts the fixed separator positions below.
        catalogs = new ArrayList();

        catalogs.add(jplSearch);
        catalogs.add(jplComets);
        catalogs.add(jplNumberedAsteroids);
        catalogs.add(jplUnnumberedAsteroids);

        catalogs.add(mpcSearch);
        catalogs.add(mpcComets);
        catalogs.add(mpcAsteroids);
        catalogs.add(mpcDailyAsteroids);

        catalogs.add(lowellSearch);
        catalogs.add(lowellAsteroids);

        catalogs.add(earthSatellites);

        // Static, so the last search text survives across panels; it must be set here because the
        // field declaration below has no initializer.
        searchText = "";
    }

    /** Remember the index of the selected catalog. */
    int selectedIndex = AppSettings.getSelectedSourceIndex();

    /** An array of radio buttons. */
    private JRadioButton[] buttons =
        new JRadioButton[catalogs.size()];

    /**
     * An array of texts, buttons, listboxes, etc that appear underneath
     * each radio button.
     */
    private JComponent[] components =
        new JComponent[catalogs.size()];

    /** Current search text. */
    private static String searchText;

    /** Construct a SourcePanel. */
    public SourcePanel()
    {
        /** Add a listener for radio button selections. */
        SourceSelectionListener selectionListener = new SourceSelectionListener(this);

        /** Create the radio buttons. */
        RadioGroup group = new RadioGroup();
        for (int i = 0; i < catalogs.size(); ++i)
        {
            /** Get the name of the catalog. */
            String name = ((CatalogInfo) catalogs.get(i)).name;
            // Only the word "Search" in the display label is localized; the untranslated name is
            // still used below to choose the component.
            String label = name.replace("Search",
                Labels.lookup("Resources/Bundles/Label/Label", "Search", new Object[0]));

            /** Create the radio button. */
            JRadioButton button = new JRadioButton(label);
            // The index as text is what SourceSelectionListener parses back into selectedIndex.
            button.setActionCommand(Integer.toString(i));
            button.addActionListener(selectionListener);
            buttons[i] = button;

            /** Create a component to appear underneath the button. */
            JComponent component;
            // Every catalog whose name contains "Search" gets a text box, so getSearchText returns
            // non-null only for those rows.
            if (name.contains("Search"))
            {
                /** Create a box for entering search text. */
                component = new JTextField(searchText);
            }
            else if (name.equals("JPL Comets"))
            {
                /** Create a warning button for the comet catalog. */
                String message =
                    Labels.lookup("Resources/Bundles/Message/Message", "JPLCometsWarning", new Object[0]);
                Box box = new Box(0);
                JButton warningButton = new JButton();
                warningButton.setIcon(ImageLoader.loadIcon("Miscellaneous/Warning.gif"));
                // Negative insets shrink the button to about the size of its icon.
                warningButton.setMargin(new Insets(-1, -1, -1, -1));
                warningButton.setToolTipText(
                    Labels.lookup("Resources/Bundles/Label/Label", "Warning", new Object[0]));
                warningButton.setFocusable(false);
                warningButton.addActionListener(new WarningDialogListener(this, message));
                box.add(warningButton);
                box.add(Box.createHorizontalGlue());
                component = box;
            }
            else
            {
                /** Make a placeholder component. */
                component = new JLabel();
            }
            // Kept parallel to catalogs so getSearchText can find the text box by selectedIndex.
            components[i] = component;

            /** Add the button and body */
            group.add(button, component);
        }

        /** Select the initial radio button. */
        int initial = Math.min(selectedIndex, group.buttons.size() - 1);
        // With an empty group initial becomes -1, and a negative stored index stays negative;
        // either way this throws rather than selecting nothing.
        if (initial < 0 || initial >= group.buttons.size())
        {
            throw new IllegalArgumentException();
        }
        // A stored index beyond the list was clamped to the last button above.
        RadioGroup.select((JRadioButton) group.buttons.get(initial));

        JCheckBox appendSources =
            new JCheckBox(
                                Labels.lookup("Resources/Bundles/Label/Label", "AppendSources", new Object[0]),
                                AppSettings.isAppendSources());
        appendSources.addActionListener(new AppendSourcesListener(this, appendSources));

        JCheckBox appendEpochs =
            new JCheckBox(Labels.lookup("Resources/Bundles/Label/Label", "AppendEpochs", new Object[0]),
                                AppSettings.isAppendEpochs());
        appendEpochs.addActionListener(new AppendEpochsListener(this, appendEpochs));

        /** Lay out each button with its component in a column. */
        JPanel panel = new JPanel(new CompactGridLayout(0, 1, 0, 5));
        // One row per catalog, so the grid first holds 11 rows at indices 0 to 10.
        for (int i = 0; i < group.buttons.size(); ++i)
        {
            JPanel row = new JPanel(new BorderLayout(0, 5));
            row.add((Component) group.buttons.get(i), "West");
            row.add((Component) group.components.get(i), "Center");
            panel.add(row);
        }
        LayoutUtil.panelStyle.apply(panel);

        // Each insert shifts later rows, so the indices count rows already placed: link at 0, four
        // JPL rows at 1 to 4, separator at 5, link at 6, four MPC rows at 7 to 10, separator at
        // 11, link at 12, two Lowell rows at 13 to 14, separator at 15, link at 16, satellite row
        // at 17, separator at 18. Adding or moving a catalog means recomputing these.
        panel.add(createSourceLink(CatalogSource.JPL), 0);
        panel.add(new JSeparator(), 5);
        panel.add(createSourceLink(CatalogSource.MPC), 6);
        panel.add(new JSeparator(), 11);
        panel.add(createSourceLink(CatalogSource.LOWELL), 12);
        panel.add(new JSeparator(), 15);
        panel.add(createSourceLink(CatalogSource.CELESTRAK), 16);
        panel.add(new JSeparator(), 18);
        panel.add(appendSources);
        panel.add(appendEpochs);
        add(panel);
    }

    /** Create a link label from a CatalogSource. */
    private static LinkLabel createSourceLink(CatalogSource s)
    {
        return createLink(s.webAddress, s.longName);
    }

    /** Create a link label with a URL. */
    private static LinkLabel createLink(String address, String text)
    {
        // Stays null when the address is malformed, and the caller then adds that null to the
        // panel.
        LinkLabel link = null;

        try
        {
            URL url = new URL(address);
            link = new LinkLabel(url);
            link.setText(text);
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
        }

        return link;
    }

    /** Override from Object class. */
    @SuppressWarnings("deprecation")
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }

    /** Override from Object class. */
    public final String toString() { return getClass().getName(); }

    /** Returns the catalog currently selected. */
    public final CatalogInfo selectedCatalog()
    {
        // selectedIndex is the constructor's stored value or the last clicked button, and is not
        // range checked here.
        return (CatalogInfo) catalogs.get(selectedIndex);
    }

    /** Returns a string user has entered in the search box. */
    public final String getSearchText()
    {
        String text = null;

        if (components[selectedIndex] instanceof JTextField)
        {
            JTextField searchbox =
                (JTextField) components[selectedIndex];
            // Saved into the static field so a panel built later starts with this text.
            searchText = searchbox.getText();
            text = searchbox.getText();
        }

        return text;
    }

    /** Returns the selected catalog if it holds comets, otherwise null. */
    public final CatalogInfo selectedComets()
    {
        CatalogInfo info = null;

        // Compares the class exactly, so a subclass of Comet would not match.
        if (((CatalogInfo) catalogs.get(selectedIndex)).type == Comet.class)
        {
            info = (CatalogInfo) catalogs.get(selectedIndex);
        }

        return info;
    }

    /** Returns the selected catalog if it holds asteroids, otherwise null. */
    public final CatalogInfo selectedAsteroids()
    {
        CatalogInfo info = null;

        if (((CatalogInfo) catalogs.get(selectedIndex)).type == Asteroid.class)
        {
            info = (CatalogInfo) catalogs.get(selectedIndex);
        }

        return info;
    }

    /** Returns the selected catalog if it holds satellites, otherwise null. */
    public final CatalogInfo selectedSatellites()
    {
        CatalogInfo info = null;

        if (((CatalogInfo) catalogs.get(selectedIndex)).type == Satellite.class)
        {
            info = (CatalogInfo) catalogs.get(selectedIndex);
        }

        return info;
    }

    /** Returns a list of comet catalogs available from a particular source. */
    public static List cometCatalogsFor(CatalogSource source)
    {
        java.util.List list = new ArrayList();

        if (source == CatalogSource.JPL)
        {
            list.add(jplComets);
        }
        else if (source == CatalogSource.MPC)
        {
            list.add(mpcComets);
        }
        else if (source == CatalogSource.LOWELL)
        {
            /** No comet catalogs from Lowell. */
        }
        else if (source == CatalogSource.CELESTRAK)
        {
            /** No comet catalogs from CelesTrak. */
        }

        return list;
    }

    /**
     * Returns a list of asteroid catalogs available from a particular source.
     */
    public static List asteroidCatalogsFor(CatalogSource source)
    {
        List list = new ArrayList();

        if (source == CatalogSource.JPL)
        {
            list.add(jplNumberedAsteroids);
            list.add(jplUnnumberedAsteroids);
        }
        else if (source == CatalogSource.MPC)
        {
            list.add(mpcAsteroids);
            list.add(mpcDailyAsteroids);
        }
        else if (source == CatalogSource.LOWELL)
        {
            list.add(lowellAsteroids);
        }
        else if (source == CatalogSource.CELESTRAK)
        {
            /** No asteroid catalogs from CelesTrak. */
        }

        return list;
    }

    /**
     * Returns a list of satellite catalogs available from a particular source.
     * No source currently contributes any.
     */
    public static List satelliteCatalogsFor(CatalogSource source)
    {
        List list = new ArrayList();

        if (source == CatalogSource.JPL)
        {
        }
        else if (source == CatalogSource.MPC)
        {
        }
        else if (source == CatalogSource.LOWELL)
        {
        }
        else if (source == CatalogSource.CELESTRAK)
        {
        }

        return list;
    }
}
