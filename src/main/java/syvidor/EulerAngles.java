/*
 * Holds three angles, alpha, beta and gamma, as doubles and exposes them through getX, getY and
 * getZ in that order. toString reads them as radians and prints them in degrees. Instances can be
 * set in one call, copied, compared and hashed by value, and streamed as three doubles.
 */
package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final
class EulerAngles
    implements BinaryStreamable, XYZView

{
    private double  alpha;
    private double  beta;
    private double  gamma;





    public EulerAngles() {
    }


    public EulerAngles(double alpha, double beta, double gamma) {
        setAngles(alpha, beta, gamma);
    }



    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }





    @Override
    @SuppressWarnings("ConstantConditions")
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof final EulerAngles s)) {
            return false;
        }

        // Uses ==, so 0.0 and -0.0 compare equal (hashCode adds 0.0 to match), and NaN never
        // equals itself.
        if (alpha == s.alpha && beta == s.beta && gamma == s.gamma) {
            return true;
        }

        return false;
    }




    @Override
    public final int hashCode() {
        int  h;
        long b;


        h = 17;

        // Folds the 64-bit pattern into 32 bits by XORing its two halves. With all three angles at
        // 0.0 each fold is 0, so h ends at 17·31·31·31 = 506447.
        b = Double.doubleToLongBits(alpha + 0.0);
        h = (31 * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(beta + 0.0);
        h = (31 * h) + (int)(b ^ (b >>> 32));

        b = Double.doubleToLongBits(gamma + 0.0);
        h = (31 * h) + (int)(b ^ (b >>> 32));

        return h;
    }





    @Override
    public final String toString() {
        return "[" + Math.toDegrees(alpha) + "\u00b0, " +
                     Math.toDegrees(beta)  + "\u00b0, " +
                     Math.toDegrees(gamma) + "\u00b0]";
    }






    @Override
    public final double  getX() { return alpha; }



    @Override
    public final double  getY() { return beta;  }



    @Override
    public final double  getZ() { return gamma; }






    @Override
    public final Object clone() {
        return copy();
    }



    /**
     * super.clone copies the three primitive fields, so a later setAngles on either object leaves
     * the other unchanged.
     */
    public final EulerAngles  copy() {
        EulerAngles  s;


        try {
            s = (EulerAngles)super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();  // should never happen
        }

        return s;
    }







    @Override
    public final void read(final DataInput data) throws IOException {
        // Reads alpha, beta and gamma in the order write emits them, 24 bytes in all, and checks
        // no range.
        alpha = data.readDouble();
        beta  = data.readDouble();
        gamma = data.readDouble();
    }



    @Override
    public final void write(final DataOutput data) throws IOException {
        data.writeDouble(alpha);
        data.writeDouble(beta);
        data.writeDouble(gamma);
    }







    /**
     * Stores the values as given, without moving them into any range.
     */
    public final void  setAngles(double alpha, double beta, double gamma) {
        this.alpha = alpha;
        this.beta  = beta;
        this.gamma = gamma;
    }


}
