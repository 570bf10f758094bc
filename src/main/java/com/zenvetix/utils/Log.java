/*
 * Forwards error messages to android.util.Log under the given tag.
 */
package com.zenvetix.utils;

public final class Log {
	private Log() {
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
