package ch.qualario.swt.utils;

/**
 * Compares dotted version numbers such as "5.1.0".
 */
public class VersionUtils {

	/**
	 * @return true when the candidate is a higher version than the reference, e.g. "5.10.0" is
	 *         newer than "5.9.3"; missing parts count as 0 and a missing reference as "0"
	 */
	public static boolean isVersionNewer(String candidate, String reference) {
		// The candidate must not be null; only the reference may be.
		String[] candidateParts = candidate.split("\\.");
		String[] referenceParts = (reference == null ? "0" : reference).split("\\.");
		for (int i = 0; i < Math.max(candidateParts.length, referenceParts.length); i++) {
			// Each part must be a whole number, so a part such as "1-rc" throws
			// NumberFormatException.
			int candidatePart = i < candidateParts.length ? Integer.parseInt(candidateParts[i].trim()) : 0;
			int referencePart = i < referenceParts.length ? Integer.parseInt(referenceParts[i].trim()) : 0;
			if (candidatePart != referencePart) {
				return candidatePart > referencePart;
			}
		}
		// Equal versions, such as "5.1" and "5.1.0", are not newer.
		return false;
	}
}
