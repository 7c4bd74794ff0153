package syvidor;

/**
 * An axis-aligned box, given by its centre and its half extent along each axis, in metres.
 *
 * @see Sphere#intersectsBounds(Bounds)
 */
final class Bounds {

    /** Centre of the box. */
    public double centerX, centerY, centerZ;

    /** Half the box's extent along each axis. */
    public double halfX, halfY, halfZ;
    }
