/*
 * Checks the light model of bodies against known values: the Sun's flux and magnitude at 1 AU, the
 * phase dimming of a lit asteroid, the light-time shift of a moving body, the colour and
 * brightness change of a source moving along the line of sight, and the refraction curve with its
 * inverse and slope. Each test builds bodies with BodyBuilder, wraps them in an Observation or
 * IlluminatedParticle with a viewpoint, and reads back the derived value.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Brightness, light time, Doppler colour and refraction, and the rules they rest on.
 */
class BodiesPhotometryTest
{
   /**
    * Metres per astronomical unit and the speed of light in m/s; the tests derive distances and
    * light times from them.
    */
   private static final double AU = 1.495978707e11;
   private static final double C = 299792458.0;

   /**
    * A star with the Sun's luminosity, mass and radius; callers change its colour, position and
    * velocity, and it also serves as the light source for lit bodies.
    */
   private static BodyBuilder sun()
   {
      BodyBuilder sun = new BodyBuilder();
      sun.name = "Sun";
      sun.setType(CelestialType.STAR);
      sun.colorRgb = 0xFFF3EA;
      sun.luminosity = 3.828e26;
      sun.setMass(1.98891691208364e30);
      sun.setRadius(6.96342e8);
      return sun;
   }

   /** Brightness: the Sun seen from 1 AU. */
   @Test
   void sunFromOneAuGivesSolarConstantAndMagnitude()
   {
      Observation seen = new Observation(sun());
      seen.viewpointPosition = new Point3(AU, 0, 0);
      // Irradiance is luminosity over 4 pi d squared: 3.828e26 / (4 pi (1.496e11)^2) is about 1361
      // W/m2, and the magnitude computed from that irradiance must agree with the Observation's
      // own.
      assertEquals(1361.0, seen.getIrradiance(), 1.0);
      assertEquals(-26.74, seen.getApparentMagnitude(), 0.02);
      assertEquals(-26.74, Photometry.magnitudeOf(seen.getIrradiance()), 0.02);
   }

   /**
    * Ceres is placed at 2.77 AU on the x axis and lit by the Sun builder, with useAbsorption set.
    */
   private static double ceresMagnitude(Point3 viewpoint)
   {
      BodyBuilder ceres = new BodyBuilder();
      ceres.colorRgb = 0x171717;
      ceres.setMass(9.39e20);
      ceres.setRadius(4.7e5);
      ceres.getPosition().set(2.77 * AU, 0, 0);
      IlluminatedParticle lit = new IlluminatedParticle(ceres);
      lit.spectrum = sun();
      lit.viewpointPosition = viewpoint;
      lit.useAbsorption = true;
      return lit.getApparentMagnitude();
   }

   /** Brightness: a Ceres-like asteroid at opposition, and the same body at quadrature. */
   @Test
   void litAsteroidIsBrighterAtOppositionThanAtQuadrature()
   {
      // Both viewpoints are 1.77 AU from Ceres, one at (1,0,0) AU on the Sun line and one at
      // (2.77,1.77,0) AU square to it, so the gap of over one magnitude comes from the phase
      // angle, 0 against 90 degrees, not from distance.
      double opposition = ceresMagnitude(new Point3(AU, 0, 0));
      double quadrature = ceresMagnitude(new Point3(2.77 * AU, 1.77 * AU, 0));
      assertEquals(8.3, opposition, 0.1);
      assertTrue(quadrature > opposition + 1.0, quadrature + " vs " + opposition);
   }

   /** Light time moves a body back along its velocity by d / c. */
   @Test
   void retardedPositionMovesBackByLightTime()
   {
      BodyBuilder body = new BodyBuilder();
      body.getPosition().set(AU, 0, 0);
      body.getVelocity().set(0, 30000, 0);
      // Light takes AU / c, about 499 s, to cross 1 AU, so at 30 km/s the body is seen about 1.5e7
      // m back along -y; x is unchanged and z stays exactly zero.
      Point3 seen = LightTravel.retardedPosition(new Point3(), Vector3View.ZERO, body, new Point3());
      double t = AU / C;
      assertEquals(AU, seen.x, 1e-3);
      assertEquals(-30000 * t, seen.y, 30000 * t * 1e-6);
      assertEquals(0, seen.z, 0);
   }

   /**
    * The source sits on the x axis and moves along it; its white colour starts the red and blue
    * channels equal, so any imbalance comes from the shift.
    */
   private static Observation moving(double speed)
   {
      BodyBuilder source = sun();
      source.colorRgb = 0xFFFFFF;
      source.getPosition().set(AU, 0, 0);
      source.getVelocity().set(speed, 0, 0);
      Observation seen = new Observation(source);
      seen.redshift = true;
      return seen;
   }

   private static int red(int rgb) {return rgb >>> 16 & 255;}
   private static int blue(int rgb) {return rgb & 255;}

   /** Doppler colour: a receding source turns red and dims, an approaching one turns blue. */
   @Test
   void dopplerShiftsRecedingToRedAndApproachingToBlue()
   {
      Observation receding = moving(0.1 * C);
      Observation approaching = moving(-0.1 * C);
      int away = receding.getSpectralCode();
      int toward = approaching.getSpectralCode();
      assertTrue(red(away) > blue(away), Integer.toHexString(away));
      assertTrue(blue(toward) > red(toward), Integer.toHexString(toward));
      double rest = moving(0).getLuminosity();
      assertTrue(receding.getLuminosity() < rest);
      assertTrue(approaching.getLuminosity() > rest);
   }

   /** The Doppler factor takes the cosine of the angle: head-on at 0.6 c gives D = 2 and 0.5. */
   @Test
   void dopplerFactorHeadOnAndAtRest()
   {
      // Head-on at 0.6 c the factor is sqrt(1.6 / 0.4) = 2 approaching and 0.5 receding, and
      // brightness scales by its fourth power: 0.5^4 = 1/16 and 2^4 = 16. A factor of 1 must leave
      // luminosity exactly unchanged.
      double rest = moving(0).getLuminosity();
      assertEquals(rest, ColorModel.applyRedshift(rest, 1.0), 0.0);
      assertEquals(rest / 16, moving(0.6 * C).getLuminosity(), rest * 1e-9);
      assertEquals(rest * 16, moving(-0.6 * C).getLuminosity(), rest * 1e-8);
   }

   /** Refraction: Bennett's refraction and its inverse. */
   @Test
   void refractionFollowsBennettAndInverts()
   {
      TwilightFunction f = TwilightFunction.INSTANCE;
      assertEquals(-0.5745, Math.toDegrees(f.evaluate(0.0)), 0.002);
      assertEquals(-0.0898, Math.toDegrees(f.evaluate(Math.toRadians(10))), 0.001);
      // Values a hair either side of -2.9 degrees must agree within 0.002 degrees, so the curve
      // has no jump there.
      double below = f.evaluate(Math.toRadians(-2.9 - 1e-9));
      double above = f.evaluate(Math.toRadians(-2.9 + 1e-9));
      assertEquals(Math.toDegrees(below), Math.toDegrees(above), 0.002);
      double apparent = Math.toRadians(10);
      // Adding the refraction to an apparent altitude gives the true one; the inverse applied to
      // that must bring back the apparent altitude within 1e-9 rad.
      double trueAltitude = apparent + f.evaluate(apparent);
      assertEquals(apparent, trueAltitude + InverseAngularFunction.INSTANCE.evaluate(trueAltitude), 1e-9);
      // The slope is that of the curve itself.
      double u = Math.toRadians(45), h = 1e-6;
      // A central difference with h = 1e-6 rad at 45 degrees is compared with derivative within
      // 1e-8.
      assertEquals((f.evaluate(u + h) - f.evaluate(u - h)) / (2 * h), f.derivative(u), 1e-8);
   }
}
