package syvidor;

/**
 * Kepler's equation for the ellipse.
 */
public final class CosineUtil
{

    private CosineUtil()
    {
    }


    /**
     * Returns the mean anomaly E - e sin E of the eccentric anomaly E.
     */
    public static double meanAnomaly(double E, double e)
    {
        // Radians. E = pi/2 with e = 0.5 gives about 1.071.
        return E - e * Math.sin(E);
    }

}
