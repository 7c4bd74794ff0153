/*
 * Power-law falloff curve: intensity 1 - (s / limit)^exponent up to a limit distance and 0 beyond,
 * with its inverse and a per-instance byte table. The constructor derives limit from the exponent:
 * exponent 0.5 gives sqrt(2.5 / 2.5) = 1, and exponent 2 gives sqrt(0.4) ≈ 0.632. It then takes
 * the cutoff from the base class default before filling the table.
 */
package syvidor;

public final class ParameterizedCurve extends IntensityCurve
{
    @Override
    public final float getScale()
    {
        return exponent;
    }

    @Override
    public final float getIntensity(float s)
    {
        assert s >= 0.0F : s;
        if(s <= limit)
            return 1.0F - (float)MathUtil.pow(s * inverseLimit, exponent);
        else
            return 0.0F;
    }

    @Override
    public final float getDistanceForValue(float value)
    {
        assert 0.0F <= value && value <= 1.0F : value;
        // Inverse of getIntensity: v = 1 - (d / limit)^e gives d = limit (1 - v)^(1/e).
        return (float)(limit * MathUtil.pow(1.0F - value, inverseExponent));
    }

    @Override
    public final float getDistanceForValueZero()
    {
        return limit;
    }

    @Override
    public final int getByteAt(float distance)
    {
        assert distance >= 0.0F : distance;
        // cutoff lies below limit, so floor(4096 d) stays under the table length of floor(4096
        // limit) + 1.
        if(distance < cutoff)
            return lookup[(int)(4096F * distance)];
        else
            return 0;
    }

    @Override
    public final float getDistanceForIntensityZero()
    {
        return cutoff;
    }

    public ParameterizedCurve(float exponent)
    {
        assert exponent > 0.0D : exponent;
        this.exponent = exponent;
        inverseExponent = 1.0F / exponent;
        limit = (float)Math.sqrt((exponent + 2D) / (5D * exponent));
        inverseLimit = 1.0F / limit;
        // The base default calls getDistanceForValue, so limit and inverseExponent must already be
        // set here.
        cutoff = super.getDistanceForIntensityZero();
        lookup = new short[(int)(4096F * limit) + 1];
        for(int i = 0; i < lookup.length; i++)
        {
            short level;
            // Levels are clamped because samples near 0 approach 256 and samples past limit make
            // the bracket negative.
            if((level = (short)(256D * (1.0D - MathUtil.pow(((i + 0.5F) * 0.00024414062F) * inverseLimit, exponent)))) < 0)
                level = 0;
            if(level > 255)
                level = 255;
            assert level >= 0 && level <= 255 : level;
            lookup[i] = level;
        }

        distanceTable = new float[256];
        for(int j = 0; j < 256; j++)
        {
            float d = (float)(limit * MathUtil.pow(1.0F - (j + 0.5F) * 0.00390625F, 1.0F / exponent));
            assert d >= 0.0F : d;
            distanceTable[j] = d;
        }
    }

    private short lookup[];
    private float distanceTable[];
    private float exponent;
    private float inverseExponent;
    private float limit;
    private float inverseLimit;
    private float cutoff;
}
