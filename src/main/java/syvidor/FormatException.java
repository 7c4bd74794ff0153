package syvidor;

import java.io.IOException;

/**
 * Thrown when a stored record carries a version this code cannot read.
 */
public class FormatException extends IOException
{

    /**
     * Fixed so serialized instances keep the same identity when the class changes.
     */
    private static final long serialVersionUID = 1L;


    /**
     * @param version the version found in the stream
     */
    public FormatException(int version)
    {
        // The message carries the unreadable version found.
        super("Unsupported format version " + version);
    }

}
