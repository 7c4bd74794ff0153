package syvidor;

/**
 * The Cartesian state of a body relative to its primary, computed from orbital elements and the
 * gravitational parameter of the pair.
 *
 * @see MutableState
 */
public final class OrbitState {

    /** Position relative to the primary, in metres. */
    public Vector3 position = new Vector3();

    /** Velocity relative to the primary, in metres per second. */
    public Vector3 velocity = new Vector3();


    public OrbitState() { }


    /**
     * Sets position and velocity from the elements (Kepler's equation solved for the mean anomaly).
     * @param mu       gravitational parameter of the pair, G(M + m), in m^3/s^2.
     * @param elements the orbital elements.
     */
    public void update( double mu, MutableState elements ) {
        // The vectors are passed in, so they can only be filled in place; references held to them
        // see the new state.
        elements.computeState( mu, position, velocity );
        }
    }
