package syvidor;

import java.util.Locale;

/**
 * The geometry of one sky view: screen rays and the angles between them, turning the camera
 * toward a point, hit tests on the bodies and sky objects under a screen point (coordinates
 * centred on the panel, y down), and rise, transit and set times seen from the view's site.
 */
public final class Projector
{
    /** Hit radius, pixels, of bodies smaller than that on the screen and of sky objects. */
    static final double HIT_RADIUS = 6.0;

    public final Scene session;

    public final UnitConverters units;

    public final ViewState viewState;

    /** The bodies as laid out on the screen. */
    public final Overlay visibleBodies;

    private final RotationMatrix frame = new RotationMatrix();

    private final Spherical angles = new Spherical();

    private final Point3 scratch = new Point3();

    public Projector(Scene session, UnitConverters units, ViewState viewState, Overlay overlay)
    {
        this.session = session;
        this.units = units;
        this.viewState = viewState;
        this.visibleBodies = overlay;
    }

    /**
     * The rotation that turns the view so the target (view coordinates) lies straight ahead on
     * +z, with the up direction up on the screen (−y).
     * @param up the up direction in view coordinates; null for the universe's +z (ecliptic north).
     */
    public Motion lookAt(Point3 target, Vector3View up)
    {
        double zx = target.getX(), zy = target.getY(), zz = target.getZ();
        double n = Math.sqrt(zx * zx + zy * zy + zz * zz);
        MotionState motion = new MotionState();
        // A zero target has no direction, so the identity motion is returned.
        if (n == 0.0)
        {
            return motion;
        }
        zx /= n;
        zy /= n;
        zz /= n;
        Vector3 u;
        if (up == null)
        {
            u = new Vector3(0.0, 0.0, 1.0);
            // A null up means the universe's +z carried into view axes by the current orientation.
            u.accept(viewState.orientation.rotation);
        }
        else
        {
            u = new Vector3(up);
        }
        // The screen's down axis: minus the part of up across the line of sight.
        double d = u.getX() * zx + u.getY() * zy + u.getZ() * zz;
        double yx = -(u.getX() - d * zx), yy = -(u.getY() - d * zy), yz = -(u.getZ() - d * zz);
        double m = Math.sqrt(yx * yx + yy * yy + yz * yz);
        // m is |u| times the sine of the angle to the line of sight; below 1e-12 it cannot be
        // normalised.
        if (m < 1e-12)
        {
            // Up lies along the line of sight: any perpendicular will do.
            if (Math.abs(zx) < 0.9)
            {
                // x cross z. The other branch uses y cross z, whose length is at least |zx| >=
                // 0.9, so m never comes out zero.
                yx = 0.0; yy = -zz; yz = zy;
            }
            else
            {
                yx = zz; yy = 0.0; yz = -zx;
            }
            m = Math.sqrt(yx * yx + yy * yy + yz * yz);
        }
        yx /= m;
        yy /= m;
        yz /= m;
        // x = y × z completes the right-handed screen axes.
        double xx = yy * zz - yz * zy, xy = yz * zx - yx * zz, xz = yx * zy - yy * zx;
        // The arguments are the screen x, y and z axes in turn, three components each.
        motion.rotation.setElements(xx, xy, xz, yx, yy, yz, zx, zy, zz);
        return motion;
    }

    /**
     * The shortest rotation (view coordinates) that turns the direction of pos onto the
     * direction of look.
     */
    public RotationMatrix orientTowards(Point3 pos, Point3 look, RotationMatrix out)
    {
        // With null a new matrix is made; otherwise out is reset to identity and filled.
        RotationMatrix r = out == null ? new RotationMatrix() : out.setIdentity();
        double pl = pos.length(), ll = look.length();
        // A zero vector has no direction, so the identity is returned.
        if (pl == 0.0 || ll == 0.0)
        {
            return r;
        }
        double ax = pos.getX() / pl, ay = pos.getY() / pl, az = pos.getZ() / pl;
        double bx = look.getX() / ll, by = look.getY() / ll, bz = look.getZ() / ll;
        // k = a x b: its length s is sin θ, and the dot product c is cos θ.
        double kx = ay * bz - az * by, ky = az * bx - ax * bz, kz = ax * by - ay * bx;
        double s = Math.sqrt(kx * kx + ky * ky + kz * kz);
        double c = ax * bx + ay * by + az * bz;
        // Below 1e-15 the cross product is too short to normalise; the sign of c tells same from
        // opposite.
        if (s < 1e-15)
        {
            if (c > 0.0)
            {
                return r;
            }
            // Opposite directions: half a turn about any perpendicular axis.
            if (Math.abs(ax) < 0.9)
            {
                // Same choice as in lookAt: cross with x unless a lies nearly along x.
                kx = 0.0; ky = -az; kz = ay;
            }
            else
            {
                kx = az; ky = 0.0; kz = -ax;
            }
            s = Math.sqrt(kx * kx + ky * ky + kz * kz);
            kx /= s; ky /= s; kz /= s;
            // θ = π: sin is 0 and c is about -1, so R comes out as 2kkᵀ - I.
            s = 0.0;
        }
        else
        {
            kx /= s; ky /= s; kz /= s;
        }
        // Rodrigues: R = I cos θ + sin θ [k]× + (1 − cos θ) k kᵀ, applied as p' = R p.
        double t = 1.0 - c;
        r.setElements(
            c + t * kx * kx, t * kx * ky - s * kz, t * kx * kz + s * ky,
            t * ky * kx + s * kz, c + t * ky * ky, t * ky * kz - s * kx,
            t * kz * kx - s * ky, t * kz * ky + s * kx, c + t * kz * kz);
        return r;
    }

    /** @return the angle, radians, between the screen rays through (x0, y0) and (x1, y1). */
    public double screenAngle(double x0, double y0, double x1, double y1)
    {
        double z = viewState.zoom;
        // Rays are (x, y, zoom). atan2 of cross length and dot stays accurate for tiny angles. (0,
        // 0) and (zoom, 0) give π/4.
        double dot = x0 * x1 + y0 * y1 + z * z;
        double cx = y0 * z - z * y1, cy = z * x1 - x0 * z, cz = x0 * y1 - y0 * x1;
        return Math.atan2(Math.sqrt(cx * cx + cy * cy + cz * cz), dot);
    }

    /** @return half the vertical field of view, radians. */
    public double halfFieldOfView()
    {
        // zoom is the pixel distance to the screen: zoom 500 and height 1000 give atan(1), i.e.
        // 45°.
        return Math.atan(0.5 * viewState.viewHeight / viewState.zoom);
    }

    /** @return the row of the body under the screen point, the nearest to the point; null if none. */
    public ElementRow elementAt(int x, int y)
    {
        ElementList elements = session.elements;
        // Refreshed but not sorted: entries are in row order, which the nearest-to-point test does
        // not need.
        visibleBodies.refresh(elements, viewState);
        ElementRow found = null;
        double best = Double.POSITIVE_INFINITY;
        // At equal distance the first entry met, the higher index, is kept, since the test is
        // strict.
        for (int i = visibleBodies.size(); --i >= 0; )
        {
            ObjectEntry entry = visibleBodies.get(i);
            if (Float.isNaN(entry.screenX))
            {
                continue;
            }
            double dx = entry.screenX - x, dy = entry.screenY - y;
            double d2 = dx * dx + dy * dy;
            // The projected body radius in pixels, at least HIT_RADIUS: zoom 1000, radius 1e6 m at
            // z 1e8 m gives 10. z > 0 here because NaN entries were skipped.
            double radius = Math.max(HIT_RADIUS, viewState.zoom * entry.row.body.getRadius() / entry.position.z);
            if (d2 <= radius * radius && d2 < best)
            {
                best = d2;
                found = entry.row;
            }
        }
        return found;
    }

    /** @return the body under the screen point, or null. */
    public BodyBuilder bodyAt(int x, int y)
    {
        ElementRow row = elementAt(x, y);
        return row == null ? null : row.body;
    }

    /** @return the labelled sky object (icon catalogue) under the screen point, or null. */
    public SkyObject labelAt(int x, int y)
    {
        return skyObjectAt(IconKind.instance.getStars(), x, y);
    }

    /** @return the sky object (marker catalogue) under the screen point, or null. */
    public SkyObject objectAt(int x, int y)
    {
        return skyObjectAt(MarkerKind.instance.getStars(), x, y);
    }

    private SkyObject skyObjectAt(StarSet stars, int x, int y)
    {
        // Sky objects are placed at the epoch of the element list.
        double time = session.elements.epoch;
        SkyObject found = null;
        // Starting at the squared hit radius limits hits to 6 pixels. The test is <=, so on ties
        // the lower index wins.
        double best = HIT_RADIUS * HIT_RADIUS;
        for (int i = stars.size(); --i >= 0; )
        {
            SkyObject object = stars.get(i);
            object.positionAt(time, scratch);
            scratch.applyMotion(viewState.orientation);
            // At or behind the viewer there is no screen point.
            if (scratch.z <= 0.0)
            {
                continue;
            }
            double dx = viewState.zoom * scratch.x / scratch.z - x;
            double dy = viewState.zoom * scratch.y / scratch.z - y;
            double d2 = dx * dx + dy * dy;
            if (d2 <= best)
            {
                best = d2;
                found = object;
            }
        }
        return found;
    }

    /**
     * When a direction rises, transits or sets at the view's site, within one turn of the site's
     * body from now. The direction is held fixed in universe axes while the body turns.
     * @param direction the direction from the observer, universe axes.
     * @param disc the apparent disc; rising and setting count at its upper edge.
     * @param event 0 rise, 1 transit (highest point), 2 set.
     * @return the time, or NaN without a turning site or when the event does not happen.
     */
    public double eventTime(Point3 direction, ApparentDisc disc, int event)
    {
        // NaN without an enabled site, or when its body is not found or has no rotation model.
        Weighting site = viewState.siteOption.isEnabled() ? viewState.siteOption.site : null;
        BodyBuilder home = site == null ? null : site.resolveBody(session.elements);
        if (home == null || home.rotationModel == null)
        {
            return Double.NaN;
        }
        RotationModel model = home.rotationModel;
        double rate = Math.abs(model.getMeanMotion());
        // !(rate > 0) also rejects a NaN rate.
        if (!(rate > 0.0) || direction.lengthSquared() == 0.0)
        {
            return Double.NaN;
        }
        double now = model.getEpoch();
        // 96 samples per turn: a turn of 86400 time units gives steps of 900.
        double step = 2.0 * Math.PI / rate / 96;
        // The disc is wholly below the horizon under minus its radius; no refraction term is
        // added.
        double limit = -disc.radius;
        // altitude moves the shared model's epoch, and finally restores it even if a step throws.
        try
        {
            double previous = altitude(model, site, direction, now);
            double bestTime = now, best = previous;
            for (int i = 1; i <= 96; i++)
            {
                double t = now + i * step;
                double a = altitude(model, site, direction, t);
                // Only the first crossing after now is found; the transit event never matches here
                // and always scans the whole turn.
                if ((event == 0 && previous < limit && a >= limit) || (event == 2 && previous >= limit && a < limit))
                {
                    // Bisection on the crossing.
                    double t0 = t - step, t1 = t;
                    // 40 halvings shrink the bracket by 2^40, to about 1e-12 of a step.
                    for (int k = 0; k < 40; k++)
                    {
                        double tm = 0.5 * (t0 + t1);
                        boolean above = altitude(model, site, direction, tm) >= limit;
                        // A rise lies before the first point above the limit, a set before the
                        // first point below it; either way t1 moves.
                        if (above == (event == 0))
                        {
                            t1 = tm;
                        }
                        else
                        {
                            t0 = tm;
                        }
                    }
                    return 0.5 * (t0 + t1);
                }
                // The highest sample, kept for the transit search; it may be now itself.
                if (a > best)
                {
                    best = a;
                    bestTime = t;
                }
                previous = a;
            }
            // No crossing in a full turn (always up or never up) gives NaN for rise and set.
            if (event != 1)
            {
                return Double.NaN;
            }
            // Golden-section search for the highest point near the best sample.
            double lo = bestTime - step, hi = bestTime + step;
            // The bracket is one step either side of the best sample, so the result can lie before
            // now. g ≈ 0.618, and 60 steps shrink the bracket by g^60 ≈ 3e-13.
            double g = 0.5 * (Math.sqrt(5.0) - 1.0);
            for (int k = 0; k < 60; k++)
            {
                double m1 = hi - g * (hi - lo), m2 = lo + g * (hi - lo);
                // Keeps the side with the higher altitude; both points are evaluated anew each
                // step.
                if (altitude(model, site, direction, m1) < altitude(model, site, direction, m2))
                {
                    lo = m1;
                }
                else
                {
                    hi = m2;
                }
            }
            return 0.5 * (lo + hi);
        }
        finally
        {
            // The epoch must go back to now, or the model stays turned to the last probe time.
            model.setEpoch(now);
        }
    }

    /** The altitude, radians, of a direction at the site when the body's turn is at time t. */
    private double altitude(RotationModel model, Weighting site, Point3 direction, double t)
    {
        // Moves the shared model to t; eventTime restores the epoch afterwards.
        model.setEpoch(t);
        angles.fromPoint(direction);
        angles.accept(model.localFrame(site, frame));
        return angles.latitude;
    }

    /** @return the time as a date in the date unit; "-" for NaN. */
    public String formatTime(double time)
    {
        // So the NaN results of eventTime show as "-".
        if (Double.isNaN(time))
        {
            return "-";
        }
        return units.get(FilterKey.G_DATE).format(time);
    }

    /** @return an angle as degrees, arc minutes or arc seconds, whichever reads best. */
    public static String formatAngle(double angle)
    {
        double degrees = Math.toDegrees(angle);
        // 0.5° gives 30.00′ and 0.001° gives 3.60″; negative angles always fall through to arc
        // seconds.
        if (degrees >= 1.0)
        {
            // Locale.US keeps the decimal point whatever the default locale is.
            return String.format(Locale.US, "%.3f\u00b0", degrees);
        }
        if (degrees * 60.0 >= 1.0)
        {
            return String.format(Locale.US, "%.2f\u2032", degrees * 60.0);
        }
        return String.format(Locale.US, "%.2f\u2033", degrees * 3600.0);
    }
}
