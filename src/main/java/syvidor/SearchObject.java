package syvidor;

/**
 * An object read from a catalog: a name, physical data and osculating orbital elements at an
 * epoch. Lengths are in metres, masses in kilograms, angles in radians and the epoch in the
 * seconds since 1970 of TimeSource.now(). Elements of solar system objects are heliocentric,
 * J2000 ecliptic; those of satellites are geocentric, Earth equatorial.
 */
public abstract class SearchObject
{
    /** Name shown for the object, e.g. "Ceres", "1P/Halley", "ISS (ZARYA)". */
    public String name;

    /** Catalog designation: number, provisional designation or international designator. */
    public String designation;

    /** Epoch of the elements. */
    public double epoch;

    /** Absolute magnitude H, or NaN if the catalog gives none. */
    public double magnitude = Double.NaN;

    /** Radius and mass; the category's defaults unless the catalog says otherwise. */
    public double radius, mass;

    /** Semi-major axis (negative for hyperbolic orbits), eccentricity, inclination. */
    public double semiMajor, eccentricity, inclination;

    /** Longitude of the ascending node, argument of periapsis, mean anomaly at the epoch. */
    public double node, argumentOfPeriapsis, meanAnomaly;

    /** Construct a SearchObject with the size of its category. */
    protected SearchObject()
    {
        // getCategory runs from this constructor, before the subclass's own fields are
        // initialised, so an override must not read them. Satellite returns a constant.
        radius = getCategory().radius;
        mass = getCategory().mass;
    }

    /** Returns the kind of body this object becomes. */
    public abstract CelestialType getCategory();

    public String getName() { return name; }

    public String getDesignation() { return designation; }

    public double getEpoch() { return epoch; }

    /**
     * NaN when the catalog gives none. Test with Double.isNaN, since NaN equals nothing, itself
     * included.
     */
    public double getMagnitude() { return magnitude; }

    public double getRadius() { return radius; }

    public double getMass() { return mass; }

    public double getSemiMajorAxis() { return semiMajor; }

    public double getEccentricity() { return eccentricity; }

    public double getInclination() { return inclination; }

    public double getAscendingNode() { return node; }

    public double getPeriapsisArgument() { return argumentOfPeriapsis; }

    public double getMeanAnomaly() { return meanAnomaly; }
}
