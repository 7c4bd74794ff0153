package syvidor;

/**
 * A read-only set of Keplerian orbital elements, as the closest-approach solvers take it.
 * Lengths in metres, angles in radians.
 *
 * @see MutableState
 * @see Propagator
 */
public interface Ephemeris {

    /** @return the semi-major axis, positive for open orbits too. */
    double semiMajor();

    /** @return the eccentricity. */
    double eccentricity();

    /** @return the inclination. */
    double inclination();

    /** @return the longitude of the ascending node. */
    double ascendingNode();

    /** @return the longitude of periapsis: the node plus the argument of periapsis. */
    double longitudeOfPeriapsis();

    /** @return the argument of periapsis, measured from the node. */
    double argumentOfPeriapsis();

    /** @return the mean anomaly. */
    double getMeanAnomaly();

    /**
     * @return whether the orbit suits the fast solver: finite elements on a closed ellipse.
     */
    boolean isValid();

    /**
     * @return whether the orbit is unusable: an element is not finite or the conic has no size.
     */
    boolean isDegenerate();

    /** @return whether the orbit is closed (eccentricity below 1). */
    boolean isClosed();

    /**
     * @return the signed conic parameter, the eccentricity; negative for a repulsive orbit.
     */
    double getParameter();
    }
