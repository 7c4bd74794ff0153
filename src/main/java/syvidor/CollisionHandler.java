package syvidor;

/**
 * Finds whether two particles touch during a step and resolves the contact.
 * <p>The relative path over the step is taken as the straight line from the relative position at
 * its start to the one at its end (drift plus the interaction's <code>deltas</code>). Two
 * particles touch when that line comes within the sum of their radii. In mode 0, the only mode,
 * they then merge: the heavier one (the first on equal masses) takes the summed mass, the
 * mass-weighted position and velocity and the radius of the summed volume, and the other is
 * marked <code>removed</code>. Momentum and the centre of mass are kept; the deltas are cleared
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
        assert ( dt == stepLength );
        double reach = a.radius + b.radius;

        // Relative position at the start and at the end of the step.
        double x0 = b.getX( ) - a.getX( ), y0 = b.getY( ) - a.getY( ), z0 = b.getZ( ) - a.getZ( );
        double x1 = x0 + ( b.getVx( ) - a.getVx( ) ) * dt + deltas.dx;
        double y1 = y0 + ( b.getVy( ) - a.getVy( ) ) * dt + deltas.dy;
        double z1 = z0 + ( b.getVz( ) - a.getVz( ) ) * dt + deltas.dz;

        // Closest point of the segment to the origin.
        double sx = x1 - x0, sy = y1 - y0, sz = z1 - z0;
        double s2 = sx * sx + sy * sy + sz * sz;
        double f = s2 > 0 ? -( x0 * sx + y0 * sy + z0 * sz ) / s2 : 0.0;
        if ( f < 0 ) f = 0; else if ( f > 1 ) f = 1;
        double cx = x0 + f * sx, cy = y0 + f * sy, cz = z0 + f * sz;
        if ( cx * cx + cy * cy + cz * cz > reach * reach ) return;

        merge( a, b );
        deltas.dx = 0; deltas.dy = 0; deltas.dz = 0;
        deltas.dvx = 0; deltas.dvy = 0; deltas.dvz = 0;
        }


    /** Merges the lighter particle into the heavier one. */
    private static void merge( Particle a, Particle b ) {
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
        keep.radius = Math.cbrt( keep.radius * keep.radius * keep.radius + gone.radius * gone.radius * gone.radius );
        gone.removed = true;
        }
    }
