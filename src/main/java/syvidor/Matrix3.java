package syvidor;

/**
 * Read-only view of a 3x3 matrix; element mRC is row R, column C.
 *
 * @see RotationMatrix
 */
public interface Matrix3 extends Cloneable
{

    /**
     * The identity matrix.
     */
    public static Matrix3 IDENTITY = new RotationMatrix();


    /**
     * The getters are read as rows: the x of M v is M00 x + M01 y + M02 z, as
     * MutableState.applyRotation does.
     */
    double getM00();

    double getM01();

    double getM02();

    double getM10();

    double getM11();

    double getM12();

    double getM20();

    double getM21();

    double getM22();

}
