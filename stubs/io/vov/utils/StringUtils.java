// Stands in for Vitamio's StringUtils: generateTime shows a time in ms as mm:ss, or h:mm:ss past an hour.
package io.vov.utils;

import java.util.Locale;

public class StringUtils {

	public static String generateTime(long ms) {
		long s = ms / 1000, h = s / 3600;
		String t = String.format(Locale.US, "%02d:%02d", s / 60 % 60, s % 60);
		return h > 0 ? h + ":" + t : t;
	}
}
