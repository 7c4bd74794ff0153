package syvidor;

/**
 * Kepler's equation for the attractive hyperbola, and the asymptote of a repulsive one.
 */
public final class AngleMath
{

    private AngleMath()
    {
    }


    /**
     * Returns the mean anomaly e sinh H - H of the hyperbolic anomaly H.
     */
    public static double meanAnomaly(double H, double e)
    {
        // H = 0 gives M = 0, and the result has the same sign as H.
        return e * Math.sinh(H) - H;
    }


    /**
     * Returns the limiting true anomaly acos(1/|e|) of a repulsive hyperbola, whose signed
     * eccentricity e is below -1.
     */
    public static double asymptoteAnomaly(double e)
    {
        // For e below -1, -1/e lies in (0, 1), so the angle lies in (0, π/2); e = -2 gives π/3.
        return Math.acos(-1.0 / e);
    }

}
