package syvidor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * The "Import Objects" window: the catalog chooser, a Load button that reads the selected catalog
 * in the background, the list of loaded objects with its filter, and buttons that add the chosen
 * objects to the scene now or at a date.
 */
public class ImportWindow extends JDialog
{
    /** The document the objects go into. */
    final AppContext context;

    /** The catalog chooser. */
    final SourcePanel sourcePanel = new SourcePanel();

    /** The loaded objects, with the filter combo. */
    final ResultView resultView = new ResultView();

    /** Adds the chosen objects to the scene. */
    final ObjectImporter importer;

    /** Buttons. */
    final JButton loadButton, importButton, importAtEpochButton;

    /** The catalog whose objects are listed, or null. */
    CatalogInfo loadedCatalog;

    /** The load running or last run, or null. */
    BackgroundLoader loader;

    /** Construct the window for a document. */
    public ImportWindow(Frame owner, AppContext context)
    {
        super(owner, label("ImportObjects"), false);
        this.context = context;
        importer = new ObjectImporter(context);
        importer.showMessages = true;

        loadButton = new JButton(label("Load"));
        loadButton.addActionListener(e -> load());
        importButton = new JButton(label("Import"));
        importButton.addActionListener(e -> importNow());
        importAtEpochButton = new JButton(label("ImportAtEpoch"));
        importAtEpochButton.addActionListener(e -> askEpoch());
        JButton closeButton = new JButton(label("Close"));
        closeButton.addActionListener(e -> dispose());

        JPanel listPanel = new JPanel(new BorderLayout(0, 5));
        listPanel.add(resultView.filterCombo, BorderLayout.NORTH);
        listPanel.add(new JScrollPane(resultView), BorderLayout.CENTER);
        LayoutUtil.panelStyle.apply(listPanel);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(loadButton);
        buttons.add(importButton);
        buttons.add(importAtEpochButton);
        buttons.add(closeButton);

        getContentPane().add(new JScrollPane(sourcePanel), BorderLayout.WEST);
        getContentPane().add(listPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        pack();
        // Width is at least 700, and height is kept between 500 and 700. For example, a packed
        // 600x900 becomes 700x700.
        setSize(Math.max(getWidth(), 700), Math.min(Math.max(getHeight(), 500), 700));
        setLocationRelativeTo(owner);
    }

    /** Returns a Label bundle text. */
    private static String label(String key)
    {
        return Labels.lookup("Resources/Bundles/Label/Label", key);
    }

    /** Load the selected catalog in the background; the list shows it when it is read. */
    void load()
    {
        final CatalogInfo catalog = sourcePanel.selectedCatalog();
        // Stays disabled until the load ends. Both the loaded path and the last search round
        // re-enable it.
        loadButton.setEnabled(false);
        // The search row is no single file. Every comet and asteroid catalog of its source is read
        // in turn and filtered by the search text.
        if (catalog.type == SearchObject.class)
        {
            List catalogs = SourcePanel.cometCatalogsFor(catalog.source);
            // This list is consumed, since search removes one catalog per round, so it must be
            // modifiable.
            catalogs.addAll(SourcePanel.asteroidCatalogsFor(catalog.source));
            search(catalog, catalogs, sourcePanel.getSearchText(), new BodyList(SearchObject.class));
            return;
        }
        loader = new BackgroundLoader(this, catalog)
        {
            public void onFinished()
            {
                // loaded itself reports a failed read.
                loaded(this, catalog);
            }
        };
    }

    /**
     * Read the first of the catalogs (a failure is said, as for any load), keep its objects whose
     * name or designation contains the text, and go on with the rest; after the last, list what
     * was found as the search row's objects.
     */
    void search(final CatalogInfo row, final List catalogs, final String text, final BodyList found)
    {
        // Takes the head of the list, which must be non-empty or remove(0) throws.
        final CatalogInfo catalog = (CatalogInfo) catalogs.remove(0);
        loader = new BackgroundLoader(this, catalog)
        {
            public void onFinished()
            {
                // A failure is reported, yet the search still goes on to the remaining catalogs.
                if (!isDone())
                {
                    Dialogs.showMessage(ImportWindow.this, "?LoadFailed", catalog.name);
                }
                for (Iterator i = getResultList().iterator(); i.hasNext();)
                {
                    SearchObject object = (SearchObject) i.next();
                    // Case-sensitive substring match on either the name or the designation.
                    if (object.getName().contains(text) || object.getDesignation().contains(text))
                    {
                        found.add(object);
                    }
                }
                if (!catalogs.isEmpty())
                {
                    // found carries the matches across all the catalogs.
                    search(row, catalogs, text, found);
                    return;
                }
                loadButton.setEnabled(true);
                // The search row, not the last catalog read, becomes loadedCatalog, so imports use
                // its source.
                loadedCatalog = row;
                resultView.setObjects(found);
            }
        };
    }

    /** Show what a load read, or say that it failed. */
    void loaded(BackgroundLoader done, CatalogInfo catalog)
    {
        loadButton.setEnabled(true);
        if (!done.isDone())
        {
            Dialogs.showMessage(this, "?LoadFailed", catalog.name);
            return;
        }
        loadedCatalog = catalog;
        resultView.setObjects(done.getResultList());
    }

    /** Returns the objects chosen in the list (a new list, in list order). */
    List chosenObjects()
    {
        // Copied so that later selection changes do not alter the list being imported.
        return new ArrayList(resultView.getSelectedValuesList());
    }

    /** Add the chosen objects to the scene at its current epoch. */
    void importNow()
    {
        List objects = chosenObjects();
        // Nothing is chosen, so zero is reported and the scene is left untouched.
        if (objects.isEmpty())
        {
            importer.reportImported(objects, 0);
            return;
        }
        // A non-empty choice means a list was shown, and that happens only after loadedCatalog is
        // set.
        importer.importObjectsWithOptions(loadedCatalog.source, objects, false, true);
    }

    /** Ask for a date, then import the chosen objects there. */
    void askEpoch()
    {
        // The date field starts at the scene's current epoch.
        ValueField dateField = new ValueField(
            null, context.scene.elements.epoch, FilterKey.G_DATE, 3, 16, 0);
        InputDialog dialog = new InputDialog(this, label("ImportAtEpoch"), dateField.getComponent());
        dialog.setVisible(true);
        // Cancel, Escape or an unparsed date (NaN) leave the scene untouched.
        if (dialog.confirmed && !Double.isNaN(dateField.getValue()))
        {
            importAtEpoch(dateField.getValue());
        }
    }

    /**
     * Move the scene to a date and import the chosen objects there, each at its own epoch on the
     * way; the scene ends on that date.
     */
    void importAtEpoch(double epoch)
    {
        List objects = chosenObjects();
        if (objects.isEmpty())
        {
            importer.reportImported(objects, 0);
            return;
        }
        importer.importAtEpoch(epoch, loadedCatalog.source, objects);
    }
}
