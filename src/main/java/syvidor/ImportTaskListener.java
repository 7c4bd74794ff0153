package syvidor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;

/**
 * Imports objects at their own epochs: each time a move of the scene ends on the epoch of the
 * next objects (the list is sorted by epoch), they are added to the evolving scene, and the
 * scene moves on to the next epoch, finally back to the starting one. Stopping the move or
 * cancelling the progress dialog ends the import where the scene stands.
 */
final class ImportTaskListener implements TaskListener
{
    private final ObjectImporter importer;
    private final int numObjects;
    private final ProgressMonitor monitor;
    private final List objects;
    private final CatalogSource source;
    private final ElementRow parent;
    private final boolean suppressUpdates;
    private final double returnEpoch;
    private final Timer progressTimer;
    private final UndoHistory history;
    private final double savedCheckpointInterval;
    private final int numExisting;

    /** Index of the next object to import. */
    private int next = 0;

    /** Construct an ImportTaskListener; the scene is already moving to the first epoch. */
    ImportTaskListener(ObjectImporter importer, int numObjects, ProgressMonitor monitor,
                       List objects, CatalogSource source, ElementRow parent,
                       boolean suppressUpdates, double returnEpoch, Timer progressTimer,
                       UndoHistory history, double savedCheckpointInterval, int numExisting)
    {
        this.importer = importer;
        this.numObjects = numObjects;
        this.monitor = monitor;
        this.objects = objects;
        this.source = source;
        this.parent = parent;
        this.suppressUpdates = suppressUpdates;
        this.returnEpoch = returnEpoch;
        this.progressTimer = progressTimer;
        this.history = history;
        this.savedCheckpointInterval = savedCheckpointInterval;
        this.numExisting = numExisting;
    }

    /** Implement the TaskListener interface. */
    @Override
    public void handleEvent(TaskEvent evt)
    {
        // Only events of type 4 advance the import; all others are ignored.
        if (evt.type != 4)
        {
            return;
        }
        ElementList timeFrame = importer.context.scene.elements;
        // next >= numObjects means the last batch has been added and the move back to returnEpoch
        // has now ended.
        if (timeFrame.interrupted || monitor.isCanceled() || next >= numObjects)
        {
            // Stopped, or back at the starting epoch.
            finish(timeFrame);
            return;
        }

        /** Add every object whose epoch is the one just reached. */
        double epoch = ((SearchObject) objects.get(next)).getEpoch();
        ArrayList entries = new ArrayList();
        // Exact equality groups objects that share an epoch. Each group is contiguous only because
        // the list is sorted by epoch.
        while (next < numObjects && ((SearchObject) objects.get(next)).getEpoch() == epoch)
        {
            entries.add(importer.createEntry(source, (SearchObject) objects.get(next)));
            ++next;
        }
        importer.addObjects(parent, entries);
        // importedCount is the importer's running total, which finish reports.
        importer.importedCount += entries.size();

        /** Go on to the next epoch, or back to the start. */
        if (next < numObjects)
        {
            // This move ends in another event, which adds the next batch.
            importer.moveToEpoch(((SearchObject) objects.get(next)).getEpoch(), suppressUpdates);
        }
        else
        {
            importer.moveToEpoch(returnEpoch, suppressUpdates);
        }
    }

    /** End the import: stop listening, close the dialog, restore the settings, report. */
    private void finish(ElementList timeFrame)
    {
        // Stop listening first, so later events from the list no longer reach this listener.
        timeFrame.removeListener(this);
        progressTimer.stop();
        monitor.close();
        // Puts back the checkpoint interval that was handed in as savedCheckpointInterval.
        history.setCheckpointInterval(savedCheckpointInterval);
        timeFrame.setMode(0, false);
        timeFrame.setMode(2, false);
        timeFrame.refresh();
        importer.reportImported(objects, importer.importedCount);
    }
}
