package syvidor;

/**
 * Read-only view of a point or position in three-dimensional space.
 *
 * @see Point3
 */
public interface PointView3 extends Cloneable
{

    /**
     * Get the X-coordinate of this point.
     *
     * @return the X-coordinate
     */
    double getX();


    /**
     * Get the Y-coordinate of this point.
     *
     * @return the Y-coordinate
     */
    double getY();


    /**
     * Get the Z-coordinate of this point.
     *
     * @return the Z-coordinate
     */
    double getZ();


    /**
     * Get the distance of this point from the origin.
     *
     * @return the distance from the origin
     */
    double length();


    /**
     * Get the squared distance of this point from the origin.
     *
     * @return the squared distance from the origin
     */
    double lengthSquared();


    /**
     * Get the distance between this point and another.
     *
     * @param p the other point
     * @return the distance
     */
    double distance(PointView3 p);


    /**
     * Get the squared distance between this point and another.
     *
     * @param p the other point
     * @return the squared distance
     */
    double distanceSquared(PointView3 p);

}
