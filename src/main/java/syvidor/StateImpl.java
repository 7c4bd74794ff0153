package syvidor;

/**
 * Flat, mutable kinematic state of a body: position, velocity, acceleration, spin, orientation
 * and time. Position and velocity are kept in a Point3 and a Vector3, which a body hands out as
 * its live position and velocity.
 * <p>
 * The add/sub members accumulate changes: addDx(d) is x += d, addDvx(d) is vx += d.
 */
public class StateImpl
{
   /** Position, m. */
   final Point3 position = new Point3();
   /** Velocity, m/s. */
   final Vector3 velocity = new Vector3();

   /**
    * These have setters but no getters here. clear sets them to 0.
    */
   private double ax, ay, az;
   private double spinX, spinY, spinZ;
   private double orientationA, orientationB, orientationC;
   private double time;

   /**
    * These read the same Point3 and Vector3 a body hands out, so writes through either side show
    * on the other.
    */
   public final double getX() {return position.x;}
   public final double getY() {return position.y;}
   public final double getZ() {return position.z;}
   public final double getVx() {return velocity.x;}
   public final double getVy() {return velocity.y;}
   public final double getVz() {return velocity.z;}
   public final double getTime() {return time;}

   public final void setX(double x) {position.x = x;}
   public final void setY(double y) {position.y = y;}
   public final void setZ(double z) {position.z = z;}
   public final void setPosition(double x, double y, double z) {position.x = x; position.y = y; position.z = z;}

   public final void setVx(double vx) {velocity.x = vx;}
   public final void setVy(double vy) {velocity.y = vy;}
   public final void setVz(double vz) {velocity.z = vz;}
   public final void setVelocity(double vx, double vy, double vz) {velocity.x = vx; velocity.y = vy; velocity.z = vz;}

   public final void setAx(double x) {ax = x;}
   public final void setAy(double y) {ay = y;}
   public final void setAz(double z) {az = z;}
   public final void setAcceleration(double x, double y, double z) {ax = x; ay = y; az = z;}

   public final void setSpinX(double x) {spinX = x;}
   public final void setSpinY(double y) {spinY = y;}
   public final void setSpinZ(double z) {spinZ = z;}
   public final void setSpin(double x, double y, double z) {spinX = x; spinY = y; spinZ = z;}

   public final void setOrientationA(double a) {orientationA = a;}
   public final void setOrientationB(double b) {orientationB = b;}
   public final void setOrientationC(double c) {orientationC = c;}

   public final void setTime(double t) {time = t;}

   // Accumulators

   public final void addDx(double d) {position.x += d;}
   public final void addDy(double d) {position.y += d;}
   public final void addDz(double d) {position.z += d;}
   /**
    * The sub members are the add members with the sign flipped: subDx(d) is x -= d.
    */
   public final void subDx(double d) {position.x -= d;}
   public final void subDy(double d) {position.y -= d;}
   public final void subDz(double d) {position.z -= d;}
   public final void addDvx(double d) {velocity.x += d;}
   public final void addDvy(double d) {velocity.y += d;}
   public final void addDvz(double d) {velocity.z += d;}
   public final void subDvx(double d) {velocity.x -= d;}
   public final void subDvy(double d) {velocity.y -= d;}
   public final void subDvz(double d) {velocity.z -= d;}

   /** Sets every value, time included, to 0. */
   public final void reset() {clear();}

   /** Sets every value, time included, to 0. */
   public final void clear()
   {
      // Zeroes the Point3 and Vector3 in place, so references already handed out stay live.
      clearPosition();
      clearVelocity();
      setAcceleration(0, 0, 0);
      setSpin(0, 0, 0);
      orientationA = orientationB = orientationC = 0;
      time = 0;
   }

   /**
    * Zeroes position only; acceleration, spin, orientation and time are kept.
    */
   public final void clearPosition() {position.x = position.y = position.z = 0;}

   public final void clearVelocity() {velocity.x = velocity.y = velocity.z = 0;}
}
