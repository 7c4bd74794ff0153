package syvidor;

/**
 * Distances on a Keplerian orbit.
 */
public final class OrbitMath {

    /**
     * Hyperbolas (a < 0, e > 1): the periapsis stays positive and the apoapsis comes out negative.
     */
    private OrbitMath() { }


    /** @return the periapsis distance a(1 - e). */
    public static double perihelion( double a, double e ) { return a * ( 1.0 - e ); }


    /** @return the apoapsis distance a(1 + e). */
    public static double aphelion( double a, double e ) { return a * ( 1.0 + e ); }
    }
