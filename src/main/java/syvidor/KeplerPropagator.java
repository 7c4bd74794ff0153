/*
 * Advances a pair of bodies along their relative two-body orbit in closed form. computeDeltas
 * takes b's position and velocity relative to a, solves the universal-variable Kepler equation for
 * x over dt (Newton, then bracketed Laguerre, then bisection), and turns the Stumpff values of the
 * last solve into Lagrange f and g coefficients. It stores their departure from straight-line
 * drift in the inherited deltas. Each solver stage calls fillSeries, which writes into the
 * instance array stumpffValues, so one instance must not run computeDeltas on two threads at once.
 */
package syvidor;

/**
 * Two-body gravitational interaction solved in closed form with the universal-variable
 * Kepler equation.
 */
public final class KeplerPropagator extends ClosedFormInteraction {
    
    /** Stumpff function scratch table size. */
    private static final int STUMPFF_TABLE_WIDTH = 4;

    /** Scratch table for the Stumpff function values. */
    private double[] stumpffValues = new double[ STUMPFF_TABLE_WIDTH ];


    /** Series coefficients of the Stumpff functions for small arguments. */
    private static final double c2Coefficient, c3Coefficient, c4Coefficient, c5Coefficient, c6Coefficient,
                                c7Coefficient,  c8Coefficient, c9Coefficient;


    /** Coefficient array. Precomputed. */
    private static final double[] seriesCoefficients;
    static {
        MathUtil.inverseFactorial( 0 );
        MathUtil.inverseFactorial(  1 );
        // c2Coefficient to c9Coefficient hold 1/n!, the terms fillSeries uses in its
        // small-argument series for out[2] and out[3].
        c2Coefficient = MathUtil.inverseFactorial( 2 );
        c3Coefficient =  MathUtil.inverseFactorial( 3 );
        c4Coefficient =  MathUtil.inverseFactorial( 4 );
        c5Coefficient =  MathUtil.inverseFactorial( 5 );
        c6Coefficient =  MathUtil.inverseFactorial( 6 );
        c7Coefficient =  MathUtil.inverseFactorial( 7 );
        c8Coefficient =  MathUtil.inverseFactorial( 8 );
        c9Coefficient =  MathUtil.inverseFactorial( 9 );
        MathUtil.inverseFactorial( 10 );
        MathUtil.inverseFactorial( 11 );
        MathUtil.inverseFactorial( 12 );
        MathUtil.inverseFactorial( 13 );
        MathUtil.inverseFactorial( 14 );
        MathUtil.inverseFactorial( 15 );
        seriesCoefficients = new double [ 14 ];
        // Fills seriesCoefficients[i] = 1/i! for i from 13 down to 0; the pre-decrement in the
        // condition starts at the last valid index.
        for ( int i = seriesCoefficients.length; --i >= 0; ) seriesCoefficients[ i ] = MathUtil.inverseFactorial( i );
        }
        

    /** No-argument constructor. Defaults to a zero muThreshold. */
    public KeplerPropagator( ) { super( ); }



    /**
     * Solves the universal Kepler equation for the pair over dt and fills <code>deltas</code> from the
     * Lagrange coefficients. The root is polished by fixed-point steps, then searched with Laguerre
     * steps inside bounds and finally by bisection.
     * @param a  origin particle.
     * @param b  terminal particle.
     * @param dt interaction time in seconds.
     */
    @Override
    protected final void computeDeltas( Body a, Body b, double dt ) {

        // Load relative positions and velocities.
        double mu = pairMetric( a, b );
        // All later formulas work in this frame, with a at the origin and b moving relative to it.
        double rx = b.getX( ) - a.getX( );
        double ry = b.getY( ) - a.getY( );
        double rz = b.getZ( ) - a.getZ( );
        double vx = b.getVx( ) - a.getVx( );
        double vy = b.getVy( ) - a.getVy( );
        double vz = b.getVz( ) - a.getVz( );

        assert ( a != b );
        assert !( rx == 0 && ry == 0 && rz == 0 );
        assert (  dt >= 0 );

        // With a zero parameter there is no pull, so resetDeltas zeroes deltas (after any
        // collision step) and both bodies only drift.
        if ( mu == 0.0 ) { resetDeltas( a, b, dt ); return; }
    
        double muInv = 1.0 / mu;

        // Compute distance and speed.
        double r2 = rx * rx + ry * ry + rz * rz;
        // r is nonzero when the assertion above holds, so rInv stays finite.
        double r  = Math.sqrt( r2 ), rInv = 1.0 / r;
        double v2 = vx * vx + vy * vy + vz * vz;
        double rv = rx * vx + ry * vy + rz * vz;

        // Squared angular momentum, clamped against rounding errors.
        double h2 = r2 * v2 - rv * rv;
        // h2 is |r×v|² by the Lagrange identity, which rounding can push slightly below zero.
        if ( h2 < 0.0 ) h2 = 0.0;

        // a1 is positive for bound orbits.
        double a1  = 2.0 * mu * rInv - v2, a2 = r * v2 - mu;
        // a1 = 2mu/r − v² is mu divided by the semi-major axis, and a2 = r·v² − mu equals mu·e·cos
        // E on an ellipse; both feed the Kepler equation below.
        double a1Abs = a1 >= 0 ? a1 : -a1;
        // For an exactly parabolic pair a1 is 0, so a1Inv and a1RootInv become infinite.
        double a1Inv = 1.0 / a1Abs, a1Root = Math.sqrt( a1Abs ), a1RootInv = 1.0 / a1Root;

        // A zero or negative a1 takes the unbound path.
        boolean ellipse = a1 > 0.0;

        // Every fillSeries call overwrites this table, so after the solver it holds the values at
        // the last x evaluated, which the Lagrange coefficients read.
        double[] stumpff = stumpffValues;
        double dtTolerance = a1RootInv * 0.06283185307179587;

        // Keep unbound orbits away from exactly radial motion.
        if ( ellipse == false ) { if ( rv * rv > r2 * 0.9999999980000001 * v2 ) rv *= 0.999999999; }

        // The bound-orbit reduction below changes dt, but gMinusDt and angTot need the full
        // requested time.
        double dtOrigin = dt;

        // Reduce the time of bound orbits to within half a period.
        double period = mu * 6.283185307179586 * a1Inv * a1RootInv;

        // Whole periods are dropped and a remainder past half a period is taken backwards: with
        // period 10 and dt 27, dt % period is 7, which exceeds 5, so dt becomes −3.
        if ( ellipse && dt > 0.5 * period ) { dt %= period; if( dt > 0.5 * period ) dt -= period;
                                              assert ( Math.abs( dt ) <= 0.5 * period ); }

        // Initial guess.
        double x1;
        // The bound guess adds a correction for radial velocity to the plain dt/r estimate.
        if ( ellipse ) { double t = dt * rInv; x1 = t * ( 1.0 - t * rv * 0.5 * rInv ); }
        else x1 = dt * rInv;
        double xPrev = x1;

        fillSeries( stumpff, a1, x1 );

        // Fixed-point step on the Kepler equation.
        double y1 = rv * stumpff[ 1 ] + a2 * stumpff[ 2 ];
        // This equals the Newton step x − F/F′ for F(x) = r·x + rv·c[2] + a2·c[3] − dt, since F′ =
        // r + y; it is written so that F need not be formed separately.
        double x1New = ( x1 * y1 - rv * stumpff[ 2 ] - a2 * stumpff[ 3 ] + dt ) / ( r + y1 );
        boolean converged = x1New == xPrev;

        // Iterate while the steps stay small, stopping once a value repeats.
        if ( !converged && Math.abs( x1New - xPrev ) < dtTolerance ) {
            // x2 and x3 start as NaN, which equals nothing, so they cannot match until real
            // iterates fill them.
            double x2 = Double.NaN, x3 = Double.NaN;
            // The last four iterates are kept so that exact repeats, or rounding cycles of length
            // two to four, end the loop.
            for ( int i = 0; i < 16; i++ ) {
                double x4 = x3;
                x3 = x2;
                x2 = xPrev;
                xPrev = x1New;
                fillSeries( stumpff, a1, x1New );
                double y = rv * stumpff[ 1 ] + a2 * stumpff[ 2 ];
                x1New = ( x1New * y - rv * stumpff[ 2 ] - a2 * stumpff[ 3 ] + dt ) / ( r + y );
                if ( x1New == xPrev || x1New == x2 || x1New == x3 || x1New == x4 ) {
                    converged = true;
                    break;
                    }
                }
            }

        // Bounds for the root.
        double lo = Double.NaN, hi = Double.NaN;
        // Bounds are needed only when the Newton stage did not converge.
        if ( !converged ) {
            if ( ellipse ) {
                if ( dt >= 0 ) {
                    lo = 0.0;
                    // fillSeries treats √a1·x as an angle, so this bracket spans one full turn of
                    // that angle in the direction of dt.
                    hi = a1RootInv * 6.283185307179586;
                    }
                else {
                    lo = a1RootInv * -6.283185307179586;
                    hi = 0.0;
                    }
                }
            else {
                // The period reduction never applies to unbound orbits, so dt is still the
                // positive requested time here.
                assert ( dt > 0.0 );
                double minDistance;
                // Moving outward, the distance never drops below r; otherwise minDistance is the
                // pericentre distance. Since dt/dx equals the distance, x ≤ dt / minDistance.
                if ( rv > 0.0 ) minDistance = r;
                else minDistance = Math.abs( mu ) * a1Inv * ( Math.sqrt( 1.0 - h2 * a1 * muInv * muInv ) - 1.0 );
                // A repulsive pair takes 0 as its lower bound.
                lo = mu > 0.0 ? dt / ( Math.sqrt( v2 ) * dt + r ) : 0.0;
                // The cap keeps hi finite even when minDistance is zero, so bisection midpoints
                // stay finite.
                hi = Math.min( dt / minDistance, 8.988465674311579E307 );
                }
            }

        // Laguerre steps inside the bounds.
        if ( !converged ) {
            // Starting point for the bracketed Laguerre search.
            double x = dt * a1Abs * Math.abs( muInv );
            for ( int count = 0; count < 16; count++ ) {
                double x0 = x;
                fillSeries( stumpff, a1, x );
                double y0 = r * x + rv * stumpff[ 2 ] + a2 * stumpff[ 3 ] - dt;

                // F′ is the distance, which is positive, so F rises with x and its sign tells
                // which end of the bracket to move.
                if ( y0 > 0.0 ) { if ( hi > x ) hi = x; }
                else {
                    // Zero is a root; NaN gives up.
                    if ( !( y0 < 0.0 ) ) { if ( !Double.isNaN( y0 ) ) converged = true; break; }
                    if ( lo < x ) lo = x;
                    }

                // The bracket has shrunk to within 16 ulps; a crossed bracket counts as converged.
                if ( hi - lo <= 16.0 * Math.ulp( lo ) ) { if ( hi <= lo ) converged = true; break; }

                // yp is F′(x), and rv·c[0] + a2·c[1] below is F″(x).
                double yp = r + rv * stumpff[ 1 ] + a2 * stumpff[ 2 ];
                // Laguerre–Conway step of degree 5: 16 is (5−1)² and 20 is 5·4; the absolute value
                // keeps the root real.
                x -= y0 * 5.0 / ( yp + Math.sqrt( Math.abs( yp * 16.0 * yp - y0 * 20.0 * ( rv * stumpff[ 0 ] + a2 * stumpff[ 1 ] ) ) ) );

                // A step that leaves x unchanged means no further progress is possible.
                if ( x == x0 ) { converged = true; break; }

                // Reject steps leaving the interval.
                if ( x <= lo || x >= hi ) x = 0.5 * ( lo + hi );
                }
            }

        // Bisection.
        if ( !converged ) {
            // Halving keeps the root bracketed because F is increasing; the loop stops once the
            // interval is within one ulp of lo.
            while ( hi - lo > Math.ulp( lo ) ) {
                double mid = 0.5 * ( lo + hi );
                fillSeries( stumpff, a1, mid );
                double y0 = r * mid + rv * stumpff[ 2 ] + a2 * stumpff[ 3 ] - dt;
                // Overflowed values take the sign of the argument.
                if ( Double.isInfinite( y0 ) || Double.isNaN( y0 ) ) y0 = mid;
                if ( y0 > 0.0 ) { hi = mid; continue; }
                // A zero value is an exact root; the table already holds its Stumpff values.
                if ( !( y0 < 0.0 ) ) break;
                lo = mid;
                }
            }

        // Lagrange coefficients from the last Stumpff values.
        double rNew = r + rv * stumpff[ 1 ] + a2 * stumpff[ 2 ];
        // A zero rNew gives zero velocity coefficients instead of a division by zero.
        double rNewInv = rNew == 0.0 ? 0.0 : 1.0 / rNew;
        // f − 1 = −mu·c[2]/r.
        double fMinusOne = -mu * stumpff[ 2 ] * rInv;
        // g is dt − mu·c[3] for the reduced dt; subtracting dtOrigin restores the dropped periods.
        // With dtOrigin 27 and dt −3 this is −mu·c[3] − 30, that is g − 27.
        double gMinusDt = -mu * stumpff[ 3 ] - ( dtOrigin - dt );
        // fDot = −mu·c[1]/(r·rNew), and below gDot − 1 = −mu·c[2]/rNew.
        double fDot = -mu * stumpff[ 1 ] * rInv * rNewInv;
        double gDotMinusOne = -mu * stumpff[ 2 ] * rNewInv;

        // Orbit elements for the collision test.
        double semiMajor = Double.NaN, e = Double.NaN, meanMotion = Double.NaN, angCur = Double.NaN, angTot = Double.NaN;
        // The Particle casts below depend on this check, as does every orbit element computed for
        // the collision test.
        boolean testCollision = super.checkCollisions && !a.removed && !b.removed;
        if ( testCollision ) {
            semiMajor = mu * a1Inv;
            // e² − 1 = −h²·a1/mu²; clamping at −1 keeps e real when rounding would make e²
            // negative.
            double eSqMinusOne = -h2 * a1 * muInv * muInv;
            if ( eSqMinusOne < -1.0 ) eSqMinusOne = -1.0;
            e = Math.sqrt( eSqMinusOne + 1.0 );

            // On a circular orbit the anomaly is taken as 0.
            if ( e == 0.0 ) angCur = 0.0;
            else if ( ellipse ) {
                // Mean anomaly from the eccentric anomaly.
                double sinE = MathUtil.clamp( -1.0, rv / ( e * mu * a1RootInv ), 1.0 );
                double eccAnomaly = MathUtil.asin( sinE );
                // The sign of a2 is that of cos E, so a negative a2 puts E in the far half and
                // asin's result is reflected about ±π.
                if ( a2 < 0.0 ) eccAnomaly = Math.copySign( Math.PI, eccAnomaly ) - eccAnomaly;
                // Kepler's equation gives the mean anomaly M = E − e·sin E.
                angCur = eccAnomaly - e * sinE;
                }
            else {
                // Mean anomaly from the hyperbolic anomaly.
                double sinhH = rv / ( e * mu * a1RootInv );
                double hypAnomaly = MathUtil.asinh( sinhH );
                // The hyperbolic form M = e·sinh H − H.
                angCur = e * sinhH - hypAnomaly;
                // For a repulsive pair, the signs of a, e and the anomaly are flipped together.
                if ( mu < 0.0 ) {
                    semiMajor = -semiMajor;
                    e = -e;
                    angCur = -angCur;
                    }
                }
            // Mean motion |a1^(3/2)/mu| is √(mu/a³).
            meanMotion = Math.abs( a1 * a1Root * muInv );
            // angTot is the mean anomaly at the end of the full requested step.
            angTot = angCur + meanMotion * dtOrigin;
            }

        // Does the pericentre come within the sum of the radii?
        boolean intersection = false;
        double r_intersect = Double.NaN;
        if ( testCollision ) {
            r_intersect = ( (Particle) a ).radius + ( (Particle) b ).radius;
            // The pericentre distance |a(1 − e)| is compared with the sum of the radii.
            if ( Math.abs( semiMajor * ( 1.0 - e ) ) < r_intersect ) intersection = true;
            }

        // Time of contact within the step; it is only checked here.
        if ( intersection && e != 0.0 ) {
            if ( ellipse ) {
                boolean intersect;
                // Contact needs the pericentre to be passed during the step: from a negative
                // anomaly, reaching 0 means a pass; from a positive one, the next pericentre is at
                // 2π. Otherwise the end distance rNew decides.
                if ( angCur < 0.0 ) {
                    if ( angTot < 0.0 ) intersect = rNew < r_intersect;
                    else intersect = true;
                    }
                else if ( angTot <= Math.PI ) intersect = false;
                else if ( angTot < 2.0 * Math.PI ) intersect = rNew < r_intersect;
                else intersect = true;

                if ( intersect ) {
                    double tCollide;
                    // Already touching while approaching means contact at the start of the step.
                    if ( angCur < 0.0 && r < r_intersect ) tCollide = 0.0;
                    else if ( semiMajor * ( e + 1.0 ) <= r_intersect ) {
                        if ( angCur < 0.0 ) tCollide = 0.0;
                        else tCollide = ( MathUtil.clamp( angCur, Math.PI, angTot ) - angCur ) / meanMotion;
                        }
                    else {
                        // cos E for which r = a(1 − e·cos E) equals the contact distance, clamped
                        // to [−1, 1] for acos.
                        double ratio = ( semiMajor - r_intersect ) / ( semiMajor * e );
                        if ( ratio > 1.0 ) ratio = 1.0;
                        else if ( ratio < -1.0 ) ratio = -1.0;
                        double angHit = CosineUtil.meanAnomaly( -MathUtil.acos( ratio ), e );
                        // Once past pericentre, the next approach lies one turn ahead.
                        if ( angCur >= 0.0 ) angHit += 2.0 * Math.PI;
                        // The hit anomaly is clamped between angCur and angTot, and the anomaly
                        // gap divided by mean motion gives the time.
                        tCollide = ( MathUtil.clamp( angCur, angHit, angTot ) - angCur ) / meanMotion;
                        }
                    assert ( 0.0 <= tCollide && tCollide <= dtOrigin );
                    }
                }
            else if ( mu > 0.0 ) {  // Attractive hyperbola.
                boolean intersect;
                // A hyperbola passes pericentre once, so a pair already receding cannot reach
                // contact.
                if ( angCur < 0.0 ) {
                    if ( angTot < 0.0 ) intersect = rNew < r_intersect;
                    else intersect = true;
                    }
                else intersect = false;

                if ( intersect ) {
                    double tCollide;
                    if ( angCur < 0.0 && r < r_intersect ) tCollide = 0.0;
                    else {
                        double ratio = ( semiMajor + r_intersect ) / ( semiMajor * e );
                        // Clamping the ratio at 1 keeps acosh defined; its negated result places
                        // the hit before pericentre.
                        if ( ratio < 1.0 ) ratio = 1.0;
                        tCollide = ( MathUtil.clamp( angCur, AngleMath.meanAnomaly( -MathUtil.acosh( ratio ), e ), angTot ) - angCur ) / meanMotion;
                        }
                    assert ( 0.0 <= tCollide && tCollide <= dtOrigin );
                    }
                }
            else {  // Repulsive hyperbola.
                boolean intersect;
                if ( angCur < 0.0 ) {
                    if ( angTot < 0.0 ) intersect = rNew < r_intersect;
                    else intersect = true;
                    }
                else intersect = false;

                if ( intersect ) {
                    double tCollide;
                    if ( angCur < 0.0 && r < r_intersect ) tCollide = 0.0;
                    else {
                        double ratio = ( semiMajor - r_intersect ) / ( semiMajor * e );
                        // Clamping the ratio at 1 keeps acosh defined here too.
                        if ( ratio < 1.0 ) ratio = 1.0;
                        tCollide = ( MathUtil.clamp( angCur, RepulsiveAngleMath.meanAnomaly( -MathUtil.acosh( ratio ), e ), angTot ) - angCur ) / meanMotion;
                        }
                    assert ( 0.0 <= tCollide && tCollide <= dtOrigin );
                    }
                }
            }


        // (f − 1)·r + (g − dtOrigin)·v is the new relative position less the drift r + v·dtOrigin,
        // and likewise for velocity; applyGeneral adds the v·dt part itself.
        deltas.dx = fMinusOne * rx + gMinusDt * vx;
        deltas.dy = fMinusOne * ry + gMinusDt * vy;
        deltas.dz = fMinusOne * rz + gMinusDt * vz;
        deltas.dvx = fDot * rx + gDotMinusOne * vx;
        deltas.dvy = fDot * ry + gDotMinusOne * vy;
        deltas.dvz = fDot * rz + gDotMinusOne * vz;
        }


    /** 
     * Fills a table with Stumpff function values, using the closed forms for large arguments and
     * the series for small ones.
     * @param out  array into which c0, c1, c2 and c3 are filled out.
     * @param a    the energy parameter.
     * @param x    the universal variable.
     */
    private static void fillSeries( double[] out, double a, double x ) {
        double x2 = x * x, a2;
        // The local a2 here is z = a·x², the squared angle; when |z| is 0.005 or less the series
        // is used instead of the closed forms.
        if ( ( a2 = a * x2 ) > 0.005 ) {
            double a_inv = 1.0 / a, a_root, a_root_inv;
            a_root = Math.sqrt(a); a_root_inv = 1.0 / a_root;
            double x_root =  a_root * x;
            // Scaling by a^(−3/2) and a^(−1) gives out[3] and out[2] the x³ and x² factors that
            // the series branch multiplies in.
            out[ 3 ] = StumpffFunctions.sinResidual( x_root ) * a_inv * a_root_inv;
            out[ 2 ] = StumpffFunctions.cosResidual( x_root ) * a_inv;
            }
        else if ( a2 < -0.005 ) {
            // For negative a the hyperbolic forms use √(−a), and a_inv is −1/a, which is positive.
            double a_inv = -1.0 / a, a_root, a_root_inv;
            a_root = Math.sqrt(-a); a_root_inv = 1.0 / a_root;
            double x_root =  a_root * x;
            out[ 3 ] = StumpffFunctions.sinhResidual( x_root ) * a_inv * a_root_inv;
            out[ 2 ] = StumpffFunctions.coshResidual( x_root ) * a_inv;
            }
        else {
            // Four Horner terms in z: out[3] = x³(1/3! − z/5! + z²/7! − z³/9!), and out[2]
            // likewise with the even factorials.
            out[ 3 ] = ( c3Coefficient - a2 * ( c5Coefficient - a2 * ( c7Coefficient - a2 * c9Coefficient ))) * x2 * x;
            out[ 2 ] = ( c2Coefficient - a2 * ( c4Coefficient - a2 * ( c6Coefficient - a2 * c8Coefficient ))) * x2;
            }
        // Identities c1 = 1 − z·c3 and c0 = 1 − z·c2, scaled by x, give the remaining two entries.
        out[ 1 ] = x - a * out[ 3 ];
        out[ 0 ] = 1.0 - a * out[ 2 ];
        }
    }
