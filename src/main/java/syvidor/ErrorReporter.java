package syvidor;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.KeyStroke;

/**
 * Small helpers shared by the dialogs: key strokes, spacers, and reporting errors.
 */
public final class ErrorReporter
{
	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private ErrorReporter() {}

	/** @return the key stroke of a text such as "ctrl LEFT" (KeyStroke.getKeyStroke). */
	public static KeyStroke keyStroke(String s) {return KeyStroke.getKeyStroke(s);}

	/** @return a fixed-size empty component. */
	public static Component spacer(int w, int h) {return Box.createRigidArea(new Dimension(w, h));}

	/** Shows an error that names the file. */
	public static void reportFileError(File f, IOException e)
	{
		// A null file gives an empty argument, which also drops the exception's message.
		Dialogs.showError(null, "?FileError", f == null ? "" : f.getPath() + ": " + e.getMessage());
	}

	/** Notes an unexpected state in the log. */
	public static void report(Object o) {System.err.println("Error: " + o);}
}
