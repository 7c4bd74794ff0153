package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Something whose state is saved to and restored from a versioned binary stream (a view saved
 * to a file and opened again).
 */
public interface StateIO
{
    /** Reads the state written by writeState; an unknown version throws FormatException. */
    void readState(DataInput in) throws IOException;

    /** Writes the state, starting with its version byte. */
    void writeState(DataOutput out) throws IOException;
}
