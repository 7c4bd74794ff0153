/*
 * Gaussian falloff curve: intensity e^(-5 s^2) at distance s, with its exact inverse and a
 * 4096-entry table that turns distances in [0, 1) into byte levels. Byte levels come from the
 * table and are 0 from distance 1 on, while the value itself reaches zero only at infinite
 * distance.
 */
package syvidor;

public final class GaussianCurve extends IntensityCurve
{
    @Override
    public final float getScale()
    {
        return -1F;
    }

    @Override
    public final float getIntensity(float s)
    {
        assert s >= 0.0F : s;
        return (float)MathUtil.exp((-5F * s) * s);
    }

    @Override
    public final float getDistanceForValue(float value)
    {
        assert 0.0F <= value && value <= 1.0F : value;
        // Inverts the intensity: from v = e^(-5 s^2), s = sqrt(-ln v / 5). A value of 0 gives
        // infinity, matching getDistanceForValueZero.
        return (float)Math.sqrt(-0.20000000298023224D * MathUtil.log(value));
    }

    @Override
    public final float getDistanceForValueZero()
    {
        return (1.0F / 0.0F);
    }

    @Override
    public final int getByteAt(float distance)
    {
        assert distance >= 0.0F : distance;
        // The index is floor(4096 d). For example, d = 0.5 reads entry 2048, sampled at s ≈
        // 0.50012, giving level floor(256 e^(-1.2506)) = 73.
        if(distance < 1.0F)
            return byteTable[(int)(4096F * distance)];
        else
            return 0;
    }

    @Override
    public final float getDistanceForIntensityZero()
    {
        return 1.0F;
    }

    private static final short byteTable[];
    private static final float distanceTable[];

    static 
    {
        byteTable = new short[4096];
        distanceTable = new float[256];
        for(int i = 0; i < 4096; i++)
        {
            // Each entry samples the centre of its cell, so entry 0 gives 255 rather than 256 and
            // the assert holds.
            float s = (i + 0.5F) * 0.00024414062F;
            short level = (short)(256D * MathUtil.exp(-5F * s * s));
            assert level >= 0 && level <= 255 : level;
            byteTable[i] = level;
        }

        for(int j = 0; j < 256; j++)
        {
            float d = (float)Math.sqrt(-0.20000000298023224D * MathUtil.log((j + 0.5F) * 0.00390625F));
            assert d >= 0.0F : d;
            distanceTable[j] = d;
        }

    }

}
