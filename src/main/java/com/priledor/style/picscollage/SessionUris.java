/*
 * Builds the content URI of the session provider from the app's package name and a fixed suffix.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.net.Uri;

public final class SessionUris
{
	public static Uri getSessionUri(Context context) {
		return Uri.parse("content://" + context.getPackageName() + ".acb_ads_common");
	}

}
