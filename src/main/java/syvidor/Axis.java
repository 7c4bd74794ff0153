package syvidor;

/**
 * Fixed axes and frame rotations. The scene frame is ecliptic (J2000); each Matrix3 here maps
 * coordinates of that frame into another when given to accept(Matrix3).
 */
public final class Axis
{

    /**
     * Unit vector along z.
     */
    public static final Vector3 Z = new Vector3(0, 0, 1);

    /**
     * Slightly above one: eccentricities in [1, EPSILON) are treated as EPSILON.
     */
    public static final double EPSILON = 1.0 + 1e-6;

    /**
     * Obliquity of the ecliptic at J2000, in radians.
     */
    private static final double OBLIQUITY = Math.toRadians(23.4392911);

    /**
     * The root data axes: the identity.
     */
    public static final Matrix3 standard = Matrix3.IDENTITY;

    /**
     * Ecliptic to equatorial coordinates.
     */
    public static final Matrix3 EQUATORIAL = new RotationMatrix(-OBLIQUITY, 0);

    /**
     * Ecliptic to galactic coordinates: equatorial to galactic (J2000) after EQUATORIAL.
     */
    public static final Matrix3 GALACTIC = new RotationMatrix(EQUATORIAL).multiply(new RotationMatrix(
        -0.0548755604162154, -0.8734370902348850, -0.4838350155487132,
        +0.4941094278755837, -0.4448296299600112, +0.7469822444972189,
        -0.8676661490190047, -0.1980763734312015, +0.4559837761750669));

    /**
     * Equatorial to ecliptic coordinates, the inverse of EQUATORIAL.
     */
    public static final Matrix3 transform = new RotationMatrix(EQUATORIAL).transpose();


    /**
     * Holds only constants and has no instances.
     */
    private Axis()
    {
    }

}
