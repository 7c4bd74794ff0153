package syvidor;

/**
 * Symmetric fifteen-kick composition: kick weights One..Seven are mirrored as Nine..Fifteen around
 * the central weight Eight. Sixteen drifts surround the kicks.
 */
public final class EighthOrderIntegrator extends NumericalInteraction {
    /**
     * Entries are used in reverse: coefficientOne is the last entry and coefficientSeven the
     * first. Editing an entry shifts coefficientEight and the half-sum drifts.
     */
    private static final double[] baseWeights = {
            0.311790812418427,
            -1.55946803821447,
            -1.6789692825964,
            1.66335809963315,
            -1.06458714789183,
            1.36934946416871,
            0.629030650210433,
    };

    public static final double coefficientOne = baseWeights[6];
    public static final double coefficientTwo = baseWeights[5];
    public static final double coefficientThree = baseWeights[4];
    public static final double coefficientFour = baseWeights[3];
    public static final double coefficientFive = baseWeights[2];
    public static final double coefficientSix = baseWeights[1];
    public static final double coefficientSeven = baseWeights[0];
    /**
     * Makes all fifteen kick weights sum to 1. The seven listed entries sum to about -0.3295, so
     * coefficientEight ≈ 1.6590.
     */
    public static final double coefficientEight = 1 - 2 *
            (coefficientOne + coefficientTwo + coefficientThree + coefficientFour + coefficientFive + coefficientSix + coefficientSeven);
    /**
     * The mirrored half must match the first half exactly. An asymmetric change would make the
     * composition lose its time symmetry.
     */
    public static final double coefficientNine = coefficientSeven;
    public static final double coefficientTen = coefficientSix;
    public static final double coefficientEleven = coefficientFive;
    public static final double coefficientTwelve = coefficientFour;
    public static final double coefficientThirteen = coefficientThree;
    public static final double coefficientFourteen = coefficientTwo;
    public static final double coefficientFifteen = coefficientOne;

    /**
     * Drift k is half the sum of kick k-1 and kick k. The first and last drifts take half of a
     * single kick. The sixteen drifts sum to the same total as the kicks, which is 1.
     */
    public static final double coefficientSixteen = 0.5 * coefficientOne;
    public static final double coefficientSeventeen = 0.5 * (coefficientOne + coefficientTwo);
    public static final double coefficientEighteen = 0.5 * (coefficientTwo + coefficientThree);
    public static final double coefficientNineteen = 0.5 * (coefficientThree + coefficientFour);
    public static final double coefficientTwenty = 0.5 * (coefficientFour + coefficientFive);
    public static final double coefficientTwentyOne = 0.5 * (coefficientFive + coefficientSix);
    public static final double coefficientTwentyTwo = 0.5 * (coefficientSix + coefficientSeven);
    public static final double coefficientTwentyThree = 0.5 * (coefficientSeven + coefficientEight);
    public static final double coefficientTwentyFour = 0.5 * (coefficientEight + coefficientNine);
    public static final double coefficientTwentyFive = 0.5 * (coefficientNine + coefficientTen);
    public static final double coefficientTwentySix = 0.5 * (coefficientTen + coefficientEleven);
    public static final double coefficientTwentySeven = 0.5 * (coefficientEleven + coefficientTwelve);
    public static final double coefficientTwentyEight = 0.5 * (coefficientTwelve + coefficientThirteen);
    public static final double coefficientTwentyNine = 0.5 * (coefficientThirteen + coefficientFourteen);
    public static final double coefficientThirty = 0.5 * (coefficientFourteen + coefficientFifteen);
    public static final double coefficientThirtyOne = 0.5 * coefficientFifteen;

    /**
     * Same structure as the lower-order integrators: alternating drifts and kicks on the relative
     * state. Only the departure from straight-line motion goes into deltas. With timeStep 0, every
     * delta is 0.
     */
    @Override
    protected final void computeDeltas(
            final Body body1,
            final Body body2,
            final double timeStep) {
        // 质量系数
        final double mass = pairMetric(body1, body2);

        // 位置和速度
        final double dx = body2.getX() - body1.getX();
        final double dy = body2.getY() - body1.getY();
        final double dz = body2.getZ() - body1.getZ();

        final double dvx = body2.getVx() - body1.getVx();
        final double dvy = body2.getVy() - body1.getVy();
        final double dvz = body2.getVz() - body1.getVz();

        // 输入校验
        assert body1 != body2;
        // Only the starting separation is asserted. A zero-length intermediate position would make
        // the kick division produce infinity or NaN.
        assert dx != 0.0 || dy != 0.0 || dz != 0.0;
        assert timeStep >= 0;

        //初始变量记录
        final double x0 = dx;
        final double y0 = dy;
        final double z0 = dz;

        final double vx0 = dvx;
        final double vy0 = dvy;
        final double vz0 = dvz;

        // The negative sign makes every kick attractive. Several kick weights are negative, so
        // some substeps push outward and rely on later kicks to cancel.
        final double factorA = -mass * timeStep;

        // Step A1
        double tempHA = coefficientSixteen * timeStep;
        // The drift and kick order is fixed. Each drift uses the velocity from the previous kick,
        // and each kick uses the position from the previous drift.
        double adjX = dx + tempHA * dvx;
        double adjY = dy + tempHA * dvy;
        double adjZ = dz + tempHA * dvz;
        double distSqrt = adjX * adjX + adjY * adjY + adjZ * adjZ;

        // Math.sqrt(d2) * d2 equals |r|^3, which turns r into an inverse-square acceleration.
        double invertDist = coefficientOne * factorA / (Math.sqrt(distSqrt) * distSqrt);

        double newVx = dvx + invertDist * adjX;
        double newVy = dvy + invertDist * adjY;
        double newVz = dvz + invertDist * adjZ;

        // Step A2
        double newTempHA = coefficientSeventeen * timeStep;

        double newAdjX = adjX + newTempHA * newVx;
        double newAdjY = adjY + newTempHA * newVy;
        double newAdjZ = adjZ + newTempHA * newVz;

        double newDistSqrt = newAdjX * newAdjX + newAdjY * newAdjY + newAdjZ * newAdjZ;

        double newInvertDist = coefficientTwo * factorA / (Math.sqrt(newDistSqrt) * newDistSqrt);

        double newnVx = newVx + newInvertDist * newAdjX;
        double newnVy = newVy + newInvertDist * newAdjY;
        double newnVz = newVz + newInvertDist * newAdjZ;

        // Step A3
        double newnTempHA = coefficientEighteen * timeStep;

        double newnAdjX = newAdjX + newnTempHA * newnVx;
        double newnAdjY = newAdjY + newnTempHA * newnVy;
        double newnAdjZ = newAdjZ + newnTempHA * newnVz;

        double newnDistSqrt = newnAdjX * newnAdjX + newnAdjY * newnAdjY + newnAdjZ * newnAdjZ;

        double newnInvertDist = coefficientThree * factorA / (Math.sqrt(newnDistSqrt) * newnDistSqrt);

        double newnnVx = newnVx + newnInvertDist * newnAdjX;
        double newnnVy = newnVy + newnInvertDist * newnAdjY;
        double newnnVz = newnVz + newnInvertDist * newnAdjZ ;

        // Step A4
        double newnnTempHA = coefficientNineteen * timeStep;

        double newnnAdjX = newnAdjX + newnnTempHA * newnnVx;
        double newnnAdjY = newnAdjY + newnnTempHA * newnnVy;
        double newnnAdjZ = newnAdjZ + newnnTempHA * newnnVz;

        double newnnDistSqrt = newnnAdjX * newnnAdjX + newnnAdjY * newnnAdjY + newnnAdjZ * newnnAdjZ;

        double newnnInvertDist = coefficientFour * factorA / (Math.sqrt(newnnDistSqrt) * newnnDistSqrt);

        double newnnnVx = newnnVx + newnnInvertDist * newnnAdjX;
        double newnnnVy = newnnVy + newnnInvertDist * newnnAdjY;
        double newnnnVz = newnnVz + newnnInvertDist * newnnAdjZ ;

        // Step A5
        double newnnnTempHA = coefficientTwenty * timeStep;

        double newnnnAdjX = newnnAdjX + newnnnTempHA * newnnnVx;
        double newnnnAdjY = newnnAdjY + newnnnTempHA * newnnnVy;
        double newnnnAdjZ = newnnAdjZ + newnnnTempHA * newnnnVz;

        double newnnnDistSqrt = newnnnAdjX * newnnnAdjX + newnnnAdjY * newnnnAdjY + newnnnAdjZ * newnnnAdjZ;

        double newnnnInvertDist = coefficientFive * factorA / (Math.sqrt(newnnnDistSqrt) * newnnnDistSqrt);

        double newnnnnVx = newnnnVx + newnnnInvertDist * newnnnAdjX;
        double newnnnnVy = newnnnVy + newnnnInvertDist * newnnnAdjY;
        double newnnnnVz = newnnnVz + newnnnInvertDist * newnnnAdjZ ;

        // Step A6
        double newnnnnTempHA = coefficientTwentyOne * timeStep;

        double newnnnnAdjX = newnnnAdjX + newnnnnTempHA * newnnnnVx;
        double newnnnnAdjY = newnnnAdjY + newnnnnTempHA * newnnnnVy;
        double newnnnnAdjZ = newnnnAdjZ + newnnnnTempHA * newnnnnVz;

        double newnnnnDistSqrt = newnnnnAdjX * newnnnnAdjX + newnnnnAdjY * newnnnnAdjY + newnnnnAdjZ * newnnnnAdjZ;

        double newnnnnInvertDist = coefficientSix * factorA / (Math.sqrt(newnnnnDistSqrt) * newnnnnDistSqrt);

        double newnnnnnVx = newnnnnVx + newnnnnInvertDist * newnnnnAdjX;
        double newnnnnnVy = newnnnnVy + newnnnnInvertDist * newnnnnAdjY;
        double newnnnnnVz = newnnnnVz + newnnnnInvertDist * newnnnnAdjZ ;

        // Step A7
        double newnnnnnTempHA = coefficientTwentyTwo * timeStep;

        double newnnnnnAdjX = newnnnnAdjX + newnnnnnTempHA * newnnnnnVx;
        double newnnnnnAdjY = newnnnnAdjY + newnnnnnTempHA * newnnnnnVy;
        double newnnnnnAdjZ = newnnnnAdjZ + newnnnnnTempHA * newnnnnnVz;

        double newnnnnnDistSqrt = newnnnnnAdjX * newnnnnnAdjX + newnnnnnAdjY * newnnnnnAdjY + newnnnnnAdjZ * newnnnnnAdjZ;

        double newnnnnnInvertDist = coefficientSeven * factorA / (Math.sqrt(newnnnnnDistSqrt) * newnnnnnDistSqrt);

        double newnnnnnnVx = newnnnnnVx + newnnnnnInvertDist * newnnnnnAdjX;
        double newnnnnnnVy = newnnnnnVy + newnnnnnInvertDist * newnnnnnAdjY;
        double newnnnnnnVz = newnnnnnVz + newnnnnnInvertDist * newnnnnnAdjZ ;

        // Step A8
        double newnnnnnnTempHA = coefficientTwentyThree * timeStep;

        double newnnnnnnAdjX = newnnnnnAdjX + newnnnnnnTempHA * newnnnnnnVx;
        double newnnnnnnAdjY = newnnnnnAdjY + newnnnnnnTempHA * newnnnnnnVy;
        double newnnnnnnAdjZ = newnnnnnAdjZ + newnnnnnnTempHA * newnnnnnnVz;

        double newnnnnnnDistSqrt = newnnnnnnAdjX * newnnnnnnAdjX + newnnnnnnAdjY * newnnnnnnAdjY + newnnnnnnAdjZ * newnnnnnnAdjZ;

        // The central, unpaired kick uses the derived weight coefficientEight.
        double newnnnnnnInvertDist = coefficientEight * factorA / (Math.sqrt(newnnnnnnDistSqrt) * newnnnnnnDistSqrt);

        double newnnnnnnnVx = newnnnnnnVx + newnnnnnnInvertDist * newnnnnnnAdjX;
        double newnnnnnnnVy = newnnnnnnVy + newnnnnnnInvertDist * newnnnnnnAdjY;
        double newnnnnnnnVz = newnnnnnnVz + newnnnnnnInvertDist * newnnnnnnAdjZ ;

        // Step A9
        double newnnnnnnnTempHA = coefficientTwentyFour * timeStep;

        double newnnnnnnnAdjX = newnnnnnnAdjX + newnnnnnnnTempHA * newnnnnnnnVx;
        double newnnnnnnnAdjY = newnnnnnnAdjY + newnnnnnnnTempHA * newnnnnnnnVy;
        double newnnnnnnnAdjZ = newnnnnnnAdjZ + newnnnnnnnTempHA * newnnnnnnnVz;

        double newnnnnnnnDistSqrt = newnnnnnnnAdjX * newnnnnnnnAdjX + newnnnnnnnAdjY * newnnnnnnnAdjY + newnnnnnnnAdjZ * newnnnnnnnAdjZ;

        // From here the kick weights repeat the first seven in reverse order.
        double newnnnnnnnInvertDist = coefficientNine * factorA / (Math.sqrt(newnnnnnnnDistSqrt) * newnnnnnnnDistSqrt);

        double newnnnnnnnnVx = newnnnnnnnVx + newnnnnnnnInvertDist * newnnnnnnnAdjX;
        double newnnnnnnnnVy = newnnnnnnnVy + newnnnnnnnInvertDist * newnnnnnnnAdjY;
        double newnnnnnnnnVz = newnnnnnnnVz + newnnnnnnnInvertDist * newnnnnnnnAdjZ ;

        // Step A10
        double newnnnnnnnnTempHA = coefficientTwentyFive * timeStep;

        double newnnnnnnnnAdjX = newnnnnnnnAdjX + newnnnnnnnnTempHA * newnnnnnnnnVx;
        double newnnnnnnnnAdjY = newnnnnnnnAdjY + newnnnnnnnnTempHA * newnnnnnnnnVy;
        double newnnnnnnnnAdjZ = newnnnnnnnAdjZ + newnnnnnnnnTempHA * newnnnnnnnnVz;

        double newnnnnnnnnDistSqrt = newnnnnnnnnAdjX * newnnnnnnnnAdjX + newnnnnnnnnAdjY * newnnnnnnnnAdjY + newnnnnnnnnAdjZ * newnnnnnnnnAdjZ;

        double newnnnnnnnnInvertDist = coefficientTen * factorA / (Math.sqrt(newnnnnnnnnDistSqrt) * newnnnnnnnnDistSqrt);

        double newnnnnnnnnnVx = newnnnnnnnnVx + newnnnnnnnnInvertDist * newnnnnnnnnAdjX;
        double newnnnnnnnnnVy = newnnnnnnnnVy + newnnnnnnnnInvertDist * newnnnnnnnnAdjY;
        double newnnnnnnnnnVz = newnnnnnnnnVz + newnnnnnnnnInvertDist * newnnnnnnnnAdjZ ;

        // Step A11
        double newnnnnnnnnnTempHA = coefficientTwentySix * timeStep;

        double newnnnnnnnnnAdjX = newnnnnnnnnAdjX + newnnnnnnnnnTempHA * newnnnnnnnnnVx;
        double newnnnnnnnnnAdjY = newnnnnnnnnAdjY + newnnnnnnnnnTempHA * newnnnnnnnnnVy;
        double newnnnnnnnnnAdjZ = newnnnnnnnnAdjZ + newnnnnnnnnnTempHA * newnnnnnnnnnVz;

        double newnnnnnnnnnDistSqrt = newnnnnnnnnnAdjX * newnnnnnnnnnAdjX + newnnnnnnnnnAdjY * newnnnnnnnnnAdjY + newnnnnnnnnnAdjZ * newnnnnnnnnnAdjZ;

        double newnnnnnnnnnInvertDist = coefficientEleven * factorA / (Math.sqrt(newnnnnnnnnnDistSqrt) * newnnnnnnnnnDistSqrt);

        double newnnnnnnnnnnVx = newnnnnnnnnnVx + newnnnnnnnnnInvertDist * newnnnnnnnnnAdjX;
        double newnnnnnnnnnnVy = newnnnnnnnnnVy + newnnnnnnnnnInvertDist * newnnnnnnnnnAdjY;
        double newnnnnnnnnnnVz = newnnnnnnnnnVz + newnnnnnnnnnInvertDist * newnnnnnnnnnAdjZ ;

        // Step A12
        double newnnnnnnnnnnTempHA = coefficientTwentySeven * timeStep;

        double newnnnnnnnnnnAdjX = newnnnnnnnnnAdjX + newnnnnnnnnnnTempHA * newnnnnnnnnnnVx;
        double newnnnnnnnnnnAdjY = newnnnnnnnnnAdjY + newnnnnnnnnnnTempHA * newnnnnnnnnnnVy;
        double newnnnnnnnnnnAdjZ = newnnnnnnnnnAdjZ + newnnnnnnnnnnTempHA * newnnnnnnnnnnVz;

        double newnnnnnnnnnnDistSqrt = newnnnnnnnnnnAdjX * newnnnnnnnnnnAdjX + newnnnnnnnnnnAdjY * newnnnnnnnnnnAdjY + newnnnnnnnnnnAdjZ * newnnnnnnnnnnAdjZ;

        double newnnnnnnnnnnInvertDist = coefficientTwelve * factorA / (Math.sqrt(newnnnnnnnnnnDistSqrt) * newnnnnnnnnnnDistSqrt);

        double newnnnnnnnnnnnVx = newnnnnnnnnnnVx + newnnnnnnnnnnInvertDist * newnnnnnnnnnnAdjX;
        double newnnnnnnnnnnnVy = newnnnnnnnnnnVy + newnnnnnnnnnnInvertDist * newnnnnnnnnnnAdjY;
        double newnnnnnnnnnnnVz = newnnnnnnnnnnVz + newnnnnnnnnnnInvertDist * newnnnnnnnnnnAdjZ ;

        // Step A13
        double newnnnnnnnnnnnTempHA = coefficientTwentyEight * timeStep;

        double newnnnnnnnnnnnAdjX = newnnnnnnnnnnAdjX + newnnnnnnnnnnnTempHA * newnnnnnnnnnnnVx;
        double newnnnnnnnnnnnAdjY = newnnnnnnnnnnAdjY + newnnnnnnnnnnnTempHA * newnnnnnnnnnnnVy;
        double newnnnnnnnnnnnAdjZ = newnnnnnnnnnnAdjZ + newnnnnnnnnnnnTempHA * newnnnnnnnnnnnVz;

        double newnnnnnnnnnnnDistSqrt = newnnnnnnnnnnnAdjX * newnnnnnnnnnnnAdjX + newnnnnnnnnnnnAdjY * newnnnnnnnnnnnAdjY + newnnnnnnnnnnnAdjZ * newnnnnnnnnnnnAdjZ;

        double newnnnnnnnnnnnInvertDist = coefficientThirteen * factorA / (Math.sqrt(newnnnnnnnnnnnDistSqrt) * newnnnnnnnnnnnDistSqrt);

        double newnnnnnnnnnnnnVx = newnnnnnnnnnnnVx + newnnnnnnnnnnnInvertDist * newnnnnnnnnnnnAdjX;
        double newnnnnnnnnnnnnVy = newnnnnnnnnnnnVy + newnnnnnnnnnnnInvertDist * newnnnnnnnnnnnAdjY;
        double newnnnnnnnnnnnnVz = newnnnnnnnnnnnVz + newnnnnnnnnnnnInvertDist * newnnnnnnnnnnnAdjZ ;

        // Step A14
        double newnnnnnnnnnnnnTempHA = coefficientTwentyNine * timeStep;

        double newnnnnnnnnnnnnAdjX = newnnnnnnnnnnnAdjX + newnnnnnnnnnnnnTempHA * newnnnnnnnnnnnnVx;
        double newnnnnnnnnnnnnAdjY = newnnnnnnnnnnnAdjY + newnnnnnnnnnnnnTempHA * newnnnnnnnnnnnnVy;
        double newnnnnnnnnnnnnAdjZ = newnnnnnnnnnnnAdjZ + newnnnnnnnnnnnnTempHA * newnnnnnnnnnnnnVz;

        double newnnnnnnnnnnnnDistSqrt = newnnnnnnnnnnnnAdjX * newnnnnnnnnnnnnAdjX + newnnnnnnnnnnnnAdjY * newnnnnnnnnnnnnAdjY + newnnnnnnnnnnnnAdjZ * newnnnnnnnnnnnnAdjZ;

        double newnnnnnnnnnnnnInvertDist = coefficientFourteen * factorA / (Math.sqrt(newnnnnnnnnnnnnDistSqrt) * newnnnnnnnnnnnnDistSqrt);

        double newnnnnnnnnnnnnnVx = newnnnnnnnnnnnnVx + newnnnnnnnnnnnnInvertDist * newnnnnnnnnnnnnAdjX;
        double newnnnnnnnnnnnnnVy = newnnnnnnnnnnnnVy + newnnnnnnnnnnnnInvertDist * newnnnnnnnnnnnnAdjY;
        double newnnnnnnnnnnnnnVz = newnnnnnnnnnnnnVz + newnnnnnnnnnnnnInvertDist * newnnnnnnnnnnnnAdjZ ;

        // Step A15
        double newnnnnnnnnnnnnnTempHA = coefficientThirty * timeStep;

        double newnnnnnnnnnnnnnAdjX = newnnnnnnnnnnnnAdjX + newnnnnnnnnnnnnnTempHA * newnnnnnnnnnnnnnVx;
        double newnnnnnnnnnnnnnAdjY = newnnnnnnnnnnnnAdjY + newnnnnnnnnnnnnnTempHA * newnnnnnnnnnnnnnVy;
        double newnnnnnnnnnnnnnAdjZ = newnnnnnnnnnnnnAdjZ + newnnnnnnnnnnnnnTempHA * newnnnnnnnnnnnnnVz;

        double newnnnnnnnnnnnnnDistSqrt = newnnnnnnnnnnnnnAdjX * newnnnnnnnnnnnnnAdjX + newnnnnnnnnnnnnnAdjY * newnnnnnnnnnnnnnAdjY + newnnnnnnnnnnnnnAdjZ * newnnnnnnnnnnnnnAdjZ;

        double newnnnnnnnnnnnnnInvertDist = coefficientFifteen * factorA / (Math.sqrt(newnnnnnnnnnnnnnDistSqrt) * newnnnnnnnnnnnnnDistSqrt);

        double newnnnnnnnnnnnnnnVx = newnnnnnnnnnnnnnVx + newnnnnnnnnnnnnnInvertDist * newnnnnnnnnnnnnnAdjX;
        double newnnnnnnnnnnnnnnVy = newnnnnnnnnnnnnnVy + newnnnnnnnnnnnnnInvertDist * newnnnnnnnnnnnnnAdjY;
        double newnnnnnnnnnnnnnnVz = newnnnnnnnnnnnnnVz + newnnnnnnnnnnnnnInvertDist * newnnnnnnnnnnnnnAdjZ ;

        // Step A16
        double newnnnnnnnnnnnnnnTempHA = coefficientThirtyOne * timeStep;

        // The last half drift has no kick after it. It uses the velocity from kick fifteen.
        double newnnnnnnnnnnnnnnAdjX = newnnnnnnnnnnnnnAdjX + newnnnnnnnnnnnnnnTempHA * newnnnnnnnnnnnnnnVx;
        double newnnnnnnnnnnnnnnAdjY = newnnnnnnnnnnnnnAdjY + newnnnnnnnnnnnnnnTempHA * newnnnnnnnnnnnnnnVy;
        double newnnnnnnnnnnnnnnAdjZ = newnnnnnnnnnnnnnAdjZ + newnnnnnnnnnnnnnnTempHA * newnnnnnnnnnnnnnnVz;


        // Subtracts straight-line motion so that only the effect of the pull is reported.
        deltas.dx = newnnnnnnnnnnnnnnAdjX - (x0 + vx0 * timeStep);
        deltas.dy = newnnnnnnnnnnnnnnAdjY - (y0 + vy0 * timeStep);
        deltas.dz = newnnnnnnnnnnnnnnAdjZ - (z0 + vz0 * timeStep);

        // Net velocity change summed over all fifteen kicks.
        deltas.dvx = newnnnnnnnnnnnnnnVx - vx0;
        deltas.dvy = newnnnnnnnnnnnnnnVy - vy0;
        deltas.dvz = newnnnnnnnnnnnnnnVz - vz0;
    }
}
