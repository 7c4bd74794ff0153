package syvidor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ProgressMonitor;

/** A timer listener that updates a progress dialog during imports. */
final class ImportProgressTimerListener
    implements ActionListener
{
    /** The importer to use. */
    private ObjectImporter importer;

    /** The progress monitor dialog. */
    private ProgressMonitor progress;

    /** The simulation. */
    private Scene view;

    /** The values below represent key x-locations in the jump. */
    private boolean instantJump;
    /**
     * Sums and endpoints of the three legs of the move, as computed in importObjectsWithOptions.
     */
    private double importDuration;
    private double estimatedTime;
    private int numObjects;
    private List objects;
    private double dt1;
    private double epoch1;
    private double dt2;
    private double epoch2;
    private double epoch3;
    private int numExisting;

    /** Constructor. */
    ImportProgressTimerListener(
        ObjectImporter importer,
        Scene view,
        ProgressMonitor progress,
        boolean instantJump,
        double importDuration,
        double estimatedTime,
        int numObjects,
        List objects,
        double dt1,
        double epoch1,
        double dt2,
        double epoch2,
        double epoch3,
        int numExisting)
    {
        this.importer = importer;
        this.view = view;
        this.progress = progress;
        this.instantJump = instantJump;
        this.importDuration = importDuration;
        this.estimatedTime = estimatedTime;
        this.numObjects = numObjects;
        this.objects = objects;
        this.dt1 = dt1;
        this.epoch1 = epoch1;
        this.dt2 = dt2;
        this.epoch2 = epoch2;
        this.epoch3 = epoch3;
        this.numExisting = numExisting;
    }

    /** Handle the timer event. */
    public final void actionPerformed(ActionEvent evt)
    {
        /** Only update while the scene is busy moving. */
        if (view.isBusy())
        {
            /** Estimate the fraction of the work done so far. */
            int maxProgress = progress.getMaximum();
            double progressValue;
            if (instantJump)
            {
                /** Progress follows the elapsed simulation time. */
                double tCumulative;
                // importedCount decides the leg: 0 before the first epoch, below numObjects
                // between epochs, otherwise on the way back.
                if (importer.importedCount == 0)
                {
                    /** Moving to the first object's epoch. */
                    tCumulative = dt1 - Math.abs(epoch1 - view.currentEpoch());
                }
                else if (importer.importedCount < numObjects)
                {
                    /** Moving between the objects' epochs. */
                    tCumulative =
                        dt1 + dt2 - Math.abs(epoch2 - view.currentEpoch());
                }
                else
                {
                    /** Returning to the original epoch. */
                    tCumulative =
                        importDuration -
                        Math.abs(epoch3 - view.currentEpoch());
                }
                progressValue = tCumulative / importDuration;
            }
            else
            {
                /** Progress is weighted by the number of bodies moved. */
                double tCumulative;
                if (importer.importedCount == 0)
                {
                    /** Moving to the first object's epoch. */
                    tCumulative =
                        numExisting *
                        (dt1 - Math.abs(epoch1 - view.currentEpoch()));
                }
                else if (importer.importedCount < numObjects)
                {
                    /** Moving between the objects' epochs. */
                    tCumulative =
                        numExisting * dt1 +
                        (importer.importedCount - 1) *
                        (numExisting + 0.5d * importer.importedCount) /
                        (numObjects - 1) * dt2;
                }
                else
                {
                    /** Returning to the original epoch. */
                    tCumulative =
                        estimatedTime -
                        (numExisting + numObjects) *
                        Math.abs(epoch3 - view.currentEpoch());
                }
                progressValue = tCumulative / estimatedTime;
            }
            // The fraction is scaled to the monitor maximum of 1000000.
            progress.setProgress((int) (maxProgress * progressValue));
            progress.setNote(importer.formatDate(view.currentEpoch()) + "\t");

            /** See if the user has clicked the Cancel button. */
            if (progress.isCanceled())
            {
                /** Stop the move. */
                view.stop();
            }
        }
    }
}
