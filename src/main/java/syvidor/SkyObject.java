package syvidor;

/**
 * An object of the sky catalogues (a star, a marker, a label on the sky), far away and moving in
 * a straight line: at time t it is at position + velocity × t. Its brightness is given as the
 * apparent magnitude seen from the origin.
 */
public class SkyObject implements Spectrum
{
    /** Index in its catalogue. */
    public int index;

    /**
     * Empty rather than null, so toString never gives null unless a caller sets it so.
     */
    public String name = "";

    /** Position at time 0, m. */
    public Point3 position = new Point3();

    /** Velocity, m/s. */
    public Vector3 velocity = new Vector3();

    /** Apparent magnitude seen from the origin. */
    public double magnitude;

    /** Packed 0xRRGGBB colour. */
    public int colorRgb = 0xFFFFFF;

    public SkyObject()
    {
    }

    public int getIndex()
    {
        return index;
    }

    public Point3 getPosition()
    {
        return position;
    }

    public Vector3 getVelocity()
    {
        return velocity;
    }

    /** Sets point to where the object is at a time, position + velocity × time, and returns it. */
    public Point3 positionAt(double time, Point3 point)
    {
        // Writes into the caller's point and returns that same point, so no object is made per
        // call.
        point.setFrom(getPosition());
        point.addScaled(getVelocity(), time);
        return point;
    }

    public String getName()
    {
        return name;
    }

    /**
     * A catalogue object is drawn as a point, with no size.
     */
    public double getRadius()
    {
        return 0.0;
    }

    /** @return the luminosity, W, that gives the magnitude at the distance from the origin. */
    public double getLuminosity()
    {
        // The distance is that of the position at time 0, not at the current time. Example: a
        // value of 1e-8 from magnitudeToLuminosity and a position 1e16 m out give 1e-8 × 4π × 1e32
        // ≈ 1.26e25.
        return Astrophysics.magnitudeToLuminosity(magnitude) * 4.0 * Math.PI * position.lengthSquared();
    }

    public double getFlux()
    {
        // Same value as getLuminosity.
        return getLuminosity();
    }

    public int getColor()
    {
        return colorRgb;
    }

    public int getColorCode()
    {
        return colorRgb;
    }

    public int getSpectralCode()
    {
        return colorRgb;
    }

    public int getRed()
    {
        // The shift binds before the mask. Example: 0xFFA500 gives red 255, green 165 and blue 0.
        return colorRgb >>> 16 & 255;
    }

    public int getGreen()
    {
        return colorRgb >>> 8 & 255;
    }

    public int getBlue()
    {
        return colorRgb & 255;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
