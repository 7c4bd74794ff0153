package syvidor;

/**
 * A mutable scalar value.
 */
public class Quantity implements ScalarValue
{

    /**
     * The value.
     */
    public double value;


    /**
     * Construct a Quantity with value zero.
     */
    public Quantity()
    {
    }


    /**
     * {@inheritDoc}
     */
    public double getValue()
    {
        // The field is public, so the value returned may change between calls.
        return this.value;
    }

}
