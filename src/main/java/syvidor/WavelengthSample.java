package syvidor;

/**
 * A site with its elevation, the height the atmosphere model is taken at (see AngularFunction and
 * Filter).
 */
public class WavelengthSample extends Weighting
{
   /** Height above sea level, m: the argument of Filter.airTemperature and Filter.airPressure. */
   public double elevation;
}
