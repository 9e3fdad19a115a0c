package ch.qualario.swt.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Texts of the French messages bundle (messages.properties), with {0}-style arguments.
 */
public class MessageUtils {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages", Locale.FRENCH);

	public static String getMessage(String key, Object... args) {
		// MessageFormat treats a single quote as an escape, so an apostrophe in a bundle text must
		// be written twice (''). An unknown key throws MissingResourceException.
		return new MessageFormat(BUNDLE.getString(key), Locale.FRENCH).format(args);
	}
}
