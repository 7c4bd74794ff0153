/*
 * Advances the relative state of body2 with respect to body1 over one timeStep through four drifts
 * and three kicks. It then writes the departure from straight-line motion and the velocity change
 * into the inherited deltas field.
 */
package syvidor;

// Forest-Ruth 辛积分器
public final class ForestRuthIntegrator extends NumericalInteraction {
    public static final double forwardWeight; // 正向步长
    public static final double backwardWeight; // 反向步长
    public static final double middleWeight; // 中间步长

    /**
     * Drift weights are half the first kick weight, the average of each adjacent pair of kicks,
     * and half the last. They sum to 2 * forwardWeight + backwardWeight = 1 for any base.
     */
    public static final double halfStepA;
    public static final double halfStepB;
    public static final double halfStepC;
    public static final double halfStepD;

    static {
        final double base = MathUtil.cbrt(2.0);
        forwardWeight = 1 / (2 - base);
        // This makes the three kick weights sum to 1 whatever MathUtil.cbrt returns. With a base
        // near 1.26, forwardWeight is about 1.351207 and this is about -1.702414, which gives a
        // backward kick.
        backwardWeight = 1 - (2 * forwardWeight);
        middleWeight = forwardWeight;

        halfStepA = 0.5 * forwardWeight;
        // The two inner drifts come out equal because middleWeight equals forwardWeight: about 0.5
        // * (1.351207 - 1.702414) = -0.175604.
        halfStepB = 0.5 * (forwardWeight + backwardWeight);
        halfStepC = 0.5 * (backwardWeight + middleWeight);
        halfStepD = 0.5 * middleWeight;
    }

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
    assert dx != 0.0 || dy != 0.0 || dz != 0.0;
    assert timeStep >= 0;
      
    final double x0 = dx;
    final double y0 = dy;
    final double z0 = dz;
    
    final double vx0 = dvx;
    final double vy0 = dvy;
    final double vz0 = dvz;

    // The sign is negative because the kick pulls the relative position back toward zero. Each
    // kick adds weight * kickScale * r / |r|^3 to the velocity.
    final double kickScale = -mass * timeStep;

    // 第一步
    final double drift1 = halfStepA * timeStep;

    // 修正
    final double rx1 = dx + dvx * drift1;
    final double ry1 = dy + dvy * drift1;
    final double rz1 = dz + dvz * drift1;

    final double distSq1 = rx1 * rx1 + ry1 * ry1 + rz1 * rz1;

    // A separation of zero at any stage makes this divide by zero.
    final double kick1 = forwardWeight * kickScale / (Math.sqrt(distSq1) * distSq1);

    final double vx1 = dvx + kick1 * rx1;
    final double vy1 = dvy + kick1 * ry1;
    final double vz1 = dvz + kick1 * rz1;

    // 第二步
    final double drift2 = halfStepB * timeStep;

    final double rx2 = rx1 + drift2 * vx1;
    final double ry2 = ry1 + drift2 * vy1;
    final double rz2 = rz1 + drift2 * vz1;

    final double distSq2 = rx2 * rx2 + ry2 * ry2 + rz2 * rz2;

    final double kick2 = backwardWeight * kickScale / (Math.sqrt(distSq2) * distSq2);

    final double vx2 = vx1 + kick2 * rx2;
    final double vy2 = vy1 + kick2 * ry2;
    final double vz2 = vz1 + kick2 * rz2;

    // 第三步
    final double drift3 = halfStepC * timeStep;

    final double rx3 = rx2 + drift3 * vx2;
    final double ry3 = ry2 + drift3 * vy2;
    final double rz3 = rz2 + drift3 * vz2;

    final double distSq3 = rx3 * rx3 + ry3 * ry3 + rz3 * rz3;

    final double kick3 = middleWeight * kickScale / (Math.sqrt(distSq3) * distSq3);

    final double vx3 = vx2 + kick3 * rx3;
    final double vy3 = vy2 + kick3 * ry3;
    final double vz3 = vz2 + kick3 * rz3;

    // 第四步
    final double drift4 = halfStepD * timeStep;

    final double rx4 = rx3 + drift4 * vx3;
    final double ry4 = ry3 + drift4 * vy3;
    final double rz4 = rz3 + drift4 * vz3;  
      
    // Because the drifts sum to 1, zero mass leaves these at 0 up to rounding.
    deltas.dx = rx4 - (x0 + vx0 * timeStep);
    deltas.dy = ry4 - (y0 + vy0 * timeStep);
    deltas.dz = rz4 - (z0 + vz0 * timeStep);

    // vx3 is the velocity after the last kick; the closing drift does not change it.
    deltas.dvx = vx3 - vx0;
    deltas.dvy = vy3 - vy0;
    deltas.dvz = vz3 - vz0;
  }
}
