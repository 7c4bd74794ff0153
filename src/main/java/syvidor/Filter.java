package syvidor;

/**
 * The air an observer looks through, by height above sea level: temperature and pressure of the
 * International Standard Atmosphere in its lowest layer (below 11 km).
 */
public final class Filter
{
   private Filter() {}

   /**
    * @param height height above sea level, m.
    * @return air temperature, K.
    */
   public static double airTemperature(double height)
   {
      // 6.5 K less per km: 281.65 K at 1000 m.
      return 288.15 - 0.0065 * height;
   }

   /**
    * @param height height above sea level, m.
    * @return air pressure, Pa.
    */
   public static double airPressure(double height)
   {
      // About 54.0 kPa at 5000 m. Past about 44.3 km the base turns negative and the result is
      // NaN.
      return 101325.0 * Math.pow(1.0 - 2.25577e-5 * height, 5.25588);
   }
}
