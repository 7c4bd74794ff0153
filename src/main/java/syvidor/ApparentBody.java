package syvidor;

/**
 * What an observer sees of a luminous body: its direction, distance, relative speed, angular size
 * and brightness. Planetary aberration places the body where it was when the light left it; light
 * aberration turns the direction toward the observer's motion.
 */
public class ApparentBody
{
    /** Speed of light, m/s. */
    static final double LIGHT_SPEED = 299792458.0;

    /** The body seen. */
    final Spectrum body;

    /**
     * Set by the caller before any query; every position, distance and speed below is taken
     * relative to these.
     */
    public PointView3 observerPosition = new Point3();

    public Vector3View observerVelocity = new Vector3();

    /**
     * Both flags start off, and each query follows them as they are at the time of the call.
     */
    public boolean planetaryAberration;

    public boolean lightAberration;

    /**
     * One buffer serves all calls on this object, so a retarded position returned earlier is
     * overwritten by the next call.
     */
    private final Point3 retarded = new Point3();

    public ApparentBody(Spectrum body)
    {
        this.body = body;
    }

    /** The body's true position (live object, not to be written). */
    Point3 truePosition()
    {
        return body.getPosition();
    }

    /** The body's velocity. */
    Vector3View trueVelocity()
    {
        return body.getVelocity();
    }

    /** The position the light comes from: the true one, or the retarded one with planetary aberration. */
    final Point3 observedPosition()
    {
        if (planetaryAberration)
        {
            return LightTravel.retardedPosition(observerPosition, observerVelocity, truePosition(), trueVelocity(), retarded);
        }
        return truePosition();
    }

    /** @return the squared distance from the observer, m². */
    public double distanceSq()
    {
        // Uses the retarded position when planetary aberration is on, so the diameter,
        // illumination and magnitude include it.
        return observedPosition().distanceSquared(observerPosition);
    }

    /** @return the speed relative to the observer, m/s. */
    public double velocity()
    {
        // Uses the true velocity in both cases, because planetary aberration moves only the
        // position.
        Vector3View v = trueVelocity();
        double dx = v.getX() - observerVelocity.getX();
        double dy = v.getY() - observerVelocity.getY();
        double dz = v.getZ() - observerVelocity.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * The apparent place relative to the observer, in universe axes, with the aberrations that
     * are switched on.
     * @param out the result, or null for a new point.
     */
    public Point3 position(Point3 out)
    {
        Point3 p = out == null ? new Point3() : out;
        // Copying first keeps the subtraction from altering the body's live position.
        p.setFrom(observedPosition());
        p.subtract(observerPosition);
        if (lightAberration)
        {
            // The direction turns toward the observer's motion: u' = (u + v/c) / |u + v/c|, the
            // distance kept.
            double d = p.length();
            // An observer exactly at the body's place gets no aberration, which avoids dividing by
            // zero.
            if (d > 0.0)
            {
                double ux = p.getX() / d + observerVelocity.getX() / LIGHT_SPEED;
                double uy = p.getY() / d + observerVelocity.getY() / LIGHT_SPEED;
                double uz = p.getZ() / d + observerVelocity.getZ() / LIGHT_SPEED;
                // Scaling by d keeps the distance unchanged. A speed of 30 km/s across the line of
                // sight turns the direction by about 1.0e-4 rad.
                double s = d / Math.sqrt(ux * ux + uy * uy + uz * uz);
                p.set(ux * s, uy * s, uz * s);
            }
        }
        return p;
    }

    /** @return the angular diameter, radians (π when the observer is inside the body). */
    public double angularDiameter()
    {
        double r = body.getRadius();
        double d = Math.sqrt(distanceSq());
        // min keeps the asin argument at most 1, so r ≥ d (observer inside the body) gives π.
        return 2.0 * Math.asin(Math.min(1.0, r / d));
    }

    /** @return the apparent disc (its angular radius). */
    public ApparentDisc disc(ApparentDisc out)
    {
        ApparentDisc disc = out == null ? new ApparentDisc() : out;
        disc.radius = 0.5 * angularDiameter();
        return disc;
    }

    /** @return the irradiance at the observer, W/m²: L(1 − R²/d²) / 4πd². */
    public double illumination()
    {
        double d2 = distanceSq();
        double r = body.getRadius();
        // The max gives zero inside the body, where r²/d² exceeds 1; at d = 2r the factor is 0.75.
        return body.getLuminosity() * Math.max(1.0 - r * r / d2, 0.0) / (4.0 * Math.PI * d2);
    }

    /** @return the apparent magnitude. */
    public double magnitude()
    {
        return Astrophysics.luminosityToMagnitude(illumination());
    }
}
