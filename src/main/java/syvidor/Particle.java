package syvidor;

/**
 * A point mass with a radius and a body frame: what the force models move.
 */
public abstract class Particle extends Body
{
   /** Radius, m. */
   public double radius = 0;
   /** Body frame (spin axes). */
   public Frame frame = new Frame();

   /**
    * A particle left at the default radius 0 is pointlike, and crossSectionPerMass is then 0 too.
    */
   @Override
   public double getRadius() {return radius;}

   /**
    * @return the weight used when the positions of several particles are averaged: the mass.
    */
   public double weight() {return mass;}

   /** Moves the particle along its velocity for dt. */
   public final void drift(double dt)
   {
      // Position-only Euler step; the velocity is not changed. A negative dt moves the particle
      // back.
      state.position.x += state.velocity.x*dt;
      state.position.y += state.velocity.y*dt;
      state.position.z += state.velocity.z*dt;
   }

   /**
    * Each call changes one component in place; subVx(d) is the same as addVx(-d).
    */
   public final void moveX(double d) {state.position.x += d;}
   public final void moveY(double d) {state.position.y += d;}
   public final void moveZ(double d) {state.position.z += d;}
   public final void addVx(double d) {state.velocity.x += d;}
   public final void addVy(double d) {state.velocity.y += d;}
   public final void addVz(double d) {state.velocity.z += d;}
   public final void subVx(double d) {state.velocity.x -= d;}
   public final void subVy(double d) {state.velocity.y -= d;}
   public final void subVz(double d) {state.velocity.z -= d;}

   /**
    * Radiation-pressure factor of this particle as a light source: L / (4 pi c), so that
    * lightPressureFactor() * crossSectionPerMass() of the lit particle is the part of the gravitational parameter the
    * light pressure cancels. 0 for a dark particle.
    */
   @Override
   public double lightPressureFactor() {return luminosity*2.654418729438073e-10;}

   /**
    * Radiation-pressure factor of this particle as a target: its cross-section per unit mass,
    * pi r^2 / m. 0 for a massless or pointlike particle, which disables the term.
    */
   @Override
   public double crossSectionPerMass() {return mass > 0 ? Math.PI*radius*radius/mass : 0;}
}
