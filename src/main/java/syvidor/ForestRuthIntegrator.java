package syvidor;

// Forest-Ruth 辛积分器
public final class ForestRuthIntegrator extends NumericalInteraction {
    /**
     * The three weights sum to 1, so the substeps together advance exactly one timeStep. With base
     * ≈ 1.2599: forwardWeight ≈ 1.3512, backwardWeight ≈ -1.7024, middleWeight ≈ 1.3512.
     */
    public static final double forwardWeight; // 正向步长
    public static final double backwardWeight; // 反向步长
    public static final double middleWeight; // 中间步长

    /**
     * The position sub-steps are half-sums of neighbouring weights: A ≈ 0.6756, B = C ≈ -0.1756, D
     * ≈ 0.6756. They also sum to 1. The negative B and C move the position backwards in time.
     */
    public static final double halfStepA;
    public static final double halfStepB;
    public static final double halfStepC;
    public static final double halfStepD;

    static {
        final double base = MathUtil.cbrt(2.0);
        // The weight formula needs 2 - base to be nonzero, which holds because the cube root of 2
        // is about 1.26.
        forwardWeight = 1 / (2 - base);
        backwardWeight = 1 - (2 * forwardWeight);
        middleWeight = forwardWeight;

        halfStepA = 0.5 * forwardWeight;
        halfStepB = 0.5 * (forwardWeight + backwardWeight);
        halfStepC = 0.5 * (backwardWeight + middleWeight);
        halfStepD = 0.5 * middleWeight;
    }

  /**
   * Advances the relative position and velocity of body2 against body1 by one step, using a
   * drift-kick sequence. It stores only the deviation from free straight-line motion in deltas.
   * With timeStep 0, every delta is 0.
   */
  @Override
  protected final void computeDeltas(
      final Body body1,
      final Body body2,
      final double timeStep) {
    // 质量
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
    // Only the starting separation is checked. A later substep that lands exactly on zero distance
    // would divide by zero and give infinite or NaN deltas.
    assert dx != 0.0 || dy != 0.0 || dz != 0.0;
    assert timeStep >= 0;
      
    final double x0 = dx;
    final double y0 = dy;
    final double z0 = dz;
    
    final double vx0 = dvx;
    final double vy0 = dvy;
    final double vz0 = dvz;

    // The sign is negative because the kick pulls the relative position back toward zero. Each
    // kick adds weight * factorA * r / |r|^3 to the velocity.
    final double factorA = -mass * timeStep;

    // 第一步
    final double tempHA = halfStepA * timeStep;

    // 修正
    final double adjX = dx + dvx * tempHA;
    final double adjY = dy + dvy * tempHA;
    final double adjZ = dz + dvz * tempHA;

    final double distSqrt = adjX * adjX + adjY * adjY + adjZ * adjZ;

    // Math.sqrt(d2) * d2 is |r|^3. The inverse-cube factor scales the vector r into an
    // inverse-square pull.
    final double invertDist = forwardWeight * factorA / (Math.sqrt(distSqrt) * distSqrt);

    final double newVx = dvx + invertDist * adjX;
    final double newVy = dvy + invertDist * adjY;
    final double newVz = dvz + invertDist * adjZ;

    // 第二步
    final double tempHB = halfStepB * timeStep;

    final double newAdjX = adjX + tempHB * newVx;
    final double newAdjY = adjY + tempHB * newVy;
    final double newAdjZ = adjZ + tempHB * newVz;

    final double newDistSqrt = newAdjX * newAdjX + newAdjY * newAdjY + newAdjZ * newAdjZ;

    final double newInvertDist = backwardWeight * factorA / (Math.sqrt(newDistSqrt) * newDistSqrt);

    final double newnVx = newVx + newInvertDist * newAdjX;
    final double newnVy = newVy + newInvertDist * newAdjY;
    final double newnVz = newVz + newInvertDist * newAdjZ;

    // 第三步
    final double tempHC = halfStepC * timeStep;

    final double nadjX = newAdjX + tempHC * newnVx;
    final double nadjY = newAdjY + tempHC * newnVy;
    final double nadjZ = newAdjZ + tempHC * newnVz;

    final double nnewDistSqrt = nadjX * nadjX + nadjY * nadjY + nadjZ * nadjZ;

    final double nnewInvertDist = middleWeight * factorA / (Math.sqrt(nnewDistSqrt) * nnewDistSqrt);

    final double nnnewVx = newnVx + nnewInvertDist * nadjX;
    final double nnnewVy = newnVy + nnewInvertDist * nadjY;
    final double nnnewVz = newnVz + nnewInvertDist * nadjZ;

    // 第四步
    final double tempHD = halfStepD * timeStep;

    final double newnadjX = nadjX + tempHD * nnnewVx;
    final double newnadjY = nadjY + tempHD * nnnewVy;
    final double newnadjZ = nadjZ + tempHD * nnnewVz;  
      
    // Subtracts straight-line motion from the starting state. A pair with no pull (mass 0)
    // therefore gives zero position deltas.
    deltas.dx = newnadjX - (x0 + vx0 * timeStep);
    deltas.dy = newnadjY - (y0 + vy0 * timeStep);
    deltas.dz = newnadjZ - (z0 + vz0 * timeStep);

    // The velocity delta is the sum of the three kicks, applied at the three intermediate
    // positions.
    deltas.dvx = nnnewVx - vx0;
    deltas.dvy = nnnewVy - vy0;
    deltas.dvz = nnnewVz - vz0;
  }
}
