package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A point in spherical coordinates.  The coordinate system is: <br><br>
 * x = r cos(fPhi) cos(fTheta) <br>
 * y = r cos(fPhi) sin(fTheta) <br>
 * z = r sin(fPhi)
 */
public final class Spherical implements BinaryStreamable, SphericalView, Persistable
{

    /**
     * The radial distance of this point from the origin.
     */
    public double range;

    /**
     * The longitude of this point in the XY-plane.
     */
    public double longitude;

    /**
     * The latitude of this point out of the XY-plane.
     */
    public double latitude;

    /**
     * Scratch Point3 object.
     */
    private Point3 scratch = new Point3();


    /**
     * Construct zero spherical point with zero range.
     */
    public Spherical()
    {
    }


    /**
     * Construct a spherical point by copying another spherical point.
     *
     * @param sph the other spherical point
     */
    public Spherical(Spherical sph)
    {
        set(sph.getRange(), sph.getLongitude(), sph.getLatitude());
    }


    /**
     * Construct a spherical point with the given coordinates.
     *
     * @param range the range
     * @param longitude the longitude
     * @param latitude the latitude
     */
    public Spherical(final double range, final double longitude, final double latitude)
    {
        set(range, longitude, latitude);
    }


    /**
     * Construct a new Spherical by reading it from the stream.
     * @param input the input stream
     * @throws IOException if an error occurs.
     */
    public Spherical(final DataInput input) throws IOException
    {
        read(input);
    }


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
        if (!(o instanceof Spherical))
            return false;

        final Spherical h = (Spherical)o;
        // Compared field by field on the stored angles, so two Sphericals naming the same point
        // with longitudes differing by 2*PI are not equal.
        if (this.range == h.range && this.longitude == h.longitude && this.latitude == h.latitude)
            return true;
        else
            return false;
    }


    /**
     * {@inheritDoc}
     */
    public final int hashCode()
    {
        long l;

        int result = 17;
        l = Double.doubleToLongBits(this.range);
        result = 31 * result + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.longitude);
        result = 31 * result + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.latitude);
        result = 31 * result + (int)(l ^ (l >>> 32));

        return result;
    }


    /**
     * {@inheritDoc}
     */
    public final String toString()
    {
        return "(" + this.range + ", " + this.longitude + ", " + this.latitude + ")";
    }


    //---------------- SphericalView implementation


    /**
     * {@inheritDoc}
     */
    public final double getRange()
    {
        return range;
    }


    /**
     * {@inheritDoc}
     */
    public final double getLongitude()
    {
        return longitude;
    }


    /**
     * {@inheritDoc}
     */
    public final double getLatitude()
    {
        return latitude;
    }


    //---------------- Implementation-specific


    /**
     * Return a deep copy of this Spherical.
     * @return the copy
     */
    public final Spherical copy()
    {
        Spherical h;

        try
        {
            h = (Spherical)super.clone();
        }
        catch(final CloneNotSupportedException x)
        {
            throw new InternalError();
        }

        // Each copy needs its own scratch point; sharing it would let accept calls on the copy and
        // the original overwrite each other's intermediate coordinates.
        h.scratch = h.scratch.copy();
        return h;
    }


    //---------------- MatrixConsumer implementation


    /**
     * {@inheritDoc}
     */
    public final void accept(final Matrix3 u)
    {
        // Transforms go through Cartesian form: convert into scratch, apply, then convert back,
        // which renormalises longitude to [0, 2*PI) and latitude to [-PI/2, PI/2].
        toPoint(this.scratch);
        this.scratch.accept(u);
        fromPoint(this.scratch);
    }


    //---------------- VectorConsumer implementation


    /**
     * {@inheritDoc}.
     */
    public final void accept(final MutableVector3View x)
    {
        // Applying a translation changes range and angles together, so it cannot be done on the
        // spherical components directly.
        toPoint(this.scratch);
        this.scratch.accept(x);
        fromPoint(this.scratch);
    }


    //---------------- BinaryStreamable implementation


    /**
     * {@inheritDoc}
     */
    public final void read(final DataInput input) throws IOException
    {
        this.range = input.readDouble();
        this.longitude = input.readDouble();
        this.latitude = input.readDouble();
    }


    /**
     * {@inheritDoc}
     */
    public final void write(final DataOutput output) throws IOException
    {
        output.writeDouble(this.range);
        output.writeDouble(this.longitude);
        output.writeDouble(this.latitude);
    }


    //---------------- Mutators


    /**
     * Set to the specified spherical coordinates.
     *
     * @param range magnitude of this point
     * @param longitude longitude of this point
     * @param latitude latitude of this point
     */
    public final void set(final double range, final double longitude, final double latitude)
    {
        this.range = range;
        this.longitude = longitude;
        this.latitude = latitude;
    }


    /**
     * Set corresponding to another Point3.
     *
     * @param p the Point3
     * @return this Spherical
     */
    public final Spherical fromPoint(final Point3 p)
    {
        range = p.length();
        // At the origin the angles are undefined, so both are set to zero to avoid atan2(0, 0) and
        // a 0/0 latitude.
        if (range == 0.0)
        {
            longitude = 0.0;
            latitude = 0.0;
        }
        else
        {
            final double x = p.getX();
            final double y = p.getY();
            final double z = p.getZ();
            longitude = MathUtil.atan2(y, x);
            // Keep the longitude in [0, 2*PI).
            if (longitude < 0.0)
                longitude += 6.283185307179586;
            // The argument is z over the XY-plane distance; on the Z axis that distance is zero
            // and the quotient is plus or minus infinity, giving a latitude of +PI/2 or -PI/2.
            // Example: (0, 0, 2) gives range 2, longitude 0, latitude PI/2.
            latitude = MathUtil.atan(z / Math.sqrt(x * x + y * y));
        }

        return this;
    }


    /**
     * Convert this Spherical to an Point3 view.
     *
     * @param p a Point3 to use as storage
     * @return the specified Point3
     */
    public final Point3 toPoint(final Point3 p)
    {
        // Follows the class formula; for range 2, latitude 0 and longitude PI/2 the result is
        // about (0, 2, 0).
        final double z = range * MathUtil.sin(latitude);
        final double rc = range * MathUtil.cos(latitude);
        p.set(rc * MathUtil.cos(longitude), rc * MathUtil.sin(longitude), z);
        return p;
    }


    //---------------- RotationMatrix methods


    /**
     * Set a RotationMatrix from this Spherical and transpose it.
     * @param v the RotationMatrix
     * @return the RotationMatrix
     */
    public final RotationMatrix applyTo(final RotationMatrix v)
    {
        v.setFromSpherical(this);
        // Returns the transposed matrix, the inverse of the rotation built from this Spherical
        // when that matrix is orthonormal.
        return v.transpose();
    }


    //---------------- java.lang.Cloneable implementation.


    /**
     * {@inheritDoc}
     */
    public final Object clone()
    {
        return copy();
    }

}
