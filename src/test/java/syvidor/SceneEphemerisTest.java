package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The ephemeris of Simulation.INSTANCE from the mean planetary elements. */
class SceneEphemerisTest
{
	@Test
	void theEarthAtJ2000()
	{
		// stateAt gives the Earth relative to the Sun, as the later test compares it with the two
		// barycentric positions.
		StateVectorPair earth = Simulation.INSTANCE.stateAt(Simulation.J2000);
		Vector3View r = earth.position();
		double distance = Math.sqrt(r.getX() * r.getX() + r.getY() * r.getY() + r.getZ() * r.getZ());
		// The Earth is near perihelion at J2000, so about 0.983 AU rather than 1.
		assertEquals(0.983, distance / Simulation.AU, 0.002);
		assertEquals(100.4, Math.toDegrees(Math.atan2(r.getY(), r.getX())), 0.3);
		Vector3View v = earth.velocity();
		assertEquals(30.3e3, Math.sqrt(v.getX() * v.getX() + v.getY() * v.getY() + v.getZ() * v.getZ()), 0.2e3);

		Ephemeris elements = Simulation.INSTANCE.ephemerisAt(Simulation.J2000);
		assertEquals(1.0, elements.semiMajor() / Simulation.AU, 0.001);
		assertEquals(0.0167, elements.eccentricity(), 0.0005);
		assertTrue(elements.isValid());
	}

	@Test
	void positionsAreBarycentricAndFollowTheDate()
	{
		double t = Simulation.J2000 + 0.5 * 365.25 * 86400.0;
		PointView3 sun = Simulation.INSTANCE.positionAt(10, t), earth = Simulation.INSTANCE.positionAt(3, t);
		// The Sun lies within about two solar radii of the barycentre.
		assertTrue(sun.length() < 2.0e9, "sun " + sun.length());
		Vector3View helio = Simulation.INSTANCE.stateAt(t).position();
		// The heliocentric x must equal the Earth's barycentric x less the Sun's.
		assertEquals(helio.getX(), earth.getX() - sun.getX(), 1.0);
		// Half a year on, the Earth is on the other side of the Sun.
		assertEquals(-79.6, Math.toDegrees(Math.atan2(helio.getY(), helio.getX())), 1.0);
	}
}
