package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A point or position in three-dimensional space, with double-precision
 * real coordinates.
 */
public class Point3 implements BinaryStreamable, PointView3, Persistable
{

    /**
     * X-coordinate of point.
     */
    public double x;

    /**
     * Y-coordinate of point.
     */
    public double y;

    /**
     * Z-coordinate of point.
     */
    public double z;


    /**
     * Construct a new zero Point3.
     */
    public Point3()
    {
    }


    /**
     * Construct a new Point3 based on the specified view.
     * @param view the view
     */
    public Point3(PointView3 view)
    {
        setFrom(view);
    }


    /**
     * Construct a new Point3 with the given coordinates.
     * @param x X-ccordinate
     * @param y Y-coordinate
     * @param z Z-coordinate
     */
    public Point3(double x, double y, double z)
    {
        set(x, y, z);
    }


    /**
     * Construct a new Point3 by reading it from the stream.
     * @param input the input stream
     * @throws IOException if an error occurs
     */
    public Point3(DataInput input) throws IOException
    {
        read(input);
    }


    /**
     * {@inheritDoc}.
     */
    protected void finalize() throws Throwable
    {
        super.finalize();
    }


    /**
     * {@inheritDoc}.
     */
    public final boolean equals(final Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof Point3))
            return false;

        final Point3 p = (Point3)o;
        // Comparison uses ==, so 0.0 and -0.0 compare equal here while NaN never equals itself,
        // even for the same coordinates on two distinct objects.
        if (this.x == p.x && this.y == p.y && this.z == p.z)
            return true;
        else
            return false;
    }


    /**
     * {@inheritDoc}.
     */
    public int hashCode()
    {
        long l;

        int result = 17;
        // Adding 0.0 turns -0.0 into 0.0, so coordinates that equals treats as equal hash alike.
        l = Double.doubleToLongBits(this.x + 0.0);
        // Folds the 64-bit pattern into 32 bits by xoring the high half onto the low half, then
        // mixes with the running 31-based product.
        result = 31 * result + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.y + 0.0);
        result = 31 * result + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.z + 0.0);
        result = 31 * result + (int)(l ^ (l >>> 32));

        return result;
    }


    /**
     * {@inheritDoc}.
     */
    public String toString()
    {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }


    //---------------- PointView3 implementation


    /**
     * {@inheritDoc}.
     */
    public final double getX()
    {
        return this.x;
    }


    /**
     * {@inheritDoc}.
     */
    public final double getY()
    {
        return this.y;
    }


    /**
     * {@inheritDoc}.
     */
    public final double getZ()
    {
        return this.z;
    }


    /**
     * {@inheritDoc}.
     */
    public final double length()
    {
        return Math.sqrt(lengthSquared());
    }


    /**
     * {@inheritDoc}.
     */
    public final double lengthSquared()
    {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }


    /**
     * {@inheritDoc}.
     */
    public final double distance(final PointView3 p)
    {
        return Math.sqrt(distanceSquared(p));
    }


    /**
     * {@inheritDoc}.
     */
    public final double distanceSquared(final PointView3 p)
    {
        // Differences are taken as argument minus this; the sign does not matter because each term
        // is squared.
        final double dx = p.getX() - this.x;
        final double dy = p.getY() - this.y;
        final double dz = p.getZ() - this.z;
        return dx * dx + dy * dy + dz * dz;
    }


    //---------------- Implementation-specific


    /**
     * Return a deep copy of this Point3.
     * @return the copy
     */
    public final Point3 copy()
    {
        try
        {
            // Fields are all primitives, so the shallow copy from Object.clone is already a full
            // copy.
            return (Point3)super.clone();
        }
        catch(CloneNotSupportedException x)
        {
            // Unreachable while the class is Cloneable through its view interface; this turns the
            // checked exception into an error rather than returning null.
            throw new InternalError();
        }
    }


    /**
     * Set this Point3 from another Point3.
     * @param p the other Point3
     * @return this Point3
     */
    public Point3 set(final Point3 p)
    {
        this.x = p.x;
        this.y = p.y;
        this.z = p.z;
        return this;
    }


    //---------------- MatrixConsumer implementation


    /**
     * {@inheritDoc}.
     */
    public final void accept(final Matrix3 u)
    {
        // All three new coordinates are computed from the old ones before any field is written;
        // writing x first would feed the rotated x into ny and nz.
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
        // A point moves under translation, unlike Vector3, whose translation accept does nothing.
        this.x += v.getX();
        this.y += v.getY();
        this.z += v.getZ();
    }


    //---------------- Chaining methods


    /**
     * Rotate and translate this Point3.
     * @param m the proper motion
     */
    public final void applyMotion(final Motion m)
    {
        // Rotation comes before the offset, so the point is rotated about the origin and then
        // shifted: p' = R p + t.
        accept(m.getRotation());
        accept(m.getOffset());
    }


    //---------------- BinaryStreamable implementation


    /**
     * {@inheritDoc}.
     */
    public final void read(final DataInput input) throws IOException
    {
        // Reads x, y, z in that order; this must match write, and the stream format is three
        // big-endian doubles, 24 bytes.
        this.x = input.readDouble();
        this.y = input.readDouble();
        this.z = input.readDouble();
    }


    /**
     * {@inheritDoc}.
     */
    public final void write(final DataOutput output) throws IOException
    {
        output.writeDouble(this.x);
        output.writeDouble(this.y);
        output.writeDouble(this.z);
    }


    //---------------- Mutators


    /**
     * Set the X-coordinate.
     * @param x the X-coordinate
     */
    public void setX(final double x)
    {
        this.x = x;
    }


    /**
     * Set the Y-coordinate.
     * @param y the Y-coordinate
     */
    public void setY(final double y)
    {
        this.y = y;
    }


    /**
     * Set the Z-coordinate.
     * @param z the Z-coordinate
     */
    public void setZ(final double z)
    {
        this.z = z;
    }


    /**
     * Set to the zero point.
     */
    public void setZero()
    {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }


    /**
     * Set this Point3 from another view.
     * @param view the other view
     */
    public void setFrom(final PointView3 view)
    {
        this.x = view.getX();
        this.y = view.getY();
        this.z = view.getZ();
    }


    /**
     * Set this Point3 to the specified coordinates.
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


    //---------------- Modifiers


    /**
     * Translate this Point3 by another view, modifying this Point3.
     * @param view the other view
     * @return this Point3
     */
    public Point3 add(final PointView3 view)
    {
        this.x += view.getX();
        this.y += view.getY();
        this.z += view.getZ();
        return this;
    }


    /**
     * Translate this Point3 by a Vector3, modifying this Point3.
     * @param n the Vector3
     * @return this Point3
     */
    public Point3 add(final Vector3 n)
    {
        this.x += n.getX();
        this.y += n.getY();
        this.z += n.getZ();
        return this;
    }


    /**
     * Translate this Point3 by a scaled Vector3View, modifying this Point3.
     * @param m the Vector3View
     * @param s the scale factor
     * @return this Point3
     */
    public Point3 addScaled(final Vector3View m, final double s)
    {
        this.x = this.x + s * m.getX();
        this.y = this.y + s * m.getY();
        this.z = this.z + s * m.getZ();
        return this;
    }


    /**
     * Translate this Point3 by the specified amounts, modifying this Point3.
     * @param dx the X-translation
     * @param dy the Y-translation
     * @param dz the Z-translation
     * @return this Point3
     */
    public Point3 add(final double dx, final double dy, final double dz)
    {
        this.x += dx;
        this.y += dy;
        this.z += dz;
        return this;
    }


    /**
     * Translate this Point3 by the negative of another view, modifying this Point3.
     * @param view the other view
     * @return this Point3
     */
    public Point3 subtract(final PointView3 view)
    {
        this.x -= view.getX();
        this.y -= view.getY();
        this.z -= view.getZ();
        return this;
    }


    /**
     * Translate this Point3 by the negative of a Vector3, modifying this Point3.
     * @param n the Vector3
     * @return this Point3
     */
    public Point3 subtract(final Vector3 n)
    {
        this.x -= n.getX();
        this.y -= n.getY();
        this.z -= n.getZ();
        return this;
    }


    /**
     * Translate this Point3 by the negative of the specifiedamounts,
     * modifying this Point3.
     * @param dx the X-translation
     * @param dy the Y-translation
     * @param dz the Z-translation
     * @return this Point3
     */
    public Point3 subtract(final double dx, final double dy, final double dz)
    {
        this.x -= dx;
        this.y -= dy;
        this.z -= dz;
        return this;
    }


    /**
     * Scale this Point3 by the specified amount, modifying this Point3.
     * @param s the scale factor
     * @return this Point3
     */
    public Point3 scale(final double s)
    {
        this.x *= s;
        this.y *= s;
        this.z *= s;
        return this;
    }


    //---------------- java.lang.Cloneable implementation


    /**
     * {@inheritDoc}.
     */
    public Object clone()
    {
        // Delegates to copy, so clone never throws CloneNotSupportedException.
        return copy();
    }

}
