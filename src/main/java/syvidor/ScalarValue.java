package syvidor;

/**
 * Read-only view of a scalar value.
 */
public
interface ScalarValue
    extends Cloneable
{


    /**
     * Initializing the interface constructs a Quantity, which forces that class to load.
     */
    static final boolean initialized = initialize();



    public double  getValue();








    private static boolean  initialize() {
        new Quantity();

        return true;
    }


}
