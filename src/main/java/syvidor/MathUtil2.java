package syvidor;

/**
 * Numeric helpers: clamping, angle reduction, factorials and compensated sums.
 */
public final class MathUtil2
{

    private static final double TWO_PI = 2.0 * Math.PI;

    /**
     * 1/n! for n up to 170; larger n underflow to zero.
     */
    private static final double[] INVERSE_FACTORIALS = new double[171];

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


    private MathUtil2()
    {
    }


    /**
     * Returns x limited to [lo, hi]; the arguments come in the order lower, value, upper.
     */
    public static double clamp(double lo, double x, double hi)
    {
        return Math.min(Math.max(x, lo), hi);
    }


    /**
     * Returns 1/n!.
     */
    public static double inverseFactorial(int n)
    {
        return n < INVERSE_FACTORIALS.length ? INVERSE_FACTORIALS[n] : 0.0;
    }


    /**
     * Returns a1*b1 + a2*b2, with the rounding errors of both products carried into the sum.
     */
    public static double linearCombination(double a1, double b1, double a2, double b2)
    {
        final double p1 = a1 * b1;
        final double p2 = a2 * b2;
        final double e1 = Math.fma(a1, b1, -p1);
        final double e2 = Math.fma(a2, b2, -p2);
        final double s = p1 + p2;
        // Error of the sum s (two-sum).
        final double z = s - p1;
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
    public static double magnitude(double a, double b, double c, double d)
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
