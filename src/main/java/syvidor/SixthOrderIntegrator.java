/*
 * Advances the relative state of body2 with respect to body1 over one timeStep through eight
 * drifts and seven kicks. Each kick adds a weighted multiple of -pairMetric * timeStep * r / |r|^3
 * to the relative velocity, and the weights are symmetric about the fourth kick. The result goes
 * into the inherited deltas field as the position offset from straight-line motion and the
 * velocity change.
 */
package syvidor;

public final class SixthOrderIntegrator extends NumericalInteraction {
    /**
     * Three free kick weights, taken last to first as coefficientOne to coefficientThree; the
     * central and mirrored weights are derived from them.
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
     * Set so the seven kick weights sum to 1. The base entries sum to about -0.157593, giving 1 +
     * 0.315186, about 1.315186.
     */
    public static final double coefficientFour = 1 - 2 * (coefficientOne + coefficientTwo + coefficientThree);
    /**
     * Weights five to seven mirror three to one around coefficientFour.
     */
    public static final double coefficientFive = coefficientThree;
    public static final double coefficientSix = coefficientTwo;
    public static final double coefficientSeven = coefficientOne;

    /**
     * Drift weights are half the end kicks and averages of neighbouring kicks, so they also sum to
     * 1. Some are negative: coefficientTen = 0.5 * (0.235573 - 1.177680), about -0.471053, gives a
     * backward drift.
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
     * Local copies of r and v are updated in strict drift-then-kick order, each kick reading the
     * position from the drift just before it.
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
        // These checks run only with assertions enabled, and only for the starting separation.
        assert dx != 0.0 || dy != 0.0 || dz != 0.0;
        assert timeStep >= 0;

        //初始变量记录
        final double x0 = dx;
        final double y0 = dy;
        final double z0 = dz;

        final double vx0 = dvx;
        final double vy0 = dvy;
        final double vz0 = dvz;

        // With timeStep 0 this is zero, as are all drifts, so every delta below is 0.
        final double kickScale = -mass * timeStep;

        // Step A1
        double drift1 = coefficientEight * timeStep;
        double rx1 = dx + drift1 * dvx;
        double ry1 = dy + drift1 * dvy;
        double rz1 = dz + drift1 * dvz;
        double distSq1 = rx1 * rx1 + ry1 * ry1 + rz1 * rz1;

        // The factor weight * kickScale / |r|^3, multiplied by r, gives a change along r whose
        // size falls off as 1 / |r|^2. A zero separation at any stage divides by zero.
        double kick1 = coefficientOne * kickScale / (Math.sqrt(distSq1) * distSq1);

        double vx1 = dvx + kick1 * rx1;
        double vy1 = dvy + kick1 * ry1;
        double vz1 = dvz + kick1 * rz1;

        // Step A2
        double drift2 = coefficientNine * timeStep;

        double rx2 = rx1 + drift2 * vx1;
        double ry2 = ry1 + drift2 * vy1;
        double rz2 = rz1 + drift2 * vz1;

        double distSq2 = rx2 * rx2 + ry2 * ry2 + rz2 * rz2;

        double kick2 = coefficientTwo * kickScale / (Math.sqrt(distSq2) * distSq2);

        double vx2 = vx1 + kick2 * rx2;
        double vy2 = vy1 + kick2 * ry2;
        double vz2 = vz1 + kick2 * rz2;

        // Step A3
        double drift3 = coefficientTen * timeStep;

        double rx3 = rx2 + drift3 * vx2;
        double ry3 = ry2 + drift3 * vy2;
        double rz3 = rz2 + drift3 * vz2;

        double distSq3 = rx3 * rx3 + ry3 * ry3 + rz3 * rz3;

        double kick3 = coefficientThree * kickScale / (Math.sqrt(distSq3) * distSq3);

        double vx3 = vx2 + kick3 * rx3;
        double vy3 = vy2 + kick3 * ry3;
        double vz3 = vz2 + kick3 * rz3 ;

        // Step A4
        double drift4 = coefficientEleven * timeStep;

        double rx4 = rx3 + drift4 * vx3;
        double ry4 = ry3 + drift4 * vy3;
        double rz4 = rz3 + drift4 * vz3;

        double distSq4 = rx4 * rx4 + ry4 * ry4 + rz4 * rz4;

        // The central kick has no mirror partner; it uses coefficientFour, about 1.315186.
        double kick4 = coefficientFour * kickScale / (Math.sqrt(distSq4) * distSq4);

        double vx4 = vx3 + kick4 * rx4;
        double vy4 = vy3 + kick4 * ry4;
        double vz4 = vz3 + kick4 * rz4 ;

        // Step A5
        double drift5 = coefficientTwelve * timeStep;

        double rx5 = rx4 + drift5 * vx4;
        double ry5 = ry4 + drift5 * vy4;
        double rz5 = rz4 + drift5 * vz4;

        double distSq5 = rx5 * rx5 + ry5 * ry5 + rz5 * rz5;

        double kick5 = coefficientFive * kickScale / (Math.sqrt(distSq5) * distSq5);

        double vx5 = vx4 + kick5 * rx5;
        double vy5 = vy4 + kick5 * ry5;
        double vz5 = vz4 + kick5 * rz5 ;

        // Step A6
        double drift6 = coefficientThirteen * timeStep;

        double rx6 = rx5 + drift6 * vx5;
        double ry6 = ry5 + drift6 * vy5;
        double rz6 = rz5 + drift6 * vz5;

        double distSq6 = rx6 * rx6 + ry6 * ry6 + rz6 * rz6;

        double kick6 = coefficientSix * kickScale / (Math.sqrt(distSq6) * distSq6);

        double vx6 = vx5 + kick6 * rx6;
        double vy6 = vy5 + kick6 * ry6;
        double vz6 = vz5 + kick6 * rz6 ;

        // Step A7
        double drift7 = coefficientFourteen * timeStep;

        double rx7 = rx6 + drift7 * vx6;
        double ry7 = ry6 + drift7 * vy6;
        double rz7 = rz6 + drift7 * vz6;

        double distSq7 = rx7 * rx7 + ry7 * ry7 + rz7 * rz7;

        double kick7 = coefficientSeven * kickScale / (Math.sqrt(distSq7) * distSq7);

        double vx7 = vx6 + kick7 * rx7;
        double vy7 = vy6 + kick7 * ry7;
        double vz7 = vz6 + kick7 * rz7 ;

        // Step A8
        double drift8 = coefficientFifteen * timeStep;

        // The last drift has no kick after it, so the velocity deltas use vx7.
        double rx8 = rx7 + drift8 * vx7;
        double ry8 = ry7 + drift8 * vy7;
        double rz8 = rz7 + drift8 * vz7;

        // Subtracting x0 + vx0 * timeStep leaves only the kicks' effect, since the drift weights
        // total timeStep.
        deltas.dx = rx8 - (x0 + vx0 * timeStep);
        deltas.dy = ry8 - (y0 + vy0 * timeStep);
        deltas.dz = rz8 - (z0 + vz0 * timeStep);

        // This is the net velocity change from the seven kicks.
        deltas.dvx = vx7 - vx0;
        deltas.dvy = vy7 - vy0;
        deltas.dvz = vz7 - vz0;
    }
}
