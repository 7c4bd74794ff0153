package syvidor;

/**
 *  Physical relations.
 */
public final class Astrophysics
{
  private static final BodyTemplate DEFAULT = BodyBuilder.DEFAULT;
  
  private static final double ORBITAL_SCALE; 
  
  // Reference orbital speed scale, derived from the default body template.
  static
  { 
    // Static init order matters: BodyBuilder.DEFAULT must be ready before this block runs.
    ORBITAL_SCALE = 145054.18876043084 * MathUtil.pow(10.0, 0.9660000000000001) /   
      Math.sqrt(DEFAULT.evaluate(0.0));
  }
    
  /**
   *   Absolute magnitude from luminosity in gravitational units.
   */
  public static double luminosityToMagnitude(double L)
  {
    return 4.83 - 2.5 * MathUtil.log10(L * 1.1964951828635061E36 * 2.612330198537095e-27);
  }
  
  /**
   *   Luminosity in gravitational units from absolute magnitude.
   */
  public static double magnitudeToLuminosity(double mag)
  {
    return MathUtil.pow(10.0, (4.83 - mag) * 0.4) * 3.828E26 / 1.1964951828635061E36;
  }
  
  /**
   *   Orbital speed for the given magnitude and mass; a NaN magnitude is taken as 20.
   */
  public static double orbitalSpeed(double mag, final double M)
  {
    if (Double.isNaN(mag))
      mag = 20;
    
    // Brighter (smaller) magnitude means a larger speed; each 5 magnitudes changes it tenfold.
    return ORBITAL_SCALE * MathUtil.pow(10.0, mag * -.2) / Math.sqrt(M);
  }
  
  /**
   *   Distance modulus as function of distance and mass.
   */
  public static double distanceModulus(final double d, final double mass)
  {
    return - 5 * MathUtil.log10(d * Math.sqrt(mass) / ORBITAL_SCALE);
  }
  
  private static final double CHARACTERISTIC_SCALE; 
  
  static
  { 
    CHARACTERISTIC_SCALE = MathUtil.pow(10, 4.666666666666667);
  }
  
  /**
   *   Characteristic distance for a magnitude; a NaN magnitude is taken as 15.
   *   Below magnitude 5 a flatter curve is used.
   */
  public static double characteristicScale(double mag)
  {
    if (Double.isNaN(mag))
      mag = 15;
    
    // The two branches meet at magnitude 5: CHARACTERISTIC_SCALE times 10^-0.667 and 1e5 times
    // 10^-1 both give 1e4.
    if (mag < 5)
      return CHARACTERISTIC_SCALE * MathUtil.pow
        (10, mag * -0.13333333333333333);
    else
      return 100000 * MathUtil.pow(10, mag * -.2);
  }
  
  /**
   *   Inverse of {@link #characteristicScale(double)}.
   */
  public static double magnitudeFromDistance(final double x)
  {
    // Switches branch at the distance characteristicScale(5), which is 1e4, so it inverts the
    // matching curve.
    if (x > characteristicScale(5))
      return -7.5 * MathUtil.log10(x/CHARACTERISTIC_SCALE);
    else
      return -5. * MathUtil.log10(x/100000.); 
  }
  
  public static double irradiance(final double r, final double lum)
  {
    return 4.0204145742268765e-09 * MathUtil.pow(10, .4 * (4.83 - magnitudeFromDistance(r))) * 
      2.237952291797392E22 * MathUtil.pow(lum * 0.0007346639998949976, 2);
  }
  
  public static double toGravitationalUnits(final double kg)
  {
    // fromGravitationalUnits multiplies by the reciprocal factor, so the two undo each other up to
    // rounding.
    return kg * 1.484853419009658e-27;
  }
  
  public static double fromGravitationalUnits(final double m)
  {
    return m * 6.734671498193826E26;
  }
  
}
