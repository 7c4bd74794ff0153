package syvidor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Computes an orbit relative to the primary and secondary source
 * specifications of a view.
 * @see ViewState
 */
public class TrackBuilder {
    /**
     * The scene's elements, used to resolve the source specifications.
     */
    private ElementList system;

    /**
     * The view whose options and specifications are followed.
     */
    private ViewState viewState;

    /**
     * Integrator stepping the relative motion.
     */
    private Integrator stepper;

    // Working bodies for the initial and final conditions
    private final BodyBuilder currentState = new BodyBuilder();
    private final BodyBuilder nextState    = new BodyBuilder();

    // Temporaries reused in each integration call
    // to avoid new()'ing objects all the time
    private final Point3         scratchVector    = new Point3();
    /**
     * These temporaries are shared by every call. One builder must not run integrate from two
     * threads at once, or re-enter it.
     */
    private final Vector3        relativeOffset   = new Vector3();
    private final Vector3        deltaVector      = new Vector3();
    private final Vector3        currentOffset    = new Vector3();
    private final Vector3        previousOffset   = new Vector3();
    private final RotationMatrix rotation         = new RotationMatrix();
    private final RotationMatrix rotationOut      = new RotationMatrix();
    private final Vector3        lightTimeOffset  = new Vector3();
    /**
     * The arguments follow the layout TrackChooser uses: body id 1, name "Zero", and zero for
     * latitude, longitude and the last value.
     */
    private final Weighting      zeroWeighting    = new Weighting(1, "", "", "Zero", 0.0, 0.0, 0.0);

    /**
     * Construct a TrackBuilder for the given scene, view and integrator.
     */
    public TrackBuilder(Scene scene, ViewState viewState, Integrator stepper) {
        // The list object itself is kept. If the scene's field is later replaced, this builder
        // keeps reading the old list.
        this.system = scene.elements;
        this.viewState = viewState;
        this.stepper = stepper;
    }

    /**
     * Call <code>Object.finalize()</code>.
     */
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Get the class name of this Object.
     */
    public String toString() {
        return this.getClass().getName();
    }
    
    /**
     * Resolve the initial and final states from the source specifications
     * and integrate the motion relative to them, filling <code>orbit</code>
     * with samples at the times of <code>target</code>.
     *
     * @param orbit receives the samples; emptied if a state cannot be resolved.
     * @param target The BodyBuilder whose samples are followed.
     */
    public final void integrate(final OrbitData orbit, BodyBuilder target) {
        // Calculate the offset due to finite light traveling time to the
        // observing BodyBuilder
        if (viewState.planetaryAberration) {
            LightTravel.retardedPosition(viewState.viewPosition, viewState.viewVelocity, target, scratchVector);
            // The offset is taken once from the target's present position and is added to every
            // sample in the loop below.
            lightTimeOffset.setDifference(target.getPosition(), scratchVector);
        } else {
            // With a zero offset, the addition in the loop leaves each delta unchanged.
            lightTimeOffset.setZero();
        }

        // initialState may later become null, the target itself, or stay the working body. Only
        // the working body is resized here.
        BodyBuilder initialState = currentState;
        // The working series is sized to the target's sample count so that the three series
        // iterated together below can be walked in step.
        currentState.series.resize(target.series.samples.length);

        // Kind 9 defers to the view's fallback specification
        FocusState primarySpec = viewState.renderOptions.primarySpec;
        // Kind 9 is resolved only once here, so the switch below never sees it; reaching case 9
        // would mean the fallback itself is kind 9.
        if (primarySpec.mode == 9) {
            primarySpec = viewState.focus;
        }

        // Kind 1 and kind 6 are valid only for the primary spec. Kind 0 is valid only for the
        // secondary spec.
        switch (primarySpec.mode) {
        case 0:
            throw new AssertionError();
        // Nothing is resolved yet because kind 1 builds its initial series from the final state,
        // which only exists after the second switch.
        case 1:
            // Filled below from the final state
            break;
        case 2:
            fillFromSystem(initialState);
            break;
        case 3: {
            ElementRow element = (ElementRow) primarySpec.resolve(system);
            if (element == null) {
                // A null state skips integration at the end and leaves the orbit with zero
                // samples.
                initialState = null;
                break;
            }
            combineBodies(initialState, element);
            break;
        }
        case 4:
            // For kind 4 the resolved object has to be a BodyBuilder. A null result makes the
            // orbit empty.
            initialState = copyBody((BodyBuilder) primarySpec.resolve(system), initialState);
            break;
        case 5:
            fillFromPointWeighting(initialState, primarySpec.target);
            break;
        case 6:
            // With an orbit on the secondary spec, the binary satellite orbit is built into the
            // working body; otherwise the target itself becomes the initial state.
            if (viewState.selection.hasTarget()) {
                constructBinarySatOrbit(viewState.selection.target, initialState);
                break;
            }
            // From here on, updateCenter and the loop below work on the target's own body instead
            // of a copy.
            initialState = target; // Use final condition Body
            break;
        case 7:
            fillFromTrajectory(initialState, primarySpec.trajectory());
            break;
        case 8:
            fillFromPointWeighting(initialState, primarySpec.target);
            break;
        case 9:
            throw new AssertionError();
        default:
            throw new AssertionError();
        }

        // Checked only when assertions are enabled; a null state has no series to compare.
        assert (initialState == null) || initialState.series.samples.length == target.series.samples.length;

        // Do just the same for the final condition as with the initial condition to a nextState
        BodyBuilder finalState = nextState;
        // copyBody later replaces these contents with the scene body's track, so the size set here
        // matters only for the other kinds.
        nextState.series.resize(target.series.samples.length);

        final FocusState secondarySpec = viewState.selection;

        switch (secondarySpec.mode) {
        // Kind 0 leaves the final state as the working body, and it is filled below only when the
        // secondary spec is active.
        case 0:
            break;
        case 1:
            throw new AssertionError();
        case 2:
            fillFromSystem(finalState);
            break;
        case 3: {
            final ElementRow element = (ElementRow) secondarySpec.resolve(system);
            if (element == null) {
                finalState = null;
                break;
            }
            combineBodies(finalState, element);
            break;
        }
        case 4:
            // A body that does not resolve gives null, and the orbit ends with zero samples.
            finalState = copyBody((BodyBuilder) secondarySpec.resolve(system), finalState);
            break;
        case 5:
            fillFromPointWeighting(finalState, secondarySpec.target);
            break;
        case 6:
            throw new AssertionError();
        case 7:
            fillFromTrajectory(finalState, secondarySpec.trajectory());
            break;
        case 8:
            fillFromPointWeighting(finalState, secondarySpec.target);
            break;
        case 9:
            throw new AssertionError();
        default:
            throw new AssertionError();
        }

        assert (finalState == null) || finalState.series.samples.length == target.series.samples.length;

        // A state that did not resolve (null) leaves both fills out, and the orbit empty below.
        if (primarySpec.mode == 1 && finalState != null) {
            if (secondarySpec.isActive()) {
                constructStandardOrbit(viewState.viewPosition, finalState);
            }

            // Fill the initial state with the unit directions of the final state
            final RingBuffer initialSeries = initialState.series;
            // Kind 1 never reassigns initialState, so here it is still the working body and not
            // null.
            initialSeries.clear();
            Iterator finalIndex = finalState.series.iterator();
            Iterator timeIndex = sampleIterator();
            // The loop stops at the shorter of the two sequences, so the initial series may hold
            // fewer samples than the final one.
            while (timeIndex.hasNext() && finalIndex.hasNext()) {
                double time = ((TimedPosition)timeIndex.next()).time;
                TimedPositionView sample = (TimedPositionView)finalIndex.next();
                scratchVector.setFrom(sample.getPosition());
                double norm = Math.sqrt(scratchVector.lengthSquared());
                // A zero position has no direction; dividing by 1 keeps it at the zero vector and
                // avoids NaN components.
                if (norm == 0.0) {
                    norm = 1.0;
                }
                scratchVector.scale(1.0 / norm);
                // The times come from the active element, not from the final series. The asserts
                // in the main loop expect the two to agree.
                initialSeries.append(time, scratchVector);
            }
        } else if (secondarySpec.isActive() && initialState != null && finalState != null) {
            // Fill the final state relative to the center of the initial state
            final RingBuffer finalSeries = finalState.series;
            // Whatever the second switch put in the final series is replaced. Its samples become
            // the initial samples shifted by the initial center.
            finalSeries.clear();
            final Point3 center = initialState.getPosition();
            Iterator orbitIndex = initialState.series.iterator();
            while (orbitIndex.hasNext()) {
                TimedPositionView sample = (TimedPositionView)orbitIndex.next();
                scratchVector.setFrom(sample.getPosition());
                // Each final sample becomes an offset from the initial state's center, taken
                // before updateCenter moves that center.
                scratchVector.subtract(center);
                finalSeries.append(sample.getTime(), scratchVector);
            }
        }

        if (initialState != null && finalState != null) {
            // Both centers are moved to their first samples before they are read as reference
            // positions below.
            updateCenter(initialState);
            updateCenter(finalState);

            final RingBuffer targetSeries   = target.series;
            target.getPosition();
            final RingBuffer initialSeries  = initialState.series;
            final Point3 initialPosition = initialState.getPosition();
            final RingBuffer nextSeries     = finalState.series;
            final Point3 nextPosition   = finalState.getPosition();

            // Start with an identity matrix for the rotation
            rotation.setIdentity();
            // Seeds the previous relative offset so the first sample's jump test compares against
            // the offset between the two centers.
            currentOffset.setDifference(nextPosition, initialPosition);

            double prevTime1, prevTime2;
            // With NaN seeds the sign test is false for the first two samples, so a reversal can
            // only be found from the third sample on.
            prevTime2 = prevTime1 = Double.NaN;

            // Resets the output; samples are then appended one by one.
            orbit.sampleCount = 0;

            Iterator targetIndex = targetSeries.iterator();
            Iterator orbitIndex = initialSeries.iterator();
            Iterator nextIndex  = nextSeries.iterator();
            // hasNext is tested before counter++, so an exhausted series ends the loop without
            // using up a count. The loop stops at the shortest of the three series.
            int  counter    = 0;

            // The post-increment admits samples while counter is below maxSamples, so at most
            // maxSamples pass this test.
            while (targetIndex.hasNext() && orbitIndex.hasNext() && nextIndex.hasNext() && (counter++ < viewState.renderOptions.maxSamples)) {
                final TimedPositionView targetSample = (TimedPositionView)targetIndex.next();
                final TimedPositionView orbitSample = (TimedPositionView)orbitIndex.next();
                final TimedPositionView nextSample = (TimedPositionView)nextIndex.next();

                // The three series must share their sample times. These checks run only with
                // assertions enabled.
                assert targetSample.getTime() == orbitSample.getTime() : targetSample.getTime() + " != " + orbitSample.getTime();
                assert orbitSample.getTime() == nextSample.getTime() : orbitSample.getTime() + " != " + nextSample.getTime();

                // If the time steps in the current iteration and the last one are of
                // different sign, then quit
                if ((targetSample.getTime() - prevTime1) * (prevTime1 - prevTime2) < 0) {
                    // With times 0, 1, 2, 1, the fourth time gives (1 - 2) * (2 - 1) = -1 and ends
                    // the loop. A repeated time gives 0 and does not end it.
                    break;
                }

                prevTime2 = prevTime1;
                prevTime1 = targetSample.getTime();

                // The offset of the previous sample is kept before the current one replaces it.
                previousOffset.setFrom(currentOffset);
                currentOffset.setDifference(nextSample.getPosition(), orbitSample.getPosition());

                // Skip samples whose relative offset jumps too far
                if (previousOffset.separation(currentOffset) > 10e2) {
                    continue;
                }

                // The step writes its rotation into rotationOut, and the next line overwrites that
                // value.
                stepper.step(previousOffset, currentOffset, rotationOut);

                // The per-step rotation is composed into the running rotation, and the result is
                // copied back so rotationOut holds the cumulative transform.
                rotation.multiply(rotationOut);
                rotationOut.setFrom(rotation);

                deltaVector.setDifference(nextSample.getPosition(), targetSample.getPosition());
                // The light travel offset from the start of the method is added to each delta
                // before rotation.
                deltaVector.add(lightTimeOffset);
                deltaVector.accept(rotationOut);

                // nextPosition is the final state's center after updateCenter and is the same for
                // every sample. Only the rotated delta varies.
                scratchVector.setFrom(nextPosition);
                scratchVector.add(deltaVector);

                orbit.addSample(targetSample.getTime(), scratchVector, null);
            }
            // Returning here keeps the reset below from erasing the samples just added.
            return;
        }
        // This is reached only when a state did not resolve.
        orbit.sampleCount = 0;
    }

    /**
     * Fill a BodyBuilder with the system's anchor moving linearly, sampled
     * at the times of the active element.
     * @param   series  filled in place.
     */
    private void fillFromSystem(final BodyBuilder series) {
        final RingBuffer bodySeries = series.series;
        bodySeries.clear();

        // With no rows the series stays empty.
        if (!system.rows.isEmpty()) {
            final Anchor anchor = system.anchor();
            Point3 center = anchor.position();
            Vector3 velocity = anchor.velocity();

            // The sample times come from the active element, or from element 0 when none is
            // active.
            Iterator pathIndex = sampleIterator();

            while (pathIndex.hasNext()) {
                double time = ((TimedPosition)pathIndex.next()).time;

                scratchVector.setFrom(center);
                // Positions are extrapolated from the anchor state at the system epoch, so a
                // sample at the epoch gets the anchor position itself.
                scratchVector.addScaled(velocity, time - system.epoch);
                bodySeries.append(time, scratchVector);
            }
        }
    }

    /**
     * Combine the bodies of the specified element into the specified BodyBuilder
     * using weighted average.
     * @param series filled in place with the combined bodies.
     */
    private void combineBodies(BodyBuilder series, final ElementRow systemRow) {
        // Create marching iterators from each of the combined bodies
        Particle[] children = systemRow.bodies();
        ArrayList iteratorList = new ArrayList(children.length);

        for (int i = 0; i < children.length; i++) {
            // Each child has to be a BodyBuilder; any other Particle fails this cast.
            iteratorList.add(((BodyBuilder)children[i]).series.iterator());
        }

        // Follow until one of them exceeds the last sample
        boolean endOfSeries = false;

        // Cleared after the iterators are built; the element's child series are only read.
        series.series.clear();

        while (!endOfSeries) {
            double time        = 0;
            double totalWeight = 0;
            double sigmaX      = 0;
            double sigmaY      = 0;
            double sigmaZ      = 0;

            // The children are read from last to first, so child 0 is read last in each pass.
            int index = iteratorList.size();

            // The loop stops at the first exhausted child; samples already taken from other
            // children in that pass are dropped, and the weighted point is written only when every
            // child supplied one.
            while (--index >= 0) {
                if (!((Iterator)iteratorList.get(index)).hasNext()) {
                    endOfSeries = true;
                    break;
                } else {
                    TimedPositionView sample = (TimedPositionView)((Iterator)iteratorList.get(index)).next();
                    // The time of the last child read, which is child 0, is used; every child
                    // series is taken to share the same sample times.
                    time = sample.getTime();

                    PointView3 position = sample.getPosition();
                    double  weight   = children[index].weight();

                    totalWeight += weight;
                    sigmaX += weight * position.getX();
                    sigmaY += weight * position.getY();
                    sigmaZ += weight * position.getZ();
                }
            }

            // Add the weighted average of the positions to the series
            if (!endOfSeries) {
                // If all weights are zero this gives infinity and the positions become NaN or
                // infinite.
                totalWeight = 1 / totalWeight;

                // For example, weights 1 and 3 at x = 0 and x = 4 give (1*0 + 3*4) / 4 = 3.
                scratchVector.set(sigmaX * totalWeight, sigmaY * totalWeight, sigmaZ * totalWeight);
                series.series.append(time, scratchVector);
            }
        }
    }

    /**
     * Fill in a BodyBuilder with coordinates moving linearly along a trajectory.
     *
     * @param   series filled in place.
     * @param   trajectory Trajectory giving the origin and velocity.
     */
    private void fillFromTrajectory(BodyBuilder series, Trajectory trajectory) {
        series.series.clear();

        final Point3 initialPosition = trajectory.origin();
        final Vector3 initialVelocity = trajectory.velocity();

        // The times follow the active element, as in fillFromSystem.
        Iterator samplePtr = sampleIterator();
        while (samplePtr.hasNext()) {
            double sampleTime = ((TimedPosition)samplePtr.next()).time;

            scratchVector.setFrom(initialPosition);
            // Time is used as an absolute offset from the trajectory origin, unlike
            // fillFromSystem, which measures from the system epoch.
            scratchVector.addScaled(initialVelocity, sampleTime);

            series.series.append(sampleTime, scratchVector);
        }
    }

    /**
     * Fill in a BodyBuilder with the position of a Weighting on the
     * element it belongs to.
     *
     * @param   series filled in place.
     * @param   weighting Weighting whose position is followed.
     */
    private void fillFromPointWeighting(final BodyBuilder series, final Weighting weighting) {
        series.series.clear();

        // The weighting's body id selects the element. The element's own track gives the times,
        // not sampleIterator.
        final ElementRow element = system.findRow(weighting.bodyId);

        // An unknown weighting id leaves the series empty.
        if (element != null) {
            final BodyBuilder built = element.body;
            final Iterator samples = built.series.iterator();

            while (samples.hasNext()) {
                TimedPositionView sample = (TimedPositionView) samples.next();
                double sampleTime = sample.getTime();
                PointView3 absolutePosition = sample.getPosition();

                // positionOf reads the motion's current state, which has to be at this sample's
                // time.
                assert built.rotationModel.getEpoch() == sampleTime;
                Point3 position = built.rotationModel.surfacePoint(weighting, scratchVector);
                // Adding the body's sampled position turns the surface point into a position in
                // the scene.
                position.add(absolutePosition);

                series.series.append(sampleTime, position);
            }
        }
    }

    /**
     * Construct the orbit of a Weighting on the element it belongs to,
     * offset by the scaled position of the zero Weighting.
     * @param   weighting Weighting whose position is followed.
     * @param   orbit filled in place.
     */
    private void constructBinarySatOrbit(final Weighting weighting, final BodyBuilder orbit) {
        // An unknown body id leaves the orbit empty.
        orbit.series.clear();

        final ElementRow element = system.findRow(weighting.bodyId);

        if (element != null) {
            final BodyBuilder built = element.body;
            final Iterator series = built.series.iterator();

            while (series.hasNext()) {
                TimedPositionView sample = (TimedPositionView) series.next();
                double sampleTime = sample.getTime();
                PointView3 absolutePosition = sample.getPosition();

                assert (built.rotationModel.getEpoch()) == sampleTime;
                Point3 position = built.rotationModel.surfacePoint(weighting, scratchVector);
                position.add(absolutePosition);
                // The position of the zero weighting is added, scaled by 1E10; relativeOffset is
                // the buffer for that call.
                relativeOffset.setFromPoint(built.rotationModel.surfacePoint(zeroWeighting, new Point3()));
                position.addScaled(relativeOffset, 1E10);

                orbit.series.append(sampleTime, position);
            }
        }
    }

    /**
     * Iterate the samples of the active element, or of the first one if
     * none is active.
     */
    private Iterator sampleIterator() {
        ElementRow row;
        if ((row = system.getActive()) == null) {
            // Fails if the list is empty and none is active.
            row = system.get(0);
        }
        // The returned iterator walks the element body's live series. A filler must not be reading
        // the same series that it clears.
        return row.body.series.iterator();
    }

    /**
     * Fill a BodyBuilder with a fixed position at each sample time.
     */
    private void constructStandardOrbit(final Point3 origin, final BodyBuilder orbit) {
        orbit.series.clear();

        Iterator sampleIterator = sampleIterator();
        while (sampleIterator.hasNext()) {
            // The same origin object is passed for every sample.
            orbit.series.append(((TimedPosition)sampleIterator.next()).time, origin);
        }
    }

    /**
     * Copy the track and position of a scene body into a working body, which later steps
     * overwrite in place of the scene's own body.
     * @return the working body, or null if the body is gone.
     */
    private static BodyBuilder copyBody(final BodyBuilder body, final BodyBuilder working) {
        // The scene body is only read. The working body is the one that is changed.
        if (body == null) {
            return null;
        }
        // The working body's previous samples are replaced by the scene body's track.
        working.series.assignFrom(body.series);
        working.getPosition().setFrom(body.getPosition());
        return working;
    }

    /**
     * Move the center of a body to the first sample of its series, if any.
     */
    private static void updateCenter(final BodyBuilder body) {
        final RingBuffer series = body.series;
        if (!series.isEmpty()) {
            // An empty series leaves the center where it was.
            body.getPosition().setFrom(series.newestPosition());
        }
    }
}
