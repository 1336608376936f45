/*
 * Calls a content provider method through the application context's ContentResolver, retrying up
 * to three times with a short sleep between attempts, and logs SecurityException failures as an
 * analytics event. resetStartTime marks the moment from which the first failure's elapsed time is
 * measured; if it is never called, startTime stays 0 and the span counts from the epoch. The first
 * failure report carries that span and the URI, and later reports carry only the exception count
 * and URI.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class ContentProviderUtils
{
	private static long startTime;

	/**
	 * Static, so after the first report it stays true for the life of the process and the time
	 * span is sent only once.
	 */
	private static boolean failureReported;

	public static void resetStartTime()
	{
		startTime = System.currentTimeMillis();
	}

	/**
	 * Uses the default app context.
	 */
	public static Bundle call(Uri uri, String action, Bundle bundle)
	{
		return callWithContext(AppContext.getContext(), uri, action, bundle);
	}

	/**
	 *
	 * IPC call using the specified context.
	 */
	public static Bundle callWithContext(Context context, Uri uri, String action, Bundle bundle)
	{
		int exceptionCount = 0;

		Bundle result = null;

		// Both a null result and a SecurityException lead to another try; an
		// IllegalArgumentException stops retrying at once and leaves result null.
		for (int i = 0; i < 3; ++i)
		{
			try
			{
				result = context.getApplicationContext().getContentResolver().call(uri, action, null, bundle);
			}
			catch (SecurityException ignored)
			{
				++exceptionCount;
			}
			catch (IllegalArgumentException e)
			{
				break;
			}
			if (result != null)
			{
				break;
			}
			try
			{
				Thread.sleep(3);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		if (exceptionCount != 0)
		{

			//首先报告从首次开始到发生SecurityException的间隔时间
			//如果已经报告过首次的SecurityException时间,那么就不再报告间隔时间
			if (!failureReported)
			{
				failureReported = true;
				// Example: 5400 seconds is over 60, so it becomes 90 minutes, which is over 60, so
				// it becomes 1 with unit "h"; integer division drops the remainder.
				long timeSpan = (System.currentTimeMillis() - startTime) / 1000;
				String unit = "s";
				if (timeSpan > 60)
				{
					timeSpan = timeSpan / 60;
					unit = "m";
					if (timeSpan > 60)
					{
						timeSpan = timeSpan / 60;
						unit = "h";
						if (timeSpan > 24)
						{
							timeSpan = timeSpan / 24;
							unit = "d";
						}
					}
				}

				Analytics3.logEventWithPairs(
						"ContentProviderUtils_Failed",
						"Reason", "SecurityException" + exceptionCount,
						"TimeSpan", timeSpan + unit,
						"FirstUri", uri.toString()
				);
			}
			else
			{
				Analytics3.logEventWithPairs(
						"ContentProviderUtils_Failed",
						"Reason", "SecurityException" + exceptionCount,
						"ErrorUri", uri.toString()
				);
			}
		}
		return result;
	}
}
