package syvidor;

/**
 * A read-only view of a point in spherical coordinates.
 *
 * <p>When using spherical coordinates to represent a position vector, the
 * pole of the coordinate system usually represents a reference direction
 * or plane, and the phase information represents elapsed angular rotation
 * with respect to that reference.</p>
 *
 * @see Spherical
 */
public interface SphericalView extends Cloneable
{

    /**
     * Returns the radial distance.
     *
     * @return the radial distance
     */
    double getRange();


    /**
     * Returns the longitude.
     *
     * @return the longitude
     */
    double getLongitude();


    /**
     * Returns the latitude.
     *
     * @return the latitude
     */
    double getLatitude();


    /**
     * Converts this Spherical to an {@link Point3} view.
     *
     * @param p a Point3 to use as storage
     * @return the Point3 containing the converted coordinate values
     */
    Point3 toPoint(Point3 p);

}
