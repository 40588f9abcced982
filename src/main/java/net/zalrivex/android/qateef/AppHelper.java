/*
 * Holds a process-wide started flag, false until setStarted changes it.
 */
package net.zalrivex.android.qateef;

public class AppHelper {

	private static boolean started;

	public static boolean isStarted() {
		return started;
	}

	public static void setStarted(boolean started) {
		AppHelper.started = started;
	}
}
