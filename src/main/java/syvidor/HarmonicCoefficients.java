package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Zonal harmonic coefficients J2, J3, ... of a body's gravity field.
 */
public final class HarmonicCoefficients
{
	/** No harmonics: a spherical field. */
	public static final HarmonicCoefficients DEFAULT = new HarmonicCoefficients();

	/** zonal[0] is J2, zonal[1] is J3, and so on. */
	public double[] zonal;

	/**
	 * The array is cloned, so later changes to the caller's array do not reach this object.
	 */
	public HarmonicCoefficients(double... zonal) {
		this.zonal = zonal.clone();
	}

	public HarmonicCoefficients copy() {
		// The constructor clones, so the copy never shares its array with this one.
		return new HarmonicCoefficients(zonal);
	}

	/**
	 * Reads the layout write produces: an int count, then that many doubles. A negative count
	 * throws.
	 */
	public void read(DataInput input) throws IOException {
		double[] terms = new double[input.readInt()];
		for (int i = 0; i < terms.length; i++)
			terms[i] = input.readDouble();
		// zonal is replaced only after every term has been read.
		zonal = terms;
	}

	public void write(DataOutput output) throws IOException {
		output.writeInt(zonal.length);
		for (double term : zonal)
			output.writeDouble(term);
	}

	public String toString() {
		return "zonal = " + Arrays.toString(zonal);
	}
}
