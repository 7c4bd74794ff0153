/*
 * Returns sqrt(x^2 + t), where t is a scaled y; above a threshold, t is replaced by the square of
 * a scaled logarithm of itself so it grows slowly.
 */
package syvidor;

public final class ProjectedDistance
{
    public static final double computeDistance(double x, double y)
    {
        double t;
        if((t = 1.909859317102744D * y) > 7.3890560989306495D)
        {
            double ct;
            t = (ct = 1.3591409142295225D * MathUtil.log(t)) * ct;
        }
        return Math.sqrt(x * x + t);
    }
}
