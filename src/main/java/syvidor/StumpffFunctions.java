package syvidor;

/**
 * The residuals of sin, cos, sinh and cosh after their leading terms, as the Stumpff functions of
 * universal-variable Kepler propagation need them. Below |x| = 1 they are summed as power series,
 * since the direct differences lose digits to cancellation there.
 */
public final class StumpffFunctions
{

    private StumpffFunctions()
    {
    }


    /**
     * Returns x - sin x.
     */
    public static double sinResidual(double x)
    {
        // From |x| = 1 up, the direct difference keeps enough digits.
        if (Math.abs(x) >= 1.0)
            return x - Math.sin(x);
        // x - sin x = x³/3! - x⁵/5! + ..., so the first term is x³, the ratio -x² and the
        // factorial 3!.
        return series(x * x * x, -x * x, 3);
    }


    /**
     * Returns 1 - cos x.
     */
    public static double cosResidual(double x)
    {
        if (Math.abs(x) >= 1.0)
            return 1.0 - Math.cos(x);
        // 1 - cos x = x²/2! - x⁴/4! + ...
        return series(x * x, -x * x, 2);
    }


    /**
     * Returns sinh x - x.
     */
    public static double sinhResidual(double x)
    {
        if (Math.abs(x) >= 1.0)
            return Math.sinh(x) - x;
        // The hyperbolic series have the same terms with a positive ratio, so none alternate.
        return series(x * x * x, x * x, 3);
    }


    /**
     * Returns cosh x - 1.
     */
    public static double coshResidual(double x)
    {
        if (Math.abs(x) >= 1.0)
            return Math.cosh(x) - 1.0;
        return series(x * x, x * x, 2);
    }


    /**
     * Sums first/n! + first*ratio/(n+2)! + first*ratio^2/(n+4)! + ... until the terms no longer
     * change the sum.
     */
    private static double series(double first, double ratio, int n)
    {
        // Each term is the last one times ratio/((k+1)(k+2)). Example: from n = 3 the factor is
        // 1/(4·5), taking 3! to 5!.
        double term = first * MathUtil.inverseFactorial(n);
        double sum = term;
        for (int k = n; ; k += 2)
        {
            term *= ratio / ((k + 1) * (k + 2));
            final double next = sum + term;
            // Stops when a term no longer changes the sum in double precision. For |x| < 1 the
            // terms shrink at least factorially. At x = 0 the sum is 0 on the first pass.
            if (next == sum)
                return sum;
            sum = next;
        }
    }

}
