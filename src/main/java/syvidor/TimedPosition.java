package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An implementation of TimedPositionView.
 *
 * @see TimedPositionView
 */
public final class TimedPosition implements BinaryStreamable, TimedPositionView, Persistable
{

    /**
     * The epoch of this Position.
     */
    public double time;

    /**
     * The position of this Position.
     */
    public Point3 position;


    /**
     * Construct zero position with zero epoch.
     */
    public TimedPosition()
    {
        this.position = new Point3();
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
        if (!(o instanceof TimedPosition))
            return false;

        final TimedPosition j = (TimedPosition)o;

        if (this.time != j.time)
            return false;
        // Position equality follows Point3.equals, so -0.0 and 0.0 coordinates match while NaN
        // coordinates never do.
        if (!this.position.equals(j.position))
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
        return result;
    }


    /**
     * {@inheritDoc}
     */
    public final String toString()
    {
        return "time=" + this.time + ", " + "position=" + this.position;
    }


    //---------------- TimedPositionView implementation


    /**
     * {@inheritDoc}
     */
    public final double getTime()
    {
        return this.time;
    }


    //---------------- Implementation-specific


    /**
     * Return a deep copy of this Position.
     *
     * @return the copy
     */
    public final TimedPosition copy()
    {
        try
        {
            TimedPosition j = (TimedPosition)super.clone();
            // Object.clone would leave both copies sharing one Point3; replacing it keeps a change
            // to the copy from moving the original.
            j.position = this.position.copy();
            return j;
        }
        catch(final CloneNotSupportedException x)
        {
            throw new InternalError();
        }
    }


    //---------------- Copy from other


    /**
     * Set from another TimedPosition.
     * @param j the other TimedPosition
     * @return this Position
     */
    public final TimedPosition set(final TimedPosition j)
    {
        this.time = j.time;
        // Copies values into the existing Point3 rather than sharing the other object's instance.
        this.position.set(j.position);
        return this;
    }


    //---------------- MatrixConsumer implementation


    /**
     * {@inheritDoc}.
     */
    public final void accept(final Matrix3 u)
    {
        this.position.accept(u);
    }


    //---------------- VectorConsumer implementation


    /**
     * {@inheritDoc}.
     */
    public final void accept(final MutableVector3View x)
    {
        this.position.accept(x);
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
        // Stream layout is the time followed by the position's three doubles, 32 bytes in all;
        // write must keep the same order.
        this.position.read(input);
    }


    /**
     * {@inheritDoc}
     */
    public final void write(final DataOutput output) throws IOException
    {
        output.writeDouble(this.time);
        this.position.write(output);
    }


    //---------------- Mutators


    /**
     * Set the current position of this Position.
     *
     * @param p the new position
     */
    public final void setPosition(final PointView3 p)
    {
        // Copies the coordinates, so later changes to p do not affect this position.
        this.position.setFrom(p);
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
    public final PointView3 getPosition()
    {
        // Returns the live mutable Point3, not a copy; a caller that casts it back can change this
        // object.
        return this.position;
    }


    //---------------- java.lang.Comparable implementation


    /**
     * {@inheritDoc}
     */
    public final int compareTo(final Object o)
    {
        // Throws ClassCastException for an argument that is not a TimedPositionView;
        // Double.compare sorts NaN after every other time.
        final TimedPositionView i = (TimedPositionView)o;
        return Double.compare(this.time, i.getTime());
    }

}
