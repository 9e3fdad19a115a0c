/*
 * Tells the operating system apart from the os.name property and derives two machine facts: an
 * installation identifier and the hardware addresses of the network interfaces. getOSI chooses its
 * source by getCurrentOS, runs a system command through command and extracts the value with find,
 * or reads a file on other systems, and wraps every read failure in UncheckedIOException. The test
 * fixture uses its result as the password for encrypting eai.ess.
 */
package ch.qualario.swt.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Facts about the machine the program runs on.
 */
public class OSUtils {

	private static final Logger LOGGER = LogManager.getLogger(OSUtils.class);

	public static OS getCurrentOS() {
		// A missing property gives an empty name and so OTHER; lower-casing lets "Mac OS X" match
		// "mac".
		String name = System.getProperty("os.name", "").toLowerCase();
		if (name.startsWith("mac")) {
			return OS.MAC;
		} else if (name.startsWith("windows")) {
			return OS.WINDOWS;
		} else if (name.contains("linux")) {
			return OS.LINUX;
		}
		return OS.OTHER;
	}

	/**
	 * Returns this machine's OS installation identifier: /etc/machine-id on Linux, the
	 * IOPlatformUUID on macOS, the MachineGuid on Windows.
	 * 
	 * @throws UncheckedIOException when it cannot be read
	 */
	public static String getOSI() {
		try {
			switch (getCurrentOS()) {
				case MAC:
					return find(command("ioreg", "-rd1", "-c", "IOPlatformExpertDevice"), "\"IOPlatformUUID\"\\s*=\\s*\"([^\"]+)\"");
				case WINDOWS:
					return find(command("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid"), "MachineGuid\\s+REG_SZ\\s+(\\S+)");
				// LINUX and OTHER both land here; if neither file exists, readAllBytes throws an
				// IOException that becomes the UncheckedIOException below, and trim drops the
				// trailing newline.
				default:
					File machineId = new File("/etc/machine-id");
					if (!machineId.exists()) {
						machineId = new File("/var/lib/dbus/machine-id");
					}
					return new String(Files.readAllBytes(machineId.toPath()), StandardCharsets.US_ASCII).trim();
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to read the OS installation identifier", e);
		}
	}

	private static String command(String... command) throws IOException {
		// Error output is merged into standard output, so a failing command's text ends up in
		// find's exception message; the exit status is not read, so a failure shows only as a
		// missing match.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		return IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
	}

	private static String find(String output, String regex) throws IOException {
		Matcher matcher = Pattern.compile(regex).matcher(output);
		if (!matcher.find()) {
			throw new IOException("No OS installation identifier in : " + output);
		}
		// Group 1 of the first match is the quoted or registry value alone, without its label.
		return matcher.group(1);
	}

	public static List<String> getMacAddresses() throws SocketException {
		List<String> macAddresses = new ArrayList<String>();
		    
	    Enumeration<NetworkInterface> nwInterface = NetworkInterface.getNetworkInterfaces();
	    
	    while (nwInterface.hasMoreElements()) {
	        NetworkInterface nis = nwInterface.nextElement();
	        if(nis != null) {
	            byte[] mac = nis.getHardwareAddress();
	            if (mac != null) {
	                // Extract each array of mac address and convert it to hexa with the
	                // following format 08-00-27-DC-4A-9E.
	                StringBuilder sb = new StringBuilder();
	                for (int i = 0; i < mac.length; i++) {
	                    // %02X prints a byte as two unsigned hex digits, e.g. bytes 8, 0 and 39
	                    // give "08-00-27", with no dash after the last one.
	                    sb.append(String.format("%02X%s", mac[i],
	                            (i < mac.length - 1) ? "-" : ""));
	                }
	                macAddresses.add(sb.toString());

	            } else {
	                LOGGER.warn("Address doesn't exist or is not accessible");
	            }

	        } else {
	            LOGGER.warn("Network Interface for the specified address is not found.");
	        }
	    }
	    
	    return macAddresses;
	}
}
