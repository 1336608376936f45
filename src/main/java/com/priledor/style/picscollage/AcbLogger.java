/*
 * Writes a message to the Android log under the AcbService tag at the given priority, but only
 * when DebugChecker reports a debuggable app.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.util.Log;

public final class AcbLogger {

	public static void log(Context context, int priority, String message) {
		if (DebugChecker.isDebuggable(context)) {
			Log.println(priority, "AcbService", message);
		}
	}
}
