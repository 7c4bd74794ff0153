package syvidor;

/**
 * A read-only view of an position, consisting of an epoch and a vector
 * position. The comparison is ordered by epoch.
 *
 * @see TimedPosition
 */
public interface TimedPositionView extends Cloneable, Comparable
{

    /**
     * Return the epoch of this TimedPosition.
     *
     * @return the epoch
     */
    double getTime();


    /**
     * Return the position of this TimedPosition.
     *
     * @return the position
     */
    PointView3 getPosition();

}
