/*
 * Finds which code called a logging method, from a stack trace taken on the spot.
 */
package com.dorremex.logging;

public class StackTraceUtil {

	/**
	 * Frame 0 is this method and frame 1 the LogUtil method asking, so frame 2 is LogUtil's caller.
	 */
	public static StackTraceElement getCallerElement() {
		return new Throwable().getStackTrace()[2];
	}
}
