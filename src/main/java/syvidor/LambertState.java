package syvidor;

/**
 * A Probe that measures squared distance between a point on orbit 1, which must lie in the X-Y
 * plane with all three angles zero, and a point on orbit 2 shifted by orbit2Origin. Positions are
 * cached, so moveTo recomputes only the orbit whose anomaly changed.
 */
final class LambertState
    implements Probe
{
    // Orbit 1.
    private double semiMajor1;
    private double    ecc1;
    private double semiLatus1;

    // Orbit 2.
    private double semiMajor2;
    private double ecc2;
    private double incl2, ascNode2, argPeri2;
    private double semiLatus2;

    private double sinIncl2, cosIncl2;
    private double sinAscNode2, cosAscNode2;
    private double coefX, coefY;
    private double sinArgPeri2, cosArgPeri2;
    
    // Orbit 2 parameters.
    private double originX, originY, originZ;

    // State.
    private double proj1X,proj1Y;
    private double pos2X, pos2Y, pos2Z;
    private double anomLimit1, anomLimit2;
    private double trueAnom1, trueAnom2;
    private boolean outOfRange1, outOfRange2;
    private double distanceSq;
    

    ////
    //// Construction.
    ////

    public
    LambertState()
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
        b.append("distance = ").append(Math.sqrt(distanceSq) * 6.684587122268445e-12);
        b.append(", trueAnom1 = ").append(Math.toDegrees(trueAnom1));
        b.append(", trueAnom2 = ").append(Math.toDegrees(trueAnom2));
        return b.toString();
    }


    ////
    //// Probe.
    ////
    
    @Override
    public final double
    distance()
    {
        return Math.sqrt(distanceSq);
    }
    @Override
    public final double
    getScore()
    {
        // Squared distance ranks results the same way as distance, without a square root.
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
    update(MutableState orbit1In, MutableState orbit2In, Vector3 orbit2Origin)
    {
        if (!(orbit1In.inclination() == 0.0
              && orbit1In.ascendingNode() == 0.0
              && orbit1In.longitudeOfPeriapsis() == 0.0))
            throw new IllegalArgumentException();
        
        // Set up parameters for orbit 1.
        semiMajor1    = orbit1In.semiMajor();
        ecc1          = orbit1In.eccentricity();
        // The absolute value keeps the factor non-negative for eccentricity at or above 1; the
        // sign of the result follows semiMajor1.
        semiLatus1 = semiMajor1 * Math.abs(1.0 - ecc1 * ecc1);
        
        // Set up parameters for orbit 2.
        semiMajor2    = orbit2In.semiMajor();
        ecc2          = orbit2In.eccentricity();
        incl2         = orbit2In.inclination();
        ascNode2         = orbit2In.ascendingNode();
        argPeri2         = orbit2In.argumentOfPeriapsis();
        semiLatus2 = semiMajor2 * Math.abs(1.0 - ecc2 * ecc2);

        sinIncl2 = MathUtil.sin(incl2);
        cosIncl2 = MathUtil.cos(incl2);
        sinAscNode2 = MathUtil.sin(ascNode2);
        cosAscNode2 = MathUtil.cos(ascNode2);

        // cos(incl2) is folded in once here, so moveTo needs only one multiply per term.
        coefX = sinAscNode2 * cosIncl2;
        coefY = cosAscNode2 * cosIncl2;
        
        sinArgPeri2  = MathUtil.sin(argPeri2);
        cosArgPeri2  = MathUtil.cos(argPeri2);
        
        // Get origin of orbit 2.
        originX = orbit2Origin.getX();
        originY = orbit2Origin.getY();
        originZ = orbit2Origin.getZ();

        // Prepare for zigzag.
        anomLimit1 = GridSolver.angleLimit(orbit1In);
        anomLimit2 = GridSolver.angleLimit(orbit2In);
        // NaN compares unequal to every value, so the first moveTo recomputes both positions.
        // Infinity means nothing has been evaluated yet.
        trueAnom1 = Double.NaN;
        trueAnom2 = Double.NaN;
        distanceSq     = Double.POSITIVE_INFINITY;
    }
    @Override
    public final void
    moveTo(double newTrueAnom1, double newTrueAnom2)
    {
        // Only recompute the positions whose anomaly changed; an anomaly out of range stays so
        // until it changes.
        if (trueAnom1 != newTrueAnom1) {
            trueAnom1 = newTrueAnom1;

            // For eccentricity at or above 1, an anomaly beyond the limit from clampBounds is
            // scored as infinite rather than evaluated.
            if (Math.abs(ecc1) >= 1 &&
                Math.abs(newTrueAnom1) > anomLimit1)
            {
                outOfRange1 = true;
            }
            else {
                outOfRange1 = false;
                // Compute first position.
                double sinT1 = MathUtil.sin(newTrueAnom1);
                double cosT1 = MathUtil.cos(newTrueAnom1);
                double r1 = semiLatus1 / (1.0 + ecc1 * cosT1);
                proj1X = r1 * cosT1;
                proj1Y = r1 * sinT1;
            }
        }

        if (trueAnom2 != newTrueAnom2) {
            trueAnom2 = newTrueAnom2;

            if (Math.abs(ecc2) >= 1 &&
                Math.abs(newTrueAnom2) > anomLimit2)
            {
                outOfRange2 = true;
            }
            else {
                outOfRange2 = false;
                double sinT2 = MathUtil.sin(newTrueAnom2);
                double cosT2 = MathUtil.cos(newTrueAnom2);
                double r2 = semiLatus2 / (1.0 + ecc2 * cosT2);
                // By the angle-sum identities, xprime and yprime are r2 times the cosine and sine
                // of argPeri2 + trueAnom2. The next lines tilt by incl2 and turn by ascNode2.
                double xprime = r2 * (cosArgPeri2 * cosT2 - sinArgPeri2 * sinT2);
                double yprime = r2 * (sinArgPeri2 * cosT2 + cosArgPeri2 * sinT2);

                pos2X =  xprime * cosAscNode2 - yprime * coefX + originX;
                pos2Y =  xprime * sinAscNode2 + yprime * coefY + originY;
                pos2Z =  yprime * sinIncl2                  + originZ;
            }
        }

        if (outOfRange1 || outOfRange2) {
            distanceSq = Double.POSITIVE_INFINITY;
            return;
        }

        // Orbit 1 lies in the X-Y plane, so its z is zero and only pos2Z enters the third term.
        distanceSq  = (proj1X - pos2X) * (proj1X - pos2X)
            +         (proj1Y - pos2Y) * (proj1Y - pos2Y)
            +          pos2Z *  pos2Z;
    }
    @Override
    public final void
    reset()
    {
        trueAnom1 = GridSolver.wrapAngle(trueAnom1);
        trueAnom2 = GridSolver.wrapAngle(trueAnom2);
    }
    @Override
    public final boolean
    isSameAs(Probe p)
    {
        // This is an inclusive box of ±0.00909 rad (about 0.52°) on each anomaly. The anomalies
        // are compared as given, without wrapping.
        if (this.trueAnom1 - 0.00909090909090909 <= p.trueAnom1() &&
            p.trueAnom1() <= this.trueAnom1 + 0.00909090909090909 &&
            this.trueAnom2 - 0.00909090909090909 <= p.trueAnom2() &&
            p.trueAnom2() <= this.trueAnom2 + 0.00909090909090909)
            return true;
        return false;
    }

}
