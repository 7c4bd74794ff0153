package syvidor;

/**
 * Brightness helpers.
 */
public final class Photometry
{
   private Photometry() {}

   /** @return the apparent magnitude of an irradiance in W/m2 (1361 W/m2 gives -26.74). */
   public static double magnitudeOf(double irradiance)
   {
      return Astrophysics.luminosityToMagnitude(irradiance);
   }

   /** @return the power a surface of the given albedo sends back from the given irradiance. */
   public static double reflectedLight(double albedo, double irradiance)
   {
      // No phase or distance term: albedo 0.3 of 1361 W/m2 gives 408.3 W/m2.
      return albedo * irradiance;
   }
}
