package syvidor;

/**
 * A mutable set of Keplerian orbital elements with the matching Cartesian state, the position and
 * velocity relative to the primary. Lengths in metres, angles in radians.
 * <p>The semi-major axis is positive for open orbits too. <code>longitudeOfPeriapsis</code> is the
 * node plus the argument of periapsis, which <code>argumentOfPeriapsis()</code> gives. The elements
 * are referred to the frame set by <code>setAxis</code>, whose matrix takes coordinates in that
 * frame to scene coordinates (as <code>Frame.getAxis</code>; the scene frame itself by default);
 * <code>position</code> and <code>velocity</code> are in scene coordinates.</p>
 */
public final class MutableState implements Ephemeris {

    /** Semi-major axis. */
    public double semiMajor;

    /** Eccentricity. */
    public double eccentricity;

    /** Inclination. */
    public double inclination;

    /** Longitude of the ascending node. */
    public double ascendingNode;

    /** Longitude of periapsis (node plus argument of periapsis). */
    public double longitudeOfPeriapsis;

    /** True longitude, the longitude of periapsis plus the true anomaly; follows the other elements. */
    public double trueLongitude;

    /** Position relative to the primary. */
    public Vector3 position = new Vector3();

    /** Velocity relative to the primary. */
    public Vector3 velocity = new Vector3();

    /** Mean anomaly. */
    private double meanAnomaly;

    /** Takes coordinates in the frame of the elements to scene coordinates. */
    private Matrix3 axis = Matrix3.IDENTITY;


    public MutableState() { }


    @Override
    public String toString() {
        return getClass().getName() + "[a=" + semiMajor + ", e=" + eccentricity + ", i=" + inclination
            + ", node=" + ascendingNode + ", periapsis=" + longitudeOfPeriapsis + ", M=" + meanAnomaly + "]";
        }


    ////
    //// Ephemeris.
    ////

    @Override
    public double semiMajor() { return semiMajor; }

    @Override
    public double eccentricity() { return eccentricity; }

    @Override
    public double inclination() { return inclination; }

    @Override
    public double ascendingNode() { return ascendingNode; }

    @Override
    public double longitudeOfPeriapsis() { return longitudeOfPeriapsis; }

    @Override
    public double argumentOfPeriapsis() { return longitudeOfPeriapsis - ascendingNode; }

    @Override
    public double getMeanAnomaly() { return meanAnomaly; }

    @Override
    public boolean isValid() {
        // A NaN eccentricity fails isClosed, since the comparison is false, so it is never valid.
        return isClosed() && Double.isFinite( semiMajor ) && Double.isFinite( inclination )
            && Double.isFinite( ascendingNode ) && Double.isFinite( longitudeOfPeriapsis );
        }

    @Override
    public boolean isDegenerate() {
        // p is the semi-latus rectum. The abs keeps it positive for open orbits, whose a is stored
        // positive; e = 1 or NaN makes it degenerate.
        double p = semiMajor * Math.abs( 1.0 - eccentricity * eccentricity );
        return !( p > 0 && p < Double.POSITIVE_INFINITY
                  && Double.isFinite( inclination ) && Double.isFinite( ascendingNode )
                  && Double.isFinite( longitudeOfPeriapsis ) );
        }

    @Override
    public boolean isClosed() { return Math.abs( eccentricity ) < 1.0; }

    @Override
    public double getParameter() { return eccentricity; }


    ////
    //// Other anomalies and longitudes.
    ////

    /** @return the mean longitude, the longitude of periapsis plus the mean anomaly. */
    public double getMeanLongitude() { return longitudeOfPeriapsis + meanAnomaly; }

    /** @return the true anomaly. */
    public double getTrueAnomaly() { return trueFromEccentric( getEccentricAnomaly() ); }

    /** @return the eccentric anomaly (the hyperbolic anomaly for an open orbit). */
    public double getEccentricAnomaly() {
        double e = eccentricity, m = meanAnomaly;
        if ( e < 1.0 ) {
            // Kepler's equation E - e sin E = M, by Newton's method from M (or pi for high e).
            m = Math.IEEEremainder( m, 2.0 * Math.PI );
            // For high e a start at M can overshoot near periapsis; PI with M's sign is the usual
            // safe start.
            double x = e < 0.8 ? m : Math.copySign( Math.PI, m );
            for ( int i = 0; i < 50; i++ ) {
                double step = ( x - e * MathUtil.sin( x ) - m ) / ( 1.0 - e * MathUtil.cos( x ) );
                x -= step;
                if ( Math.abs( step ) < 1e-15 ) break;
                }
            // For example, M = 7 returns an E near 7, in the same turn as M.
            return x + ( meanAnomaly - m );
            }
        // e sinh H - H = M.
        double x = m / e;
        x = Math.log( Math.abs( x ) + Math.sqrt( x * x + 1.0 ) ) * Math.signum( x );
        for ( int i = 0; i < 100; i++ ) {
            double step = ( e * Math.sinh( x ) - x - m ) / ( e * Math.cosh( x ) - 1.0 );
            x -= step;
            // The tolerance is relative, since H grows without bound.
            if ( Math.abs( step ) < 1e-15 * Math.max( 1.0, Math.abs( x ) ) ) break;
            }
        return x;
        }


    ////
    //// Setters.
    ////

    public void setSemiMajor( double a ) { semiMajor = a; }

    /**
     * Only eccentricity, mean anomaly and longitude of periapsis change the true longitude, so
     * only their setters refresh.
     */
    public void setEccentricity( double e ) { eccentricity = e; refresh(); }

    public void setInclination( double i ) { inclination = i; }

    public void setAscendingNode( double node ) { ascendingNode = node; }

    /** @param periapsis the longitude of periapsis. */
    public void setLongitudeOfPeriapsis( double periapsis ) { longitudeOfPeriapsis = periapsis; refresh(); }

    /** @param omega the argument of periapsis, measured from the current node. */
    public void setArgumentOfPeriapsis( double omega ) { setLongitudeOfPeriapsis( ascendingNode + omega ); }

    public void setMeanAnomaly( double m ) { meanAnomaly = m; refresh(); }

    /** @param longitude the mean longitude, taken from the current longitude of periapsis. */
    public void setMeanLongitude( double longitude ) { setMeanAnomaly( longitude - longitudeOfPeriapsis ); }

    /** @param frame takes coordinates in the frame the elements are referred to to scene coordinates. */
    public void setAxis( Matrix3 frame ) { axis = frame; }


    /**
     * Copies the elements of another ephemeris; from another MutableState the frame and the
     * Cartesian state are copied too.
     */
    public void set( Ephemeris other ) {
        semiMajor = other.semiMajor();
        eccentricity = other.eccentricity();
        inclination = other.inclination();
        ascendingNode = other.ascendingNode();
        longitudeOfPeriapsis = other.longitudeOfPeriapsis();
        meanAnomaly = other.getMeanAnomaly();
        if ( other instanceof MutableState ) {
            MutableState s = (MutableState) other;
            // The frame matrix is shared, while the vectors are copied into this object's own.
            axis = s.axis;
            position.setFrom( s.position );
            velocity.setFrom( s.velocity );
            }
        refresh();
        }


    /**
     * Moves the body along its orbit to the given true anomaly.
     * @param trueAnomaly the new true anomaly.
     */
    public void advance( double trueAnomaly ) {
        double e = eccentricity;
        if ( e < 1.0 ) {
            // atan2 keeps the quadrant. With e = 0, E equals the true anomaly.
            double ecc = 2.0 * MathUtil.atan2( Math.sqrt( 1.0 - e ) * MathUtil.sin( 0.5 * trueAnomaly ),
                                               Math.sqrt( 1.0 + e ) * MathUtil.cos( 0.5 * trueAnomaly ) );
            setMeanAnomaly( ecc - e * MathUtil.sin( ecc ) );
            }
        else {
            // t must lie in (-1, 1), that is, within the asymptotes; otherwise the log below is
            // NaN.
            double t = Math.sqrt( ( e - 1.0 ) / ( e + 1.0 ) ) * Math.tan( 0.5 * trueAnomaly );
            // This is H = 2 artanh(t).
            double hyp = Math.log( ( 1.0 + t ) / ( 1.0 - t ) );
            setMeanAnomaly( e * Math.sinh( hyp ) - hyp );
            }
        }


    /**
     * Re-expresses the orientation of the orbit in the frame rotated by r: a vector v of the old
     * frame has the coordinates r v (as <code>Vector3.accept</code>) in the new one.
     */
    public void applyRotation( RotationMatrix r ) {
        double[] pw = new double[ 6 ];
        // Only the periapsis and normal directions are rotated; the in-plane anomaly is unchanged.
        orientation( pw );
        double px = r.getM00() * pw[ 0 ] + r.getM01() * pw[ 1 ] + r.getM02() * pw[ 2 ];
        double py = r.getM10() * pw[ 0 ] + r.getM11() * pw[ 1 ] + r.getM12() * pw[ 2 ];
        double pz = r.getM20() * pw[ 0 ] + r.getM21() * pw[ 1 ] + r.getM22() * pw[ 2 ];
        double wx = r.getM00() * pw[ 3 ] + r.getM01() * pw[ 4 ] + r.getM02() * pw[ 5 ];
        double wy = r.getM10() * pw[ 3 ] + r.getM11() * pw[ 4 ] + r.getM12() * pw[ 5 ];
        double wz = r.getM20() * pw[ 3 ] + r.getM21() * pw[ 4 ] + r.getM22() * pw[ 5 ];
        // setOrientation does not refresh, so the refresh below is needed.
        setOrientation( px, py, pz, wx, wy, wz );
        position.accept( r );
        velocity.accept( r );
        refresh();
        }


    ////
    //// Cartesian state.
    ////

    /** @return the position relative to the primary. */
    public Vector3 position() { return position; }

    /** @return the velocity relative to the primary. */
    public Vector3 velocity() { return velocity; }


    /**
     * Sets <code>position</code> and <code>velocity</code> from the elements.
     * @param mu the gravitational parameter of the pair, G(M + m).
     */
    public void updateState( double mu ) { computeState( mu, position, velocity ); }


    /**
     * Sets the osculating elements from a position and velocity relative to the primary, and keeps
     * copies of both in <code>position</code> and <code>velocity</code>.
     * @param mu the gravitational parameter of the pair, G(M + m).
     */
    public void setState( double mu, Vector3View relativePosition, Vector3View relativeVelocity ) {
        position.setFrom( relativePosition );
        velocity.setFrom( relativeVelocity );
        Vector3 r = new Vector3( relativePosition ), v = new Vector3( relativeVelocity );
        // The copies are turned into the elements' frame; position and velocity themselves stay in
        // scene coordinates.
        toElements( r );
        toElements( v );
        double rLen = r.getLength(), v2 = v.getLengthSquared();
        Vector3 h = r.copy( ).cross( v );
        // h must be non-zero: motion straight along r defines no orbit plane.
        double hLen = h.getLength( );
        // Eccentricity vector (v x h)/mu - r/|r|.
        Vector3 ev = v.copy( ).cross( h ).scale( 1.0 / mu ).subtract( r.copy( ).scale( 1.0 / rLen ) );
        double e = ev.getLength( );
        // Vis-viva, 1/a = 2/r - v^2/mu. This is negative for an open orbit, hence the abs below.
        double a = 1.0 / ( 2.0 / rLen - v2 / mu );
        Vector3 w = h.copy( ).scale( 1.0 / hLen );
        Vector3 p;
        // Below this eccentricity the direction of periapsis is undefined.
        if ( e > 1e-11 ) p = ev.copy( ).scale( 1.0 / e );
        else {
            // A circle: periapsis at the node, or along x when the orbit also lies in the plane.
            p = new Vector3( -w.y, w.x, 0.0 );
            // An orbit in the xy plane has no node line.
            if ( p.getLengthSquared( ) < 1e-22 ) p.set( 1.0, 0.0, 0.0 );
            else p.normalize( );
            e = 0.0;
            }
        Vector3 q = w.copy( ).cross( p );
        // The true anomaly comes from r's components along P and Q.
        double nu = MathUtil.atan2( q.dot( r ), p.dot( r ) );
        semiMajor = Math.abs( a );
        eccentricity = e;
        setOrientation( p.x, p.y, p.z, w.x, w.y, w.z );
        // This must come last: advance reads the new eccentricity, and its refresh reads the new
        // longitude of periapsis.
        advance( nu );
        }


    /**
     * Computes the position and velocity relative to the primary from the elements, in scene
     * coordinates.
     * @param mu the gravitational parameter of the pair.
     * @param pos receives the position.
     * @param vel receives the velocity.
     */
    void computeState( double mu, Vector3 pos, Vector3 vel ) {
        double e = eccentricity;
        // r = p / (1 + e cos nu) is the perifocal radius.
        double p = semiMajor * Math.abs( 1.0 - e * e );
        double nu = getTrueAnomaly( );
        double cosNu = MathUtil.cos( nu ), sinNu = MathUtil.sin( nu );
        double r = p / ( 1.0 + e * cosNu );
        // The perifocal velocity is vs (-sin nu, e + cos nu); for a circle its speed is sqrt(mu /
        // a).
        double vs = Math.sqrt( mu / p );
        double[] pq = new double[ 6 ];
        orientationPQ( pq );
        double x = r * cosNu, y = r * sinNu, vx = -vs * sinNu, vy = vs * ( e + cosNu );
        pos.set( x * pq[ 0 ] + y * pq[ 3 ], x * pq[ 1 ] + y * pq[ 4 ], x * pq[ 2 ] + y * pq[ 5 ] );
        vel.set( vx * pq[ 0 ] + vy * pq[ 3 ], vx * pq[ 1 ] + vy * pq[ 4 ], vx * pq[ 2 ] + vy * pq[ 5 ] );
        // P and Q carry the coordinates into the elements' frame, and axis carries them into the
        // scene.
        toScene( pos );
        toScene( vel );
        }


    ////
    //// Utilities.
    ////

    /** Keeps the true longitude in step with the other elements. */
    private void refresh() {
        trueLongitude = longitudeOfPeriapsis + getTrueAnomaly( );
        }

    /** @return the true anomaly at an eccentric (or hyperbolic) anomaly. */
    private double trueFromEccentric( double ecc ) {
        double e = eccentricity;
        if ( e < 1.0 )
            return 2.0 * MathUtil.atan2( Math.sqrt( 1.0 + e ) * MathUtil.sin( 0.5 * ecc ),
                                         Math.sqrt( 1.0 - e ) * MathUtil.cos( 0.5 * ecc ) );
        // The hyperbolic form is nu = 2 atan(sqrt((e + 1)/(e - 1)) tanh(H/2)).
        return 2.0 * Math.atan( Math.sqrt( ( e + 1.0 ) / ( e - 1.0 ) ) * Math.tanh( 0.5 * ecc ) );
        }

    /** Fills the unit vectors towards periapsis (0-2) and along the orbit normal (3-5). */
    private void orientation( double[] out ) {
        orientationPQ( out );
        // W = P x Q.
        double px = out[ 0 ], py = out[ 1 ], pz = out[ 2 ], qx = out[ 3 ], qy = out[ 4 ], qz = out[ 5 ];
        // W is a unit vector, because P and Q are orthonormal.
        out[ 3 ] = py * qz - pz * qy;
        out[ 4 ] = pz * qx - px * qz;
        out[ 5 ] = px * qy - py * qx;
        }

    /**
     * Fills the unit vectors towards periapsis (0-2) and 90 degrees ahead of it (3-5): the first
     * two rows of the z-x-z rotation (node, inclination, argument) that RotationMatrix builds.
     */
    private void orientationPQ( double[] out ) {
        double so = MathUtil.sin( ascendingNode ), co = MathUtil.cos( ascendingNode );
        double si = MathUtil.sin( inclination ), ci = MathUtil.cos( inclination );
        double omega = longitudeOfPeriapsis - ascendingNode;
        double sw = MathUtil.sin( omega ), cw = MathUtil.cos( omega );
        // With node, inclination and argument all zero, P = (1, 0, 0) and Q = (0, 1, 0).
        out[ 0 ] = cw * co - sw * ci * so;
        out[ 1 ] = cw * so + sw * ci * co;
        out[ 2 ] = sw * si;
        out[ 3 ] = -sw * co - cw * ci * so;
        out[ 4 ] = -sw * so + cw * ci * co;
        out[ 5 ] = cw * si;
        }

    /** Sets inclination, node and longitude of periapsis from the periapsis and normal directions. */
    private void setOrientation( double px, double py, double pz, double wx, double wy, double wz ) {
        double sinI = Math.sqrt( wx * wx + wy * wy );
        inclination = MathUtil.atan2( sinI, wz );
        double omega;
        if ( sinI > 1e-12 ) {
            // W = (sin i sin node, -sin i cos node, cos i), so the node is atan2(wx, -wy).
            ascendingNode = MathUtil.atan2( wx, -wy );
            // sin(omega) sin(i) = Pz and cos(omega) sin(i) = Qz, with Q = W x P.
            omega = MathUtil.atan2( pz, wx * py - wy * px );
            }
        else {
            // In the xy plane the node is undefined, so it is set to 0 and the argument is
            // measured from x, with y flipped for a retrograde orbit.
            ascendingNode = 0.0;
            omega = wz > 0 ? MathUtil.atan2( py, px ) : MathUtil.atan2( -py, px );
            }
        longitudeOfPeriapsis = ascendingNode + omega;
        }

    /** Turns a vector from the frame of the elements into scene coordinates. */
    private void toScene( Vector3 v ) { v.accept( axis ); }

    /** Turns a vector from scene coordinates into the frame of the elements, by the transpose. */
    private void toElements( Vector3 v ) {
        // The transpose undoes toScene only if axis is a rotation.
        Matrix3 m = axis;
        double x = v.x, y = v.y, z = v.z;
        v.set( m.getM00() * x + m.getM10() * y + m.getM20() * z,
               m.getM01() * x + m.getM11() * y + m.getM21() * z,
               m.getM02() * x + m.getM12() * y + m.getM22() * z );
        }
    }
