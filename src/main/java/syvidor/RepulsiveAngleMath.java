package syvidor;

/**
 * Kepler's equation for the repulsive hyperbola.
 */
public final class RepulsiveAngleMath
{

    private RepulsiveAngleMath()
    {
    }


    /**
     * Returns the mean anomaly e sinh H + H of the hyperbolic anomaly H; the eccentricity e
     * arrives negated, so this is -(|e| sinh H - H).
     */
    public static double meanAnomaly(double H, double e)
    {
        // With e negative, for example e = -2 and H = 1, the result is -2 sinh 1 + 1 ≈ -1.35.
        return e * Math.sinh(H) + H;
    }

}
