/*
 * Checks the edge rules of the orbit force models and the closest-approach search, building fresh
 * bodies through the OrbitsTest helpers in each test so that no state carries between tests. One
 * Kepler step over 2.7 periods is compared against steps of 0.7 and then 2 periods. A light and
 * heavy pair probes the mass threshold and the reversed deltas, collision checking is switched on
 * and off on the Forest-Ruth integrator, the closest-approach code gets an orbit without size and
 * some cached probes, and a three-body advance is run forward and then back.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Rules and branches the orbit computations rest on. */
class OrbitsRulesTest {

    /**
     * Shares the unit with OrbitsTest so that distances in both suites agree.
     */
    static final double AU = OrbitsTest.AU;

    /**
     * Mass here is G*m, as OrbitsTest.body stores it.
     */
    static BodyBuilder body(double gm, double x, double y, double vx, double vy) {
        return OrbitsTest.body(gm, x, y, vx, vy);
    }

    @Test
    void keplerStepLongerThanAPeriodDropsTheWholeTurns() {
        // Two independent copies of the same e = 0.3 Sun-Earth pair, one for each way of stepping.
        BodyBuilder[] p = OrbitsTest.pair(0.3), q = OrbitsTest.pair(0.3);
        double period = OrbitsTest.period(OrbitsTest.GM_SUN + OrbitsTest.GM_EARTH);
        // Since 2.7 = 0.7 + 2 and whole turns add nothing, p and q should end at the same relative
        // place, within 10 m.
        new KeplerPropagator().applyGeneral(p[0], p[1], 2.7 * period);
        KeplerPropagator k = new KeplerPropagator();
        k.applyGeneral(q[0], q[1], 0.7 * period);
        k.applyGeneral(q[0], q[1], 2 * period);
        assertEquals(q[1].getX() - q[0].getX(), p[1].getX() - p[0].getX(), 10.0);
        assertEquals(q[1].getY() - q[0].getY(), p[1].getY() - p[0].getY(), 10.0);
        assertEquals(q[1].getVx(), p[1].getVx(), 1e-6);
    }

    @Test
    void thresholdAndReversedDeltas() {
        // At or below muThreshold the pair only drifts.
        ForceModel model = new KeplerPropagator();
        // The threshold equals the pair's total, 1e20 + 3e20, so this case sits exactly on the "at
        // or below" boundary.
        model.muThreshold = 4e20;
        BodyBuilder a = body(1e20, 0, 0, 0, 0), b = body(3e20, AU, 0, 0, 3e4);
        model.applyGeneral(a, b, 1000);
        assertEquals(0, a.getVx());
        // Pure drift: 3e4 m/s for 1000 s gives 3e7 m in y, with x and a's velocity untouched.
        assertEquals(3e7, b.getY());
        assertEquals(AU, b.getX());

        // applyAsymmetric moves each body the opposite way to apply.
        model.muThreshold = 0;
        // The two pairs start identically, so each result can be compared against the negated
        // other.
        BodyBuilder c = body(1e20, 0, 0, 0, 0), d = body(3e20, AU, 0, 0, 3e4);
        BodyBuilder e = body(1e20, 0, 0, 0, 0), f = body(3e20, AU, 0, 0, 3e4);
        model.apply(e, f, 86400);
        model.applyAsymmetric(c, d, 86400);
        // Without this guard, both sides could be zero and the negation checks would pass
        // trivially.
        assertTrue(e.orbit.getX() != 0);
        assertEquals(-e.orbit.getX(), c.orbit.getX(), 1e-12 * Math.abs(e.orbit.getX()));
        assertEquals(-f.orbit.getVy(), d.orbit.getVy(), 1e-12 * Math.abs(f.orbit.getVy()));
    }

    @Test
    void collisionRules() {
        // A near miss is left alone.
        ForceModel model = new ForestRuthIntegrator();
        model.checkCollisions = true;
        // The closing speed is 1000 m/s over 1e7 m, so they pass within the 1e4 s step, but 2.5e6
        // m apart, which is more than the 2e6 m sum of the radii.
        BodyBuilder a = body(1e5, 0, 0, 500, 0), b = body(2e5, 1e7, 2.5e6, -500, 0);
        a.radius = 1e6;
        b.radius = 1e6;
        model.applyGeneral(a, b, 1e4);
        assertFalse(a.removed || b.removed);
        assertEquals(1e5, a.mass);

        // A massless pair is under the threshold, yet still checked, and merges.
        BodyBuilder c = body(0, 0, 0, 500, 0), d = body(0, 1e7, 0, -500, 0);
        c.radius = 1e6;
        d.radius = 1e6;
        model.applyGeneral(c, d, 1e4);
        assertTrue(d.removed);
        assertEquals(0, c.getVx());
        // Opposite speeds of 500 m/s cancel, and the merged body rests at 5e6, midway between the
        // starts at 0 and 1e7.
        assertEquals(5e6, c.getX(), 1e-6);

        // Without checkCollisions they pass through each other.
        BodyBuilder e = body(0, 0, 0, 500, 0), f = body(0, 1e7, 0, -500, 0);
        e.radius = 1e6;
        f.radius = 1e6;
        // A new integrator leaves checkCollisions at its default, so this pair meets the same
        // geometry without merging.
        new ForestRuthIntegrator().applyGeneral(e, f, 1e4);
        assertFalse(e.removed || f.removed);
        assertEquals(5e6, e.getX(), 1e-6);
    }

    @Test
    void closestApproachRejectsAnOrbitWithoutSize() {
        MutableState point = new MutableState();
        point.setEccentricity(0.1);
        MutableState earth = OrbitsTest.orbit(AU, 0.0, 0.0, 0.0, 0.0);
        assertTrue(point.isValid() && point.isDegenerate());
        // The point orbit is valid yet degenerate, which is what the search must refuse.
        assertThrows(IllegalArgumentException.class, () -> new Propagator().traceBetween(earth, point, null));
    }

    @Test
    void closestApproachProbesKeepTheirCachedPointsRight() {
        MutableState earth = OrbitsTest.orbit(AU, 0.1, 0.0, 0.0, 0.0);
        MutableState mars = OrbitsTest.orbit(1.5 * AU, 0.1, 0.2, 0.3, 1.0);
        // The trial on the ray towards orbit 2's point is kept; asked for again, it is as far.
        CandidateImpl candidate = new CandidateImpl();
        candidate.init(earth, mars);
        candidate.setTrueAnom2(0.4);
        double kept = candidate.squaredDistance();
        candidate.setTrueAnoms(candidate.trueAnom1(), 0.4);
        // Setting the same anomalies again must give back the cached distance, to a relative
        // 1e-12.
        assertEquals(kept, candidate.squaredDistance(), kept * 1e-12);

        // A hyperbola's anomaly beyond its asymptote stays out of range while the other one moves.
        LambertState probe = new LambertState();
        // For e = 1.5 the asymptote lies at acos(-1/1.5), about 2.30 rad, so an anomaly of 3.0 is
        // beyond it.
        probe.update(OrbitsTest.orbit(AU, 1.5, 0.0, 0.0, 0.0), mars, new Vector3());
        probe.moveTo(3.0, 0.5);
        probe.moveTo(3.0, 0.6);
        assertEquals(Double.POSITIVE_INFINITY, probe.getScore());
    }

    @Test
    void threeBodyStepRunsBackwards() {
        BodyBuilder sun = body(OrbitsTest.GM_SUN, 0, 0, 0, 0);
        BodyBuilder earth = body(OrbitsTest.GM_EARTH, AU, 0, 0, 29780);
        BodyBuilder moon = body(4.9e12, AU + 3.844e8, 0, 0, 29780 + 1022);
        SimulationStats stats = new SimulationStats();
        // A tenth of a day forward; the next call runs the same span back, and positions must
        // return within 1 m.
        stats.advance(sun, earth, moon, 8640);
        assertNotEquals(0, moon.getY());
        stats.advance(sun, earth, moon, -8640);
        assertEquals(AU + 3.844e8, moon.getX(), 1.0);
        assertEquals(0, moon.getY(), 1.0);
        assertEquals(29780 + 1022, moon.getVy(), 1e-6);
        assertEquals(AU, earth.getX(), 1.0);
    }
}
