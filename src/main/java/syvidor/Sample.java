package syvidor;

/**
 * Snapshot of an emitter for Doppler colouring: where it was, how it moved, and the wavelength
 * and colour it sends out at rest.
 */
public class Sample
{
   /** Rest wavelength, nm. */
   public double restWavelength;
   /** Rest colour, packed 0xRRGGBB. */
   public int restColor;

   /**
    * position() and velocity() return these objects themselves, so callers change the sample in
    * place.
    */
   private final Point3 position = new Point3();
   private final Vector3 velocity = new Vector3();

   /** @return the live position. */
   public Point3 position() {return position;}

   /** @return the live velocity. */
   public Vector3 velocity() {return velocity;}
}
