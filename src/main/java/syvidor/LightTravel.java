package syvidor;

/**
 *  Algorithms dealing with travel of light.
 */
public class LightTravel
{
  // Constants

  public static final LightTravel INSTANCE;
  
  static 
  { 
    INSTANCE = new LightTravel();
  }

  // Methods
  
  private LightTravel()
  {
    super();
  }
  
  // Op
  
  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
  }
  
  @Override
  public String toString()
  {
    return getClass().getName();
  }
  
  /**
   *  Retarded position of a source moved ahead by the given time.
   * 
   *  @param   viewpoint   observer
   *  @param   velocity    observer's velocity
   *  @param   source      entity being viewed
   *  @param   lightTime   time by which the source position is advanced
   *  @param   destination result buffer
   */
  public static Point3 retardedPosition
    (PointView3 viewpoint, Vector3View velocity,
     Emitter source, double lightTime, Point3 destination)
  {
    // destination is written before use, so it must not be null here, unlike the five-argument
    // overload.
    destination.setFrom(source.getPosition());
    destination.addScaled(source.getVelocity(), lightTime);
    // The advanced point is treated as stationary, and it is passed both as input and as result
    // buffer; this is valid because the inputs are read into locals before dest is written.
    return retardedPosition(viewpoint, velocity, destination, Vector3View.ZERO, destination);
  }
  
  public static Point3 retardedPosition(PointView3 viewpoint, Vector3View velocity,
      Spectrum part, Point3 dest)
  {
    return retardedPosition(viewpoint, velocity, part.getPosition(), part.getVelocity(), dest);
  }
  
  /**
   *  @param posObs  position of observer
   *  @param vObs    velocity of observer
   *  @param posPart position of the viewed object
   *  @param vPart       velocity of the viewed object
   *  @param dest        result buffer, created if null
   */
  public static Point3 retardedPosition
    (final PointView3 posObs, final Vector3View vObs, 
     final Point3 posPart, final Vector3View vPart,
             Point3 dest)
  {
    if (dest == null)
      dest = new Point3();  // outgoing, create
    
    /*
     *  dx, dy, dz - relative position
     *  ux, uy, uz - relative motion
     */
    
    final double dx = posPart.getX() - posObs.getX();
    final double dy = posPart.getY() - posObs.getY();
    final double dz = posPart.getZ() - posObs.getZ();
    
    final double ux = vPart.getX() - vObs.getX();
    final double uy = vPart.getY() - vObs.getY();
    final double uz = vPart.getZ() - vObs.getZ();

    final double lightSpeedSq = 8.987551787368176E16;  // speed of light squared
    final double b = dx * ux + dy * uy + dz * uz;
    
    final double c = dx * dx + dy * dy + dz * dz;
    
    // When the relative speed reaches c, div is 0 or below and the quadratic has no usable root.
    final double div = lightSpeedSq - (ux * ux + uy * uy + uz * uz);
    
    // Case where particle being viewed is not slower than light.
    
    if (div <= 0)    
    {
      // Each axis goes to plus or minus infinity by the sign of the relative velocity, or 0 where
      // that component is 0.
      dest.set(signedInfinity(ux), signedInfinity(uy), signedInfinity(uz));
      return dest;
    }
    
    /*
     *   -(b + √sqdiv)  -(b - √sqdiv)
     *    -------------, -------------
     *         div            div
     */
    
    final double sqdiv = Math.sqrt(c * div + b * b);
    
    final double kd = 1. / div;
    final double t1 = -(b + sqdiv) * kd;
    final double t2 = -(b - sqdiv) * kd;
    
    // The non-negative root is the light time; a negative t means there is no past solution.
    final double t = firstNonNegative(t1, t2);
    if (t >= 0)
    {
      dest.setFrom(posPart);  
      // Moves back along the relative velocity by the light time.
      dest.subtract(ux * t, uy * t, uz * t);
      return dest;
    }
    else
    {
      System.err.println("No solution!");
      dest.set(signedInfinity(ux), signedInfinity(uy), signedInfinity(uz));
      return dest;  // no solution
    }
  }
  
  /**
   *  Smaller of the two roots if it is non-negative, else the other one.
   */
  private static double firstNonNegative(double x1, double x2)
  {
    assert !Double.isNaN(x1);
    assert !Double.isNaN(x2);
    
    // When both roots are negative this returns the larger one, which is still negative, so the
    // caller sees no solution.
    if (x1 < x2)
    {
      if (x1 >= 0)
        return x1;
      else  
        return x2;
    }
    else
    {
      if (x2 >= 0)
        return x2;
      else
        return x1;
    }
  }
  
  private static double signedInfinity(double x)
  {
    assert !Double.isNaN(x);
    
    if (x > 0)
      return Double.POSITIVE_INFINITY;
    else if (x < 0)
      return Double.NEGATIVE_INFINITY;
    else
      return 0;
  }
}
