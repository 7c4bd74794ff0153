/*
 * Looks up localized text by key in a resource bundle and formats it with MessageFormat when
 * arguments are given. A missing bundle or key prints the exception and returns the key itself.
 */
package syvidor;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Labels
{
	public static String get(String key, Object... arguments)
	{
		return lookup("Resources/Bundles/Label/Label", key, arguments);
	}

	public static String lookup(String bundleName, String key, Object... arguments)
	{
		try
		{
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
			String label = bundle.getString(key);
			if (arguments.length == 0) return label;
			else return MessageFormat.format(label, arguments);
		}
		catch (NullPointerException|MissingResourceException exception)
		{
			System.out.println(exception);
		}
		return key;
	}
}
