package syvidor;

/**
 * A proper motion.
 */
public interface Motion extends Cloneable
{

    /**
     * Set when this interface is initialized, which also creates a MotionState.
     */
    boolean INITIALIZED = initialize();


    private static boolean initialize()
    {
        // The interface constant's initializer creates a MotionState when Motion is first
        // initialized; the object is discarded right away.
        new MotionState();
        return true;
    }


    /**
     * Return the RotationMatrix portion of this Motion.
     *
     * @return the RotationMatrix
     */
    Matrix3 getRotation();


    /**
     * Return the Vector3 offset portion of this Motion.
     *
     * @return the offset vector
     */
    MutableVector3View getOffset();

}
