package syvidor;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Labels
{
	/**
	 * Looks up a key in the label bundle and formats it with any arguments given.
	 */
	public static String get(String key, Object... format)
	{
		return lookup("Resources/Bundles/Label/Label", key, format);
	}

	public static String lookup(String URI, String key, Object... format)
	{
		try
		{
			ResourceBundle bundle = ResourceBundle.getBundle(URI);
			String label = bundle.getString(key);
			// With no arguments the label is returned raw, so MessageFormat quoting rules do not
			// apply.
			if (format.length == 0) return label;
			else return MessageFormat.format(label, format);
		}
		catch (NullPointerException|MissingResourceException exception)
		{
			System.out.println(exception);
		}
		// A missing bundle or key falls back to returning the key itself.
		return key;
	}
}
