/*
 * Reports whether at least one broadcast receiver matches an intent, querying with no flags; a
 * null or empty result gives false.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class BroadcastUtils {
    public static boolean hasBroadcastReceivers(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        return (list != null && list.size() > 0);
    }
}
