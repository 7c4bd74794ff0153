package syvidor;

/**
 * Pairwise Newtonian gravity integrated numerically, with the acceleration evaluated at the
 * midpoint of the time step.
 */
public final class SoftenedGravity extends NumericalInteraction {
    /** No-argument constructor. Defaults to a zero muThreshold. */
    public SoftenedGravity( ) { super( ); }



    /**
     * Evaluates the Newtonian acceleration at the relative position half-way through the step
     * and applies it over the whole step.
     * @param a  origin body.
     * @param b  terminal body.
     * @param dt interaction time in seconds.
     */
    @Override
    protected final void computeDeltas( Body a, Body b, double dt ) {

        // Load positions.
        double mu = pairMetric( a, b );
        double rx = b.getX( ) - a.getX( );
        double ry = b.getY( ) - a.getY( );
        double rz = b.getZ( ) - a.getZ( );
        double vx = b.getVx( ) - a.getVx( );
        double vy = b.getVy( ) - a.getVy( );
        double vz = b.getVz( ) - a.getVz( );

        // Dispense with trivial cases.
        assert ( a != b );
        assert ( ! ( rx == 0 && ry == 0 && rz == 0 ) );
        assert ( dt >= 0 );

        // Relative position at the middle of the step.
        double halfDt = dt * 0.5;
        // Relative position half-way through the step, assuming straight-line motion; the
        // acceleration is sampled there.
        double mx = rx + vx * halfDt;
        double my = ry + vy * halfDt;
        double mz = rz + vz * halfDt;

        double distSq = mx * mx + my * my + mz * mz;

        // Apply the acceleration over the step.
        double factor = -mu * dt / ( Math.sqrt( distSq ) * distSq );
        // factor·m is acceleration times dt, so dv = acc·dt and dx = dv·dt/2 = acc·dt²/2; the
        // drift v·dt is added by applyGeneral.
        deltas.dvx = factor * mx; deltas.dx = deltas.dvx * halfDt;
        deltas.dvy = factor * my; deltas.dy = deltas.dvy * halfDt;
        deltas.dvz = factor * mz; deltas.dz = deltas.dvz * halfDt;
        }
    }
