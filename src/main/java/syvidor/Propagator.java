package syvidor;

/**
 * Finds the closest approach between two orbits by searching over
 * their true anomalies.
 */
public final class Propagator
    extends GridSolver
{
    private MutableState
        orbit1   = new MutableState();
    private MutableState
        orbit2   = new MutableState();

    private Candidate
        evalA    = new CandidateImpl();
    private Candidate
        evalB    = new CandidateImpl();
    private Candidate[]
        candidates = new Candidate[5];
    private int
        candidateCount;
    
    private double toleranceSq;
    

    ////
    //// Construction.
    ////

    public
    Propagator()
    {
        // Allocate space for the candidate solutions.
        for (int i = candidates.length; --i >= 0;)
            candidates[i] = new CandidateImpl();
    }

    // java.lang.Object.

    @Override
    protected final void
    finalize()
        throws Throwable
    {
        super.finalize();
    }

    @Override
    public final String
    toString()
    {
        return getClass().getName();
    }
    
    /**
     * Invalid ephemerides or a nonzero originOffset go to the general solver; degenerate ones throw.
     */
    @Override
    public final Solution
    traceBetween(Ephemeris e1In, Ephemeris e2In, Vector3View originOffset)
    {
        // Check for scenarios we can't handle.
        if (e1In.isValid() == false ||
            e2In.isValid() == false || originOffset != null && !originOffset.isZero()) {
            // Fall back to the general solver.
            return super.traceBetween(e1In, e2In, originOffset);
        }

        if (e1In.isDegenerate() || e2In.isDegenerate()) throw new IllegalArgumentException();

        // Keep eccentricities away from zero.
        orbit1.set(e1In);
        orbit2.set(e2In);
        // Magnitudes below 1e-6 are set to +1e-6, so -5e-7 also becomes 1e-6.
        if (Math.abs(orbit1.eccentricity) < 1e-06)
            orbit1.setEccentricity(1e-06);
        if (Math.abs(orbit2.eccentricity) < 1e-06)
            orbit2.setEccentricity(1e-06);

        // Generate a rotation matrix which rotates orbit 1 to the X-Y axis.
        RotationMatrix rot;
        {
            // rot must be built before orbit 1's angles are zeroed below, because EulerAngles
            // reads them. The evaluators' init rejects orbit 1 unless all three angles are zero.
            EulerAngles eu = new EulerAngles(orbit1.ascendingNode,
                                             orbit1.inclination,
                                             orbit1.longitudeOfPeriapsis - orbit1.ascendingNode);
            rot = new RotationMatrix(eu);
            // To rotate orbit 2 correctly, we need to disable all rotations of orbit 1,
            // since rot contains them.
            orbit1.setInclination   (0.0);
            orbit1.setAscendingNode (0.0);
            orbit1.setLongitudeOfPeriapsis    (0.0);
            orbit2.applyRotation(rot);
        }
        
        // Initialize the evaluators.
        evalA.init(this.orbit1, this.orbit2);
        evalB.init(this.orbit1, this.orbit2);
        for (int i = candidates.length; --i >= 0;)
            candidates[i].init(this.orbit1, this.orbit2);
        
        // Tolerance: 1% of the smaller semi-major axis, squared.
        toleranceSq = 0.01 * Math.min(orbit1.semiMajor, orbit2.semiMajor);
        // Example: semi-major axes of 7000 and 42000 give 70, so toleranceSq is 4900.
        toleranceSq = toleranceSq*toleranceSq;
        
        // Step trueAnom2 around the orbit in 53 equal steps and collect the
        // local minima of the distance as initial guesses.
        Candidate evA = evalA;
        Candidate evB = evalB;

        // Start two steps before zero.
        evA.setTrueAnom2(-0.2371013323463995);
        // The step 0.11855... is 2π/53. evA starts at step -1 and d2 holds step -2, so each pass
        // tests step i-1 against both of its neighbours.
        double d2  = evA.squaredDistance();
        evA.setTrueAnom2(-0.11855066617319975);

        // Find the valleys.
        candidateCount = 0;
        for (int i = 0; i < 53; ++i) {
            evB.setTrueAnom2(0.11855066617319975 * i);
            // Because 53 steps make a full turn, steps -1 through 51 cover every position once.
            // Ties count as minima.
            if (evA.squaredDistance() <= d2 &&
                evA.squaredDistance() <= evB.squaredDistance())
            {
                // Initial guess.
                candidates[candidateCount++].setTrueAnom2(evA.trueAnom2());
            }
            
            // d2 must be read before the swap, so that it stays one step behind the new evA.
            d2 = evA.squaredDistance();

            // Advance to next index.
            Candidate swap = evA;
            // The swap reuses the two evaluators: evA becomes step i, and evB is overwritten on
            // the next pass.
            evA = evB;
            evB = swap;
        }
        
        seedCandidates();
        
        // Refine candidates.
        for (;;) {
            // This loop runs at most two passes. A pair whose distances agree within tolerance is
            // replaced by the four seeds and refined once more; the count is then 4 and the loop
            // ends.
            for (int i = 0; i < candidateCount; ++i)
                refine(candidates[i], 0.07, 1e-5);
            if (candidateCount == 2 &&
                Math.abs(candidates[0].squaredDistance() - candidates[1].squaredDistance()) < toleranceSq)
            {
                candidateCount = 1;
                seedCandidates();
            } else {
                break;
            }
        }

        // Choose best candidate.
        Candidate best = candidates[0];
        // Strict less-than keeps the earliest candidate on ties.
        for (int i = 1; i < candidateCount; ++i) {
            if (candidates[i].squaredDistance() < best.squaredDistance()) {
                best = candidates[i];
            }
        }
        
        // Perform final refinement of best candidate.
        refine(best, 0.14, 1e-14);
        
        return best;
    }


    ////
    //// Utilities.
    ////
    
    private void
    seedCandidates()
    {
        // With fewer than two valleys, four fixed starts are used at π/4, 3π/4, 5π/4 and 7π/4.
        // setTrueAnom2 wraps the last two to -3π/4 and -π/4.
        if (candidateCount < 2) {
            candidateCount = 4;
            for (int i = 0; i < candidateCount; ++i)
                candidates[i].setTrueAnom2((0.5 * (0.5 + i)) * Math.PI);
        }
    }
        
    /**
     * Pattern search on a 3x3 grid in (trueAnom1, trueAnom2): i offsets anomaly 1 and j offsets
     * anomaly 2, each by fraction. Example: 0.07 shrinks by 0.16 to 0.0112, 0.001792, 0.00028672
     * and 4.59e-5, then to 7.3e-6, which is below 1e-5 and ends the search, so five step sizes are
     * tried.
     */
    private static void
    refine(Candidate c, double fraction, double stopFraction)
    {
        double bestAnom1 = c.trueAnom1();
        double bestAnom2 = c.trueAnom2();
        double bestDist2 = c.squaredDistance();

        // With all flags set, the first step searches the full grid.
        boolean oldOutside = true;
        boolean oldInside  = true;
        boolean oldAbove   = true;
        boolean oldBelow   = true;

        while (fraction >= stopFraction) {
            int oldEdges =
                (oldOutside? 1 : 0) +
                (oldInside ? 1 : 0) +
                (oldAbove  ? 1 : 0) +
                (oldBelow  ? 1 : 0);

            int above = -1;
            int below =  1;
            int inside = -1;
            int outside = 1;
            // Example: after an improving move with i = 1 only, inside becomes 1, so i is fixed at
            // +1 while j still spans -1..1.
            if (oldEdges == 1) {
                // After a move along a single axis, keep searching only
                // in that direction on that axis.
                if (oldBelow  ) below  = -1;
                if (oldAbove  ) above  = 1;
                if (oldInside ) outside = -1;
                if (oldOutside) inside = 1;
            }
            // After a diagonal move, note which corner was taken.
            boolean oldBelowOutside = false;
            boolean oldBelowInside  = false;
            boolean oldAboveOutside = false;
            boolean oldAboveInside  = false;
            if (oldEdges == 2) {
                if (oldBelow && oldOutside) oldBelowOutside = true;
                if (oldBelow && oldInside ) oldBelowInside  = true;
                if (oldAbove && oldOutside) oldAboveOutside = true;
                if (oldAbove && oldInside ) oldAboveInside  = true;
            }

            // The current point.
            double refAnom1 = bestAnom1;
            double refAnom2 = bestAnom2;

            boolean newOutside = false;
            boolean newInside  = false;
            boolean newAbove   = false;
            boolean newBelow   = false;
            
            for (int i = inside; i <= outside; ++i) {
                for (int j = above; j <= below; ++j) {
                    // After a diagonal move, only evaluate the points allowed
                    // by the corner that was taken.
                    if (oldEdges == 2
                        && !((j == -1 || (i == 1 || !oldBelowOutside) && (i == -1 || !oldBelowInside))
                             && (j == 1 || (i == 1 || !oldAboveOutside) && (i == -1 || !oldAboveInside))))
                        continue;

                    if (i == 0 && j == 0) continue; // Don't double-evaluate the reference point.
                    
                    // Solution at new point.
                    c.setTrueAnoms(refAnom1 + i * fraction, refAnom2 + j * fraction);

                    // Update if we've got a better candidate.
                    if (bestDist2 > c.squaredDistance()) {
                        bestAnom1 = c.trueAnom1();
                        bestAnom2 = c.trueAnom2();
                        bestDist2 = c.squaredDistance();

                        // Only the direction of the last improving move is kept for the next pass.
                        newOutside = false;
                        newInside  = false;
                        newAbove   = false;
                        newBelow   = false;
                        if (i == 1 ) newOutside = true;
                        if (i == -1) newInside  = true;
                        if (j == 1 ) newAbove   = true;
                        if (j == -1) newBelow   = true;
                    }
                }
            }

            // Prepare for next iteration.
            oldOutside = newOutside;
            oldInside  = newInside;
            oldAbove   = newAbove;
            oldBelow   = newBelow;

            // No improvement: shrink the step and search all directions again.
            if (!oldOutside && !oldInside && !oldAbove && !oldBelow) {
                oldOutside = true;
                oldInside  = true;
                oldAbove   = true;
                oldBelow   = true;
                fraction *= 0.16;
            }
        }
        // The candidate was left at the last point tried; this restores the best one.
        c.setTrueAnoms(bestAnom1, bestAnom2);
    }

    // Wrap a true anomaly in (-π, π].
    static double
    wrapAnomaly(double A)
    {
        // Only one turn is added or removed, so the result lies in (-π, π] only for inputs in
        // (-3π, 3π]. Example: 4 gives 4 - 2π ≈ -2.283.
        if (A <= -Math.PI)
            return  A + (Math.PI + Math.PI);
        else if (A > Math.PI)
            return A - (Math.PI + Math.PI);
        else
            return A;
    }

}
