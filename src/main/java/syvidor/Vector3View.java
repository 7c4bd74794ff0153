package syvidor;

/**
 * An read-only view of a three-dimensional vector with double-precision
 * real coordinates.
 *
 * @see Vector3
 */
public interface Vector3View extends Cloneable
{

    /**
     * Predefined instance with value zero.
     */
    public static Vector3View ZERO = new Vector3();

    /**
     * Unit vector in X-direction.
     */
    public static Vector3View UNIT_X = new Vector3(1, 0, 0);

    /**
     * Unit vector in Y-direction.
     */
    public static Vector3View UNIT_Y = new Vector3(0, 1, 0);

    /**
     * Unit vector in Z-direction.
     */
    public static Vector3View UNIT_Z = new Vector3(0, 0, 1);


    /**
     * Get the X-coordinate of this Vector3.
     *
     * @return the X-coordinate
     */
    double getX();


    /**
     * Get the Y-coordinate of this Vector3.
     *
     * @return the Y-coordinate
     */
    double getY();


    /**
     * Get the Z-coordinate of this Vector3.
     *
     * @return the Z-coordinate
     */
    double getZ();


    /**
     * Get the length of this vector.
     *
     * @return the length
     */
    double getLength();


    /**
     * Get the squared length of this vector.
     *
     * @return the squared length
     */
    double getLengthSquared();


    /**
     * Test if all components of this vector are zero.
     *
     * @return true if all components of this vector are zero
     */
    boolean isZero();


    /**
     * Return the angle in radians between this Vector3 and another Vector3View.
     *
     * @param m the other Vector3View
     * @return the angle in radians
     */
    double angle(Vector3View m);

}
