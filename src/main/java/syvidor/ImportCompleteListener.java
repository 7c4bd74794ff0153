package syvidor;

import java.util.List;

/**
 * An event listener that tells the ObjectImporter when the selected
 * epoch has been acquired.
 */
final class ImportCompleteListener implements TaskListener
{
    /** The time frame that the objects will be added to. */
    private ElementList timeFrame;

    /** The epoch that's being moved to. */
    private double epoch;

    /** The catalog from which imported objects are to be added. */
    private CatalogSource source;

    /** List of objects that were imported. */
    private List objects;

    /** Passed on to the importer. */
    private boolean suppressUpdates;

    /** Indicates whether objects should be adjusted to the epoch at once. */
    private boolean adjustInstantly;

    /** The importer. */
    private ObjectImporter importer;

    /** Constructor. */
    ImportCompleteListener(
        ObjectImporter importer,
        ElementList timeFrame,
        double epoch,
        CatalogSource source,
        List objects,
        boolean suppressUpdates,
        boolean adjustInstantly)
    {
        this.importer = importer;
        this.timeFrame = timeFrame;
        this.epoch = epoch;
        this.source = source;
        this.objects = objects;
        this.suppressUpdates = suppressUpdates;
        this.adjustInstantly = adjustInstantly;
    }

    /** Implement the TaskListener interface. */
    @Override
    public final void handleEvent(TaskEvent evt)
    {
        /** Get the event. */
        int type = evt.type;

        /**
         * If the move is complete, notify the importer.
         */
        if ((type == 4) &&
            (!timeFrame.interrupted))
        {
            /** Stop listening. */
            timeFrame.removeListener(
                this);

            // If the move ended on another epoch, nothing is imported, though the listener is
            // already removed.
            if (timeFrame.epoch == epoch)
            {
                importer.importObjectsWithOptions(
                    source,
                    objects,
                    suppressUpdates,
                    adjustInstantly);
            }
        }
    }
}
