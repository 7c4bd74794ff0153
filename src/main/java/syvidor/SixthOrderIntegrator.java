package syvidor;

/**
 * Symmetric seven-kick composition: the kick weights read One..Seven and match from both ends
 * around the central weight Four. Eight drifts lie between and around the kicks.
 */
public final class SixthOrderIntegrator extends NumericalInteraction {
    /**
     * The order is reversed: coefficientOne takes the last entry. Changing any entry also changes
     * coefficientFour and every drift half-sum.
     */
    private static final double[] baseWeights = {
            -1.17767998417887,
            0.235573213359357,
            0.78451361047756,
    };

    public static final double coefficientOne = baseWeights[2];
    public static final double coefficientTwo = baseWeights[1];
    public static final double coefficientThree = baseWeights[0];
    /**
     * Chosen so all seven kick weights sum to 1. The three listed entries sum to about -0.1576, so
     * coefficientFour ≈ 1.3152.
     */
    public static final double coefficientFour = 1 - 2 * (coefficientOne + coefficientTwo + coefficientThree);
    public static final double coefficientFive = coefficientThree;
    public static final double coefficientSix = coefficientTwo;
    public static final double coefficientSeven = coefficientOne;

    /**
     * Each drift coefficient is half the sum of the two kicks on either side of it. The outer
     * drifts take half of a single kick. The eight drifts therefore also sum to 1, so positions
     * advance one full timeStep.
     */
    public static final double coefficientEight = 0.5 * coefficientOne;
    public static final double coefficientNine = 0.5 * (coefficientOne + coefficientTwo);
    public static final double coefficientTen = 0.5 * (coefficientTwo + coefficientThree);
    public static final double coefficientEleven = 0.5 * (coefficientThree + coefficientFour);
    public static final double coefficientTwelve = 0.5 * (coefficientFour + coefficientFive);
    public static final double coefficientThirteen = 0.5 * (coefficientFive + coefficientSix);
    public static final double coefficientFourteen = 0.5 * (coefficientSix + coefficientSeven);
    public static final double coefficientFifteen = 0.5 * coefficientSeven;

    /**
     * Same scheme as the Forest-Ruth step with seven kicks instead of three. The result is the
     * deviation from straight-line relative motion. With timeStep 0, every delta is 0.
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
        // Only the initial separation is asserted. If an intermediate position reaches zero
        // length, the division yields infinity or NaN.
        assert dx != 0.0 || dy != 0.0 || dz != 0.0;
        assert timeStep >= 0;

        //初始变量记录
        final double x0 = dx;
        final double y0 = dy;
        final double z0 = dz;

        final double vx0 = dvx;
        final double vy0 = dvy;
        final double vz0 = dvz;

        // The negative sign turns each kick into an attraction toward the relative origin. The
        // per-kick weight multiplies this product.
        final double factorA = -mass * timeStep;

        // Step A1
        double tempHA = coefficientEight * timeStep;
        // Every drift after this one uses the velocity from the preceding kick, and every kick
        // uses the position from the preceding drift. Swapping the order breaks the symmetry the
        // coefficients rely on.
        double adjX = dx + tempHA * dvx;
        double adjY = dy + tempHA * dvy;
        double adjZ = dz + tempHA * dvz;
        double distSqrt = adjX * adjX + adjY * adjY + adjZ * adjZ;

        // The denominator is |r|^3, so the velocity change is proportional to r / |r|^3.
        double invertDist = coefficientOne * factorA / (Math.sqrt(distSqrt) * distSqrt);

        double newVx = dvx + invertDist * adjX;
        double newVy = dvy + invertDist * adjY;
        double newVz = dvz + invertDist * adjZ;

        // Step A2
        double newTempHA = coefficientNine * timeStep;

        double newAdjX = adjX + newTempHA * newVx;
        double newAdjY = adjY + newTempHA * newVy;
        double newAdjZ = adjZ + newTempHA * newVz;

        double newDistSqrt = newAdjX * newAdjX + newAdjY * newAdjY + newAdjZ * newAdjZ;

        double newInvertDist = coefficientTwo * factorA / (Math.sqrt(newDistSqrt) * newDistSqrt);

        double newnVx = newVx + newInvertDist * newAdjX;
        double newnVy = newVy + newInvertDist * newAdjY;
        double newnVz = newVz + newInvertDist * newAdjZ;

        // Step A3
        double newnTempHA = coefficientTen * timeStep;

        double newnAdjX = newAdjX + newnTempHA * newnVx;
        double newnAdjY = newAdjY + newnTempHA * newnVy;
        double newnAdjZ = newAdjZ + newnTempHA * newnVz;

        double newnDistSqrt = newnAdjX * newnAdjX + newnAdjY * newnAdjY + newnAdjZ * newnAdjZ;

        double newnInvertDist = coefficientThree * factorA / (Math.sqrt(newnDistSqrt) * newnDistSqrt);

        double newnnVx = newnVx + newnInvertDist * newnAdjX;
        double newnnVy = newnVy + newnInvertDist * newnAdjY;
        double newnnVz = newnVz + newnInvertDist * newnAdjZ ;

        // Step A4
        double newnnTempHA = coefficientEleven * timeStep;

        double newnnAdjX = newnAdjX + newnnTempHA * newnnVx;
        double newnnAdjY = newnAdjY + newnnTempHA * newnnVy;
        double newnnAdjZ = newnAdjZ + newnnTempHA * newnnVz;

        double newnnDistSqrt = newnnAdjX * newnnAdjX + newnnAdjY * newnnAdjY + newnnAdjZ * newnnAdjZ;

        // The central kick uses the derived weight. It is the only kick whose weight has no mirror
        // partner.
        double newnnInvertDist = coefficientFour * factorA / (Math.sqrt(newnnDistSqrt) * newnnDistSqrt);

        double newnnnVx = newnnVx + newnnInvertDist * newnnAdjX;
        double newnnnVy = newnnVy + newnnInvertDist * newnnAdjY;
        double newnnnVz = newnnVz + newnnInvertDist * newnnAdjZ ;

        // Step A5
        double newnnnTempHA = coefficientTwelve * timeStep;

        double newnnnAdjX = newnnAdjX + newnnnTempHA * newnnnVx;
        double newnnnAdjY = newnnAdjY + newnnnTempHA * newnnnVy;
        double newnnnAdjZ = newnnAdjZ + newnnnTempHA * newnnnVz;

        double newnnnDistSqrt = newnnnAdjX * newnnnAdjX + newnnnAdjY * newnnnAdjY + newnnnAdjZ * newnnnAdjZ;

        double newnnnInvertDist = coefficientFive * factorA / (Math.sqrt(newnnnDistSqrt) * newnnnDistSqrt);

        double newnnnnVx = newnnnVx + newnnnInvertDist * newnnnAdjX;
        double newnnnnVy = newnnnVy + newnnnInvertDist * newnnnAdjY;
        double newnnnnVz = newnnnVz + newnnnInvertDist * newnnnAdjZ ;

        // Step A6
        double newnnnnTempHA = coefficientThirteen * timeStep;

        double newnnnnAdjX = newnnnAdjX + newnnnnTempHA * newnnnnVx;
        double newnnnnAdjY = newnnnAdjY + newnnnnTempHA * newnnnnVy;
        double newnnnnAdjZ = newnnnAdjZ + newnnnnTempHA * newnnnnVz;

        double newnnnnDistSqrt = newnnnnAdjX * newnnnnAdjX + newnnnnAdjY * newnnnnAdjY + newnnnnAdjZ * newnnnnAdjZ;

        double newnnnnInvertDist = coefficientSix * factorA / (Math.sqrt(newnnnnDistSqrt) * newnnnnDistSqrt);

        double newnnnnnVx = newnnnnVx + newnnnnInvertDist * newnnnnAdjX;
        double newnnnnnVy = newnnnnVy + newnnnnInvertDist * newnnnnAdjY;
        double newnnnnnVz = newnnnnVz + newnnnnInvertDist * newnnnnAdjZ ;

        // Step A7
        double newnnnnnTempHA = coefficientFourteen * timeStep;

        double newnnnnnAdjX = newnnnnAdjX + newnnnnnTempHA * newnnnnnVx;
        double newnnnnnAdjY = newnnnnAdjY + newnnnnnTempHA * newnnnnnVy;
        double newnnnnnAdjZ = newnnnnAdjZ + newnnnnnTempHA * newnnnnnVz;

        double newnnnnnDistSqrt = newnnnnnAdjX * newnnnnnAdjX + newnnnnnAdjY * newnnnnnAdjY + newnnnnnAdjZ * newnnnnnAdjZ;

        double newnnnnnInvertDist = coefficientSeven * factorA / (Math.sqrt(newnnnnnDistSqrt) * newnnnnnDistSqrt);

        double newnnnnnnVx = newnnnnnVx + newnnnnnInvertDist * newnnnnnAdjX;
        double newnnnnnnVy = newnnnnnVy + newnnnnnInvertDist * newnnnnnAdjY;
        double newnnnnnnVz = newnnnnnVz + newnnnnnInvertDist * newnnnnnAdjZ ;

        // Step A8
        double newnnnnnnTempHA = coefficientFifteen * timeStep;

        // The final half drift uses the velocity after the last kick. No kick follows it.
        double newnnnnnnAdjX = newnnnnnAdjX + newnnnnnnTempHA * newnnnnnnVx;
        double newnnnnnnAdjY = newnnnnnAdjY + newnnnnnnTempHA * newnnnnnnVy;
        double newnnnnnnAdjZ = newnnnnnAdjZ + newnnnnnnTempHA * newnnnnnnVz;

        // Removes free-flight motion over the whole timeStep from the result.
        deltas.dx = newnnnnnnAdjX - (x0 + vx0 * timeStep);
        deltas.dy = newnnnnnnAdjY - (y0 + vy0 * timeStep);
        deltas.dz = newnnnnnnAdjZ - (z0 + vz0 * timeStep);

        // Net velocity change from all seven kicks.
        deltas.dvx = newnnnnnnVx - vx0;
        deltas.dvy = newnnnnnnVy - vy0;
        deltas.dvz = newnnnnnnVz - vz0;
    }
}
