/*
 * Base for curves that map a distance to an intensity in [0, 1] and back. Its defaults derive the
 * byte level and both zero cutoffs from the two abstract mappings, and subclasses may replace them
 * with tables.
 */
package syvidor;

public abstract class IntensityCurve
{
    @Override
    protected void finalize()
        throws Throwable
    {
        super.finalize();
    }

    @Override
    public String toString()
    {
        StringBuilder result;
        (result = new StringBuilder(128)).append(getClass().getName());
        result.append(", s = ").append(getScale());
        result.append(", distanceForValueZero = ").append(getDistanceForValueZero());
        result.append(", distanceForIntensityZero = ").append(getDistanceForIntensityZero());
        return result.toString();
    }

    public abstract float getScale();

    public abstract float getIntensity(float f);

    public abstract float getDistanceForValue(float f);

    public float getDistanceForValueZero()
    {
        return getDistanceForValue(0.0F);
    }

    public int getByteAt(float distance)
    {
        assert distance >= 0.0F : distance;
        // 256 times the intensity, truncated. Intensity 1 would give 256, so the result is capped
        // at 255.
        if(distance < getDistanceForIntensityZero())
            return Math.min(255, (int)(256F * getIntensity(distance)));
        else
            return 0;
    }

    public float getDistanceForIntensityZero()
    {
        // The distance where 256 times the value is 0.5, which truncates to byte 0; getByteAt
        // reports 0 from here on.
        return getDistanceForValue(0.001953125F);
    }

    public IntensityCurve()
    {
    }
}
