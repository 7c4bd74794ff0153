package syvidor;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Message, warning, error and confirmation dialogs. The text is a key of the Message bundle
 * (with MessageFormat arguments), or shown as given when the bundle has no such key.
 */
public final class Dialogs
{
	static final String BUNDLE = "Resources/Bundles/Message/Message";

	private Dialogs() {}

	public static void showMessage(Component parent, String keyOrText, Object... args)
	{
		// A bundle key is formatted with the arguments; any other string is shown as it is and the
		// arguments are dropped.
		show(parent, text(keyOrText, args), JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showFormattedMessage(Component parent, String key, String arg)
	{
		// Unlike showMessage, the key is always looked up.
		show(parent, Labels.lookup(BUNDLE, key, arg), JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarning(Component parent, String keyOrText)
	{
		show(parent, text(keyOrText), JOptionPane.WARNING_MESSAGE);
	}

	public static void showError(Component parent, String key, Object... args)
	{
		show(parent, Labels.lookup(BUNDLE, key, args), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Asks whether to go ahead with an operation on an object.
	 * @param op the Message key of the question, taking the name as its argument.
	 * @return true on Yes.
	 */
	public static boolean confirm(Component parent, String op, String name)
	{
		String text = Labels.lookup(BUNDLE, op, name);
		// Without a display the question goes to the log and the answer is No, so a headless run
		// never goes ahead with the operation.
		if (GraphicsEnvironment.isHeadless()) {System.err.println(text); return false;}
		// The dialog can still fail when isHeadless says otherwise; that case is answered No the
		// same way.
		try {return JOptionPane.showConfirmDialog(DialogParent.ownerOf(parent), text, "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;}
		catch (HeadlessException e) {System.err.println(text); return false;}
	}

	/** The Message text of a key, formatted with the arguments; a text that is no key, as it is. */
	private static String text(String keyOrText, Object... args)
	{
		// Only known keys go through Labels.lookup, so a literal text is never formatted.
		return ResourceBundle.getBundle(BUNDLE).containsKey(keyOrText) ? Labels.lookup(BUNDLE, keyOrText, args) : keyOrText;
	}

	private static void show(Component parent, String text, int kind)
	{
		// Without a display the text goes to standard error instead of a dialog.
		if (GraphicsEnvironment.isHeadless()) {System.err.println(text); return;}
		try {JOptionPane.showMessageDialog(DialogParent.ownerOf(parent), text, "", kind);}
		catch (HeadlessException e) {System.err.println(text);}
	}
}
