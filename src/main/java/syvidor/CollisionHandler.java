package syvidor;

/**
 * Finds whether two particles touch during a step and resolves the contact.
 * <p>Two particles touch when their distance falls below the sum of their radii during the step:
 * at its start, at its end (drift plus the interaction's <code>deltas</code>), or, for a pair that
 * attracts, at a pericentre of their two-body orbit passed within the step. A pair without mass
 * follows the straight line from the relative position at the start to the one at the end. In
 * mode 0, the only mode, they then merge: the heavier one (the first on equal masses) takes the
 * summed mass, the mass-weighted position and velocity and the radius of the summed volume, and the
 * other is marked <code>removed</code>. Momentum and the centre of mass are kept; the deltas are cleared
 * so the merged body only drifts for the rest of the step.</p>
 */
public final class CollisionHandler {

    /** How contacts are resolved; 0 merges the two particles. */
    private final int mode;

    /** Length of the step being checked, in seconds. */
    private double stepLength;


    /**
     * @param mode how contacts are resolved; 0 merges the two particles.
     */
    public CollisionHandler( int mode ) {
        // Only merging exists; the assert runs only with assertions enabled.
        assert ( mode == 0 ) : mode;
        this.mode = mode;
        }


    @Override
    public String toString( ) { return getClass( ).getName( ) + ", mode=" + mode; }


    /**
     * Starts a step.
     * @param dt step length in seconds.
     */
    public void prepare( double dt ) { stepLength = dt; }


    /**
     * Checks whether two particles touch within the step and merges them if so.
     * @param a      origin particle.
     * @param b      terminal particle.
     * @param dt     step length in seconds.
     * @param deltas change of b's position and velocity relative to a over dt, without the drift.
     */
    public void process( Particle a, Particle b, double dt, PhaseState deltas ) {
        // process must use the same dt as the last prepare.
        assert ( dt == stepLength );
        double reach = a.radius + b.radius;

        // Relative position and velocity at the start, and relative position at the end of the step.
        double x0 = b.getX( ) - a.getX( ), y0 = b.getY( ) - a.getY( ), z0 = b.getZ( ) - a.getZ( );
        double vx = b.getVx( ) - a.getVx( ), vy = b.getVy( ) - a.getVy( ), vz = b.getVz( ) - a.getVz( );
        double x1 = x0 + vx * dt + deltas.dx, y1 = y0 + vy * dt + deltas.dy, z1 = z0 + vz * dt + deltas.dz;
        double r2 = x0 * x0 + y0 * y0 + z0 * z0;
        double reach2 = reach * reach;

        // The two endpoints are cheap to test first; any further test runs only when neither
        // touches.
        boolean touch = r2 < reach2 || x1 * x1 + y1 * y1 + z1 * z1 < reach2;
        double mu = a.mass + b.mass;
        // For a massive pair the path between the endpoints curves, so the two-body pericentre is
        // tested. A pair with no mass is taken to move on the straight segment.
        if ( !touch && mu > 0 ) touch = pericentreWithin( mu, x0, y0, z0, vx, vy, vz, dt, reach );
        else if ( !touch ) {
            // Closest point of the straight segment to the origin.
            double sx = x1 - x0, sy = y1 - y0, sz = z1 - z0;
            double s2 = sx * sx + sy * sy + sz * sz;
            // f is the segment parameter of the closest point. It is clamped to 0..1 so only
            // points within the step count. Without relative motion (s2 == 0) the start point is
            // used.
            double f = s2 > 0 ? -( x0 * sx + y0 * sy + z0 * sz ) / s2 : 0.0;
            if ( f < 0 ) f = 0; else if ( f > 1 ) f = 1;
            double cx = x0 + f * sx, cy = y0 + f * sy, cz = z0 + f * sz;
            touch = cx * cx + cy * cy + cz * cz < reach2;
            }
        if ( !touch ) return;

        merge( a, b );
        // The merged body keeps no interaction change, so it only drifts for the rest of the step.
        deltas.dx = 0; deltas.dy = 0; deltas.dz = 0;
        deltas.dvx = 0; deltas.dvy = 0; deltas.dvz = 0;
        }


    /**
     * Whether the two-body orbit of relative position r and velocity v passes a pericentre closer
     * than reach within the time dt.
     */
    private static boolean pericentreWithin( double mu, double x, double y, double z,
                                             double vx, double vy, double vz, double dt, double reach ) {
        double r = Math.sqrt( x * x + y * y + z * z );
        double v2 = vx * vx + vy * vy + vz * vz;
        double rv = x * vx + y * vy + z * vz;
        double h2 = r * r * v2 - rv * rv;
        // Rounding can make r^2 v^2 - (r.v)^2 slightly negative for radial motion.
        if ( h2 < 0 ) h2 = 0;
        // alpha = 1/a, p the semi-latus rectum, q the pericentre distance.
        double alpha = 2.0 / r - v2 / mu;
        double p = h2 / mu;
        double e = Math.sqrt( Math.max( 0.0, 1.0 - p * alpha ) );
        // A pericentre no closer than reach cannot touch. On a circle (e == 0) the distance never
        // changes, and the start was already outside reach.
        if ( p / ( 1.0 + e ) >= reach || e == 0 ) return false;
        double toPericentre;
        if ( alpha > 0 ) {
            // Ellipse: mean anomaly from the eccentric anomaly, and the time to the next pericentre.
            double n = Math.sqrt( mu * alpha * alpha * alpha );
            // cos E = (1 - r/a)/e and sin E = (r.v) / (e sqrt(mu a)), with a = 1/alpha.
            double ecc = Math.atan2( rv * Math.sqrt( alpha / mu ) / e, ( 1.0 - r * alpha ) / e );
            double m = ecc - e * Math.sin( ecc );
            // Negative m means approaching, so the pericentre is -m/n ahead. Otherwise it comes
            // after the rest of the orbit, (2 pi - m)/n.
            toPericentre = ( m < 0 ? -m : 2.0 * Math.PI - m ) / n;
            }
        else {
            // Hyperbola (or parabola): only an approaching pair has its pericentre ahead.
            if ( rv >= 0 ) return false;
            double n = Math.sqrt( -mu * alpha * alpha * alpha );
            // alpha of exactly 0, a parabola, has no mean motion, so the pair counts as touching.
            if ( n == 0 ) return true;
            double sinhH = rv * Math.sqrt( -alpha / mu ) / e;
            // H = asinh(sinh H). The mean anomaly e sinh H - H is negative before pericentre, so
            // the time ahead is its negation over n.
            double hyp = Math.log( sinhH + Math.sqrt( sinhH * sinhH + 1.0 ) );
            toPericentre = -( e * sinhH - hyp ) / n;
            }
        return toPericentre <= dt;
        }


    /** Merges the lighter particle into the heavier one. */
    private static void merge( Particle a, Particle b ) {
        // On equal masses the first particle, a, is kept.
        Particle keep = b.mass > a.mass ? b : a;
        Particle gone = keep == a ? b : a;
        double total = keep.mass + gone.mass;
        // Massless particles count equally.
        double wk = total > 0 ? keep.mass / total : 0.5, wg = 1.0 - wk;
        keep.setPosition( wk * keep.getX( ) + wg * gone.getX( ), wk * keep.getY( ) + wg * gone.getY( ),
                          wk * keep.getZ( ) + wg * gone.getZ( ) );
        keep.setVelocity( wk * keep.getVx( ) + wg * gone.getVx( ), wk * keep.getVy( ) + wg * gone.getVy( ),
                          wk * keep.getVz( ) + wg * gone.getVz( ) );
        keep.mass = total;
        // The radius of the summed volume: two radii of 1 give cbrt(2), about 1.26.
        keep.radius = Math.cbrt( keep.radius * keep.radius * keep.radius + gone.radius * gone.radius * gone.radius );
        gone.removed = true;
        }
    }
