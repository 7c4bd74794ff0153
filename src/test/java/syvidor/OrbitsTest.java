package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Orbits: closed form, integrators, mass sharing, collision, MOID, Earth-Moon. */
class OrbitsTest {

    static final double AU = 1.495978707e11;
    static final double GM_SUN = 1.32712440018e20;
    static final double GM_EARTH = 3.986004418e14;

    static BodyBuilder body(double gm, double x, double y, double vx, double vy) {
        BodyBuilder b = new BodyBuilder();
        b.mass = gm; // the force models read mass as G*m
        b.setPosition(x, y, 0);
        b.setVelocity(vx, vy, 0);
        return b;
    }

    /** A Sun-Earth pair with the Earth at periapsis of a relative orbit of 1 AU and eccentricity e. */
    static BodyBuilder[] pair(double e) {
        double mu = GM_SUN + GM_EARTH, q = AU * (1 - e);
        // Periapsis speed from vis-viva with a = AU: mu(2/q - 1/a) = mu(1 + e)/q.
        double v = Math.sqrt(mu * (1 + e) / q);
        // The relative speed is split in inverse proportion to mass, so GM_SUN * vSun + GM_EARTH *
        // vEarth = 0 and the centre of mass stays put.
        return new BodyBuilder[] {
            body(GM_SUN, 0, 0, 0, -v * GM_EARTH / mu),
            body(GM_EARTH, q, 0, 0, v * GM_SUN / mu) };
    }

    /**
     * Kepler's third law for a semi-major axis of exactly 1 AU, whatever the eccentricity of the
     * caller's orbit.
     */
    static double period(double mu) { return 2 * Math.PI * Math.sqrt(AU * AU * AU / mu); }

    /** Relative position error after one period, in metres. */
    static double periodError(ForceModel model, int steps) {
        BodyBuilder[] p = pair(0.5);
        double dt = period(GM_SUN + GM_EARTH) / steps;
        for (int i = 0; i < steps; i++) model.applyGeneral(p[0], p[1], dt);
        // After one period the Earth is back at periapsis, q = 0.5 AU along x from the Sun, so
        // this is the distance from that point.
        return Math.hypot(p[1].getX() - p[0].getX() - AU * 0.5, p[1].getY() - p[0].getY());
    }

    @Test
    void closedFormTwoBodyMotion() {
        BodyBuilder[] p = pair(0.3);
        new KeplerPropagator().applyGeneral(p[0], p[1], period(GM_SUN + GM_EARTH));
        // One full period brings the Sun back within 1 mm and the Earth back to q = 0.7 AU.
        assertEquals(0, p[0].getX(), 1e-3);
        assertEquals(0, p[0].getY(), 1e-3);
        assertEquals(0.7 * AU, p[1].getX(), 1.0);
        assertEquals(0, p[1].getY(), 1.0);

        // A massless probe on a hyperbola (q = 1 AU, e = 2) ends up on its asymptote at speed v_inf.
        double e = 2, a = AU, q = AU;
        BodyBuilder sun = body(GM_SUN, 0, 0, 0, 0);
        BodyBuilder probe = body(0, q, 0, 0, Math.sqrt(GM_SUN * (1 + e) / q));
        new KeplerPropagator().applyGeneral(sun, probe, 1e12);
        // The asymptote's true anomaly: acos(-1/2) = 120 degrees for e = 2.
        double nu = Math.acos(-1 / e);
        // Distance from the asymptote through the centre (a*e, 0) with direction nu.
        double dx = probe.getX() - a * e, dy = probe.getY();
        assertEquals(0, (dx * Math.sin(nu) - dy * Math.cos(nu)) / AU, 1e-4);
        // After 1e12 s the probe must be far out along the asymptote, beyond 1e4 AU.
        assertTrue(dx * Math.cos(nu) + dy * Math.sin(nu) > 1e4 * AU);
        // Energy gives v_inf = sqrt(GM/a).
        assertEquals(1, Math.hypot(probe.getVx(), probe.getVy()) / Math.sqrt(GM_SUN / a), 1e-4);
        // A massless probe must leave the Sun exactly where it was.
        assertEquals(0, sun.getX());
    }

    @Test
    void numericalIntegratorsFollowTheClosedForm() {
        assertTrue(periodError(new KeplerPropagator(), 100) < 10);
        double e2 = periodError(new SoftenedGravity(), 400);
        double e4 = periodError(new ForestRuthIntegrator(), 400);
        double e6 = periodError(new SixthOrderIntegrator(), 400);
        double e8 = periodError(new EighthOrderIntegrator(), 400);
        // Each higher-order integrator must beat the one before it at the same 400 steps.
        assertTrue(e2 > e4 && e4 > e6 && e6 > e8, e2 + " " + e4 + " " + e6 + " " + e8);
        assertTrue(e2 < 0.01 * AU);
        // Halving the step shrinks the error by about 2^order.
        assertEquals(4, e2 / periodError(new SoftenedGravity(), 800), 1.5);
        assertEquals(16, e4 / periodError(new ForestRuthIntegrator(), 800), 5);
        assertEquals(64, e6 / periodError(new SixthOrderIntegrator(), 800), 25);
    }

    @Test
    void massSharing() {
        ForceModel model = new KeplerPropagator();
        BodyBuilder light = body(1e20, 0, 0, 0, 0), heavy = body(3e20, AU, 0, 0, 3e4);
        model.apply(light, heavy, 86400);
        StateImpl a = light.orbit, b = heavy.orbit;
        assertTrue(a.getX() != 0 && a.getVy() != 0);
        // The heavier body moves a third as far, and the mass-weighted centre stays.
        assertEquals(-3 * b.getX(), a.getX(), 1e-9 * Math.abs(a.getX()));
        assertEquals(0, 1e20 * a.getVx() + 3e20 * b.getVx(), 1e-9 * 1e20 * Math.abs(a.getVx()));
        assertEquals(0, 1e20 * a.getVy() + 3e20 * b.getVy(), 1e-9 * 1e20 * Math.abs(a.getVy()));

        // A massless body takes the whole change.
        BodyBuilder sun = body(4e20, 0, 0, 0, 0), probe = body(0, AU, 0, 0, 3e4);
        model.apply(sun, probe, 86400);
        assertEquals(0, sun.orbit.getX());
        assertEquals(0, sun.orbit.getVy());
        assertEquals(b.getX() - a.getX(), probe.orbit.getX(), 1e-9 * Math.abs(a.getX()));
        assertEquals(b.getVy() - a.getVy(), probe.orbit.getVy(), 1e-9 * Math.abs(a.getVy()));
    }

    @Test
    void collisionWithinTheStep() {
        ForceModel model = new SoftenedGravity();
        model.checkCollisions = true;
        // Closing at 1000 m/s, the 1e7 m gap falls to the radii sum of 2e6 m after 8000 s, inside
        // the 1e4 s step.
        BodyBuilder a = body(1e5, 0, 0, 500, 0), b = body(2e5, 1e7, 0, -500, 0);
        a.radius = 1e6;
        b.radius = 1e6;
        // Without the check the two would pass through each other within the step.
        model.applyGeneral(a, b, 1e4);
        // The lighter body is the one removed; the heavier one takes the merged result.
        assertTrue(a.removed);
        assertFalse(b.removed);
        assertEquals(3e5, b.mass);
        // Momentum is kept: 1e5 * 500 - 2e5 * 500 = -5e7.
        assertEquals(1e5 * 500 + 2e5 * -500, b.mass * b.getVx(), 1e-6);
        // Volumes add: cbrt(1e6^3 + 1e6^3) = cbrt(2) * 1e6 m.
        assertEquals(Math.cbrt(2) * 1e6, b.radius, 1e-3);
    }

    @Test
    void closestApproachOfTwoOrbits() {
        Propagator propagator = new Propagator();
        // Two coplanar circles of 1 and 1.5 AU, the fast path (which keeps e >= 1e-6).
        MutableState earth = orbit(AU, 0.0, 0.0, 0.0, 0.0);
        MutableState outer = orbit(1.5 * AU, 0.0, 0.0, 0.3, 1.1);
        // Coplanar circles of 1 and 1.5 AU are 0.5 AU apart everywhere.
        assertEquals(0.5, propagator.traceBetween(earth, outer, null).distance() / AU, 1e-5);
        // An inclined ellipse crossing the Earth's orbit at its node; it is the first orbit, so the
        // Earth's is turned into its frame.
        MutableState crossing = orbit(1.2 * AU, 0.5, 0.4, 1.0, 1.0 + Math.acos((1.2 * 0.75 - 1.0) / 0.5));
        assertTrue(propagator.traceBetween(crossing, earth, null).distance() / AU < 1e-6);
        // Open orbits go to GridSolver: a hyperbola with its periapsis at 2 AU is 1 AU from the
        // Earth's orbit, an inclined one reaching 1 AU at its node crosses it.
        MutableState far = orbit(4.0 * AU, 1.5, 0.0, 0.0, 0.7);
        // An open orbit is not valid as an ellipse, which is what sends it down the other path.
        assertFalse(far.isValid());
        assertEquals(1.0, propagator.traceBetween(earth, far, null).distance() / AU, 1e-6);
        // The semi-latus rectum is 1 * (1.5^2 - 1) = 1.25 AU, so r = 1 AU where cos nu = 1/6,
        // which this periapsis longitude places at the node.
        MutableState near = orbit(1.0 * AU, 1.5, 0.2, 0.0, Math.acos(1.0 / 6.0));
        assertTrue(propagator.traceBetween(near, earth, null).distance() / AU < 1e-6);
    }

    static MutableState orbit(double a, double e, double i, double node, double periapsis) {
        MutableState s = new MutableState();
        s.setSemiMajor(a);
        s.setEccentricity(e);
        s.setInclination(i);
        s.setAscendingNode(node);
        s.setLongitudeOfPeriapsis(periapsis);
        return s;
    }

    @Test
    void earthMoonCorrection() {
        double gmMoon = GM_EARTH * 1.093189450742374e-11 / 8.887692445125634e-10;
        BodyBuilder sun = body(GM_SUN, 0, 0, 0, 0);
        BodyBuilder earth = body(GM_EARTH, AU, 0, 0, 29780);
        BodyBuilder moon = body(gmMoon, AU + 3.844e8, 0, 0, 29780 + 1022);
        new PostNewtonian().applyCorrection(sun, earth, moon, sun, 3600, false);
        // The three bodies are back where they were.
        assertEquals(AU, earth.getX());
        assertEquals(AU + 3.844e8, moon.getX());
        assertEquals(29780 + 1022, moon.getVy());
        assertEquals(0, sun.getX());
        // Opposite pulls on the two, weighted so that their centre of mass keeps its path.
        assertTrue(moon.accelX != 0);
        assertTrue(Math.signum(moon.accelX) == -Math.signum(earth.accelX));
        assertEquals(0, GM_EARTH * earth.accelX + gmMoon * moon.accelX, 1e-9 * gmMoon * Math.abs(moon.accelX));
        assertEquals(0, GM_EARTH * earth.accelY + gmMoon * moon.accelY, 1e-9 * gmMoon * Math.abs(moon.accelX));
    }
}
