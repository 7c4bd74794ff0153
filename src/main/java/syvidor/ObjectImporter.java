package syvidor;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Imports asteroids, comets and other bodies into the simulation.
 */
public class ObjectImporter
{
    /** The context of the window importing. */
    AppContext context;

    /** Indicates whether result dialogs should be displayed. */
    public boolean showMessages = false;

    /** Parent component for displaying dialog boxes. */
    private Component parentComponent = null;

    /** Store epoch states of existing objects. */
    HashMap epochStates = new HashMap();

    /** Number of objects processed with the current input array. */
    int importedCount;

    /** Construct an ObjectImporter. */
    public ObjectImporter(AppContext c)
    {
        context = c;
    }

    /** Override from Object class. */
    @SuppressWarnings("deprecation")
    protected void finalize() throws Throwable { super.finalize(); }

    /** Override from Object class. */
    public String toString()
        { return this.getClass().getName(); }

    /** Adds objects to a simulation at a specified epoch. */
    public final void importAtEpoch(
        double epoch, CatalogSource source, List objects)
    {
        // Both options off: updates are shown and objects are moved through their epochs rather
        // than adjusted instantly.
        importAtEpochWithOptions(epoch, source, objects, false, false);
    }

    /** Imports objects at an epoch with import parameters. */
    public final void importAtEpochWithOptions(
        double epoch, CatalogSource source, List objects,
        boolean suppressUpdates, boolean adjustInstantly)
    {
        /** Get the simulation. */
        Simulation2 sim =
            context.getWindow();

        /** Wait until the epoch has been reached, then import. */
        ElementList timeFrame = sim.getTimeFrame();
        // The listener is added before the move starts so the completion event cannot be missed.
        timeFrame.addListener(
            new ImportCompleteListener(
                this, timeFrame, epoch, source, objects, suppressUpdates, adjustInstantly));

        /**
         * Ask the command center to execute the evolution move (for
         * undo/redo).
         */
        String dateStr =
            sim.getDateFormat().format(epoch);
        CommandCenter.execute(sim,
            Labels.lookup("Resources/Bundles/Control/Control", "Evolve+EvolveTo+UndoTip",
                new Object[] { dateStr }),
            new Epoch(epoch));
    }

    /** Add objects to a simulation at the current epoch. */
    public final void importObjects(CatalogSource source, List objects)
    {
        importObjectsWithOptions(source, objects, false, false);
    }

    /** Add objects to a simulation with import parameters. */
    public final void importObjectsWithOptions(
        CatalogSource source, List objects,
        boolean suppressUpdates, boolean adjustInstantly)
    {
        /** Make sure this method is called on the AWT event dispatch thread. */
        assert SwingUtilities.isEventDispatchThread();

        /** Name the action for the undo menu. */
        context.setUndoDescription(undoDescription(objects));

        /** Get a handle to the simulation. */
        Scene view =
            context.scene;
        ElementList timeFrame =
            view.elements;

        /**
         * Get the parent entry under which the objects will be added.
         * Objects from CelesTrak or of unknown source use a different
         * parent than all others.
         */
        ElementRow parent;
        if (source == null || source == CatalogSource.CELESTRAK)
        {
            // CelesTrak objects and those with a null source hang from the root row; all others
            // use the default parent.
            parent = timeFrame.getRootRow();
        }
        else
        {
            parent = timeFrame.getDefaultParent();
        }

        /** Get the undo history. */
        UndoHistory history =
            view.undoHistory;

        /**
         * Either adjust every object to the current epoch at once, or
         * move through the objects' epochs one after another.
         */
        // An empty list has no epochs to move through, so it takes the instant path.
        if (adjustInstantly || objects.isEmpty())
        {
            /** Instantly adjust the objects. */
            ArrayList entries = new ArrayList();
            // Every object is propagated by mean motion from its own epoch to the current one,
            // with no simulated movement.
            for (int i = 0; i < objects.size(); ++i)
            {
                /** Create an entry. */
                SearchObject object = (SearchObject) objects.get(i);
                ElementRow entry = createEntry(source, object);

                /** Adjust to the appropriate epoch. */
                adjustEpochState(
                    parent.body,
                    entry,
                    timeFrame.epoch - object.getEpoch());

                /** Store the entry. */
                entries.add(entry);
            }

            /** Add the entries. */
            addObjects(parent, entries);
            timeFrame.refresh();

            /** Report the number of objects imported. */
            reportImported(objects, objects.size());

            // The instant path ends here and never sorts the list or snapshots epochs.
            return;
        }

        /**
         * Store the current epoch states.
         */
        snapshotEpochs();

        /** Sort the objects by epoch. */
        Collections.sort(objects, new EpochComparator(this));

        /**
         * Move to the first object's epoch, through the others, and then
         * back to the current epoch.
         */
        int numObjects = objects.size();
        // Counted before any object is added, so it counts only bodies already present.
        int numExisting = timeFrame.rows.size();

        // Assumes a non-empty list: objects.get(0) throws on an empty one.
        double startEpoch = timeFrame.epoch;
        double epoch1 =
            ((SearchObject) objects.get(0)).getEpoch();
        double epoch2 =
            ((SearchObject) objects.get(numObjects - 1)).getEpoch();
        double epoch3 = startEpoch;
        double dt1 = Math.abs(epoch1 - startEpoch);
        // Not absolute, as the list is sorted ascending; for epochs 100 and 130 around now 120,
        // dt1 = 20, dt2 = 30, dt3 = 10, duration 60.
        double dt2 = epoch2 - epoch1;
        double dt3 = Math.abs(epoch3 - epoch2);
        double importDuration = dt1 + dt2 + dt3;

        /** Estimate the relative amount of work for the progress bar. */
        double estimatedTime =
            numExisting * dt1 +
            (numExisting + 0.5d * numObjects) * dt2 +
            (numExisting + numObjects) * dt3;

        /** Remember the checkpoint interval and switch to the default one. */
        double savedCheckpointInterval = history.checkpointInterval;
        // The original interval is passed to ImportTaskListener so it can be restored.
        history.setCheckpointInterval(history.defaultInterval);

        /** Create a dialog box to show the current position. */
        importedCount = 0;
        JLabel message =
            new JLabel(Labels.lookup(
                "Resources/Bundles/Control/Control", "Edit+ImportObjects+Text", new Object[0]));
        message.setPreferredSize(new Dimension(250, 40));
        ProgressMonitor dialogBox = new ProgressMonitor(
            parentComponent, message, "", 0, 1000000);

        /** Create a timer that updates the progress. */
        boolean instantJump =
            numObjects < numExisting;
        Timer progressTimer = new Timer(
            250,
            new ImportProgressTimerListener(this, view,
                dialogBox, instantJump, importDuration, estimatedTime,
                numObjects, objects,
                dt1, epoch1, dt2, epoch2, epoch3, numExisting));
        progressTimer.start();

        // Both modes are set before the move starts.
        timeFrame.setMode(0, suppressUpdates);
        timeFrame.setMode(2, suppressUpdates);

        /** Listen for the move to be completed. */
        timeFrame.addListener(
            new ImportTaskListener(this, numObjects,
                dialogBox, objects, source, parent, suppressUpdates,
                epoch3, progressTimer, history, savedCheckpointInterval, numExisting));

        /** Move to the first object's epoch. */
        moveToEpoch(epoch1, suppressUpdates);
    }

    /** Move the simulation to a certain epoch. */
    final void moveToEpoch(double epoch, boolean suppressUpdates)
    {
        /** Select the new time. */
        context.scene.moveTo(
            new Epoch(epoch),
            suppressUpdates, false);
    }

    /** Format date. */
    final String formatDate(double epoch)
    {
        /** Get the date text only. */
        return context.formatters
            .get(FilterKey.G_DATE)
            .format(epoch);
    }

    /** Format year. */
    private String formatYear(double epoch)
    {
        /** Get the year text only. */
        String fullDate = formatDate(epoch);
        // The date text is cut at the first comma, or otherwise the first period; with neither,
        // pos is -1 and substring throws.
        int pos = fullDate.indexOf(',');
        if (pos < 0)
        {
            pos = fullDate.indexOf('.');
        }
        return fullDate.substring(0, pos);
    }

    /** Create an entry. */
    final ElementRow createEntry(
        CatalogSource source, SearchObject object)
    {
        /** Format import date and source if chosen. */
        String annotation = "";
        if (AppSettings.isAppendSources())
        {
            // Unknown sources are shown as "?".
            annotation = (source == null) ? "?" : source.shortName;
        }
        if (AppSettings.isAppendEpochs())
        {
            if (annotation.length() > 0)
            {
                annotation += ": ";
            }
            annotation += formatYear(object.getEpoch());
        }
        if (annotation.length() > 0)
        {
            // For example, source "JPL" and year "2020" give " [JPL: 2020]".
            annotation = " [" + annotation + "]";
        }

        /** Create an entry. */
        ElementRow bodyWrapper = new ElementRow();
        BodyBuilder builder = bodyWrapper.body;
        builder.name = object.getName() + annotation;
        builder.setCategory(object.getCategory());
        builder.designation = object.getDesignation();
        builder.magnitude = object.getMagnitude();
        builder.setRadius(object.getRadius());
        builder.setMass(object.getMass());
        if (object instanceof Asteroid) builder.colorRgb = ((Asteroid) object).getColor();
        MutableState state = bodyWrapper.state;
        // The state keeps the semi-major axis positive for open orbits too (a catalogue's is
        // negative for a hyperbola).
        state.setSemiMajor(Math.abs(object.getSemiMajorAxis()));
        state.setEccentricity(object.getEccentricity());
        state.setInclination(object.getInclination());
        state.setAscendingNode(object.getAscendingNode());
        state.setArgumentOfPeriapsis(object.getPeriapsisArgument());
        state.setMeanAnomaly(object.getMeanAnomaly());

        return bodyWrapper;
    }

    /** Adjust the state of a body for the epoch change. */
    final private static void adjustEpochState(
        BodyBuilder parentBody, ElementRow entry, double epochDifference)
    {
        /** Get the body's new angular location. */
        double n = Math.sqrt(Simulation.G *
            (parentBody.getMass() + entry.getMass()) /
            (entry.state.semiMajor * entry.state.semiMajor * entry.state.semiMajor));
        // Mean motion n = sqrt(G(M+m)/a^3) in SI units; the angle advances by n times the epoch
        // difference.
        double angle = entry.state.getMeanAnomaly() + n * epochDifference;
        // Only periodic orbits wrap the angle; open orbits keep an unbounded mean anomaly.
        if (entry.state.isClosed())
        {
            angle = MathUtil.normalize(angle);
        }
        entry.setMeanAnomaly(angle);
    }

    /** Generate a description of an undo command with objects added.  */
    private static String undoDescription(List objects)
    {
        String desc;

        // An empty list gives an empty undo description.
        if (objects.size() == 0)
        {
            desc = "";
        }
        else if (objects.size() == 1)
        {
            String name =
                ((SearchObject) objects.get(0)).getName();
            desc =
                Labels.lookup(
                    "Resources/Bundles/Control/Control", "Edit+ImportObjects+UndoTip",
                    new Object[] { name });
        }
        else if (objects.size() == 2)
        {
            String name1 =
                ((SearchObject) objects.get(0)).getName();
            String name2 =
                ((SearchObject) objects.get(1)).getName();
            desc =
                Labels.lookup(
                    "Resources/Bundles/Control/Control", "Edit+ImportObjects+UndoTip2",
                    new Object[] { name1, name2 });
        }
        else
        {
            int n = objects.size();
            desc =
                Labels.lookup(
                    "Resources/Bundles/Control/Control", "Edit+ImportObjects+UndoTip3",
                    new Object[] { Integer.valueOf(n) });
        }

        return desc;
    }

    /** Add entries and update the simulation. */
    final void addObjects(ElementRow parentRow, ArrayList entries)
    {
        /** Make sure there are entries to add. */
        if (entries.size() == 0)
        {
            return;
        }

        /** Get a handle to the active epoch. */
        ElementList timeFrame =
            context.scene.elements;
        ElementRow rootEntry =
            timeFrame.getRootRow();

        /**
         * Make sure the time frame matches the state used to compute
         * the entries.
         */
        assert((rootEntry == null) ||
            (rootEntry.body.frame.getEpoch() ==
             timeFrame.epoch));

        /** Get the root axis to which the data pertains. */
        Matrix3 computeAxis =
            (rootEntry == null) ? Axis.standard :
            rootEntry.body.frame.getAxis();

        /** Insert the objects. */
        for (int i = 0; i < entries.size(); ++i)
        {
            /** Get the new entry. */
            ElementRow entry = (ElementRow) entries.get(i);

            /**
             * If the entry was added to the root entry, make sure the
             * axis matches that of the data.
             */
            if (parentRow == rootEntry)
            {
                // Children of the root take the root's axis so their elements match the frame the
                // data was computed in.
                entry.state.setAxis(computeAxis);
            }

            /** Add the entry. */
            assert(timeFrame.isConsistent());
            // Each entry goes in at child index 1, so later entries end up ahead of earlier ones.
            parentRow.insertChild(1, entry);
            assert(timeFrame.isConsistent());
            entry.initialize();
            assert(timeFrame.isConsistent());
        }

        /** Fix up the time frame. */
        timeFrame.update(entries);
        assert(timeFrame.isConsistent());
    }

    /** Store all of the epochs in the simulation frame. */
    private void snapshotEpochs()
    {
        /** Clear the epoch state list. */
        epochStates.clear();

        /** Store each epoch. */
        ElementList timeFrame =
            context.scene.elements;
        double now = timeFrame.epoch;
        for (int i = 0; i < timeFrame.rows.size(); ++i)
        {
            /** Get an entry. */
            BodyBuilder body = timeFrame.get(i).body;

            /** Create a state for this body's epoch. */
            State state = new State(
                now,
                body.getPosition().copy(),
                body.getVelocity().copy());

            /** Add the state to the list. */
            epochStates.put(body.id, state);
        }
    }

    /** Report to the user that objects have been imported. */
    final void reportImported(List objects, int numObjects)
    {
        if (showMessages)
        {
            if (numObjects == 0)
            {
                Dialogs.showMessage(
                    parentComponent, "NothingImported");
            }
            else if (numObjects == 1)
            {
                Dialogs.showFormattedMessage(
                    parentComponent, "?ObjectImported",
                    ((SearchObject) objects.get(0)).getName());
            }
            else
            {
                // The count message depends on the first object's class; a list of other types
                // shows nothing.
                if (objects.get(0) instanceof Asteroid)
                {
                    Dialogs.showFormattedMessage(
                        parentComponent,
                        "?AsteroidsImported",
                        String.valueOf(objects.size()));
                }
                else if (objects.get(0) instanceof Comet)
                {
                    Dialogs.showFormattedMessage(
                        parentComponent,
                        "?CometsImported",
                        String.valueOf(objects.size()));
                }
                else if (objects.get(0) instanceof Satellite)
                {
                    Dialogs.showFormattedMessage(
                        parentComponent,
                        "?SatellitesImported",
                        String.valueOf(objects.size()));
                }
            }
        }
    }
}
