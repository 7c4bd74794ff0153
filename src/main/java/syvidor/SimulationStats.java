package syvidor;

/**
 * Advances three particles together (normally the Sun, the Earth and the Moon) by the sum of their
 * pairwise two-body motions over the step, solved in closed form.
 * <p>Each pair's change is gathered through <code>ForceModel.apply</code> in the particles'
 * <code>orbit</code> accumulators from the states at the start of the step; every particle then
 * moves by its drift plus its gathered change. What the accumulators held before is put back, so a
 * caller's pending changes survive. A negative step runs backwards in time.</p>
 */
public final class SimulationStats {

    /** Closed-form two-body solution for each pair. */
    private final ForceModel forceModel = new KeplerPropagator( );

    /** The accumulators' previous contents, six per particle. */
    private final double[] saved = new double[ 18 ];


    public SimulationStats( ) { }


    @Override
    public String toString( ) { return getClass( ).getName( ); }


    /**
     * Moves three particles over a time dt under their mutual gravity.
     * @param a  first particle, normally the Sun.
     * @param b  second particle.
     * @param c  third particle.
     * @param dt time in seconds; negative to go back.
     */
    public void advance( Particle a, Particle b, Particle c, double dt ) {
        // Going back is done as going forward with the velocities reversed, then reversing them
        // again. The closed-form pair solutions are symmetric in time for this to hold.
        if ( dt < 0 ) {
            // Backwards in time is forwards with the velocities reversed.
            reverse( a ); reverse( b ); reverse( c );
            step( a, b, c, -dt );
            reverse( a ); reverse( b ); reverse( c );
            }
        else step( a, b, c, dt );
        }


    /** Moves the particles forward over dt >= 0. */
    private void step( Particle a, Particle b, Particle c, double dt ) {
        // Each particle's six values sit at 0, 6 or 12 in saved. The accumulators are emptied so
        // that only this step's pair changes gather in them; restore puts the caller's values back
        // afterwards. Because saved is a field, one instance must not advance two triples at once.
        save( a, 0 ); save( b, 6 ); save( c, 12 );
        // All three pairs are applied before any particle moves, so every pair works from the
        // states at the start of the step.
        forceModel.apply( a, b, dt );
        forceModel.apply( a, c, dt );
        forceModel.apply( b, c, dt );
        move( a, dt ); move( b, dt ); move( c, dt );
        restore( a, 0 ); restore( b, 6 ); restore( c, 12 );
        }


    /** Moves a particle by its drift plus its gathered change. */
    private static void move( Particle p, double dt ) {
        StateImpl o = p.orbit;
        // The position is set first and uses the old velocity for the drift. Setting the velocity
        // first would add the gathered velocity change times dt on top.
        p.setPosition( p.getX( ) + p.getVx( ) * dt + o.getX( ),
                       p.getY( ) + p.getVy( ) * dt + o.getY( ),
                       p.getZ( ) + p.getVz( ) * dt + o.getZ( ) );
        p.setVelocity( p.getVx( ) + o.getVx( ), p.getVy( ) + o.getVy( ), p.getVz( ) + o.getVz( ) );
        }


    /** Keeps a particle's accumulators and clears them. */
    private void save( Particle p, int at ) {
        StateImpl o = p.orbit;
        saved[ at ] = o.getX( ); saved[ at + 1 ] = o.getY( ); saved[ at + 2 ] = o.getZ( );
        saved[ at + 3 ] = o.getVx( ); saved[ at + 4 ] = o.getVy( ); saved[ at + 5 ] = o.getVz( );
        o.clearPosition( );
        o.clearVelocity( );
        }


    /** Puts a particle's accumulators back. */
    private void restore( Particle p, int at ) {
        StateImpl o = p.orbit;
        o.setPosition( saved[ at ], saved[ at + 1 ], saved[ at + 2 ] );
        o.setVelocity( saved[ at + 3 ], saved[ at + 4 ], saved[ at + 5 ] );
        }


    /** Reverses a particle's velocity. */
    private static void reverse( Particle p ) {
        p.setVelocity( -p.getVx( ), -p.getVy( ), -p.getVz( ) );
        }
    }
