/*
 * Keeps a 3 × 3 rotation matrix in nine fields and rebuilds it from an identity, another Matrix3,
 * an axis angle, a rotation vector, z-x-z Euler angles, a spherical direction or raw elements.
 * multiply and transpose change it in place and return this. getAngles derives Euler angles on
 * demand and caches them in one owned EulerAngles. Every method that writes elements sets
 * anglesStale, so the next getAngles recomputes. The binary form is the nine doubles row by row.
 */
package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final
class RotationMatrix
    implements BinaryStreamable, Matrix3

{
    /**
     * The element at row i, column j is mij, as toString groups them. A direct write to these
     * fields bypasses anglesStale, so getAngles keeps its old cache until a setter or read marks
     * it stale.
     */
    double  m00;
    double  m01;
    public double   m02;

    double  m10;
    double  m11;
    public double   m12;

    double  m20;
    double  m21;
    public double   m22;


    /**
     * Cache filled by getAngles and handed out as is. Each matrix owns its own instance, which
     * copy() re-creates for the clone.
     */
    private EulerAngles  angles = new EulerAngles();

    /**
     * True when the cache may not match the elements. It starts true so the first getAngles call
     * computes the angles.
     */
    boolean              anglesStale = true;






    public RotationMatrix() {
        setIdentity();
    }


    public RotationMatrix(final Matrix3 u) {
        setFrom(u);
    }


    public RotationMatrix(final double angle, final int axis) {
        setAxisRotation(angle, axis);
    }


    /**
     * The sin terms have the opposite sign to the textbook Rodrigues form, matching
     * setAxisRotation. For n = (0, 0, φ) the axis becomes (0, 0, 1), giving m00 = m11 = cos φ, m01
     * = sin φ, m10 = −sin φ and m22 = 1, which is exactly setAxisRotation(φ, 2).
     */
    public RotationMatrix(final Vector3 n) {
        double  phi;
        double  scale;
        double  nx;
        double  ny;
        double  nz;

        double  sin;
        double  cos;
        double  nxt;
        double  nyt;
        double  nzt;


        // the rotation angle is the vector's length, the axis its direction
        phi = n.getLength();

        // A zero vector gets scale 0, so the axis components and every off-diagonal term vanish
        // and only cos(0) remains on the diagonal, with no division by zero.
        scale = phi > 0.0 ? 1.0 / phi : 0.0;

        nx = scale * n.getX();
        ny = scale * n.getY();
        nz = scale * n.getZ();

        sin = MathUtil.sin(phi);
        cos = MathUtil.cos(phi);

        // phi is reused as 1 − cos, the factor shared by the outer-product terms of the axis.
        phi = 1.0 - cos;

        nxt = nx * phi;
        nyt = ny * phi;
        nzt = nz * phi;

        m00 =  cos + nx * nxt;
        m01 =  ny * nxt + nz * sin;
        m02 =  nz * nxt - ny * sin;

        m10 =  nx * nyt - nz * sin;
        m11 =  cos + ny * nyt;
        m12 =  nz * nyt + nx * sin;

        m20 =  nx * nzt + ny * sin;
        m21 =  ny * nzt - nx * sin;
        m22 =  cos + nz * nzt;


        anglesStale = true;

        assert !hasSignMismatch();
    }


    public RotationMatrix(final double alpha, final double beta, final double gamma) {
        setEulerAngles(alpha, beta, gamma);
    }


    public RotationMatrix(final EulerAngles s) {
        setEulerAngles(s.getX(), s.getY(), s.getZ());

        anglesStale = true;
    }


    public RotationMatrix(
        final double m00, final double m01, final double m02,
        final double m10, final double m11, final double m12,
        final double m20, final double m21, final double m22)
    {
        setElements(m00, m01, m02,
                    m10, m11, m12,
                    m20, m21, m22);
    }


    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }






    @Override
    @SuppressWarnings("ConstantConditions")
    public final boolean equals(final Object o) {
        RotationMatrix  v;


        if (o == this) {
            return true;
        }

        if (!(o instanceof RotationMatrix)) {
            return false;
        }
        v = (RotationMatrix)o;

        // Compares elements only; the angle cache and anglesStale play no part.
        if (m00 == v.m00 && m01 == v.m01 && m02 == v.m02 &&
            m10 == v.m10 && m11 == v.m11 && m12 == v.m12 &&
            m20 == v.m20 && m21 == v.m21 && m22 == v.m22)
        {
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

        // Adding 0.0 turns -0.0 into 0.0, so elements that equals treats as equal hash alike.
        b = Double.doubleToLongBits(m00 + 0.0);
        h = (prime * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(m01 + 0.0);
        h = (prime * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(m02 + 0.0);
        h = (prime * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(m10 + 0.0);
        h = (prime * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(m11 + 0.0);
        h = (prime * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(m12 + 0.0);
        h = (prime * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(m20 + 0.0);
        h = (prime * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(m21 + 0.0);
        h = (prime * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(m22 + 0.0);
        h = (prime * h) + (int)(b ^ (b >>> 32));

        return h;
    }





    @Override
    public final String toString() {
        return "((" + m00 + ", " + m01 + ", " + m02 + "), (" +
                      m10 + ", " + m11 + ", " + m12 + "), (" +
                      m20 + ", " + m21 + ", " + m22 + "))";
    }






    @Override
    public final double  getM00() { return m00; }



    @Override
    public final double  getM01() { return m01; }



    @Override
    public final double  getM02() { return m02; }



    @Override
    public final double  getM10() { return m10; }



    @Override
    public final double  getM11() { return m11; }



    @Override
    public final double  getM12() { return m12; }



    @Override
    public final double  getM20() { return m20; }



    @Override
    public final double  getM21() { return m21; }



    @Override
    public final double  getM22() { return m22; }






    /**
     * Returns the internal cache object, not a copy. Its values change on the next call after the
     * matrix changes, so a caller who wants a snapshot copies it.
     */
    public final EulerAngles  getAngles() {
        double  alpha;
        double  beta;
        double  gamma;


        assert !hasSignMismatch();

        if (anglesStale) {
            // Follows the layout of setEulerAngles, where m22 = cos β. Clamping keeps an m22 that
            // rounding pushed slightly outside [−1, 1] away from acos.
            beta = acosClamped(m22);

            // While sin β is nonzero, m20 = sin β sin α and m21 = −sin β cos α, so atan2(m20, m21)
            // = atan2(sin α, −cos α) = π − α. Likewise m02 = sin γ sin β and m12 = cos γ sin β
            // give γ directly. With β in (0, π), sin β is positive and cancels out.
            if (m22 * m22 < 1.0) {
                alpha = Math.PI - MathUtil.atan2(m20, m21);
                gamma = MathUtil.atan2(m02, m12);

                // Moves γ into [0, 2π), so a result of −π/2 becomes 3π/2.
                if (gamma < 0.0) {
                    gamma += 2.0 * Math.PI;
                }

            } else {
                // At β = 0 or π only α + γ (or α − γ) is fixed, because m00 and m01 reduce to the
                // cosine and sine of that combination. γ is set to 0 and α takes the whole angle.
                alpha = MathUtil.atan2(m01, m00);

                if (alpha < 0.0) {
                    alpha += 2.0 * Math.PI;
                }

                gamma = 0.0;
            }

            assert (0.0 <= alpha) && (alpha < 2.0 * Math.PI) : alpha;
            assert (0.0 <= beta) && (beta <= Math.PI) : beta;
            assert (0.0 <= gamma) && (gamma < 2.0 * Math.PI) : gamma;


            angles.setAngles(alpha, beta, gamma);

            anglesStale = false;
        }

        return angles;
    }






    @Override
    public final Object clone() {
        return copy();
    }



    public final RotationMatrix  copy() {
        RotationMatrix  v;


        try {
            v = (RotationMatrix)super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();  // should never happen
        }

        // super.clone copies the angles reference, and without a fresh copy both matrices would
        // overwrite one shared cache. anglesStale is copied as well, so an already computed cache
        // carries over.
        v.angles = v.angles.copy();

        return v;
    }









    @Override
    public final void read(final DataInput data) throws IOException {
        // Reads nine doubles, 72 bytes, in the same row-major order that write emits.
        m00 = data.readDouble();
        m01 = data.readDouble();
        m02 = data.readDouble();

        m10 = data.readDouble();
        m11 = data.readDouble();
        m12 = data.readDouble();

        m20 = data.readDouble();
        m21 = data.readDouble();
        m22 = data.readDouble();


        anglesStale = true;
    }



    @Override
    public final void write(final DataOutput data) throws IOException {
        data.writeDouble(m00);
        data.writeDouble(m01);
        data.writeDouble(m02);

        data.writeDouble(m10);
        data.writeDouble(m11);
        data.writeDouble(m12);

        data.writeDouble(m20);
        data.writeDouble(m21);
        data.writeDouble(m22);
    }








    public final RotationMatrix  setIdentity() {
        m00 = 1.0;
        m01 = 0.0;
        m02 = 0.0;

        m10 = 0.0;
        m11 = 1.0;
        m12 = 0.0;

        m20 = 0.0;
        m21 = 0.0;
        m22 = 1.0;


        anglesStale = true;

        assert !hasSignMismatch();

        return this;
    }


    public final RotationMatrix  setFrom(final Matrix3 u) {
        m00 = u.getM00();
        m01 = u.getM01();
        m02 = u.getM02();

        m10 = u.getM10();
        m11 = u.getM11();
        m12 = u.getM12();

        m20 = u.getM20();
        m21 = u.getM21();
        m22 = u.getM22();


        anglesStale = true;

        return this;
    }


    /**
     * Rotation about a single axis: 0 = x, 1 = y, 2 = z.
     */
    public final RotationMatrix  setAxisRotation(final double angle, final int axis) {
        double  sin;
        double  cos;


        sin = MathUtil.sin(angle);
        cos = MathUtil.cos(angle);


        // An unknown axis throws after sin and cos are computed but before any element or
        // anglesStale changes, so the matrix keeps its previous state.
        switch (axis) {
            case 0:
                m00 = 1.0;
                m01 = 0.0;
                m02 = 0.0;

                m10 =  0.0;
                m11 =  cos;
                m12 =  sin;

                m20 = 0.0;
                m21 = -sin;
                m22 =  cos;

                break;


            case 1:
                m00 =  cos;
                m01 =  0.0;
                m02 = -sin;

                m10 = 0.0;
                m11 = 1.0;
                m12 = 0.0;

                m20 =  sin;
                m21 =  0.0;
                m22 =  cos;

                break;


            case 2:
                m00 =  cos;
                m01 =  sin;
                m02 =  0.0;

                m10 = -sin;
                m11 =  cos;
                m12 =  0.0;

                m20 = 0.0;
                m21 = 0.0;
                m22 = 1.0;

                break;


            default:
                throw new AssertionError(axis);
        }


        anglesStale = true;

        assert !hasSignMismatch();

        return this;
    }


    /**
     * Composes z-x-z rotations. Up to rounding, the result equals setAxisRotation(alpha, 2), then
     * multiply by setAxisRotation(beta, 0), then multiply by setAxisRotation(gamma, 2). getAngles
     * inverts this layout.
     */
    public final RotationMatrix  setEulerAngles(
        final double alpha, final double beta, final double gamma)
    {
        double  sinalpha;
        double  cosalpha;
        double  sinbeta;
        double  cosbeta;
        double  singamma;
        double  cosgamma;


        sinalpha = MathUtil.sin(alpha);
        cosalpha = MathUtil.cos(alpha);

        sinbeta = MathUtil.sin(beta);
        cosbeta = MathUtil.cos(beta);

        singamma = MathUtil.sin(gamma);
        cosgamma = MathUtil.cos(gamma);


        m00 = cosgamma * cosalpha - singamma * cosbeta * sinalpha;
        m01 = cosgamma * sinalpha + singamma * cosbeta * cosalpha;
        m02 = singamma * sinbeta;

        m10 = -singamma * cosalpha - cosgamma * cosbeta * sinalpha;
        m11 = -singamma * sinalpha + cosgamma * cosbeta * cosalpha;
        m12 = cosgamma * sinbeta;

        m20 = sinbeta * sinalpha;
        m21 = -sinbeta * cosalpha;
        m22 = cosbeta;


        anglesStale = true;

        assert !hasSignMismatch();

        return this;
    }


    /**
     * The rows are the unit vector toward (longitude, latitude), the horizontal direction of
     * increasing longitude, and their cross product. Because the rows are orthonormal, transform
     * with this matrix maps the direction at lon, lat onto (1, 0, 0).
     */
    public final RotationMatrix  setFromSpherical(final Spherical spherical) {
        double  lon;
        double  lat;
        double  sinlon;
        double  coslon;
        double  sinlat;
        double  coslat;


        lon = spherical.getLongitude();
        lat = spherical.getLatitude();

        sinlon = MathUtil.sin(lon);
        coslon = MathUtil.cos(lon);

        sinlat = MathUtil.sin(lat);
        coslat = MathUtil.cos(lat);


        m00 =  coslon * coslat;
        m01 =  sinlon * coslat;
        m02 =  sinlat;

        m10 = -sinlon;
        m11 =  coslon;
        m12 =  0.0;

        m20 = -coslon * sinlat;
        m21 = -sinlon * sinlat;
        m22 =  coslat;


        anglesStale = true;

        assert !hasSignMismatch();

        return this;
    }


    public final RotationMatrix  setElements(
        final double m00, final double m01, final double m02,
        final double m10, final double m11, final double m12,
        final double m20, final double m21, final double m22)
    {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;

        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;

        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;


        anglesStale = true;

        return this;
    }






    /**
     * Left-multiplies in place, so this becomes u × this, with each new element the sum of u_ik ·
     * m_kj. Every product uses the old elements, hence the temporaries, and this also lets
     * multiply(this) square the matrix correctly.
     */
    public final RotationMatrix  multiply(final Matrix3 u) {
        double  a00;
        double  a01;
        double  a02;

        double  a10;
        double  a11;
        double  a12;

        double  a20;
        double  a21;
        double  a22;


        a00 = u.getM00() * m00 + u.getM01() * m10 + u.getM02() * m20;
        a01 = u.getM00() * m01 + u.getM01() * m11 + u.getM02() * m21;
        a02 = u.getM00() * m02 + u.getM01() * m12 + u.getM02() * m22;

        a10 = u.getM10() * m00 + u.getM11() * m10 + u.getM12() * m20;
        a11 = u.getM10() * m01 + u.getM11() * m11 + u.getM12() * m21;
        a12 = u.getM10() * m02 + u.getM11() * m12 + u.getM12() * m22;

        a20 = u.getM20() * m00 + u.getM21() * m10 + u.getM22() * m20;
        a21 = u.getM20() * m01 + u.getM21() * m11 + u.getM22() * m21;
        a22 = u.getM20() * m02 + u.getM21() * m12 + u.getM22() * m22;


        m00 = a00;
        m01 = a01;
        m02 = a02;

        m10 = a10;
        m11 = a11;
        m12 = a12;

        m20 = a20;
        m21 = a21;
        m22 = a22;


        anglesStale = true;

        return this;
    }


    /**
     * For a rotation the transpose is the inverse, so this undoes the rotation. The diagonal stays
     * put.
     */
    public final RotationMatrix  transpose() {
        final double  tmp01;
        final double  tmp02;
        final double  tmp12;


        tmp01 = m01;
        m01 = m10;
        m10 = tmp01;

        tmp02 = m02;
        m02 = m20;
        m20 = tmp02;

        tmp12 = m12;
        m12 = m21;
        m21 = tmp12;


        anglesStale = true;

        return this;
    }






    /**
     * A correct angle computation requires at least one column or row to have
     * not only non-zero components, but the sign of that component has to
     * match the sign of the corresponding component in the determinant.
     */
    private boolean  hasSignMismatch() {
        double  det;
        boolean detSign;



        // m11·m22 − m12·m21 is the cofactor of m00. In a rotation every element equals its
        // cofactor, while in an orthogonal matrix with determinant −1 each element is the negative
        // of its cofactor, so opposite signs flag a reflection. The identity has cofactor 1 and
        // m00 = 1, so there is no mismatch; diag(−1, 1, 1) has cofactor 1 and m00 = −1, so there
        // is a mismatch.
        det = (m11 * m22 - m12 * m21);

        if (det != 0.0 && m00 != 0.0) {
            detSign = det > 0.0;

            if (detSign != m00 > 0.0) {
                return true;
            } else {
                return false;
            }
        }

        // Cofactor of m01, tried only when m00 or its cofactor is zero.
        det = (m12 * m20 - m10 * m22);

        if (det != 0.0 && m01 != 0.0) {
            detSign = det > 0.0;

            if (detSign != m01 > 0.0) {
                return true;
            } else {
                return false;
            }
        }

        det = (m10 * m21 - m11 * m20);

        if (det != 0.0 && m02 != 0.0) {
            detSign = det > 0.0;

            if (detSign != m02 > 0.0) {
                return true;
            } else {
                return false;
            }
        }



        // In a rotation some first-row element is nonzero and equals its own nonzero cofactor, so
        // this line is reached only for a matrix that is not a rotation. Each call site here is an
        // assert statement.
        throw new AssertionError();
    }






    /**
     * Passes x through MathUtil.clamp with bounds −1 and 1, so acos never sees a value that
     * rounding pushed past its domain.
     */
    private static double  acosClamped(final double x) {
        return MathUtil.acos(MathUtil.clamp(-1.0, x, 1.0));
    }




}
