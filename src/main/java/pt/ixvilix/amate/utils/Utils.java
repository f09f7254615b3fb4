/*
 * Holds a static formatter that turns a byte count into text with decimal or binary unit prefixes.
 */
package pt.ixvilix.amate.utils;

public class Utils {

	/**
	 * Formats a byte count for display, e.g. 1500000 gives "1.5 MB" with si and "1.4 MiB"
	 * without.
	 * 
	 * @param bytes
	 *            - Number of bytes
	 * @param si
	 *            - Count in powers of 1000 (kB, MB...) instead of 1024 (KiB, MiB...)
	 * @return Text of the size, in plain bytes below one unit
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		// Negative counts also take this branch, e.g. "-5 B".
		if (bytes < unit)
			return bytes + " B";
		int exp = 0;
		double value = bytes;
		// The cap of 6 stops at exa, so Long.MAX_VALUE without si gives "8.0 EiB". The decimal
		// mark follows the default locale.
		while (value >= unit && exp < 6) {
			value /= unit;
			exp++;
		}
		// exp is at least 1 here because bytes was at least one unit, so exp - 1 indexes the
		// prefix letters from kilo upwards.
		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", value, prefix);
	}
}
