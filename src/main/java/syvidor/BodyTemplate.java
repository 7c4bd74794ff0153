package syvidor;

/**
 * Phase law of a body: the brightness of a lit body relative to its brightness at opposition.
 * Either the H-G law with slope parameter G (for small, rough bodies) or the Lambert sphere
 * (for large bodies with a smooth or cloudy surface). Both give 1 at opposition.
 */
public final class BodyTemplate
{
   private final boolean lambert;
   private final double slope;

   /**
    * @param lambert  the Lambert sphere; else the H-G law.
    * @param slope    the H-G slope parameter G (unused for the Lambert sphere).
    */
   public BodyTemplate(boolean lambert, double slope)
   {
      this.lambert = lambert;
      this.slope = slope;
   }

   /**
    * @param phaseAngle angle between the light source and the observer as seen from the body,
    *                   0..pi.
    * @return the brightness relative to opposition, 0..1.
    */
   public double evaluate(double phaseAngle)
   {
      // Lambert: 1 at phase 0, 1/pi (about 0.318) at pi/2, 0 at pi.
      if (lambert)
         return (Math.sin(phaseAngle) + (Math.PI - phaseAngle) * Math.cos(phaseAngle)) / Math.PI;
      // H-G: at phase 0, t is 0, so phi1 and phi2 are both 1 and the result is 1 for any G.
      final double t = Math.tan(0.5 * phaseAngle);
      final double phi1 = Math.exp(-3.33 * Math.pow(t, 0.63));
      final double phi2 = Math.exp(-1.87 * Math.pow(t, 1.22));
      return (1 - slope) * phi1 + slope * phi2;
   }

   /**
    * @param fraction illuminated fraction of the disc, (1 + cos(phase angle)) / 2, 0..1.
    * @return the brightness relative to opposition, 0..1.
    */
   public double apply(double fraction)
   {
      // The clamp keeps rounding of 2 * fraction - 1 inside acos's domain, where it would give
      // NaN. Fraction 1 gives phase 0; fraction 0.5 gives pi/2. Results below 0 become 0.
      return Math.max(0.0, evaluate(Math.acos(Math.max(-1.0, Math.min(1.0, 2 * fraction - 1)))));
   }
}
