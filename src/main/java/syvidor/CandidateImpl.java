/*
 * Measures the separation between a point on orbit 1 and a point on orbit 2 for chosen true
 * anomalies. Orbit 1 must lie flat in the X-Y plane. init caches each orbit's semi-latus rectum
 * and the sines and cosines of orbit 2's angles, and it must run before either setter.
 * setTrueAnom2 fixes orbit 2's anomaly and picks orbit 1's anomaly itself, while setTrueAnoms
 * fixes both. Both setters reuse cached positions for an anomaly that did not change, and both
 * leave distanceSq matching the stored anomalies.
 */
package syvidor;

final class CandidateImpl
    implements Candidate
{
    private double semiMajor1;
    private double    ecc1;
    private double semiMajor2;
    private double ecc2;
    private double incl2, ascNode2, argPeri2;
    /**
     * Semi-latus rectum a(1 − e²). The radius at true anomaly θ is semiLatus / (1 + e cos θ).
     */
    private double semiLatus1;
    private double semiLatus2;
    private double sinIncl2, cosIncl2;
    private double sinAscNode2, cosAscNode2;
    /**
     * sin(ascNode2) and cos(ascNode2), each premultiplied by cos(incl2), so the position formulas
     * need one multiply per term.
     */
    private double coefX, coefY;
    private double sinArgPeri2, cosArgPeri2;
    // State.
    private double proj1X,proj1Y;
    /**
     * Orbit 2's point for trueAnom2, just as proj1X/proj1Y is orbit 1's point for trueAnom1. The
     * setters rely on this pairing when they skip an unchanged anomaly.
     */
    private double pos2X, pos2Y, pos2Z;
    private double trueAnom1, trueAnom2;
    /**
     * Squared distance for the current anomaly pair; it stays +∞ between init and the first setter
     * call.
     */
    private double distanceSq;
    
    ////
    //// Construction.
    ////
    
    public
    CandidateImpl()
    {
    }
    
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
        StringBuilder b = new StringBuilder();
        // Reports the distance scaled by a fixed factor, and both anomalies in degrees.
        b.append("distance = ").append(Math.sqrt(distanceSq) * 6.684587122268445e-12);
        b.append(", trueAnom1 = ").append(Math.toDegrees(trueAnom1));
        b.append(", trueAnom2 = ").append(Math.toDegrees(trueAnom2));
        return b.toString();
    }


    ////
    //// Solution.
    ////
    
    @Override
    public final double
    distance()
    {
        return Math.sqrt(distanceSq);
    }
    @Override
    public final double
    squaredDistance()
    {
        return distanceSq;
    }
    @Override
    public final double
    trueAnom1()
    {
        return trueAnom1;
    }
    @Override
    public final double
    trueAnom2()
    {
        return trueAnom2;
    }
    @Override
    public final void
    init(MutableState orbit1In, MutableState orbit2In)
    {
        // Both checks throw IllegalArgumentException before any field is written, so a rejected
        // call leaves the previous setup intact.
        if (orbit1In.isDegenerate() || orbit2In.isDegenerate()) throw new IllegalArgumentException();
        
        // All three angles of orbit 1 must be exactly zero. This puts orbit 1 in the X-Y plane
        // with periapsis on +X, and computeSquaredDistance depends on its points having z = 0.
        if (!(orbit1In.inclination() == 0.0
              && orbit1In.ascendingNode() == 0.0
              && orbit1In.longitudeOfPeriapsis() == 0.0))
            throw new IllegalArgumentException();

        // Set up parameters for orbit 1.
        semiMajor1    = orbit1In.semiMajor();
        ecc1          = orbit1In.eccentricity();
        semiLatus1    = semiMajor1 * (1.0 - ecc1 * ecc1);
        // Set up parameters for orbit 2.
        semiMajor2    = orbit2In.semiMajor();
        ecc2          = orbit2In.eccentricity();
        incl2         = orbit2In.inclination();
        ascNode2         = orbit2In.ascendingNode();
        argPeri2         = orbit2In.argumentOfPeriapsis();
        semiLatus2    = semiMajor2 * (1.0 - ecc2 * ecc2);
        
        sinIncl2 = MathUtil.sin(incl2);
        cosIncl2 = MathUtil.cos(incl2);
        sinAscNode2 = MathUtil.sin(ascNode2);
        cosAscNode2 = MathUtil.cos(ascNode2);

        coefX = sinAscNode2 * cosIncl2;
        coefY = cosAscNode2 * cosIncl2;
        
        sinArgPeri2  = MathUtil.sin(argPeri2);
        cosArgPeri2  = MathUtil.cos(argPeri2);
        // NaN compares unequal to everything, so the first setter call always sees a change and
        // computes positions instead of reading unset ones.
        trueAnom1 = Double.NaN;
        trueAnom2 = Double.NaN;
        distanceSq     = Double.POSITIVE_INFINITY;
    }
    @Override
    public final void
    setTrueAnom2(double trueAnom2In)
    {
        // wrapAnomaly shifts by at most one turn, so inputs in (-3π, 3π] end up in (-π, π].
        double newTrueAnom2 = Propagator.wrapAnomaly(trueAnom2In);
        
        if (trueAnom2 != newTrueAnom2) {
            // Compute S2 position.
            double sinT2, cosT2;
            double r2, xprime, yprime;

            sinT2 = MathUtil.sin(newTrueAnom2);
            cosT2 = MathUtil.cos(newTrueAnom2);
            // Orbit 2's point is first placed in its own plane, at angle argPeri2 + θ2 by the
            // angle-sum identities. It is then tilted by incl2 and turned by ascNode2.
            r2 = semiLatus2 / (1.0 + ecc2 * cosT2);
            xprime = r2 * (cosArgPeri2 * cosT2 - sinArgPeri2 * sinT2);
            yprime = r2 * (sinArgPeri2 * cosT2 + cosArgPeri2 * sinT2);
            pos2X =  xprime * cosAscNode2 - yprime * coefX;
            pos2Y =  xprime * sinAscNode2 + yprime * coefY;
            pos2Z =             yprime * sinIncl2;
        }
            
        // Compute S1 position.
        double sinT1, cosT1;
        double r1;
        //
        // Strategy: place S1 on the ray toward the projection of S2,
        // then also try the opposite ray, and keep the result with
        // the lower distance.
        //
        
        // Trial (r1, θ1).
        double t1 = MathUtil.atan2(pos2Y, pos2X);
        // For a fixed point of orbit 2, the orbit-1 point that minimizes the horizontal gap lies
        // on the ray toward or away from orbit 2's X-Y projection. The vertical gap pos2Z is the
        // same for every orbit-1 point.
        sinT1 = MathUtil.sin(t1);
        cosT1 = MathUtil.cos(t1);
        // Worked example: with e = 0.5 and t1 = 0, r1 = p / 1.5.
        r1 = semiLatus1 / (1.0 + ecc1 * cosT1);
        proj1X = r1 * cosT1;
        proj1Y = r1 * sinT1;
        // Compute distance between S1 and S2.
        double testDistSq1 = computeSquaredDistance();

        // Alternate (r1, θ1).
        double altCoeff = (ecc1 * cosT1 + 1) / (1 - ecc1 * cosT1);
        // The scaling turns r1 = p/(1 + e cos t1) into −p/(1 − e cos t1) along the same direction,
        // which is the orbit-1 point at t1 + π. Continuing the example (e = 0.5, t1 = 0), the
        // factor is 1.5 / 0.5 = 3, giving −3·p/1.5 = −2p, which equals p/(1 − 0.5) pointing the
        // other way.
        proj1X = -altCoeff * proj1X;
        proj1Y = -altCoeff * proj1Y;
        // Compute distance between S1 and S2.
        double testDistSq2 = computeSquaredDistance();

        // A tie keeps the opposite ray.
        if (testDistSq1 < testDistSq2) {
            // The first trial is kept, so its point goes back in place of the opposite one.
            proj1X = r1 * cosT1;
            proj1Y = r1 * sinT1;
            trueAnom1 = t1;
            trueAnom2 = newTrueAnom2;
            distanceSq     = testDistSq1;
            return;
        }
        // Shifts by π toward zero so the anomaly stays within [-π, π] and matches the opposite
        // point left in proj1X/proj1Y.
        trueAnom1 = t1 >= 0 ? t1 - Math.PI : t1 + Math.PI;
        trueAnom2 = newTrueAnom2;
        distanceSq     = testDistSq2;
    }
    // Set both true anomalies.
    @Override
    public final void
    setTrueAnoms(double newTrueAnom1, double newTrueAnom2)
    {
        // Wrapping before the comparisons lets an anomaly that differs by one turn count as
        // unchanged.
        newTrueAnom1 = Propagator.wrapAnomaly(newTrueAnom1);
        newTrueAnom2 = Propagator.wrapAnomaly(newTrueAnom2);
        
        if (trueAnom1 != newTrueAnom1) {
            trueAnom1 = newTrueAnom1;

            // Compute first position.
            double sinT1 = MathUtil.sin(newTrueAnom1);
            double cosT1 = MathUtil.cos(newTrueAnom1);
            double r1 = semiLatus1 / (1.0 + ecc1 * cosT1);
            proj1X = r1 * cosT1;
            proj1Y = r1 * sinT1;
        }

        if (trueAnom2 != newTrueAnom2) {
            trueAnom2 = newTrueAnom2;

            double sinT2 = MathUtil.sin(newTrueAnom2);
            double cosT2 = MathUtil.cos(newTrueAnom2);
            double r2 = semiLatus2 / (1.0 + ecc2 * cosT2);
            double xprime = r2 * (cosArgPeri2 * cosT2 - sinArgPeri2 * sinT2);
            double yprime = r2 * (sinArgPeri2 * cosT2 + cosArgPeri2 * sinT2);

            pos2X =  xprime * cosAscNode2 - yprime * coefX;
            pos2Y =  xprime * sinAscNode2 + yprime * coefY;
            pos2Z =                      yprime * sinIncl2;
        }
        
        // Recomputed on every call, because either cached position may have changed.
        distanceSq     = computeSquaredDistance();
    }

        
    ////
    //// Utilities.
    ////

    private double
    computeSquaredDistance()
    {
        // Orbit 1's points have z = 0, so the z difference is just pos2Z.
        return
            (proj1X - pos2X) * (proj1X - pos2X)
            +
            (proj1Y - pos2Y) * (proj1Y - pos2Y)
            +
             pos2Z *  pos2Z;
    }

}
