package syvidor;

/**
 * An asteroid read from a catalog. Besides the elements at the epoch it keeps its designation
 * record, its absolute magnitude and its time of periapsis, which the asteroid filters read.
 */
public final class Asteroid extends SearchObject
{
    /** Solar GM plus G times the mass gives the mean motion (as FilterListener.propagateBody). */
    private static final double GM_SUN = 1.3271244021008476e20;

    /** Gravitational constant used with the masses. */
    private static final double G = 6.6725985e-11;

    /** Albedo assumed when the size is estimated from H. */
    static final double ALBEDO = 0.14;

    /** The designation record (kind and year). */
    public OrbitalElements elements = new OrbitalElements();

    /** Absolute magnitude H, in packed form (read through unpack). */
    public double packedMagnitude = Double.NaN;

    /** Time of the periapsis passage that the mean anomaly counts from, in packed form. */
    public double periapsisTime;

    /** Returns a stored value in plain form; the values are stored as plain doubles. */
    public static double unpack(double packed)
    {
        return packed;
    }

    /** Override from SearchObject. */
    public CelestialType getCategory() { return CelestialType.ASTEROID; }

    /** Returns the kind of body. */
    public CelestialType getType() { return CelestialType.ASTEROID; }

    /**
     * Returns the colour as packed RGB: the grey that matches ALBEDO. IlluminatedParticle reflects
     * L R^2/(4 d^2) times (r+g+b)/765, a geometric albedo p reflects p L R^2/d^2, so (r+g+b)/765 = 4 p.
     */
    public int getColor() { return (int) Math.round(4 * ALBEDO * 255) * 0x010101; }

    /** Returns the longitude of periapsis, node plus argument of periapsis. */
    public double getPeriapsis() { return node + argumentOfPeriapsis; }

    /**
     * Returns the mean longitude at the periapsis time, where the mean anomaly is zero, so it
     * equals the longitude of periapsis.
     */
    public double getMeanLongitude() { return getPeriapsis(); }

    /**
     * Completes the derived values once a parser has set the elements, epoch and magnitude: the
     * packed H, the periapsis time, and a radius estimated from H (for an assumed albedo) unless
     * the catalog gave a diameter.
     */
    void complete(boolean radiusKnown)
    {
        // The magnitude is copied before the radius step reads it; it stays NaN when the catalog
        // gave no H.
        packedMagnitude = magnitude;
        // The absolute value lets a hyperbolic orbit's negative semi-major axis still give a real
        // mean motion.
        double a = Math.abs(semiMajor);
        // n = sqrt(μ/a³) in rad/s with a in m: a = 1.496e11 m gives about 1.99e-7 rad/s.
        double n = Math.sqrt((GM_SUN + G * mass) / (a * a * a));
        // M/n is in seconds: M = 1 rad at n = 2e-7 rad/s puts periapsis 5e6 s before the epoch.
        periapsisTime = epoch - meanAnomaly / n;
        // H = 15 gives D ≈ 3.55 km, a radius of about 1776 m; a NaN H leaves the radius as it was.
        if (!radiusKnown && !Double.isNaN(magnitude))
        {
            // D = 1329 km / sqrt(albedo) * 10^(-H/5).
            radius = 0.5e3 * 1329.0 / Math.sqrt(ALBEDO) * Math.pow(10.0, -0.2 * magnitude);
        }
    }
}
