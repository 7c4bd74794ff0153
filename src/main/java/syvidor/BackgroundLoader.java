package syvidor;

import java.awt.Component;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * Loads a catalog of bodies on a background thread.
 */
public class BackgroundLoader
{
    /** The component that created this task. */
    private Component parentComponent;

    /** Catalog info. */
    private CatalogInfo catalog;

    /** List of bodies that have been loaded. */
    private BodyList resultList;

    /** A handle to the task that's running. */
    private AsyncLoader task;

    /** Construct a BackgroundLoader that makes a new list. */
    public BackgroundLoader(Component parent, CatalogInfo catalog)
    {
        /** Make an empty list. */
        this(parent, catalog, new BodyList(catalog.type));
    }

    /** Construct a BackgroundLoader that adds to an existing list. */
    public BackgroundLoader(
        Component parent, CatalogInfo catalog, BodyList list)
    {
        /** Make sure this method is called on the AWT event dispatch thread. */
        assert SwingUtilities.isEventDispatchThread();

        /** Save the parent component. */
        parentComponent = parent;

        /** Save the catalog and results list. */
        this.catalog = catalog;
        // The same list object passed to the task, so its contents are filled in place when
        // loading finishes.
        resultList = list;

        /** Create a progress monitor and an asynchronous loader. */
        ProgressMonitor monitor =
            new ProgressMonitor(parent, catalog.name, "", 0, 1000000);
        // The progress dialog appears only for loads expected to take longer than one second.
        monitor.setMillisToDecideToPopup(1000);
        // Loading starts from the catalog's url; the search entries are built with no address.
        task = new LoadTask(this, catalog.url, monitor, catalog, list);
    }

    /** Override from Object class. */
    @SuppressWarnings("deprecation")
    protected void finalize() throws Throwable { super.finalize(); }

    /** Override from Object class. */
    public String toString()
        { return this.getClass().getName(); }

    /** Return the results list. */
    public final BodyList getResultList() { return resultList; }

    /** Indicate whether the task is done. */
    public final boolean isDone() { return task.completed; }

    /** Called after the task completes. */
    public void onFinished() {}
}
