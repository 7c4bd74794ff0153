/*
 * Checks how bodies combine and are classed, how times convert between Julian dates, seconds and
 * UTC across a leap second, and that a CelestialBody record writes and reads back intact. One
 * helper builds a body on the x axis moving along y, and another wraps bodies in a fixed BodyGroup
 * whose aggregate values are then tested.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Instant;

import org.junit.jupiter.api.Test;

/**
 * Composite bodies, taxonomy, time scales and the physical record.
 */
class BodiesTest
{
   /**
    * A body at (x,0,0) moving at (0,vy,0); mass, radius and luminosity are set directly.
    */
   private static BodyBuilder body(double mass, double radius, double x, double vy, double luminosity)
   {
      BodyBuilder b = new BodyBuilder();
      b.setMass(mass);
      b.setRadius(radius);
      b.getPosition().set(x, 0, 0);
      b.getVelocity().set(0, vy, 0);
      b.luminosity = luminosity;
      return b;
   }

   private static BodyGroup group(final Body... children)
   {
      // An anonymous group over the given array; count, emptiness and lookup come straight from
      // it.
      return new BodyGroup() {
         public int childCount() {return children.length;}
         public boolean isEmpty() {return children.length == 0;}
         public Body childAt(int index) {return children[index];}
         public double lightPressureFactor() {return 0;}
         public double crossSectionPerMass() {return 0;}
      };
   }

   /** Composite bodies: two bodies as one. */
   @Test
   void groupGivesMassWeightedCentreSummedLightAndVolumeRadius()
   {
      // Masses 1 and 3 at x 0 and 4 give a centre at (1*0 + 3*4) / 4 = 3; velocities 4 and 0 give
      // (1*4 + 3*0) / 4 = 1; luminosities add to 7 and masses to 4; radii 1 and 2 give cbrt(1 + 8)
      // = cbrt(9), the same total volume.
      BodyGroup g = group(body(1.0, 1.0, 0.0, 4.0, 2.0), body(3.0, 2.0, 4.0, 0.0, 5.0));
      assertEquals(3.0, g.position().x, 1e-12);
      assertEquals(1.0, g.velocity().y, 1e-12);
      assertEquals(7.0, g.getLuminosity(), 0.0);
      assertEquals(4.0, g.getMass(), 0.0);
      assertEquals(Math.cbrt(9.0), g.getRadius(), 1e-9);
      Spectrum seen = g.toSpectrum();
      assertEquals(3.0, seen.getPosition().x, 1e-12);
   }

   /** Taxonomy: the Sun, the Earth and a small asteroid, and their names from the Label bundle. */
   @Test
   void classifyPutsBodiesInTheirTypes()
   {
      // The arguments are luminosity, mass and radius; the planet and asteroid are checked only
      // for the branch they fall under, and their display names join parent and subtype with a
      // colon.
      CelestialType sun = CelestialType.ROOT.classify(3.828e26, 1.989e30, 6.96e8);
      CelestialType earth = CelestialType.ROOT.classify(0.0, 5.97e24, 6.371e6);
      CelestialType rock = CelestialType.ROOT.classify(0.0, 1e10, 100.0);
      assertSame(CelestialType.STAR, sun);
      assertTrue(CelestialType.PLANET.isAncestorOf(earth));
      assertTrue(CelestialType.ASTEROID.isAncestorOf(rock));
      assertEquals("Star", sun.getDisplayName());
      assertEquals("Planet: Terrestrial", earth.getDisplayName());
      assertEquals("Asteroid: Small", rock.getDisplayName());
   }

   /** Time scales: Julian dates, and UTC instants on either side of the 2017 leap second. */
   @Test
   void timeScalesAcrossLeapSecond()
   {
      // 946728000 / 86400 = 10957.5 days after JD 2440587.5; MJD 51544.5 is the same instant,
      // since MJD is JD minus 2400000.5.
      assertEquals(946728000.0, TimeSource.jdToSeconds(2451545.0), 1e-6);
      assertEquals(TimeSource.jdToSeconds(2451545.0), TimeSource.mjdToSeconds(51544.5), 1e-6);
      double before = Instant.parse("2016-12-31T00:00:00Z").getEpochSecond();
      double after = Instant.parse("2017-01-02T00:00:00Z").getEpochSecond();
      // The offset is the leap-second count plus a fixed 32.184 s: 36 s before the step and 37 s
      // after; toUtc must undo fromUtc exactly.
      assertEquals(36 + 32.184, TimeSource.fromUtc(before) - before, 1e-6);
      assertEquals(37 + 32.184, TimeSource.fromUtc(after) - after, 1e-6);
      assertEquals(after, TimeSource.toUtc(TimeSource.fromUtc(after)), 1e-6);
   }

   /** Physical record: a physical record survives write and read; another version byte is refused. */
   @Test
   void celestialBodyRoundTripAndBadVersion() throws IOException
   {
      OblateSpheroid shape = new OblateSpheroid(6.378137e6);
      shape.polarRadius = 6.356752e6;
      CelestialBody earth = new CelestialBody(5.97e24, shape, new HarmonicCoefficients(1.0826e-3, -2.5e-6), 1.5e9);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      earth.write(new DataOutputStream(bytes));
      // The copy starts from zeros, so only read can make its text match the original's.
      CelestialBody copy = new CelestialBody(0, new OblateSpheroid(0), new HarmonicCoefficients(), 0);
      copy.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      assertEquals(earth.toString(), copy.toString());
      byte[] bad = bytes.toByteArray();
      // Overwriting the first byte, the version, must make read throw FormatException rather than
      // read on.
      bad[0] = 2;
      assertThrows(FormatException.class,
         () -> copy.read(new DataInputStream(new ByteArrayInputStream(bad))));
   }
}
