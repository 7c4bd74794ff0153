/*
 * Combines one Spectrum with an observer's position and velocity to derive what the observer sees.
 * Position, distance, luminosity, deflection and magnitude start from getObservedPosition. It
 * returns either the particle's position or, with planetaryAberration on, a retarded position that
 * LightTravel writes into positionBuffer. Luminosity passes through the optional redshift and then
 * the gravity factor, and irradiance and magnitude build on that. The particle must be set before
 * these methods, equals, hashCode or toString are used.
 */
package syvidor;

/** Used to determine what an observer would see. */
public class Observation
{
  // Fields
  
  public /*const*/ Spectrum particle;
  
  /**
   *  Position of the observer. 
   */
  public /*const*/ PointView3 viewpointPosition = new Point3();

  /**
   *  Velocity of the observer. 
   */
  public /*const*/ Vector3View viewpointVelocity = new Vector3();
  
  /**
   *  Enables planetary aberration (retarded position).
   */
  public /*const*/ boolean planetaryAberration = false;
  
  /**
   *  Enables redshift.
   */
  public /*const*/ boolean redshift = false;

  /**
   * When aberration is on, getObservedPosition returns this same buffer, so each call overwrites
   * the previous result. Callers that keep a result must read its coordinates first.
   */
  private Point3 positionBuffer = new Point3();

  // Methods
  
  public Observation() { this(null); }
  
  public Observation(final Spectrum part)
  {
    super();
    this.particle = part;
  }
  
  // Op
  
  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
      return true;
    if (obj == null)
      return false;
    // Comparing runtime classes keeps a subclass instance from ever equaling an instance of this
    // class, so equals stays symmetric.
    if (obj.getClass() != this.getClass())
      return false;
    Observation that = (Observation)obj;
    if (this.particle.equals(that.particle)
        && this.viewpointPosition.equals(that.viewpointPosition)
        && this.viewpointVelocity.equals(that.viewpointVelocity)
        && this.planetaryAberration == that.planetaryAberration
        && this.redshift == that.redshift)
      return true;
    return false;
  }

  @Override
  public int hashCode()
  {
    // Combines the same five fields that equals compares, so equal observations hash alike.
    int result = 17;
    result = 31 * result + this.particle.hashCode();
    result = 31 * result + this.viewpointPosition.hashCode();
    result = 31 * result + this.viewpointVelocity.hashCode();
    result = 31 * result + (planetaryAberration ? 1 : 0);
    result = 31 * result + (redshift ? 1 : 0);
    return result;
  }
  
  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append("particle=").append(particle.getName());
    buf.append(", viewpointPosition=").append(this.viewpointPosition);
    buf.append(", viewpointVelocity=").append(this.viewpointVelocity);
    buf.append(", planetaryAberration=").append(planetaryAberration);
    buf.append(", redshift=").append(redshift);
    return buf.toString();
  }
  
  public final Point3 /*&*/ fillPosition(final Point3 loc)
  {
    // Position relative to view.
    
    Point3 loc1 = loc;
    if (loc1 == null)
      loc1 = new Point3();
    loc1.set(this.getObservedPosition());
    loc1.subtract(this.viewpointPosition);
    
    return loc1;
  }

  public final double getDistanceSquared()
  {
    return getObservedPosition().distanceSquared(viewpointPosition);
  }
    
  // Optical Properties
  
  public final double getInverseGammaSquared()
  {
    final double r = particle.getRadius();
    
    // Computes 1 − r²/d², floored at 0. A radius of 1 at distance 2 gives 0.75, and a viewpoint
    // inside the radius gives 0.
    return Math.max(1. - r * r / getDistanceSquared(), 0);
  }
  
  public final Vector3 fillVelocity(final Vector3 v)
  {
    // A new vector is created only when none is passed in.
    Vector3 v1 = null;
    if (v == null)
      v1 = new Vector3();  // outgoing, create
    else
      v1 = v;
    v1.set(this.particle.getVelocity());
    v1.subtract(this.viewpointVelocity);
    
    return v1;
  }
  
  /**
   *  Relative speed.
   */
  public final double getRelativeSpeed()
  {
    return Math.sqrt(particle.getVelocity().distanceSquared(viewpointVelocity));
  }
    
  public final double getRadialVelocity()
  {
    final PointView3 posObs = this.getObservedPosition();
    
    final double dx = posObs.getX() - this.viewpointPosition.getX();
    final double dy = posObs.getY() - this.viewpointPosition.getY();
    final double dz = posObs.getZ() - this.viewpointPosition.getZ();
    final Vector3View vPart = particle.getVelocity();
    final double dvx = vPart.getX() - this.viewpointVelocity.getX();
    final double dvy = vPart.getY() - this.viewpointVelocity.getY();
    final double dvz = vPart.getZ() - this.viewpointVelocity.getZ();
    
    // Projects the relative velocity onto the line of sight. With offset (3, 4, 0) and relative
    // velocity (1, 0, 0) this gives 3 / 5 = 0.6, positive while the distance grows. A zero offset
    // divides by zero.
    double vrad = dx * dvx + dy * dvy + dz * dvz;
    
    vrad /= Math.sqrt(dx * dx + dy * dy + dz * dz);
    
    return vrad;
  }
  
  public final double getTangentialVelocity()
  {
    final PointView3 posObs = this.getObservedPosition();
    
    final double dx = posObs.getX() - this.viewpointPosition.getX();
    final double dy = posObs.getY() - this.viewpointPosition.getY();
    final double dz = posObs.getZ() - this.viewpointPosition.getZ();
    final Vector3View vPart = particle.getVelocity();
    final double dvx = vPart.getX() - this.viewpointVelocity.getX();
    final double dvy = vPart.getY() - this.viewpointVelocity.getY();
    final double dvz = vPart.getZ() - this.viewpointVelocity.getZ();
    
    // The cross product's length over the distance gives the perpendicular part. The same example
    // yields |(0, 0, −4)| / 5 = 0.8, and 0.6² + 0.8² equals the squared relative speed of 1.
    final double ux = dy * dvz - dz * dvy;  // cross product
    final double uy = dz * dvx - dx * dvz;
    final double uz = dx * dvy - dy * dvx;
    
    // Return vtan >= 0.
    
    double vtan = ux * ux + uy * uy + uz * uz;

    vtan /= (dx * dx + dy * dy + dz * dz);  
    
    vtan = Math.sqrt(vtan);
    return vtan;
  }
  
  
  /**
   *  Location of the viewed object. This is the particle's location, 
   *  retarded if planetary aberration is desired.
   */
  public Point3 getObservedPosition()
  {
    if (this.planetaryAberration)
    {
      final LightTravel retarder = LightTravel.INSTANCE;
      // Passes positionBuffer as the destination, so no new point is allocated per call.
      return retarder.retardedPosition
        (this.viewpointPosition, this.viewpointVelocity, particle, this.positionBuffer);
    }
    else
    {
      return particle.getPosition();
    }
  }

  // Optical Properties
  
  /**
   *  Spectral code, redshifted for the relative motion of the viewpoint if enabled.
   */
  public int getSpectralCode()
  {
    if (this.redshift)
      return ColorModel.INSTANCE.shiftedColor
        (this.viewpointPosition, this.viewpointVelocity, particle);
    else
      return particle.getSpectralCode();
  }
    
  public double getLuminosity()
  {
    double lum;
    
    if (this.redshift)
    {
      final double correction = ColorModel.INSTANCE.dopplerShift
        (this.viewpointPosition, this.viewpointVelocity, particle);
      final double L = this.particle.getLuminosity();
      lum = ColorModel.applyRedshift(L, correction);
    }
    else
    {
      lum = this.particle.getLuminosity();
    }
    
    // Attenuate by gravity.
    
    final double invg2 = this.getInverseGammaSquared();
    
    // The gravity factor applies after any redshift correction, so a viewpoint inside the radius
    // gives zero luminosity.
    return lum * invg2;
  }
  
  /**
   *  Angle by which light from this source is deflected.
   */
  public final double getDeflection()
  {
    // Twice the inverse hyperbolic sine of radius over distance, which for small ratios is close
    // to twice the ratio.
    double alphaH = MathUtil.asinh
      (particle.getRadius() / Math.sqrt(getDistanceSquared()));
    
    return alphaH + alphaH;
  }
  
  /**
   *  Luminosity spread over a sphere at the observed distance.
   */
  public final double getIrradiance()
  {
    // Uses getLuminosity, so redshift and gravity attenuation carry into the result.
    return this.getLuminosity() / (4 * Math.PI * this.getDistanceSquared());
  }
  
  /**
   *  Apparent magnitude.
   */
  public final double getApparentMagnitude()
  {
    // The squared distance enters the logarithm, so doubling the distance raises the magnitude by
    // 2.5·log10(4), about 1.51.
    return 4.83 - 2.5 * MathUtil.log10
      ((this.getLuminosity() * 2.612330198537095e-27) / 
       (this.getDistanceSquared() * 1.0502650402891525e-35));
  }

}
