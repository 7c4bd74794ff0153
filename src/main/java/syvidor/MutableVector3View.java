/*
 * Declares x, y and z getters; initializing this interface builds a throwaway MutableVector3, so
 * that class initializes too.
 */
package syvidor;

/**
 * Read-only view of a three-component vector.
 */
public
interface MutableVector3View
    extends Cloneable
{


    static final boolean  initialized = initialize();



    public double  getX();


    public double  getY();


    public double  getZ();








    private static boolean  initialize() {
        new MutableVector3();

        return true;
    }


}
