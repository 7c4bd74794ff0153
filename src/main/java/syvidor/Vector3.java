package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A three-dimensional vector with double-precision real coordinates.
 */
public class Vector3 implements BinaryStreamable, Vector3View, Persistable
{

    /**
     * X-coordinate of vector.
     */
    public double x;

    /**
     * Y-coordinate of vector.
     */
    public double y;

    /**
     * Z-coordinate of vector.
     */
    public double z;


    /**
     * Zero Vector3.
     */
    public Vector3()
    {
    }


    /**
     * Construct a Vector3 by copying another vector.
     *
     * @param m the Vector3View
     */
    public Vector3(final Vector3View m)
    {
        setFrom(m);
    }


    /**
     * Construct a Vector3 with the specified coordinates.
     *
     * @param x X-coordinate of the vector
     * @param y Y-coordinate of the vector
     * @param z Z-coordinate of the vector
     */
    public Vector3(final double x, final double y, final double z)
    {
        set(x, y, z);
    }


    /**
     * Construct a Vector3 with the specified components.
     *
     * @param p the other Point3
     */
    public Vector3(final Point3 p)
    {
        setFromPoint(p);
    }


    /**
     * Construct the difference between two Point3 views.
     *
     * @param p0 the first PointView3
     * @param p1 the second PointView3
     */
    public Vector3(final PointView3 p0, final PointView3 p1)
    {
        setDifference(p0, p1);
    }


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
        if (!(o instanceof Vector3))
            return false;

        final Vector3 n = (Vector3)o;

        if (this.x != n.x)
            return false;
        if (this.y != n.y)
            return false;
        if (this.z != n.z)
            return false;
        return true;
    }


    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        long l;

        int result = 17;
        // Adding 0.0 turns -0.0 into 0.0, so components that equals treats as equal hash alike.
        l = Double.doubleToLongBits(this.x + 0.0);
        result = 31 * result + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.y + 0.0);
        result = 31 * result + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.z + 0.0);
        result = 31 * result + (int)(l ^ (l >>> 32));

        return result;
    }


    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }


    //---------------- Vector3View implementation


    /**
     * {@inheritDoc}
     */
    public final double getX()
    {
        return this.x;
    }


    /**
     * {@inheritDoc}
     */
    public final double getY()
    {
        return this.y;
    }


    /**
     * {@inheritDoc}
     */
    public final double getZ()
    {
        return this.z;
    }


    /**
     * {@inheritDoc}
     */
    public final double getLength()
    {
        return Math.sqrt(getLengthSquared());
    }


    /**
     * {@inheritDoc}
     */
    public final double getLengthSquared()
    {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }


    /**
     * {@inheritDoc}
     */
    public final boolean isZero()
    {
        return this.x == 0 && this.y == 0 && this.z == 0;
    }


    //---------------- Computation


    /**
     * Test if any component of this vector is NaN.
     *
     * @return true if any component of this vector is NaN
     */
    public final boolean hasNaN()
    {
        return Double.isNaN(this.x) || Double.isNaN(this.y) || Double.isNaN(this.z);
    }


    /**
     * Dot product of this Vector3 with another Vector3 .
     *
     * @param n the other Vector3
     * @return the dot product
     */
    public final double dot(final Vector3 n)
    {
        return this.x * n.getX() + this.y * n.getY() + this.z * n.getZ();
    }


    //---------------- Computation


    /**
     * {@inheritDoc}
     */
    public final double angle(final Vector3View m)
    {
        // Using twice the arctangent of tan(angle/2) keeps precision for angles near 0 and near
        // PI, where acos of a dot product would lose it.
        return 2.0 * MathUtil.atan(separation(m));
    }


    /**
     * Return the tangent of half the angle between this Vector3 and
     * another Vector3View, infinite for opposite vectors, or 1 if either is zero.
     *
     * @param m the other Vector3
     * @return the tangent of half the angle
     */
    public final double separation(final Vector3View m)
    {
        // Separation vector is d = |m|*n - |n|*m.
        final double nLength = Math.sqrt(getLengthSquared());
        // Scaling each vector by the other's length gives both the same magnitude, so d and a are
        // the diagonals of a rhombus and meet at right angles.
        final double mLength = m.getLength();
        final double d1 = mLength * this.x - nLength * m.getX();
        final double d2 = mLength * this.y - nLength * m.getY();
        final double d3 = mLength * this.z - nLength * m.getZ();
        final double dLengthSquared = d1 * d1 + d2 * d2 + d3 * d3;

        // Sum vector is a = |m|*n + |n|*m.
        double aLengthSquared;
        double a1, a2, a3;
        a1 = mLength * this.x + nLength * m.getX();
        a2 = mLength * this.y + nLength * m.getY();
        a3 = mLength * this.z + nLength * m.getZ();
        aLengthSquared = a1 * a1 + a2 * a2 + a3 * a3;

        // |d|/|a| is the tangent of half the angle between the vectors.
        if (aLengthSquared > 0.0)
            return Math.sqrt(dLengthSquared / aLengthSquared);
        // When the sum vector is zero, either the vectors are exactly opposite (the tangent is
        // infinite, so angle gives PI) or a vector is zero (1 is returned, so angle gives PI/2).
        return dLengthSquared > 0.0 ? Double.POSITIVE_INFINITY : 1.0;
    }


    /**
     * Return the cosine of the angle between this Vector3 and another
     * Vector3, clamped to [-1, 1], or zero if either vector is zero.
     *
     * @param n the other Vector3
     * @return the cosine of the angle
     */
    public final double cosAngle(final Vector3 n)
    {
        final double d;
        // The product of squared lengths is zero when either vector is zero, which would otherwise
        // divide by zero.
        if ((d = getLengthSquared() * n.getLengthSquared()) > 0.0)
            return MathUtil.clamp(-1.0, dot(n) / Math.sqrt(d), 1.0);
        return 0.0;
    }


    //---------------- Distance functions


    /**
     * Returns the square of the distance between this Vector3 and vector m.
     *
     * @param m the other vector
     * @return the corresponding distance
     */
    public final double distanceSquared(final Vector3View m)
    {
        // The order of subtraction does not matter because each difference is squared.
        return (m.getX() - this.x) * (m.getX() - this.x) + (m.getY() - this.y) * (m.getY() - this.y) + (m.getZ() - this.z) * (m.getZ() - this.z);
    }


    //---------------- Implementation-specific


    /**
     * Return a deep copy of this Vector3.
     *
     * @return the copy
     */
    public final Vector3 copy()
    {
        try
        {
            // Fields are primitives, so the shallow clone is already a full copy.
            return (Vector3)super.clone();
        }
        catch(final CloneNotSupportedException x)
        {
            throw new InternalError();
        }
    }


    /**
     * Set this Vector3 from another Vector3.
     *
     * @param n the other Vector3
     * @return this Vector3
     */
    public Vector3 set(final Vector3 n)
    {
        this.x = n.x;
        this.y = n.y;
        this.z = n.z;
        return this;
    }


    //---------------- MatrixConsumer implementation


    /**
     * {@inheritDoc}
     */
    public final void accept(final Matrix3 u)
    {
        final double nx = u.getM00()*this.x + u.getM01()*this.y + u.getM02()*this.z;
        final double ny = u.getM10()*this.x + u.getM11()*this.y + u.getM12()*this.z;
        final double nz = u.getM20()*this.x + u.getM21()*this.y + u.getM22()*this.z;
        this.x = nx;
        this.y = ny;
        this.z = nz;
    }


    //---------------- VectorConsumer implementation


    /**
     * {@inheritDoc}.
     */
    public final void accept(final MutableVector3View v)
    {
        // A vector is not affected by a translation.
    }


    /**
     * Rotate this Vector3 by the rotation of a Motion; the offset does not
     * apply to vectors.
     *
     * @param p the motion
     */
    public final void applyMotion(final Motion p)
    {
        accept(p.getRotation());
        // The offset is read only to keep the same calls as Point3.applyMotion; its value is
        // discarded because translation does not move a vector.
        p.getOffset();
    }


    //---------------- BinaryStreamable implementation


    /**
     * {@inheritDoc}
     */
    public final void read(final DataInput input) throws IOException
    {
        this.x = input.readDouble();
        this.y = input.readDouble();
        this.z = input.readDouble();
    }


    /**
     * {@inheritDoc}
     */
    public final void write(final DataOutput output) throws IOException
    {
        output.writeDouble(this.x);
        output.writeDouble(this.y);
        output.writeDouble(this.z);
    }


    //---------------- Mutators


    /**
     * Set the X-coordinate of this Vector3.
     *
     * @param x X-coordinate of this vector
     */
    public void setX(final double x)
    {
        this.x = x;
    }


    /**
     * Set the Y-coordinate of this Vector3.
     *
     * @param y Y-coordinate of this vector
     */
    public void setY(final double y)
    {
        this.y = y;
    }


    /**
     * Set the Z-coordinate of this Vector3.
     *
     * @param z Z-coordinate of this vector
     */
    public void setZ(final double z)
    {
        this.z = z;
    }


    /**
     * Set this Vector3 to zero.
     */
    public void setZero()
    {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }


    /**
     * Set this Vector3 from another vector.
     *
     * @param m the vector
     */
    public void setFrom(final Vector3View m)
    {
        this.x = m.getX();
        this.y = m.getY();
        this.z = m.getZ();
    }


    /**
     * Set this Vector3 to the specified coordinates.
     *
     * @param x the X-coordinate
     * @param y the Y-coordinate
     * @param z the Z-coordinate
     */
    public void set(final double x, final double y, final double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }


    /**
     * Sets this Vector3 to correspond to the components of p.
     *
     * @param p the Point3 to use as a source of data
     */
    public void setFromPoint(final Point3 p)
    {
        this.x = p.getX();
        this.y = p.getY();
        this.z = p.getZ();
    }


    /**
     * Sets this Vector3 to p1 - p0.
     *
     * @param p0 the first PointView3
     * @param p1 the second PointView3
     */
    public void setDifference(final PointView3 p0, final PointView3 p1)
    {
        // The result points from p0 to p1; swapping the arguments reverses it.
        this.x = p1.getX() - p0.getX();
        this.y = p1.getY() - p0.getY();
        this.z = p1.getZ() - p0.getZ();
    }


    //---------------- Modifiers


    /**
     * Add a vector to this Vector3, modifying this vector.
     *
     * @param m the vector to add
     * @return this Vector3
     */
    public Vector3 add(final Vector3View m)
    {
        this.x += m.getX();
        this.y += m.getY();
        this.z += m.getZ();
        return this;
    }


    /**
     * Add a scaled vector to this Vector3, modifying this vector.
     *
     * @param n the vector to add
     * @param s the scale factor
     * @return this Vector3
     */
    public Vector3 addScaled(final Vector3 n, final double s)
    {
        this.x = this.x + s * n.getX();
        this.y = this.y + s * n.getY();
        this.z = this.z + s * n.getZ();
        return this;
    }


    /**
     * Add a vector to this Vector3, modifying this vector.
     *
     * @param dx the X-coordinate of the vector to add
     * @param dy the Y-coordinate of the vector to add
     * @param dz the Z-coordinate of the vector to add
     * @return this Vector3
     */
    public Vector3 add(final double dx, final double dy, final double dz)
    {
        this.x += dx;
        this.y += dy;
        this.z += dz;
        return this;
    }


    /**
     * Subtract a vector from this Vector3, modifying this vector.
     *
     * @param m the vector to subtract
     * @return this Vector3
     */
    public Vector3 subtract(final Vector3View m)
    {
        this.x -= m.getX();
        this.y -= m.getY();
        this.z -= m.getZ();
        return this;
    }


    /**
     * Subtract a vector from this Vector3, modifying this vector.
     *
     * @param dx the X-coordinate of the vector to subtract
     * @param dy the Y-coordinate of the vector to subtract
     * @param dz the Z-coordinate of the vector to subtract
     * @return this Vector3
     */
    public Vector3 subtract(final double dx, final double dy, final double dz)
    {
        this.x -= dx;
        this.y -= dy;
        this.z -= dz;
        return this;
    }


    /**
     * Negate this vector, modifying this vector.
     *
     * @return this Vector3
     */
    public Vector3 negate()
    {
        this.x = -this.x;
        this.y = -this.y;
        this.z = -this.z;
        return this;
    }


    /**
     * Scale this vector, modifying this vector.
     *
     * @param s the scale factor
     * @return this Vector3
     */
    public Vector3 scale(final double s)
    {
        this.x *= s;
        this.y *= s;
        this.z *= s;
        return this;
    }


    /**
     * Cross (vector) product of this vector with another vector, modifying this vector.
     *
     * @param n the vector
     * @return this Vector3
     */
    public Vector3 cross(final Vector3 n)
    {
        return cross(n.getX(), n.getY(), n.getZ());
    }


    /**
     * Cross (vector) product of this vector with another vector, modifying this vector.
     *
     * @param dx the X-coordinate of the other vector
     * @param dy the Y-coordinate of the other vector
     * @param dz the Z-coordinate of the other vector
     * @return this Vector3
     */
    public Vector3 cross(final double dx, final double dy, final double dz)
    {
        // Each component is y*dz - z*dy and so on, worked through linearCombination on the pair
        // products. Example: (1,0,0) x (0,1,0) gives (0,0,1).
        final double cx = MathUtil.linearCombination(this.y, dz, -this.z, dy);
        final double cy = MathUtil.linearCombination(this.z, dx, -this.x, dz);
        final double cz = MathUtil.linearCombination(this.x, dy, -this.y, dx);

        // Fields are written only after all three products are computed, because each product
        // reads the old values.
        this.x = cx;
        this.y = cy;
        this.z = cz;
        return this;
    }


    /**
     * Scale this vector to have the specified length.
     *
     * @param length the length
     * @return this Vector3
     */
    public Vector3 setLength(final double length)
    {
        // A zero vector divides by zero here; with a nonzero length the components become NaN or
        // infinite rather than raising an exception.
        scale(length / Math.sqrt(getLengthSquared()));
        return this;
    }


    /**
     * Scale this vector to have unit length.
     *
     * @return this Vector3
     */
    public Vector3 normalize()
    {
        return setLength(1.0);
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
