package syvidor;

/**
 * An observable body: where it is, how it moves, how large, how bright and what colour it is.
 * Position and velocity are the live objects, so callers may write through them.
 */
public interface Spectrum extends Emitter
{
   /** @return the live position, m. */
   Point3 getPosition();

   /** @return the live velocity, m/s. */
   Vector3 getVelocity();

   /**
    * The display name. SkyObject gives the same text from toString.
    */
   String getName();

   /** @return the radius, m. */
   double getRadius();

   /** @return the luminosity, W. */
   double getLuminosity();

   /** @return the power this body emits as a light source, W. */
   double getFlux();

   /** @return the packed 0xRRGGBB rest colour. */
   int getColor();

   /** @return the packed 0xRRGGBB rest colour, same as getColor. */
   int getColorCode();

   /** @return the packed 0xRRGGBB rest colour, same as getColor. */
   int getSpectralCode();

   /** @return the red channel of the colour, 0..255. */
   int getRed();

   /** @return the green channel of the colour, 0..255. */
   int getGreen();

   /** @return the blue channel of the colour, 0..255. */
   int getBlue();
}
