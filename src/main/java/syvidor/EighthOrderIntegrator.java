/*
 * Advances the relative state of body2 with respect to body1 over one timeStep by alternating
 * position drifts and velocity kicks, where each kick adds a weighted multiple of -pairMetric *
 * timeStep * r / |r|^3 to the relative velocity. Sixteen drifts and fifteen kicks run in a fixed
 * order, and their weights are laid out so the sequence reads the same from both ends. The result
 * goes into the inherited deltas field in two parts: the offset of the final position from plain
 * straight-line motion, and the change in velocity.
 */
package syvidor;

public final class EighthOrderIntegrator extends NumericalInteraction {
    /**
     * Seven free kick weights, read last to first into coefficientOne through coefficientSeven.
     * The central weight and the mirrored second half are derived from them, so editing one entry
     * also shifts the central weight, its mirror partner and every drift that averages them.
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

    /**
     * Kick weights one to seven take the base entries in reverse, so coefficientOne is
     * 0.629030650210433 and coefficientSeven is 0.311790812418427.
     */
    public static final double coefficientOne = baseWeights[6];
    public static final double coefficientTwo = baseWeights[5];
    public static final double coefficientThree = baseWeights[4];
    public static final double coefficientFour = baseWeights[3];
    public static final double coefficientFive = baseWeights[2];
    public static final double coefficientSix = baseWeights[1];
    public static final double coefficientSeven = baseWeights[0];
    /**
     * Chosen so the fifteen kick weights sum to exactly 1. The seven base entries sum to about
     * -0.329495, so this is 1 - 2 * (-0.329495), about 1.658991. Static fields initialize in
     * textual order, so every constant it reads must be declared above it.
     */
    public static final double coefficientEight = 1 - 2 *
            (coefficientOne + coefficientTwo + coefficientThree + coefficientFour + coefficientFive + coefficientSix + coefficientSeven);
    /**
     * Kick weights nine to fifteen mirror one to seven around coefficientEight, giving the
     * palindrome One, Two, ..., Seven, Eight, Seven, ..., One.
     */
    public static final double coefficientNine = coefficientSeven;
    public static final double coefficientTen = coefficientSix;
    public static final double coefficientEleven = coefficientFive;
    public static final double coefficientTwelve = coefficientFour;
    public static final double coefficientThirteen = coefficientThree;
    public static final double coefficientFourteen = coefficientTwo;
    public static final double coefficientFifteen = coefficientOne;

    /**
     * The two outer drift weights are half of the end kick weights, and each inner one averages
     * the two kicks it sits between. The sum counts every kick weight twice at one half, so the
     * sixteen drifts total exactly timeStep. Several drifts are negative and move the position
     * backward for that stage. For example, coefficientTwentyOne = 0.5 * (-1.678969 + -1.559468),
     * about -1.619219.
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
     * Drift and kick alternate on local copies of the relative position r and velocity v. Each
     * kick reads the position from the drift just before it, so reordering the stages changes the
     * result.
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
        // Everything below works on body2 minus body1, so swapping the two bodies flips the sign
        // of every delta.
        final double dy = body2.getY() - body1.getY();
        final double dz = body2.getZ() - body1.getZ();

        final double dvx = body2.getVx() - body1.getVx();
        final double dvy = body2.getVy() - body1.getVy();
        final double dvz = body2.getVz() - body1.getVz();

        // 输入校验
        assert body1 != body2;
        // These checks run only with assertions enabled and cover only the starting separation. A
        // separation that reaches zero at any stage makes that kick divide by zero.
        assert dx != 0.0 || dy != 0.0 || dz != 0.0;
        assert timeStep >= 0;

        //初始变量记录
        final double x0 = dx;
        // The starting relative state is kept so the final deltas can be measured against
        // straight-line motion from it.
        final double y0 = dy;
        final double z0 = dz;

        final double vx0 = dvx;
        final double vy0 = dvy;
        final double vz0 = dvz;

        // This factor is shared by every kick. With timeStep 0 it is zero, so all kicks and drifts
        // vanish and every delta comes out 0.
        final double kickScale = -mass * timeStep;

        // Step A1
        double drift1 = coefficientSixteen * timeStep;
        // Step A1 opens with the half-weight drift coefficientSixteen, so the first kick sees the
        // position a fraction of the step ahead of the start.
        double rx1 = dx + drift1 * dvx;
        double ry1 = dy + drift1 * dvy;
        double rz1 = dz + drift1 * dvz;
        double distSq1 = rx1 * rx1 + ry1 * ry1 + rz1 * rz1;

        // The factor weight * kickScale / |r|^3, multiplied by r, gives a velocity change along r
        // whose size falls off as 1 / |r|^2. The product sqrt(distSq) * distSq forms |r|^3 from a
        // single square root.
        double kick1 = coefficientOne * kickScale / (Math.sqrt(distSq1) * distSq1);

        double vx1 = dvx + kick1 * rx1;
        double vy1 = dvy + kick1 * ry1;
        double vz1 = dvz + kick1 * rz1;

        // Step A2
        double drift2 = coefficientSeventeen * timeStep;

        double rx2 = rx1 + drift2 * vx1;
        double ry2 = ry1 + drift2 * vy1;
        double rz2 = rz1 + drift2 * vz1;

        double distSq2 = rx2 * rx2 + ry2 * ry2 + rz2 * rz2;

        double kick2 = coefficientTwo * kickScale / (Math.sqrt(distSq2) * distSq2);

        double vx2 = vx1 + kick2 * rx2;
        double vy2 = vy1 + kick2 * ry2;
        double vz2 = vz1 + kick2 * rz2;

        // Step A3
        double drift3 = coefficientEighteen * timeStep;

        double rx3 = rx2 + drift3 * vx2;
        double ry3 = ry2 + drift3 * vy2;
        double rz3 = rz2 + drift3 * vz2;

        double distSq3 = rx3 * rx3 + ry3 * ry3 + rz3 * rz3;

        double kick3 = coefficientThree * kickScale / (Math.sqrt(distSq3) * distSq3);

        double vx3 = vx2 + kick3 * rx3;
        double vy3 = vy2 + kick3 * ry3;
        double vz3 = vz2 + kick3 * rz3 ;

        // Step A4
        double drift4 = coefficientNineteen * timeStep;

        double rx4 = rx3 + drift4 * vx3;
        double ry4 = ry3 + drift4 * vy3;
        double rz4 = rz3 + drift4 * vz3;

        double distSq4 = rx4 * rx4 + ry4 * ry4 + rz4 * rz4;

        double kick4 = coefficientFour * kickScale / (Math.sqrt(distSq4) * distSq4);

        double vx4 = vx3 + kick4 * rx4;
        double vy4 = vy3 + kick4 * ry4;
        double vz4 = vz3 + kick4 * rz4 ;

        // Step A5
        double drift5 = coefficientTwenty * timeStep;

        double rx5 = rx4 + drift5 * vx4;
        double ry5 = ry4 + drift5 * vy4;
        double rz5 = rz4 + drift5 * vz4;

        double distSq5 = rx5 * rx5 + ry5 * ry5 + rz5 * rz5;

        double kick5 = coefficientFive * kickScale / (Math.sqrt(distSq5) * distSq5);

        double vx5 = vx4 + kick5 * rx5;
        double vy5 = vy4 + kick5 * ry5;
        double vz5 = vz4 + kick5 * rz5 ;

        // Step A6
        double drift6 = coefficientTwentyOne * timeStep;

        double rx6 = rx5 + drift6 * vx5;
        double ry6 = ry5 + drift6 * vy5;
        double rz6 = rz5 + drift6 * vz5;

        double distSq6 = rx6 * rx6 + ry6 * ry6 + rz6 * rz6;

        double kick6 = coefficientSix * kickScale / (Math.sqrt(distSq6) * distSq6);

        double vx6 = vx5 + kick6 * rx6;
        double vy6 = vy5 + kick6 * ry6;
        double vz6 = vz5 + kick6 * rz6 ;

        // Step A7
        double drift7 = coefficientTwentyTwo * timeStep;

        double rx7 = rx6 + drift7 * vx6;
        double ry7 = ry6 + drift7 * vy6;
        double rz7 = rz6 + drift7 * vz6;

        double distSq7 = rx7 * rx7 + ry7 * ry7 + rz7 * rz7;

        double kick7 = coefficientSeven * kickScale / (Math.sqrt(distSq7) * distSq7);

        double vx7 = vx6 + kick7 * rx7;
        double vy7 = vy6 + kick7 * ry7;
        double vz7 = vz6 + kick7 * rz7 ;

        // Step A8
        double drift8 = coefficientTwentyThree * timeStep;

        double rx8 = rx7 + drift8 * vx7;
        double ry8 = ry7 + drift8 * vy7;
        double rz8 = rz7 + drift8 * vz7;

        double distSq8 = rx8 * rx8 + ry8 * ry8 + rz8 * rz8;

        // The central kick is the only one without a mirror partner; it uses coefficientEight,
        // about 1.658991.
        double kick8 = coefficientEight * kickScale / (Math.sqrt(distSq8) * distSq8);

        double vx8 = vx7 + kick8 * rx8;
        double vy8 = vy7 + kick8 * ry8;
        double vz8 = vz7 + kick8 * rz8 ;

        // Step A9
        double drift9 = coefficientTwentyFour * timeStep;

        double rx9 = rx8 + drift9 * vx8;
        double ry9 = ry8 + drift9 * vy8;
        double rz9 = rz8 + drift9 * vz8;

        double distSq9 = rx9 * rx9 + ry9 * ry9 + rz9 * rz9;

        double kick9 = coefficientNine * kickScale / (Math.sqrt(distSq9) * distSq9);

        double vx9 = vx8 + kick9 * rx9;
        double vy9 = vy8 + kick9 * ry9;
        double vz9 = vz8 + kick9 * rz9 ;

        // Step A10
        double drift10 = coefficientTwentyFive * timeStep;

        double rx10 = rx9 + drift10 * vx9;
        double ry10 = ry9 + drift10 * vy9;
        double rz10 = rz9 + drift10 * vz9;

        double distSq10 = rx10 * rx10 + ry10 * ry10 + rz10 * rz10;

        double kick10 = coefficientTen * kickScale / (Math.sqrt(distSq10) * distSq10);

        double vx10 = vx9 + kick10 * rx10;
        double vy10 = vy9 + kick10 * ry10;
        double vz10 = vz9 + kick10 * rz10 ;

        // Step A11
        double drift11 = coefficientTwentySix * timeStep;

        double rx11 = rx10 + drift11 * vx10;
        double ry11 = ry10 + drift11 * vy10;
        double rz11 = rz10 + drift11 * vz10;

        double distSq11 = rx11 * rx11 + ry11 * ry11 + rz11 * rz11;

        double kick11 = coefficientEleven * kickScale / (Math.sqrt(distSq11) * distSq11);

        double vx11 = vx10 + kick11 * rx11;
        double vy11 = vy10 + kick11 * ry11;
        double vz11 = vz10 + kick11 * rz11 ;

        // Step A12
        double drift12 = coefficientTwentySeven * timeStep;

        double rx12 = rx11 + drift12 * vx11;
        double ry12 = ry11 + drift12 * vy11;
        double rz12 = rz11 + drift12 * vz11;

        double distSq12 = rx12 * rx12 + ry12 * ry12 + rz12 * rz12;

        double kick12 = coefficientTwelve * kickScale / (Math.sqrt(distSq12) * distSq12);

        double vx12 = vx11 + kick12 * rx12;
        double vy12 = vy11 + kick12 * ry12;
        double vz12 = vz11 + kick12 * rz12 ;

        // Step A13
        double drift13 = coefficientTwentyEight * timeStep;

        double rx13 = rx12 + drift13 * vx12;
        double ry13 = ry12 + drift13 * vy12;
        double rz13 = rz12 + drift13 * vz12;

        double distSq13 = rx13 * rx13 + ry13 * ry13 + rz13 * rz13;

        double kick13 = coefficientThirteen * kickScale / (Math.sqrt(distSq13) * distSq13);

        double vx13 = vx12 + kick13 * rx13;
        double vy13 = vy12 + kick13 * ry13;
        double vz13 = vz12 + kick13 * rz13 ;

        // Step A14
        double drift14 = coefficientTwentyNine * timeStep;

        double rx14 = rx13 + drift14 * vx13;
        double ry14 = ry13 + drift14 * vy13;
        double rz14 = rz13 + drift14 * vz13;

        double distSq14 = rx14 * rx14 + ry14 * ry14 + rz14 * rz14;

        double kick14 = coefficientFourteen * kickScale / (Math.sqrt(distSq14) * distSq14);

        double vx14 = vx13 + kick14 * rx14;
        double vy14 = vy13 + kick14 * ry14;
        double vz14 = vz13 + kick14 * rz14 ;

        // Step A15
        double drift15 = coefficientThirty * timeStep;

        double rx15 = rx14 + drift15 * vx14;
        double ry15 = ry14 + drift15 * vy14;
        double rz15 = rz14 + drift15 * vz14;

        double distSq15 = rx15 * rx15 + ry15 * ry15 + rz15 * rz15;

        double kick15 = coefficientFifteen * kickScale / (Math.sqrt(distSq15) * distSq15);

        double vx15 = vx14 + kick15 * rx15;
        double vy15 = vy14 + kick15 * ry15;
        double vz15 = vz14 + kick15 * rz15 ;

        // Step A16
        double drift16 = coefficientThirtyOne * timeStep;

        // The final drift has no kick after it, which is why the velocity result comes from vx15.
        double rx16 = rx15 + drift16 * vx15;
        double ry16 = ry15 + drift16 * vy15;
        double rz16 = rz15 + drift16 * vz15;


        // The free-motion prediction x0 + vx0 * timeStep is subtracted here. Because the drift
        // weights total 1, zero mass leaves no kicks, and these deltas come out 0 up to rounding.
        deltas.dx = rx16 - (x0 + vx0 * timeStep);
        deltas.dy = ry16 - (y0 + vy0 * timeStep);
        deltas.dz = rz16 - (z0 + vz0 * timeStep);

        // Drifts leave velocity unchanged, so this is the net change from the fifteen kicks alone.
        deltas.dvx = vx15 - vx0;
        deltas.dvy = vy15 - vy0;
        deltas.dvz = vz15 - vz0;
    }
}
