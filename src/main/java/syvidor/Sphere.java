/*
 * Holds a swept bounding sphere for one particle over the simulation's current step interval, for
 * collision tests. advance must run first. It combines the particle's velocity relative to the
 * frame velocity with its orbit vector, scaled by the simulation's start and end factors, and sets
 * the centre, radius and volume from them. intersectsBounds and intersects then test those fields
 * against a box or another sphere.
 */
package syvidor;

final class Sphere
{
   Particle particle;
   
   private Simulation simulation;
   public Sphere(Simulation simulationin) { simulation = simulationin; }
   protected final void finalize() throws Throwable { super.finalize(); }
   public final String toString() { return(particle.toString()); }
   private double posX;
   private double posY;
   private double posZ;
   private double radius;
          double mass;
    public final void advance()
    {
        // Requires 0 <= stepStart < stepEnd <= 1.
        assert(0 <= simulation.stepStart && simulation.stepStart < simulation.stepEnd && simulation.stepEnd <= 1) : simulation.stepStart+" : "+simulation.stepEnd;
   Particle p = particle;
   double dx;
   double dy;
   double dz;
   // At stepStart 0 only the end offset counts: centre = position + offset and radius = offset
   // length + particle radius. For example, an offset of (3, 4, 0) and a particle radius of 1 give
   // a radius of 6.
   if(simulation.stepStart==0) {
      dx = (p.getVx()-simulation.frameVx)*simulation.endVelocityFactor+simulation.endOrbitFactor*p.orbit.getX();
      dy = (p.getVy()-simulation.frameVy)*simulation.endVelocityFactor+simulation.endOrbitFactor*p.orbit.getY();
      dz = (p.getVz()-simulation.frameVz)*simulation.endVelocityFactor+simulation.endOrbitFactor*p.orbit.getZ();
      posX = p.getX()+dx;
      posY = p.getY()+dy;
      posZ = p.getZ()+dz;
   } else {
      // Offsets at the start and at the end of the step; the sphere spans both.
      final double x0 = (p.getVx()-simulation.frameVx)*simulation.startVelocityFactor+simulation.startOrbitFactor*p.orbit.getX();
      final double y0 = (p.getVy()-simulation.frameVy)*simulation.startVelocityFactor+simulation.startOrbitFactor*p.orbit.getY();
      final double z0 = (p.getVz()-simulation.frameVz)*simulation.startVelocityFactor+simulation.startOrbitFactor*p.orbit.getZ();
      final double x1 = (p.getVx()-simulation.frameVx)*simulation.endVelocityFactor+simulation.endOrbitFactor*p.orbit.getX();
      final double y1 = (p.getVy()-simulation.frameVy)*simulation.endVelocityFactor+simulation.endOrbitFactor*p.orbit.getY();
      final double z1 = (p.getVz()-simulation.frameVz)*simulation.endVelocityFactor+simulation.endOrbitFactor*p.orbit.getZ();
      // Otherwise the centre moves by the sum of both offsets, and the radius covers the
      // difference between them.
      posX = p.getX()+(x0+x1);
      posY = p.getY()+(y0+y1);
      posZ = p.getZ()+(z0+z1);
      dx = x1-x0;
      dy = y1-y0;
      dz = z1-z0;
   }
   radius = Math.sqrt(dx*dx+dy*dy+dz*dz)+p.radius;
       // volume is 4/3 pi times radius cubed.
       volume = 4.1887902047863905*radius*radius*radius;
    }
       double volume;
   public final boolean intersectsBounds( final Bounds box )
   {
      // Intersect sphere with all 6 planes of bounding box.
      double dx = posX-box.centerX; if(dx < 0.) dx = -dx; dx -= box.halfX;
      // Per axis, d is how far the centre lies past the box face, and it is negative inside the
      // slab. A value beyond radius on any axis rejects at once.
      if(dx > radius) return(false); // No hit.
      double dy = posY-box.centerY; if(dy < 0.) dy = -dy; dy -= box.halfY;
      if(dy > radius) return(false); // No hit.
      double dz = posZ-box.centerZ; if(dz < 0.) dz = -dz; dz -= box.halfZ;
      if(dz > radius) return(false); // No hit.
      // Only positive components add to the squared distance from the box. For example, dx 3 with
      // dy and dz inside gives 9, a hit for radius 4. Exact touching is no hit.
      double r = 0.;
      if(dx > 0.) r += dx*dx;
      if(dy > 0.) r += dy*dy;
      if(dz > 0.) r += dz*dz;
      if(r < radius*radius) return(true); // Cube-sphere hit.
      return(false);
   }
   public final boolean intersects(final Sphere other)
   {
      // The axis checks reject distant pairs cheaply. The final test is strict, so spheres that
      // only touch do not intersect.
      final double d1 = radius+other.radius; // Sum the two radii.
      double sepX = posX-other.posX; if(sepX < 0.) sepX = -sepX; if(sepX > d1) return(false); // No hit.
      double sepY = posY-other.posY; if(sepY < 0.) sepY = -sepY; if(sepY > d1) return(false); // No hit.
      double sepZ = posZ-other.posZ; if(sepZ < 0.) sepZ = -sepZ; if(sepZ > d1) return(false); // No hit.
      if(sepX*sepX+sepY*sepY+sepZ*sepZ < d1*d1) return(true); // Sphere-sphere hit.
      return(false);
   }
}
