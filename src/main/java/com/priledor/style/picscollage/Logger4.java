/*
 * Wraps android.util.Log with level methods that print with a given tag or "DefaultTag", but only
 * when logging is allowed. In AUTO mode, logging follows whether the app is built debuggable,
 * which is read once from the application flags and cached.
 */
package com.priledor.style.picscollage;

import android.content.pm.ApplicationInfo;
import android.util.Log;

public class Logger4
{
	static final class LogMode
	{
		protected LogMode()
		{

		}

		public static final int AUTO = 1;
		public static final int ENABLED = 2;
		public static final int DISABLED = 3;

		/**
		 * Lists the three mode constants that logMode can take.
		 */
		private static final int[] MODES =
		{ AUTO, ENABLED, DISABLED };

	}

	private static boolean debuggable;
	private static int logMode = LogMode.AUTO;
	private static boolean initialized;

	public static void verbose(String tag, String message)
	{
		print(Log.VERBOSE, tag, message);
	}

	public static void debug(String tag, String message)
	{
		print(Log.DEBUG, tag, message);
	}

	public static void info(String tag, String message)
	{
		print(Log.INFO, tag, message);
	}

	public static void warn(String tag, String message)
	{
		print(Log.WARN, tag, message);
	}

	public static void error(String tag, String message)
	{
		print(Log.ERROR, tag, message);
	}

	public static void verbose(String message)
	{
		print(Log.VERBOSE, "DefaultTag", message);
	}

	public static void debug(String message)
	{
		print(Log.DEBUG, "DefaultTag", message);
	}

	public static void info(String message)
	{
		print(Log.INFO, "DefaultTag", message);
	}

	public static void warn(String message)
	{
		print(Log.WARN, "DefaultTag", message);
	}

	public static void error(String message)
	{
		print(Log.ERROR, "DefaultTag", message);
	}

	public static boolean isLoggable()
	{
		// ENABLED always logs, DISABLED never logs, and AUTO logs only in a debuggable build.
		if (logMode == LogMode.AUTO)
		{
			return isDebuggable();
		}
		else
		{
			return logMode == LogMode.ENABLED;
		}
	}

	private static void print(int level, String tag, String message)
	{
		if (!isLoggable())
		{
			return;
		}

		Log.println(level, tag, message);
	}

	/**
	 * 判断APP是否运行在可调试包中
	 *
	 * @return true 运行在可调试包<br/>
	 * false 运行在release包
	 */
	public static boolean isDebuggable()
	{
		// The debuggable flag is computed on first use and cached in static fields, so AppContext
		// must already return a context by then.
		if (initialized)
		{
			return debuggable;
		}

		debuggable = (0 != (AppContext.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		initialized = true;
		return debuggable;
	}

}
