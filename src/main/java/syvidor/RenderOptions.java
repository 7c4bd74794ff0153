/*
 * Holds rendering option values and streams them as one version byte followed by the fields in a
 * fixed order, with the nested focus specification last; read accepts only version 1 and otherwise
 * throws FormatException.
 */
package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Options of a simulation, read and written with a version byte. */
public final class RenderOptions implements BinaryStreamable {
	byte/*mode*/ mode = 0;
	byte sampleRate = 5;
	byte precision = 10;
	int maxSamples = 50;
	FocusState primarySpec = new FocusState(9);

    public final byte/*mode*/ getMode() { return mode; }

    protected final void finalize() throws Throwable {
		super.finalize();
    }

    public final String toString() {
		return this.getClass().getName();
    }

	public final void read(DataInput input) throws IOException {
		byte version = input.readByte();

		switch (version) {
		case 1:
			mode         = input.readByte();
			sampleRate   = input.readByte();
			precision    = input.readByte();
			maxSamples   = input.readInt();
			// Reads into the existing primarySpec object rather than replacing it.
			primarySpec.read(input);
			break;

		default:
			throw new FormatException(version);
		}
    }

    public final void write(DataOutput output) throws IOException {
		// The field order written here must match the order read expects.
		output.writeByte(1);

		output.writeByte(mode);
		output.writeByte(sampleRate);
		output.writeByte(precision);
		output.writeInt(maxSamples);
		primarySpec.write(output);
    }
}
