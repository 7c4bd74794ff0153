package syvidor;

/** 
 * A parent class for interactions whose deltas are computed numerically.
 */
public abstract class NumericalInteraction extends ForceModel  {



    /** No-argument constructor. Defaults to 0 muThreshold and no collisions. */
    public NumericalInteraction( ) { super( ); }



    /**
     * Whether the interaction is considered to be of closed form.
     *
     * @return always <code>false</code>.
     */
    @Override
	public final boolean isClosedForm( ) { return false; }
    }
