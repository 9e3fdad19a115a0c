package ch.qualario.common.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * java.time helpers.
 */
public class CommonJavaTimeUtils {

	/**
	 * DateTimeFormatter is immutable and thread-safe, so this one instance serves every caller.
	 */
	private static final DateTimeFormatter LOCAL_DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	/**
	 * Formats a date as dd.MM.yyyy, e.g. 2026-11-30 gives "30.11.2026".
	 */
	public static String formatLocalDate(LocalDate date) {
		return LOCAL_DATE_FORMATTER.format(date);
	}
}
