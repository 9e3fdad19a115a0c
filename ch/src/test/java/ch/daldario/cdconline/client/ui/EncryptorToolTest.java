package ch.daldario.cdconline.client.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * EncryptorTest is a tool run by hand: it prints the password as an integer array.
 */
class EncryptorToolTest {

	@Test
	void printsThePasswordIntArray() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// EncryptorTest prints to System.err, so the stream is captured here. The finally puts the
		// old stream back even when main throws.
		System.setErr(new PrintStream(printed, true, "UTF-8"));
		try {
			EncryptorTest.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		String output = printed.toString("UTF-8");
		assertTrue(Pattern.compile("PASSWORD INT ARRAY : \\{\\d+(,\\d+)*\\}").matcher(output).find(), output);
	}
}
