package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Physical properties of a celestial body. */
public final class CelestialBody implements BinaryStreamable, Cloneable {
	/** The mass of the body. */
	public double mass;

	/** Oblate spheroid parameters. */
	public OblateSpheroid oblateSpheroid;

	/** Harmonic coefficients of the body. */
	public HarmonicCoefficients harmonicCoefficients;

	/** The maximum distance of the body. */
	public double maxDistance;

    /** Create a CelestialBody, with the given properties.
		@param mass the mass of the body.
		@param oblateSpheroid the oblate spheroid shape.
		@param harmonicCoefficients the harmonic coefficients.
        @param maxDistance the maximum distance. */
    public CelestialBody(double mass, OblateSpheroid oblateSpheroid,
						 HarmonicCoefficients harmonicCoefficients,
                         double maxDistance) {
		this.mass                  = mass;
		this.oblateSpheroid        = oblateSpheroid;
		this.harmonicCoefficients  = harmonicCoefficients;
		this.maxDistance           = maxDistance;
    }

    protected final void finalize() throws Throwable {
		super.finalize();
    }

    public final String toString() {
		StringBuilder buf = new StringBuilder();

		buf.append("mass = "                )                 .append(mass                )
			.append("\noblateSpheroid = "       ).append(oblateSpheroid       )
			.append("\nharmonicCoefficients = " ).append(harmonicCoefficients )
            .append("\nmaxDistance = "          ).append(maxDistance          );

		return buf.toString();
    }

    /** Return a copy of this body whose oblate spheroid and harmonic
		coefficients are copied too. */
    public final CelestialBody deepCopy() {
		try {
			CelestialBody current = (CelestialBody)super.clone();

			// The mutable parts are copied so the clone shares no state with the original.
			current.oblateSpheroid = current.oblateSpheroid.copy();
			current.harmonicCoefficients = current.harmonicCoefficients.copy();
			return current;
		} catch (CloneNotSupportedException ex) {
			// Cannot be reached because this class implements Cloneable.
			throw new InternalError();
		}
    }

	public final void read(DataInput input) throws IOException {
		byte version = input.readByte();

		switch (version) {
		case 1:
			mass                 = input.readDouble();
			// Reads into the existing spheroid and coefficient objects, so both must be non-null.
			oblateSpheroid      .read(input);
			harmonicCoefficients.read(input);
			maxDistance          = input.readDouble();
			break;

		default:
			throw new FormatException(version);
		}
    }

    public final void write(DataOutput output) throws IOException {
		// Version byte 1 must match the only case read accepts.
		output.writeByte(1);

		output.writeDouble(mass);
		oblateSpheroid      .write(output);
		harmonicCoefficients.write(output);
		output.writeDouble(maxDistance);
    }

    public final Object clone() {
		return deepCopy();
    }
}
