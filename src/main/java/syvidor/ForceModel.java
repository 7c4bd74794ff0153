package syvidor;

/**
 * Base class for pairwise gravitational interactions between bodies.
 * <p>Subclasses implement <code>computeDeltas( Body a, Body b, double dt )</code>, which fills the
 * inherited member <code>deltas</code> with the change over a time <i>dt</i> of the position and
 * velocity of the second body relative to the first. The apply methods then share those changes
 * between the two bodies according to their masses.</p>
 */
public abstract class ForceModel {

    /** If two bodies have a combined mass <= <code>muThreshold</code>, they do not interact with each other. */
    public double muThreshold = 0;

    /** Whether <code>pairMetric</code> asks the bodies for their metric instead of summing their masses. */
    public boolean radiationPressure = false;

    /** Whether the interaction is to check for collisions. */
    public boolean checkCollisions = false;

    /** Handles collisions between bodies. */
    private CollisionHandler collisionHelper = new CollisionHandler( 0 );

    /** Position and velocity changes filled in by <code>computeDeltas</code>. */
    protected PhaseState deltas = new PhaseState();

    
    public ForceModel() { }    


    @Override
    protected void finalize( ) throws Throwable { super.finalize( ); }

    
    @Override
    public String toString( ) {
        StringBuilder sb = new StringBuilder( );
        // A class in the default package keeps its whole name, since lastIndexOf gives -1.
        String classname = getClass( ).getName( );
        // Drop the package name.
        classname = classname.substring( classname.lastIndexOf( '.' ) + 1 );
        sb.append( classname  );
        sb.append( ", muThreshold=" ).append( muThreshold );
        sb.append( ", radiationPressure=" ).append( radiationPressure );
        sb.append( ", checkCollisions=" ).append( checkCollisions );
        return sb.toString( );
    }
    
    
    /** 
     * Whether the interaction is solved in closed form.
     *
     * @return <code>true</code> if the interaction is considered to be closed form; else, <code>false</code>
     */
    abstract public boolean isClosedForm( );


    /**
     * Applies the interaction to the orbits of two bodies.
     * @param a      origin body.
     * @param b      terminal body.
     * @param dt     interaction time in seconds.
     */
    public final void apply( Body a, Body b, double dt ) { applyInternal( a, b, dt, false ); }


    /**
     * Applies the interaction to the orbits of two bodies with the deltas reversed.
     * @param a      origin body.
     * @param b      terminal body.
     * @param dt     interaction time in seconds.
     */
    public final void applyAsymmetric( Body a, Particle b, double dt ) { applyInternal( a, b, dt, true ); }


    /** 
     * Computes the deltas for a pair and shares them between the orbits of the two bodies.
     * @param a         origin body.
     * @param b         terminal body.
     * @param dt        interaction time in seconds.
     * @param reverse   whether to reverse the deltas.
     */
    private void applyInternal( Body a, Body b, double dt, boolean reverse ) {

        // The test is on the mass sum even when radiationPressure makes pairMetric return
        // something else. A sum equal to the threshold also skips, so with the default 0 a pair of
        // massless bodies does nothing.
        if ( ( a.mass + b.mass ) <= muThreshold ) return;

        // Get parameters.
        computeDeltas( a, b, dt );

        // Need to reverse the directions ?
        if ( reverse ) {
            // Negating all six components makes each body move the opposite way to what
            // computeDeltas gives, before the same mass split below.
            deltas.dx = -deltas.dx; deltas.dy = -deltas.dy; deltas.dz = -deltas.dz;
            deltas.dvx = -deltas.dvx; deltas.dvy = -deltas.dvy; deltas.dvz = -deltas.dvz;
            }

        // A massless body takes the whole change.
        if ( a.mass == 0 ) {
            // Only a moves, and it takes the whole change with the sign flipped, so b − a still
            // changes by exactly deltas. This branch wins when both masses are 0, which can only
            // get here if muThreshold is negative.
            a.orbit.subDx( deltas.dx ); a.orbit.subDy( deltas.dy ); a.orbit.subDz( deltas.dz );
            a.orbit.subDvx( deltas.dvx ); a.orbit.subDvy( deltas.dvy ); a.orbit.subDvz( deltas.dvz );
            return;
            }

        if ( b.mass == 0 ) {
            b.orbit.addDx( deltas.dx ); b.orbit.addDy( deltas.dy ); b.orbit.addDz( deltas.dz );
            b.orbit.addDvx( deltas.dvx ); b.orbit.addDvy( deltas.dvy ); b.orbit.addDvz( deltas.dvz );
            return;
            }

        // Equal masses share the change evenly.
        if ( a.mass == b.mass ) {
            // Same result as the weighted split below with both weights 0.5.
            a.orbit.subDx( 0.5*deltas.dx ); a.orbit.subDy( 0.5*deltas.dy ); a.orbit.subDz( 0.5*deltas.dz );
            a.orbit.subDvx( 0.5*deltas.dvx ); a.orbit.subDvy( 0.5*deltas.dvy ); a.orbit.subDvz( 0.5*deltas.dvz );
            b.orbit.addDx( 0.5*deltas.dx ); b.orbit.addDy( 0.5*deltas.dy ); b.orbit.addDz( 0.5*deltas.dz );
            b.orbit.addDvx( 0.5*deltas.dvx ); b.orbit.addDvy( 0.5*deltas.dvy ); b.orbit.addDvz( 0.5*deltas.dvz );
            return;
            }
            
        // Share by mass.
        double invTotalMass = 1.0 / ( a.mass + b.mass );
        // a takes the fraction mb/(ma+mb) of the change and b the fraction ma/(ma+mb). Masses 1
        // and 3 give −0.75·d and +0.25·d, so b − a changes by d and 1·(−0.75) + 3·0.25 = 0 keeps
        // the mass-weighted centre fixed.
        double massShare  = b.mass * invTotalMass;
        a.orbit.subDx( massShare*deltas.dx ); a.orbit.subDy( massShare*deltas.dy ); a.orbit.subDz( massShare*deltas.dz );
        a.orbit.subDvx( massShare*deltas.dvx ); a.orbit.subDvy( massShare*deltas.dvy ); a.orbit.subDvz( massShare*deltas.dvz );
        massShare = a.mass * invTotalMass;
        b.orbit.addDx( massShare*deltas.dx ); b.orbit.addDy( massShare*deltas.dy ); b.orbit.addDz( massShare*deltas.dz );
        b.orbit.addDvx( massShare*deltas.dvx ); b.orbit.addDvy( massShare*deltas.dvy ); b.orbit.addDvz( massShare*deltas.dvz );
        }


    /**
     * Moves two particles over a time dt and applies the interaction between them.
     * Below <code>muThreshold</code> the particles only drift.
     * @param a         origin body.
     * @param b         terminal body.
     * @param dt        interaction time in seconds.
     */
    public final void applyGeneral( Particle  a, Particle b, double dt ) {

        if ( ( a.mass + b.mass ) <= muThreshold ) {
            // Collisions are still checked.
            if ( checkCollisions && !a.removed && !b.removed ) {
                // deltas still holds the previous pair's values, and the handler is given this
                // object, so it is cleared first.
                deltas.dx = 0; deltas.dy = 0; deltas.dz = 0; deltas.dvx = 0; deltas.dvy = 0; deltas.dvz = 0; 
                applyHelperStep( a, b, dt );
                }
            a.drift( dt ); b.drift( dt );
            return;
            }

        // Deltas come from positions and velocities at the start of the step, before any move
        // below.
        computeDeltas( a, b, dt );

        // Numerical interactions get their collision step here.
        if ( !isClosedForm( ) && checkCollisions && !a.removed && !b.removed ) {
                applyHelperStep( a, b, dt );
                }

        if ( a.mass == 0 ) {
            // Each move uses the velocity read before this step's subVx; doing the velocity change
            // first would drift with the updated velocity.
            a.moveX( a.getVx( )*dt - deltas.dx ); a.moveY( a.getVy( )*dt - deltas.dy ); a.moveZ( a.getVz( )*dt - deltas.dz );
            a.subVx( deltas.dvx ); a.subVy( deltas.dvy ); a.subVz( deltas.dvz );
            b.moveX( b.getVx( )*dt ); b.moveY( b.getVy( )*dt ); b.moveZ( b.getVz( )*dt );
            return;
            }

        if ( b.mass == 0 ) {
            a.moveX( a.getVx( )*dt ); a.moveY( a.getVy( )*dt ); a.moveZ( a.getVz( )*dt );
            b.moveX( b.getVx( )*dt + deltas.dx ); b.moveY( b.getVy( )*dt + deltas.dy ); b.moveZ( b.getVz( )*dt + deltas.dz );
            b.addVx( deltas.dvx ); b.addVy( deltas.dvy ); b.addVz( deltas.dvz );
            return;
            }

        // Equal masses share the change evenly.
        if ( a.mass == b.mass ) {
            a.moveX( a.getVx( )*dt - 0.5*deltas.dx ); a.moveY( a.getVy( )*dt - 0.5*deltas.dy ); a.moveZ( a.getVz( )*dt - 0.5*deltas.dz );
            a.subVx( 0.5*deltas.dvx ); a.subVy( 0.5*deltas.dvy ); a.subVz( 0.5*deltas.dvz );
            b.moveX( b.getVx( )*dt + 0.5*deltas.dx ); b.moveY( b.getVy( )*dt + 0.5*deltas.dy ); b.moveZ( b.getVz( )*dt + 0.5*deltas.dz );
            b.addVx( 0.5*deltas.dvx ); b.addVy( 0.5*deltas.dvy ); b.addVz( 0.5*deltas.dvz );
            return;
            }
            
        // Share by mass.
        double invTotalMass = 1.0 / ( a.mass + b.mass );
        double massShare  = b.mass * invTotalMass;
        a.moveX( a.getVx( )*dt - massShare*deltas.dx ); a.moveY( a.getVy( )*dt - massShare*deltas.dy ); a.moveZ( a.getVz( )*dt - massShare*deltas.dz );
        a.subVx( massShare*deltas.dvx ); a.subVy( massShare*deltas.dvy ); a.subVz( massShare*deltas.dvz );
        massShare = a.mass * invTotalMass;
        b.moveX( b.getVx( )*dt + massShare*deltas.dx ); b.moveY( b.getVy( )*dt + massShare*deltas.dy ); b.moveZ( b.getVz( )*dt + massShare*deltas.dz );
        b.addVx( massShare*deltas.dvx ); b.addVy( massShare*deltas.dvy ); b.addVz( massShare*deltas.dvz );

        }


    /**
     * Fills <code>deltas</code> with the relative position and velocity changes of the pair over dt.
     * @param a  origin body.
     * @param b  terminal body.
     * @param dt interaction time in seconds.
     */
    protected abstract void computeDeltas( Body a, Body b, double dt );


    /**
     * Return the gravitational parameter of two bodies.
     * @param a  origin body.
     * @param b  terminal body.
     * @return the bodies' own metric if <code>radiationPressure</code> is set, else the sum of their masses.
     */
    protected final double pairMetric( Body a, Body b ) { 
        // effectiveMassSum gives the mass sum less the light-pressure terms.
        if ( radiationPressure ) return a.effectiveMassSum( b ); 
        else return a.mass + b.mass; 
        }


    /**
     * Runs the collision handler on the pair with the current deltas.
     * @param a  origin body.
     * @param b  terminal body.
     * @param dt interaction time in seconds.
     */
    private void applyHelperStep( Particle a, Particle b, double dt )
        {
        collisionHelper.prepare( dt );
        // The handler receives the shared deltas object, so what was last left there is what it
        // sees.
        collisionHelper.process( a, b, dt, deltas );
        }
    }
