package syvidor;

/** 
 * A parent class for interactions whose deltas are computed in closed form.
 */
public abstract class ClosedFormInteraction extends ForceModel  {

    /** Handles collisions between bodies. */
    private CollisionHandler collisionHandler = new CollisionHandler( 0 );


    
    /** No-argument constructor. Defaults to a zero muThreshold. */
    public ClosedFormInteraction( ) { super( ); }

    

    /**
     * Whether the interaction is considered to be of closed form.
     *
     * @return always <code>true</code>.
     */
    @Override
	public final boolean isClosedForm( ) { return true; }



    /**
     * Set the value of <code>deltas</code> to null motion, after running the collision handler if
     * collisions are checked.
     * @param a  origin body; <code>b</code> may not be the same body.
     * @param b  terminal body.
     * @param dt interaction time in seconds.
     */
    protected final void resetDeltas( Body a, Body b, double dt ) {

        assert ( a != b );
        assert ( dt >= 0 );

        // Outside its muThreshold path, applyGeneral skips the collision step for closed-form
        // interactions, so it runs here; the handler sees deltas as left by the previous call.
        if ( checkCollisions && !a.removed && !b.removed ) {
            collisionHandler.prepare( dt );
            collisionHandler.process( (Particle)a, (Particle)b, dt, deltas );
            }

        // Zero deltas leave the relative orbit unchanged, so applyGeneral only drifts both bodies.
        deltas.dx = 0; deltas.dy = 0; deltas.dz = 0;
        deltas.dvx = 0; deltas.dvy = 0; deltas.dvz = 0;
        }    
    }
