package syvidor;

/**
 * Elementary functions on doubles, clamping, angle reduction, factorials and compensated sums;
 * angles are in radians.
 */
public final class MathUtil
{

    private static final double TWO_PI = 2.0 * Math.PI;

    /**
     * 1/n! for n up to 170; larger n underflow to zero.
     */
    private static final double[] INVERSE_FACTORIALS = new double[171];

    /**
     * The table is built as a running product. 170! is the largest factorial a double holds, which
     * is why the table has 171 entries.
     */
    static
    {
        double f = 1.0;
        INVERSE_FACTORIALS[0] = 1.0;
        for (int n = 1; n < INVERSE_FACTORIALS.length; n++)
        {
            f *= n;
            INVERSE_FACTORIALS[n] = 1.0 / f;
        }
    }


    private MathUtil()
    {
    }


    public static double sin(double a)
    {
        return Math.sin(a);
    }


    public static double cos(double a)
    {
        return Math.cos(a);
    }


    public static double tangent(double a)
    {
        return Math.tan(a);
    }


    /**
     * Arctangent in (-PI/2, PI/2); an infinite argument gives plus or minus PI/2.
     */
    public static double atan(double x)
    {
        return Math.atan(x);
    }


    /**
     * Angle of the point (x, y) in (-PI, PI].
     */
    public static double atan2(double y, double x)
    {
        return Math.atan2(y, x);
    }


    public static double asin(double x)
    {
        return Math.asin(x);
    }


    public static double acos(double x)
    {
        return Math.acos(x);
    }


    /**
     * Inverse hyperbolic sine, ln(x + sqrt(x*x + 1)), odd in x.
     */
    public static double asinh(double x)
    {
        // Computed for |x| and the sign put back, so large negative arguments do not cancel.
        final double a = Math.abs(x);
        // This equals ln(a + sqrt(a*a + 1)), because sqrt(a*a + 1) - 1 = a*a / (1 + sqrt(1 +
        // a*a)); the log1p form keeps precision for small a.
        final double r = Math.log1p(a + a * a / (1.0 + Math.sqrt(1.0 + a * a)));
        return x < 0.0 ? -r : r;
    }


    /**
     * Inverse hyperbolic cosine, ln(x + sqrt(x*x - 1)), for x at least 1.
     */
    public static double acosh(double x)
    {
        // For x below 1 the square root is of a negative number, and the result is NaN.
        return Math.log(x + Math.sqrt(x * x - 1.0));
    }


    public static double cbrt(double x)
    {
        return Math.cbrt(x);
    }


    public static double cube(double x)
    {
        return x * x * x;
    }


    public static double square(double x)
    {
        return x * x;
    }


    public static double exp(double x)
    {
        return Math.exp(x);
    }


    public static double log(double x)
    {
        return Math.log(x);
    }


    public static double log10(double x)
    {
        return Math.log10(x);
    }


    public static double pow(double x, double y)
    {
        return Math.pow(x, y);
    }


    /**
     * Angle of the point (x, y) measured from the y-axis towards the x-axis, in (-PI, PI]. The
     * view's callers pass a screen direction and read the angle as the axis (cos, sin) = (-y, x)
     * of the Euler turn RotationMatrix(angle, beta, -angle), perpendicular to the direction.
     */
    public static double angleOf(double x, double y)
    {
        // The arguments are swapped on purpose so the angle is measured from the y axis: (0, 1)
        // gives 0 and (1, 0) gives PI/2.
        return Math.atan2(x, y);
    }


    /**
     * The measure Vector3.separation gives two directions the given angle apart: the tangent of
     * half the angle.
     */
    public static double chordOf(double angle)
    {
        // For example, an angle of PI/2 gives tan(PI/4) = 1.
        return Math.tan(0.5 * angle);
    }


    /**
     * The angle whose cosine is given, in [0, PI]; rounding past plus or minus one is clamped.
     */
    public static double toAngle(double cosine)
    {
        // A rounded cosine such as 1.0000000000000002 would otherwise make acos return NaN.
        return Math.acos(MathUtil.clamp(-1.0, cosine, 1.0));
    }


    /**
     * The factor of n steps of the given size: step to the power n.
     */
    public static double zoomFactor(double step, int n)
    {
        // For example, step 2 with n = -1 gives 0.5, so a negative n zooms the other way.
        return Math.pow(step, n);
    }



    /**
     * Returns x limited to [lo, hi]; the arguments come in the order lower, value, upper.
     */
    public static double clamp(double lo, double x, double hi)
    {
        // A NaN x stays NaN. If lo is above hi, the result is hi.
        return Math.min(Math.max(x, lo), hi);
    }


    /**
     * Returns 1/n!.
     */
    public static double inverseFactorial(int n)
    {
        // Any n past the table gives 0 instead of an index error.
        return n < INVERSE_FACTORIALS.length ? INVERSE_FACTORIALS[n] : 0.0;
    }


    /**
     * Returns a1*b1 + a2*b2, with the rounding errors of both products carried into the sum.
     */
    public static double linearCombination(double a1, double b1, double a2, double b2)
    {
        final double p1 = a1 * b1;
        final double p2 = a2 * b2;
        // fma rounds only once, so e1 is the exact rounding error of the product p1.
        final double e1 = Math.fma(a1, b1, -p1);
        final double e2 = Math.fma(a2, b2, -p2);
        final double s = p1 + p2;
        // Error of the sum s (two-sum).
        final double z = s - p1;
        // es is the exact rounding error of p1 + p2. All three errors are added last so they are
        // not lost against the large sum.
        final double es = (p1 - (s - z)) + (p2 - z);
        return s + (e1 + e2 + es);
    }


    /**
     * Returns the length of the vector (dx, dy, dz).
     */
    public static double length(double dx, double dy, double dz)
    {
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }


    /**
     * Returns the largest of four values.
     */
    public static double max(double a, double b, double c, double d)
    {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }


    /**
     * Returns the largest of three colour components.
     */
    public static int maxComponent(int r, int g, int b)
    {
        return Math.max(r, Math.max(g, b));
    }


    /**
     * Reduces an angle by whole turns into [0, 2 PI), however many turns it holds.
     */
    public static double normalize(double angle)
    {
        // % keeps the sign of the dividend, so -PI/2 gives -PI/2 here, which is then lifted to 3
        // PI/2.
        double a = angle % TWO_PI;
        if (a < 0.0)
            a += TWO_PI;
        // A tiny negative remainder plus 2 PI can round up to 2 PI itself.
        return a < TWO_PI ? a : 0.0;
    }


    /**
     * Brings an angle, such as a right ascension, into [0, 2 PI).
     */
    public static double wrapAngle(double angle)
    {
        return normalize(angle);
    }

}
