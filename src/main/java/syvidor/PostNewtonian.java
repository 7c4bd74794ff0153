/*
 * Computes a correction acceleration from a sun's position relative to pb, sampled at three times,
 * and splits it between pb and ps. applyCorrection first rotates the ps offset from pb into pb's
 * frame. For each sample it saves the three particles, advances them through stats, reads the sun
 * and pb positions, then restores them. Each sample gives a weighted term over the fifth power of
 * its sun distance. The sum is rotated back and added to the acceleration accumulators of ps and,
 * with opposite sign, of pb.
 */
package syvidor;

public final class PostNewtonian
{ private ForceModel forceModel = new KeplerPropagator();
          private SimulationStats stats = new SimulationStats();
    /**
     * v1 and accelSum are scratch vectors overwritten on every call, so they carry nothing between
     * calls.
     */
    private Vector3 v1 = new Vector3();
    private Vector3 accelSum = new Vector3();
    private int stepCount = 0;
    private double elapsedTime = 0;

   /**
    * earthGm and moonGm are only used in the ratios (earthGm+moonGm)/earthGm and
    * moonGm/(earthGm+moonGm), so their shared scale factor cancels out.
    */
   private static final double earthGm;
   private static final double moonGm;
   // Rotations applied to the sun's offset at each of the three sample times.
   private static final double rot1xx;
   private static final double rot1xy;
   private static final double rot1yx;
   private static final double rot1yy;
   private static final double rot2xx;
   private static final double rot2xy;
   private static final double rot2yx;
   private static final double rot2yy;
   private static final double rot3xx;
   private static final double rot3xy;
   private static final double rot3yx;
   private static final double rot3yy;

   /**
    * Each quartet forms a 2-D rotation [[c, s], [-s, c]] about z. The first angle is zero, so the
    * first rotation leaves u and w equal to the x and y components.
    */
   static
   {
      final double sunMass = 0.0002959122082855911*MathUtil.cube(Simulation.AU)/MathUtil.square(86400.0);
      earthGm = 8.887692445125634e-10*MathUtil.cube(Simulation.AU)/MathUtil.square(86400.0);
      moonGm = 1.093189450742374e-11*MathUtil.cube(Simulation.AU)/MathUtil.square(86400.0);
      rot1xx = MathUtil.cos(-0.0);
      rot1xy = MathUtil.sin(-0.0);
      rot1yx = -rot1xy;
      rot1yy = rot1xx;
      rot2xx = MathUtil.cos(-0.04639113750300221);
      rot2xy = MathUtil.sin(-0.04639113750300221);
      rot2yx = -rot2xy;
      rot2yy = rot2xx;
      rot3xx = MathUtil.cos(-0.015973360486081126);
      rot3xy = MathUtil.sin(-0.015973360486081126);
      rot3yx = -rot3xy;
      rot3yy = rot3xx;
   }

   protected final void finalize() throws Throwable { super.finalize(); }
   public final String toString() { return getClass().getName(); }

   public final void applyCorrection
   (
      Particle pa,
      Particle pb,
      Particle ps,
      Particle sun,
      double dt,
      boolean reverse
   )
   {
      // The frame is updated by dt before its matrices are read, so forward and backward both come
      // from the updated frame.
      final Frame frame = pb.frame; frame.update(dt);
      final Matrix3 forward = frame.getForward();
      final Matrix3 backward = frame.getBackward();
      // This is the offset of ps from pb, rotated into the frame; x, y and z below are its
      // components there.
      v1.set(ps.getX(), ps.getY(), ps.getZ());
      v1.subtract(pb.getX(), pb.getY(), pb.getZ());
      v1.accept(forward);
      final double x = v1.x;
      final double y = v1.y;
      final double z = v1.z;
      final double xyxy = x*x+y*y;
      final double zz = z*z;
      // r is the squared length, so r5 is the fifth power of the length: for offset (3, 4, 0), r =
      // 25 and r5 = 25*25*5 = 3125.
      final double r = xyxy+zz;
      final double rinv = 1/r;
      final double r5 = r*r*Math.sqrt(r);
      // srscale falls off as the fifth power of the ps distance and is shared by all three terms.
      final double srscale = 1.5*((earthGm+moonGm)/earthGm)*sun.mass*1.0555261062078843E34/r5;
      // Sample the sun's offset from pb after advancing by three different times.
      final double dt1 = reverse ? 5529.6 : -5529.6;
      // The three particles are saved before the advance and restored after the positions are
      // copied out. Each sample therefore starts from the same positions and velocities, and the
      // call leaves them as they were.
      pa.saveState(); pb.saveState(); ps.saveState(); stats.advance(pa, pb, ps, dt1);
      final double sunX1 = sun.getX();
      final double sunY1 = sun.getY();
      final double sunZ1 = sun.getZ();
      final double pbX1 = pb.getX();
      final double pbY1 = pb.getY();
      final double pbZ1 = pb.getZ();
      pa.restoreState(); pb.restoreState(); ps.restoreState();
      // The sun's offset from pb at this sample time is rotated into the frame, then by the
      // sample's own rotation.
      v1.set(sunX1, sunY1, sunZ1); v1.subtract(pbX1, pbY1, pbZ1); v1.accept(forward);
      final double u1 = rot1xx*v1.x+rot1xy*v1.y;
      final double w1 = rot1yx*v1.x+rot1yy*v1.y;
      final double h1 = v1.z;
      final double uw1 = u1*u1+w1*w1;
      final double hh1 = h1*h1;
      // As above, r1 is a squared length and r15 is the fifth power of the sun distance.
      final double r1 = uw1+hh1;
      final double r15 = r1*r1*Math.sqrt(r1);
      final double dot1 = 5.0*(zz*hh1+xyxy*0.5*uw1)*rinv-r1;
      final double ax1 = uw1*x-dot1*x;
      final double ay1 = uw1*y-dot1*y;
      final double az1 = hh1*2.0*z-dot1*z;
      final double scale1 = srscale*0.335/r15;
      final double sumX1 = 0.0+scale1*ax1;
      final double sumY1 = 0.0+scale1*ay1;
      final double sumZ1 = 0.0+scale1*az1;
      // reverse flips the sign of each sample time. When reverse is false, dt1 is negative while
      // dt2 and dt3 are positive.
      final double dt2 = reverse ? -3801.599999999999 : 3801.599999999999;
      pa.saveState(); pb.saveState(); ps.saveState(); stats.advance(pa, pb, ps, dt2);
      final double sunX2 = sun.getX();
      final double sunY2 = sun.getY();
      final double sunZ2 = sun.getZ();
      final double pbX2 = pb.getX();
      final double pbY2 = pb.getY();
      final double pbZ2 = pb.getZ();
      pa.restoreState(); pb.restoreState(); ps.restoreState();
      v1.set(sunX2, sunY2, sunZ2); v1.subtract(pbX2, pbY2, pbZ2); v1.accept(forward);
      final double u2 = rot2xx*v1.x+rot2xy*v1.y;
      final double w2 = rot2yx*v1.x+rot2yy*v1.y;
      final double h2 = v1.z;
      final double r2 = u2*u2+w2*w2+h2*h2;
      final double r25 = r2*r2*Math.sqrt(r2);
      final double dot2 = x*u2+y*w2;
      final double dotscale = z*10.0*h2*dot2*rinv;
      final double ax2 = z*2.0*h2*u2-dotscale*x;
      final double ay2 = z*2.0*h2*w2-dotscale*y;
      final double az2 = dot2*2.0*h2-dotscale*z;
      final double scale2 = srscale*0.32/r25;
      final double sumX2 = sumX1+scale2*ax2;
      final double sumY2 = sumY1+scale2*ay2;
      final double sumZ2 = sumZ1+scale2*az2;
      final double dt3 = reverse ? -8640.0 : 8640.0;
      pa.saveState(); pb.saveState(); ps.saveState(); stats.advance(pa, pb, ps, dt3);
      final double sunX3 = sun.getX();
      final double sunY3 = sun.getY();
      final double sunZ3 = sun.getZ();
      final double pbX3 = pb.getX();
      final double pbY3 = pb.getY();
      final double pbZ3 = pb.getZ();
      pa.restoreState(); pb.restoreState(); ps.restoreState();
      v1.set(sunX3, sunY3, sunZ3); v1.subtract(pbX3, pbY3, pbZ3); v1.accept(forward);
      final double u3 = rot3xx*v1.x+rot3xy*v1.y;
      final double w3 = rot3yx*v1.x+rot3yy*v1.y;
      final double h3 = v1.z;
      final double uw3 = u3*u3+w3*w3;
      final double r3 = uw3+h3*h3;
      final double r35 = r3*r3*Math.sqrt(r3);
      final double dot3 = x*u3+y*w3;
      final double rdot = 5.0*(dot3*dot3-xyxy*0.5*uw3)*rinv;
      final double ax3 = dot3*2.0*u3-uw3*x-rdot*x;
      final double ay3 = dot3*2.0*w3-uw3*y-rdot*y;
      final double az3 = 0.0-rdot*z;
      // Each term is weighted by its own factor over its own r^5 before the three are summed per
      // component.
      final double scale3 = srscale*0.32/r35;
      // Transform the summed acceleration back and split it between pb and ps.
      accelSum.set(sumX2+scale3*ax3, sumY2+scale3*ay3, sumZ2+scale3*az3); accelSum.accept(backward);
      // The acceleration is split by mass ratio: pb loses moonGm/(earthGm+moonGm) of it and ps gains
      // the rest, with the opposite sign.
      final double scalea = moonGm/(earthGm+moonGm);
      // Both updates go through the accumulators, so they add to any forces gathered earlier and
      // take effect only when applyAccel runs.
      pb.subtractAccel(scalea*accelSum.x, scalea*accelSum.y, scalea*accelSum.z);
      final double scaleb = 1.0-scalea;
      ps.addAccel(scaleb*accelSum.x, scaleb*accelSum.y, scaleb*accelSum.z);
   }
}
