/*
 * A mutable vector of three doubles with value equality, cloning and binary streaming. Its
 * in-place operations return this, so calls chain, as in v.set(a).add(b).negate(). transform
 * replaces the vector with a Matrix3 times it, treated as a column vector.
 */
package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final
class MutableVector3
    implements BinaryStreamable, MutableVector3View

{
    /**
     * Package-private, so code in the same package can write components directly.
     */
    double x;
    double y;
    double z;





    public MutableVector3() {
    }


    /**
     * Copies the components, so later changes to either vector leave the other alone.
     */
    public MutableVector3(final MutableVector3 v) {
        set(v);
    }


    /**
     * Sets a single component: 0 = x, 1 = y, 2 = z.
     */
    public MutableVector3(final double value, final int axis) {
        // The components not chosen keep their default 0.0, so (2.5, 1) yields (0.0, 2.5, 0.0).
        switch (axis) {
            case 0:  x = value; break;
            case 1:  y = value; break;
            case 2:  z = value; break;
            default:  throw new AssertionError(axis);
        }
    }


    public MutableVector3(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }


    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }






    @Override
    @SuppressWarnings("ConstantConditions")
    public final boolean equals(final Object o) {
        MutableVector3  v;


        if (o == this) {
            return true;
        }

        if (!(o instanceof MutableVector3)) {
            return false;
        }
        v = (MutableVector3)o;

        // == treats 0.0 and -0.0 as equal (hashCode adds 0.0 to match); NaN never matches.
        if (x == v.x && y == v.y && z == v.z) {
            return true;
        }

        return false;
    }




    @Override
    public final int hashCode() {
        final int  prime;

        int   h;
        long  b;


        prime = 31;

        h = 17;

        b = Double.doubleToLongBits(x + 0.0);
        // Each component enters at a different power of 31, so swapping x and y generally changes
        // the hash.
        h = (prime * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(y + 0.0);
        h = (prime * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(z + 0.0);
        h = (prime * h) + (int)(b ^ (b >>> 32));

        return h;
    }





    @Override
    public final String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }






    @Override
    public final double  getX() { return x; }



    @Override
    public final double  getY() { return y; }



    @Override
    public final double  getZ() { return z; }






    @Override
    public final Object  clone() {
        return copy();
    }



    /**
     * super.clone is enough because all state is primitive, which leaves the copy independent.
     */
    public final MutableVector3  copy() {
        MutableVector3  v;

        try {
            v = (MutableVector3)super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();  // should never happen
        }

        return v;
    }






    @Override
    public final void read(final DataInput in) throws IOException {
        // Expects the x, y, z order that write emits, 24 bytes.
        x = in.readDouble();
        y = in.readDouble();
        z = in.readDouble();
    }



    @Override
    public final void write(final DataOutput out) throws IOException {
        out.writeDouble(x);
        out.writeDouble(y);
        out.writeDouble(z);
    }





    public final MutableVector3  set(final MutableVector3View v) {
        x = v.getX();
        y = v.getY();
        z = v.getZ();

        return this;
    }


    /**
     * Reads each component of v just before adding it, so v may be this: add(this) doubles the
     * vector.
     */
    public final MutableVector3  add(final MutableVector3View v) {
        x += v.getX();
        y += v.getY();
        z += v.getZ();

        return this;
    }


    public final MutableVector3  negate() {
        x = -x;
        y = -y;
        z = -z;

        return this;
    }



    /**
     * Computes u · v into temporaries first, because each new component needs all three old ones
     * and writing x early would corrupt y2 and z2. With m01 = 1, m10 = −1, m22 = 1 and the rest 0,
     * the vector (1, 2, 3) becomes (2, −1, 3).
     */
    final MutableVector3  transform(final Matrix3 u) {
        double  x2;
        double  y2;
        double  z2;


        x2 = (u.getM00() * x) + (u.getM01() * y) + (u.getM02() * z);
        y2 = (u.getM10() * x) + (u.getM11() * y) + (u.getM12() * z);
        z2 = (u.getM20() * x) + (u.getM21() * y) + (u.getM22() * z);


        x = x2;
        y = y2;
        z = z2;

        return this;
    }






}
