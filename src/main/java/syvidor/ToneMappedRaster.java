/*
 * Raster canvas base that maps distances to byte levels through a replaceable intensity curve and
 * offers a table-based square root. The default curve is a power curve of exponent 0.5, whose
 * limit is 1.
 */
package syvidor;

import java.awt.image.WritableRaster;

public abstract class ToneMappedRaster extends RasterCanvas
{
    @Override
    public String toString()
    {
        return getClass().getName();
    }

    public final int byteFor(float s)
    {
        return curve.getByteAt(s);
    }

    public void setCurve(IntensityCurve curve)
    {
        this.curve = curve;
    }

    public static final float fastSqrt(float x)
    {
        try
        {
            // Small x gets the exact root; otherwise the result is cell floor(4096 x) of a table
            // sampled at cell centres. For example, 0.25 reads entry 1024, sqrt(1024.5 / 4096) ≈
            // 0.50012. An x of 1 or more runs past the table and falls back to the exact root
            // through the catch.
            if(x < 0.001F)
                return (float)Math.sqrt(x);
            else
                return sqrtTable[(int)(4096F * x)];
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            return (float)Math.sqrt(x);
        }
    }

    public ToneMappedRaster(WritableRaster targetRaster)
    {
        super(targetRaster);
        curve = new ParameterizedCurve(0.5F);
        dirty = false;
        maxValue = 0xffffff;
        visible = false;
    }

    IntensityCurve curve;
    boolean dirty;
    private int maxValue;
    boolean visible;
    private static final float sqrtTable[] = new float[4096];

    static 
    {
       for(int i = 0; i < 4096; i++)
            sqrtTable[i] = (float)Math.sqrt((i + 0.5F) / 4096F);

    }
}
