package syvidor;

import java.util.Objects;

/**
 * A named site on a body: which body, where on it (latitude, longitude, height) and the time it
 * refers to.
 */
public class Weighting
{
   /** NAIF id of the body the site is on. */
   public int bodyId;
   /** Group the site is filed under. */
   public String group;
   /** Free comment. */
   public String comment;
   public String name;
   /** Latitude, rad. */
   public double latitude;
   /** Longitude, rad, east positive. */
   public double longitude;
   /** Height above the surface, m. */
   public double altitude;
   /** Time the site refers to. */
   public double epoch;

   public Weighting()
   {
      // Empty strings rather than nulls for group, comment and name; the epoch stays 0.
      this(0, "", "", "", 0.0, 0.0, 0.0);
   }

   /**
    * The constructor does not set the epoch; it stays 0 until setEpoch.
    */
   public Weighting(int bodyId, String group, String comment, String name,
         double latitude, double longitude, double altitude)
   {
      this.bodyId = bodyId;
      this.group = group;
      this.comment = comment;
      this.name = name;
      this.latitude = latitude;
      this.longitude = longitude;
      this.altitude = altitude;
   }

   public void setLatitude(double latitude) {this.latitude = latitude;}

   public void setLongitude(double longitude) {this.longitude = longitude;}

   public void setEpoch(double epoch) {this.epoch = epoch;}

   /** @return the body the site is on, or null if the list has no such body. */
   public BodyBuilder resolveBody(ElementList elements)
   {
      ElementRow row = elements.findRow(bodyId);
      return row == null ? null : row.body;
   }

   /** Sites are equal when they name the same place on the same body. */
   @Override
   public boolean equals(Object o)
   {
      if (o == this) return true;
      // Classes must match, so a WavelengthSample never equals a plain Weighting, and its
      // elevation is not compared.
      if (o == null || o.getClass() != getClass()) return false;
      Weighting that = (Weighting)o;
      // Group, comment and epoch play no part, so sites that differ only there are equal.
      return bodyId == that.bodyId && Objects.equals(name, that.name)
         && latitude == that.latitude && longitude == that.longitude && altitude == that.altitude;
   }

   @Override
   public int hashCode()
   {
      // Hashes the same fields that equals compares.
      return Objects.hash(bodyId, name, latitude, longitude, altitude);
   }

   @Override
   public String toString()
   {
      return name;
   }
}
