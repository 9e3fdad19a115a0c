package ch.qualario.common.utils;

import java.util.List;

/**
 * String helpers.
 */
public class CommonStringUtils {

	/**
	 * @return true when the string is null, empty or only white space
	 */
	public static boolean isBlank(String str) {
		// trim() drops only characters up to U+0020, so a string made only of non-breaking spaces
		// is not blank.
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Joins the values with the separator, e.g. [A, B] and "," give "A,B"; an empty list gives "".
	 */
	public static String aggregate(List<String> values, String separator) {
		return String.join(separator, values);
	}
}
