package syvidor;

public abstract class Body implements Emitter, Cloneable
{
   /** Mass. */
   public double mass = 0;
   /** Luminosity, W. */
   public double luminosity = 0;
   /** For removal from lists. */
   public boolean removed = false;
   /** For lists. */
   public Body prev = null;
   public Body next = null;
   /**
    * orbit holds a second offset vector, read by Sphere.advance to widen collision spheres.
    */
   public StateImpl orbit = new StateImpl();
   // for sorting
   double sortKey;

   StateImpl state = new StateImpl();
   /**
    * Only position and velocity are copied to and from here; spin, orientation and time are not.
    */
   StateImpl savedState = new StateImpl(); // Saved copy of state.

   /** Accumulated acceleration. */
   double accelX = 0, accelY = 0, accelZ = 0;
   private double auxA = 0, auxB = 0, auxC = 0;
   
   protected void finalize() throws Throwable { super.finalize(); }
        public final double getX(){return state.getX();}
        public final double getY(){return state.getY();}
        public final double getZ(){return state.getZ();}
        public final double getVx(){return state.getVx();}
        public final double getVy(){return state.getVy();}
        public final double getVz(){return state.getVz();}
        public final void setX(double x){state.setX(x);}
        public final void setY(double y){state.setY(y);}
        public final void setZ(double z){state.setZ(z);}
        public final void setVx(double x){state.setVx(x);}
        public final void setVy(double y){state.setVy(y);}
        public final void setVz(double z){state.setVz(z);}
        public final void resetState(){state.reset();}
        public final void setAx(double x){state.setAx(x);}
        public final void setAy(double y){state.setAy(y);}
        public final void setAz(double z){state.setAz(z);}
        public final void setPosition(double x, double y, double z){state.setPosition(x, y, z);}
        public final void setSpinX(double x){state.setSpinX(x);}
        public final void setSpinY(double y){state.setSpinY(y);}
        public final void setSpinZ(double z){state.setSpinZ(z);}
        public final void setVelocity(double x, double y, double z){state.setVelocity(x, y, z);}
        public final void setSpin(double x, double y, double z){state.setSpin(x, y, z);}
        public final void setOrientationA(double a1){state.setOrientationA(a1);}
        public final void setOrientationB(double a2){state.setOrientationB(a2);}
        public final void setOrientationC(double a3){state.setOrientationC(a3);}
        public final void setAcceleration(double x, double y, double z){state.setAcceleration(x, y, z);}
        public final void clearAccel(){accelX = 0; accelY = 0; accelZ = 0;}
        public final void copyAccel(Body other){accelX = other.accelX; accelY = other.accelY; accelZ = other.accelZ;}
        public final void addAccel(double x, double y, double z){accelX += x; accelY += y; accelZ += z;}
        public final void subtractAccel(double x, double y, double z){accelX -= x; accelY -= y; accelZ -= z;}
        /**
         * Sets the velocity to accel*dt, replacing the current velocity rather than adding to it.
         */
        public final void applyAccel(double dt){state.setVelocity(accelX*dt, accelY*dt, accelZ*dt);}
        public final void restoreState()
        {
           state.setX(savedState.getX());
           state.setY(savedState.getY());
           state.setZ(savedState.getZ());
           state.setVx(savedState.getVx());
           state.setVy(savedState.getVy());
           state.setVz(savedState.getVz());
        }
        public final void saveState()
        {
           savedState.setX(state.getX());
           savedState.setY(state.getY());
           savedState.setZ(state.getZ());
           savedState.setVx(state.getVx());
           savedState.setVy(state.getVy());
           savedState.setVz(state.getVz());
        }

        public abstract double lightPressureFactor();
        public abstract double crossSectionPerMass();
        /**
         * Starts from the summed masses and subtracts each side's size product; sizes must be
         * non-negative, and a zero size skips its term.
         */
        public final double effectiveMassSum(Body other)
        {
           double result = mass+other.mass;
           final double a = lightPressureFactor();
           assert(a >= 0) : a;
           if(a > 0) result -= other.crossSectionPerMass()*a;
           final double b = other.lightPressureFactor();
           assert(b >= 0) : b;
           if(b > 0) result -= crossSectionPerMass()*b;
           return(result);
        }
        /**
         * The saved copy is cleared too, so restoreState() after reset() does not bring back old
         * values.
         */
        public void reset()
        {
         mass = 0;
            removed = false;
            prev = null;
            next = null;
            orbit.clear();
            sortKey = 0;
         state.clearPosition();
            state.clearVelocity();
            savedState.clear();
            clearAccel();
        }
        public final void setTime(double time){state.setTime(time);}
        /**
         * @return distance to another particle.
         */
        public double distanceTo(Body p) {return Math.sqrt(distanceSquaredTo(p));}
        /**
         * @return distance squared to another body.
         */
        public final double distanceSquaredTo(Body other)
        {
           final double distX = other.getX()-getX();
           final double distY = other.getY()-getY();
           final double distZ = other.getZ()-getZ();
           return distX*distX+distY*distY+distZ*distZ; // Square it and add.
        }
        /**
         * Scales both offsets by the other's distance so they have equal length, then returns
         * |difference|/|sum|, the tangent of half the angle between directions to e and f.
         * Example: perpendicular directions give 1.
         */
        public final double angularRatio(Particle e, Particle f)
        {
           final double toEx = e.getX()-getX();
           final double toEy = e.getY()-getY();
           final double toEz = e.getZ()-getZ();
           final double toFx = f.getX()-getX();
           final double toFy = f.getY()-getY();
           final double toFz = f.getZ()-getZ();
           final double distE = distanceTo(e);
           final double distF = distanceTo(f);
           final double diffx = distF*toEx-distE*toFx;
           final double diffy = distF*toEy-distE*toFy;
           final double diffz = distF*toEz-distE*toFz;
           final double differencesq = diffx*diffx+diffy*diffy+diffz*diffz;
           final double denominatorx = distF*toEx+distE*toFx;
           final double denominatory = distF*toEy+distE*toFy;
           final double denominatorz = distF*toEz+distE*toFz;
           final double denom = denominatorx*denominatorx+denominatory*denominatory+denominatorz*denominatorz;
           final double angr;
           // When the directions are exactly opposite the sum vanishes; 1 is returned instead of
           // dividing by zero.
           if(denom > 0) { angr = Math.sqrt(differencesq/denom); }
           else { angr = 1; }
           return(angr);
        }

        // Members a composite body (BodyGroup) overrides.

        /** @return the name, used when a composite lists its children. */
        public String describe() {return getName();}
        public String getName() {return getClass().getName();}
        /** @return the taxonomy type; the root type unless a subclass knows better. */
        public CelestialType getKind() {return CelestialType.ROOT;}
        /** @return the colour, packed 0xRRGGBB; the type's colour unless a subclass knows better. */
        public int packedColor() {return getKind().toRgb();}
        public final int red() {return packedColor() >>> 16 & 255;}
        public final int green() {return packedColor() >>> 8 & 255;}
        public final int blue() {return packedColor() & 255;}
        public double getLuminosity() {return luminosity;}
        public double getMass() {return mass;}
        public double getRadius() {return 0;}
        /** @return the live position. */
        public Point3 position() {return state.position;}
        /** @return the live velocity. */
        public Vector3 velocity() {return state.velocity;}
        public Point3 getPosition() {return position();}
        public Vector3 getVelocity() {return velocity();}
        /** @return the volume 4 pi r^3 / 3, the weight used to average colours. */
        public double getWeight() {final double r = getRadius(); return 4.1887902047863905*r*r*r;}
        /** @return the kinetic energy 0.5 m v^2. */
        public double getEnergy() {return 0.5*getMass()*velocity().getLengthSquared();}
        /** @return the internal potential energy, 0 for a single body. */
        public double getPotentialEnergy() {return 0;}
        /**
         * Angular momentum about a centre moving with the given velocity, m (r - c) x (v - vc),
         * written into out and returned.
         */
        public Vector3 angularMomentumAbout(Point3 c, Vector3 vc, Vector3 out)
        {
           final PointView3 r = position();
           final Vector3View v = velocity();
           final double x = r.getX()-c.getX(), y = r.getY()-c.getY(), z = r.getZ()-c.getZ();
           final double vx = v.getX()-vc.getX(), vy = v.getY()-vc.getY(), vz = v.getZ()-vc.getZ();
           out.set(y*vz-z*vy, z*vx-x*vz, x*vy-y*vx);
           return out.scale(getMass());
        }
        /** @return the kinetic energy relative to a frame moving with vc, 0.5 m |v - vc|^2. */
        public double kineticEnergyRelativeTo(Vector3 vc) {return 0.5*getMass()*velocity().distanceSquared(vc);}
        /** @return the squared speed relative to the given frame. */
        public double relativeSpeedSquared(Locatable f) {return velocity().distanceSquared(f.velocityView());}
        // The rest of what an observable body (Spectrum) reports, from the members above.

        /** @return the power emitted as a light source, the luminosity, W. */
        public double getFlux() {return getLuminosity();}
        public int getColor() {return packedColor();}
        public int getColorCode() {return packedColor();}
        public int getSpectralCode() {return packedColor();}
        public int getRed() {return red();}
        public int getGreen() {return green();}
        public int getBlue() {return blue();}
        /** @return this body as an observable body; a subclass that is not a Spectrum must override. */
        public Spectrum toSpectrum() {return (Spectrum)this;}
}
