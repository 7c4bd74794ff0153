package syvidor;

/**
 * Elementary functions on doubles; angles are in radians.
 */
public final class MathUtil
{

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
        final double r = Math.log1p(a + a * a / (1.0 + Math.sqrt(1.0 + a * a)));
        return x < 0.0 ? -r : r;
    }


    /**
     * Inverse hyperbolic cosine, ln(x + sqrt(x*x - 1)), for x at least 1.
     */
    public static double acosh(double x)
    {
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
        return Math.atan2(x, y);
    }


    /**
     * The measure Vector3.separation gives two directions the given angle apart: the tangent of
     * half the angle.
     */
    public static double chordOf(double angle)
    {
        return Math.tan(0.5 * angle);
    }


    /**
     * The angle whose cosine is given, in [0, PI]; rounding past plus or minus one is clamped.
     */
    public static double toAngle(double cosine)
    {
        return Math.acos(MathUtil2.clamp(-1.0, cosine, 1.0));
    }


    /**
     * The factor of n steps of the given size: step to the power n.
     */
    public static double zoomFactor(double step, int n)
    {
        return Math.pow(step, n);
    }

}
