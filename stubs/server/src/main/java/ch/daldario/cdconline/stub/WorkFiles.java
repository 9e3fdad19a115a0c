// Stand-in helper for the trust center server: records what the stand-in services receive as
// lines in files of the work folder.
package ch.daldario.cdconline.stub;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Appends tab-separated lines, starting with the current date and time, to files of the work
 * folder.
 */
public final class WorkFiles {

	private WorkFiles() {
	}

	/**
	 * Appends one line made of the current date and time followed by the given values.
	 */
	public static synchronized void record(File file, Object... values) {
		String line = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS) + "\t"
				+ Arrays.stream(values).map(String::valueOf).collect(Collectors.joining("\t"));
		append(file, line);
	}

	/**
	 * Appends the line as it is (the folder is created when missing).
	 */
	public static synchronized void append(File file, String line) {
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
