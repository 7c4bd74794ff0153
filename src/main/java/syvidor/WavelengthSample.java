package syvidor;

/**
 * A site whose value is the argument of the atmosphere model (see AngularFunction and Filter).
 */
public class WavelengthSample extends Weighting
{
   /** The argument of Filter.response and Filter.responseDerivative. */
   public double wavelength;
}
