package syvidor;

/**
 * How a body turns: its pole and prime meridian at a time (the epoch) and the frames derived from
 * them. Pole right ascension and declination are given in a reference frame, which the motion's
 * rotation takes to world coordinates. The body and equator frames are frame to world
 * coordinates (columns: the frame's axes in world coordinates), the local frame of a site is
 * world to local coordinates; positions are relative to the body centre.
 */
public class RotationModel
{
   /** J2000.0 on the TimeSource scale, s. */
   private static final double J2000 = 946728000.0;

   /** Stands for the frame the obliquity is measured from. */
   private static final BodyBuilder ECLIPTIC = new BodyBuilder();

   static
   {
      ECLIPTIC.name = "Ecliptic";
   }

   /** Physical properties: mass, shape, harmonics. */
   public CelestialBody body;
   /** Reference frame placement: its rotation takes reference to world coordinates. */
   public Motion motion;
   /** The rotation law. */
   public MotionParams params;
   /** What the obliquity is measured from: the world z axis. */
   public Spectrum reference = ECLIPTIC;

   private double epoch;
   private final Vector3 pole = new Vector3();
   private final RotationMatrix equatorFrame = new RotationMatrix();
   private final RotationMatrix bodyFrame = new RotationMatrix();

   public RotationModel(CelestialBody body, Motion motion, MotionParams params)
   {
      this.body = body;
      this.motion = motion;
      this.params = params;
      // The frames are computed here, so the getters are valid before any later setEpoch call.
      setEpoch(J2000);
   }

   public double getEpoch() {return epoch;}

   /** Turns the body to the given time. */
   public void setEpoch(double epoch)
   {
      this.epoch = epoch;
      final double ra = getPoleRightAscension();
      final double dec = getPoleDeclination();
      // The prime meridian angle grows linearly from J2000, with meridianRate in rad/s.
      final double w = params.meridian + params.meridianRate * (epoch - J2000);
      // Equator frame in the reference frame: x toward the ascending node of the equator on the
      // reference xy plane (right ascension ra + 90 deg), z the pole.
      final double cd = Math.cos(dec), sd = Math.sin(dec), ca = Math.cos(ra), sa = Math.sin(ra);
      // The columns are the node (cos(ra + 90°), sin(ra + 90°), 0), then pole × node, then the
      // pole (cos dec cos ra, cos dec sin ra, sin dec), which makes a right-handed frame.
      equatorFrame.setElements(
         -sa, -sd * ca, cd * ca,
         ca, -sd * sa, cd * sa,
         0, cd, sd);
      // This brings the frame from reference to world coordinates, and it must come before the
      // pole is read.
      equatorFrame.multiply(motion.getRotation());
      // The pole is the frame's third column, in world coordinates.
      pole.set(equatorFrame.getM02(), equatorFrame.getM12(), equatorFrame.getM22());
      // Body frame: the equator frame turned by the prime meridian angle about the pole.
      final double cw = Math.cos(w), sw = Math.sin(w);
      // The x and y columns turn by w about the pole: x' = cw x + sw y and y' = -sw x + cw y. The
      // pole column is kept, so at w = 0 the body frame equals the equator frame.
      bodyFrame.setElements(
         cw * equatorFrame.getM00() + sw * equatorFrame.getM01(), -sw * equatorFrame.getM00() + cw * equatorFrame.getM01(), equatorFrame.getM02(),
         cw * equatorFrame.getM10() + sw * equatorFrame.getM11(), -sw * equatorFrame.getM10() + cw * equatorFrame.getM11(), equatorFrame.getM12(),
         cw * equatorFrame.getM20() + sw * equatorFrame.getM21(), -sw * equatorFrame.getM20() + cw * equatorFrame.getM21(), equatorFrame.getM22());
   }

   /** @return body-fixed to world coordinates. */
   public Matrix3 getBodyFrame() {return bodyFrame;}

   /** @return equator frame (x at the node, z the pole, not spinning) to world coordinates. */
   public Matrix3 getEquatorFrame() {return equatorFrame;}

   /** @return the pole's right ascension in the reference frame, rad. */
   public double getPoleRightAscension()
   {
      return params.poleRightAscension + params.poleRightAscensionRate * (epoch - J2000);
   }

   /** @return the pole's declination in the reference frame, rad. */
   public double getPoleDeclination()
   {
      return params.poleDeclination + params.poleDeclinationRate * (epoch - J2000);
   }

   /** @return the angle between the pole and the world z axis, rad. */
   public double getObliquity()
   {
      // The clamp stops rounding from pushing z just past ±1, where acos gives NaN.
      return Math.acos(Math.max(-1.0, Math.min(1.0, pole.z)));
   }

   /** @return the unit pole in world coordinates. */
   public Vector3View getPoleAxis() {return pole;}

   /** @return the spin rate, rad/s. */
   public double getMeanMotion() {return params.meridianRate;}

   /**
    * The local frame at a site: x north, y west, z up (the outward normal), as world to local
    * coordinates (rows: the local axes in world coordinates). An azimuth from north through east
    * is minus the frame's longitude.
    */
   public RotationMatrix localFrame(Weighting site, RotationMatrix out)
   {
      // The north, west and up vectors of a sphere at this latitude and longitude are built first,
      // in body-fixed coordinates.
      final double sp = Math.sin(site.latitude), cp = Math.cos(site.latitude);
      final double sl = Math.sin(site.longitude), cl = Math.cos(site.longitude);
      // Columns in body-fixed coordinates: north, west, up.
      out.setElements(
         -sp * cl, sl, cp * cl,
         -sp * sl, -cl, cp * sl,
         cp, 0, sp);
      // Composing with the body frame gives the local axes in world coordinates, and the transpose
      // turns them from columns into rows.
      return out.multiply(bodyFrame).transpose();
   }

   /** @return the site's position relative to the body centre, in world coordinates. */
   public Point3 surfacePoint(Weighting site, Point3 out)
   {
      final OblateSpheroid shape = body.oblateSpheroid;
      // The altitude is added to both semi-axes, and latitude serves as the parametric angle of
      // that enlarged spheroid.
      final double a = shape.equatorialRadius + site.altitude;
      final double b = shape.polarRadius + site.altitude;
      final double cp = Math.cos(site.latitude);
      out.set(a * cp * Math.cos(site.longitude), a * cp * Math.sin(site.longitude), b * Math.sin(site.latitude));
      out.accept(bodyFrame);
      return out;
   }

   /** @return the unit outward normal of the surface at the site, in world coordinates. */
   public Vector3 surfaceNormal(Weighting site, Vector3 out)
   {
      final OblateSpheroid shape = body.oblateSpheroid;
      final double a = shape.equatorialRadius + site.altitude;
      final double b = shape.polarRadius + site.altitude;
      final double cp = Math.cos(site.latitude);
      // This is the gradient (x/a², y/a², z/b²) of the spheroid at the point above; normalisation
      // removes the common factor.
      out.set(cp * Math.cos(site.longitude) / a, cp * Math.sin(site.longitude) / a, Math.sin(site.latitude) / b);
      out.normalize();
      out.accept(bodyFrame);
      return out;
   }

   /** @return the site's velocity from the spin, relative to the body centre, in world coordinates. */
   public Vector3 velocityOf(Weighting site, Vector3 out)
   {
      final Point3 r = surfacePoint(site, new Point3());
      final double w = params.meridianRate;
      // This is ω · pole × r, the velocity of a point turning about the pole at meridianRate.
      out.set(w * (pole.y * r.z - pole.z * r.y), w * (pole.z * r.x - pole.x * r.z), w * (pole.x * r.y - pole.y * r.x));
      return out;
   }
}
