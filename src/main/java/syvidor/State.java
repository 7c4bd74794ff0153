package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A state; that is, a time, a position, and an associated velocity.
 */
public final class State implements BinaryStreamable, StateView, Persistable
{

    /**
     * The time of this State.
     */
    public double time;

    /**
     * The position of this State.
     */
    public Point3 position;

    /**
     * The velocity of this State.
     */
    public Vector3 velocity;


    /**
     * Construct a zero State consisting of a zero position.
     */
    public State()
    {
        this.position = new Point3();
        this.velocity = new Vector3();
    }


    /**
     * Construct a State with the specified epoch, position and
     * velocity.
     *
     * @param time the time
     * @param position the position
     * @param velocity the velocity
     */
    public State(final double time, final Point3 position, final Vector3 velocity)
    {
        this.time = time;
        this.position = new Point3();
        // Position and velocity are copied into new objects, so the caller's arguments are not
        // shared.
        this.position.setFrom(position);
        this.velocity = new Vector3();
        this.velocity.setFrom(velocity);
    }


    //---------------- java.lang.Object implementation


    /**
     * {@inheritDoc}
     */
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }


    /**
     * {@inheritDoc}
     */
    public final boolean equals(final Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof State))
            return false;

        final State s = (State)o;

        if (this.time != s.time)
            return false;
        if (!this.position.equals(s.position))
            return false;
        if (!this.velocity.equals(s.velocity))
            return false;
        return true;
    }


    /**
     * {@inheritDoc}
     */
    public final int hashCode()
    {
        int result = 17;
        long l = Double.doubleToLongBits(this.time);
        result = 31 * result + (int)(l ^ (l >>> 32));
        result = 31 * result + this.position.hashCode();
        result = 31 * result + this.velocity.hashCode();
        return result;
    }


    /**
     * {@inheritDoc}
     */
    public final String toString()
    {
        return "time=" + this.time + ", " + "position=" + this.position + ", " + "velocity=" + this.velocity;
    }


    //---------------- StateView implementation


    /**
     * {@inheritDoc}
     */
    public final double getTime()
    {
        return this.time;
    }


    //---------------- Implementation-specific


    /**
     * Return a deep copy of this State.
     *
     * @return the copy
     */
    public final State copy()
    {
        try
        {
            final State s = (State)super.clone();
            s.position = this.position.copy();
            s.velocity = this.velocity.copy();
            return s;
        }
        catch(final CloneNotSupportedException x)
        {
            throw new InternalError();
        }
    }


    //---------------- MatrixConsumer implementation


    /**
     * {@inheritDoc}
     */
    public final void accept(final Matrix3 u)
    {
        this.position.accept(u);
        // Both parts are rotated, but the translation overload changes only the position, because
        // Vector3 ignores translation.
        this.velocity.accept(u);
    }


    //---------------- VectorConsumer implementation


    /**
     * {@inheritDoc}.
     */
    public final void accept(final MutableVector3View x)
    {
        // This call on velocity has no effect; a velocity is not changed by translation.
        this.position.accept(x);
        this.velocity.accept(x);
    }


    /**
     * Advance the epoch of this state.
     *
     * @param delay the delay
     */
    public final void advance(final ScalarValue delay)
    {
        this.time += delay.getValue();
    }


    //---------------- BinaryStreamable implementation


    /**
     * {@inheritDoc}
     */
    public final void read(final DataInput input) throws IOException
    {
        this.time = input.readDouble();
        // Stream layout is time, position, velocity, seven doubles or 56 bytes; read and write
        // must stay in the same order.
        this.position.read(input);
        this.velocity.read(input);
    }


    /**
     * {@inheritDoc}
     */
    public final void write(final DataOutput output) throws IOException
    {
        output.writeDouble(this.time);
        this.position.write(output);
        this.velocity.write(output);
    }


    //---------------- java.lang.Cloneable implementation.


    /**
     * {@inheritDoc}
     */
    public final Object clone()
    {
        return copy();
    }


    /**
     * {@inheritDoc}
     */
    public final Vector3View getVelocity()
    {
        return this.velocity;
    }


    /**
     * {@inheritDoc}
     */
    public final PointView3 getPosition()
    {
        return this.position;
    }


    //---------------- java.lang.Comparable implementation


    /**
     * {@inheritDoc}
     */
    public final int compareTo(final Object o)
    {
        final StateView k = (StateView)o;
        // Ordered by time only, so states with equal times but different positions compare as 0
        // while equals returns false.
        return Double.compare(this.time, k.getTime());
    }

}
