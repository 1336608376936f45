/*
 * Tells whether the app is marked debuggable by testing FLAG_DEBUGGABLE in its application info on
 * the first call. Every later call returns that cached answer, whatever context it passes.
 */
package com.priledor.style.picscollage;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;

public final class DebugChecker {

	private static Boolean debuggable;
	private static ServiceConnection emptyConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
		}
	};

	public static boolean isDebuggable(Context context) {

		if (debuggable != null) {
			return (boolean) debuggable;
		}
			return debuggable = ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}
}
