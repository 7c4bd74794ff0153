package syvidor;

/**
 * A read-only view of an state, consisting of a time, a position, and a
 * velocity. The comparison is ordered by time.
 *
 * @see State
 */
public interface StateView extends Cloneable, Comparable
{

    /**
     * Return the time of this State.
     *
     * @return the time
     */
    double getTime();


    /**
     * Return the position of this State.
     *
     * @return the position
     */
    PointView3 getPosition();


    /**
     * Return the veloctiy of this State.
     *
     * @return the velocity
     */
    Vector3View getVelocity();

}
