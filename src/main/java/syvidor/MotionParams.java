package syvidor;

/**
 * Rotation law of a body in the form the IAU uses: the pole's right ascension and declination and
 * the prime meridian's angle, each a value at J2000 plus a rate. Angles in radians, rates in rad/s.
 * The default is a pole along the z axis of the reference frame, turning once a day.
 */
public class MotionParams
{
   /** Pole right ascension at J2000 and its rate. */
   public double poleRightAscension = 0, poleRightAscensionRate = 0;
   /** Pole declination at J2000 and its rate. */
   public double poleDeclination = 0.5 * Math.PI, poleDeclinationRate = 0;
   /** Prime meridian angle at J2000 and its rate (the spin rate). */
   public double meridian = 0, meridianRate = 2 * Math.PI / 86400.0;
}
