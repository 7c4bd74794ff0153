package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A displacement in space, specified by a RotationMatrix and an x, y, z
 * displacement, with mutable components.
 */
public class MotionState implements BinaryStreamable, Motion
{

    /**
     * The Rotation portion of this Motion.
     */
    public RotationMatrix rotation = new RotationMatrix();

    /**
     * The Vector3 offset portion of this Motion.
     */
    public MutableVector3 offset = new MutableVector3();


    /**
     * MotionState with default components.
     */
    public MotionState()
    {
    }


    /**
     * MotionState with the specified components
     *
     * @param rot the RotationMatrix portion
     * @param off the MutableVector3 offset portion
     */
    public MotionState(final Matrix3 rot, final MutableVector3 off)
    {
        this.rotation.setFrom(rot);
        // Values are copied in; the caller's matrix and vector are not kept.
        this.offset.set(off);
    }


    /**
     * Assignment to another mutable motion.
     *
     * @param q the other MotionState
     */
    public MotionState(MotionState q)
    {
        setFrom(q);
    }


    //---------------- java.lang.Object implementation


    /**
     * {@inheritDoc}
     */
    protected void finalize() throws Throwable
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
        if (!(o instanceof MotionState))
            return false;

        final MotionState q = (MotionState)o;

        if (!this.rotation.equals(q.rotation))
            return false;
        if (!this.offset.equals(q.offset))
            return false;
        return true;
    }


    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        int result = 17;
        result = 31 * result + this.rotation.hashCode();
        result = 31 * result + this.offset.hashCode();
        return result;
    }


    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return this.rotation + ", " + this.offset;
    }


    //---------------- Motion implementation


    /**
     * {@inheritDoc}
     */
    public final MutableVector3View getOffset()
    {
        return this.offset;
    }


    /**
     * {@inheritDoc}
     */
    public final Matrix3 getRotation()
    {
        return this.rotation;
    }


    //---------------- Implementation-specific


    /**
     * Return a deep copy.
     * @return the new MotionState
     */
    private MotionState copy()
    {
        MotionState q;
        try
        {
            q = (MotionState)super.clone();
        }
        catch(final CloneNotSupportedException x)
        {
            throw new InternalError();
        }
        // Object.clone shares the matrix and offset, so each is replaced with its own copy before
        // return.
        q.rotation = q.rotation.copy();
        q.offset = q.offset.copy();
        return q;
    }


    //---------------- Copy from other


    /**
     * Assignment to another mutable motion.
     *
     * @param q the other MotionState
     */
    public MotionState set(final MotionState q)
    {
        final RotationMatrix r = this.rotation;
        final RotationMatrix other = q.rotation;
        // Writes the matrix fields directly, bypassing setFrom.
        r.m00 = other.m00;
        r.m01 = other.m01;
        r.m02 = other.m02;
        r.m10 = other.m10;
        r.m11 = other.m11;
        r.m12 = other.m12;
        r.m20 = other.m20;
        r.m21 = other.m21;
        r.m22 = other.m22;
        // The stored angles no longer match the copied elements, so they are marked stale for
        // later recomputation.
        r.anglesStale = true;
        final MutableVector3 o = this.offset;
        final MutableVector3 oOther = q.offset;
        o.x = oOther.x;
        o.y = oOther.y;
        o.z = oOther.z;
        return this;
    }


    //---------------- Transformations


    /**
     * Concatenates this proper motion with another proper motion, resulting in
     * a new proper motion.  The concatenation represents a post-transformation
     * of the new, "other" motion.
     *
     * @param p the other proper motion
     */
    public MotionState compose(final Motion p)
    {
        // The rotation is multiplied and the offset is rotated by the other motion's rotation
        // before its offset is added, matching applying this motion first and the other second.
        this.rotation.multiply(p.getRotation());
        this.offset.transform(p.getRotation()).add(p.getOffset());
        return this;
    }


    //---------------- BinaryStreamable implementation


    /**
     * {@inheritDoc}
     */
    public void read(final DataInput input) throws IOException
    {
        this.rotation.read(input);
        this.offset.read(input);
    }


    /**
     * {@inheritDoc}
     */
    public void write(final DataOutput output) throws IOException
    {
        this.rotation.write(output);
        this.offset.write(output);
    }


    //---------------- Transformations


    /**
     * Rotates this MotionState.
     *
     * @param u the RotationMatrix to rotate by
     */
    public MotionState rotate(final Matrix3 u)
    {
        this.rotation.multiply(u);
        // The offset is rotated too, so the whole motion, translation included, ends up in the
        // rotated frame.
        this.offset.transform(u);
        return this;
    }


    /**
     * Translates this MotionState.
     *
     * @param x the translation
     */
    public MotionState translate(final MutableVector3View x)
    {
        this.offset.add(x);
        return this;
    }


    /**
     * Changes this MotionState to the identity transform by setting its
     * RotationMatrix to the identity matrix, and its MutableVector3
     * displacement to zero.
     */
    public MotionState reset()
    {
        this.rotation.setIdentity();
        this.offset.x = 0.0;
        this.offset.y = 0.0;
        this.offset.z = 0.0;
        return this;
    }


    /**
     * Inverts this MotionState by transposing the RotationMatrix, and
     * transforming the the MutableVector3 offset into the new rotation
     * system.
     */
    public MotionState invert()
    {
        // Transposing first means the offset is then rotated by the inverse rotation; negating it
        // gives -R^T t, the inverse of p' = R p + t when R is orthonormal.
        this.rotation.transpose();
        // Order matters: rotating the offset before transposing would use the old rotation and
        // give a wrong inverse.
        this.offset.transform(this.rotation).negate();
        return this;
    }


    /**
     * Assignment to another Motion.
     *
     * @param q the other Motion
     */
    public final MotionState setFrom(final MotionState q)
    {
        // Both parts are copied by value, so the two motions do not share state afterwards.
        this.rotation.setFrom(q.getRotation());
        this.offset.set(q.getOffset());
        return this;
    }


    //---------------- java.lang.Cloneable implementation.


    /**
     * {@inheritDoc}
     */
    public Object clone()
    {
        return copy();
    }

}
