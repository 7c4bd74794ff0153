package syvidor;

/**
 * The asymptote of an attractive open orbit.
 */
public final class AngleUtil
{

    private AngleUtil()
    {
    }


    /**
     * Returns the limiting true anomaly acos(-1/e) of an attractive open orbit of eccentricity
     * e of at least 1.
     */
    public static double asymptoteAnomaly(double e)
    {
        // For e of at least 1, -1/e lies in [-1, 0), so the angle lies in (π/2, π]; e = 1 gives π.
        return Math.acos(-1.0 / e);
    }

}
