package syvidor;

/**
 * The disc a body shows on the sky: its apparent angular radius. Rise and set times count from
 * the moment the upper edge of the disc crosses the horizon.
 */
public class ApparentDisc
{
    /** Apparent angular radius in radians. */
    public double radius;
}
