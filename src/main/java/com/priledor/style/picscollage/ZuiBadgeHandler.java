/*
 * Sets the launcher badge count through a content provider call, for one launcher package.
 */
package com.priledor.style.picscollage;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

public class ZuiBadgeHandler implements BadgeHandler {

    private final Uri badgeUri = Uri.parse("content://com.android.badge/badge");

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void setBadgeCount(Context context, ComponentName componentName, int badgeCount) {
        // The count is passed under app_badge_count to the provider's setAppBadgeCount method, and
        // componentName is not used. ContentResolver.call needs API 11, which the TargetApi
        // annotation marks.
        Bundle bundle = new Bundle();
        bundle.putInt("app_badge_count", badgeCount);
        context.getContentResolver().call(badgeUri, "setAppBadgeCount", null, bundle);
    }

    @Override
    public final List<String> getSupportedLaunchers() {
        // Returns a one-element immutable list.
        return Collections.singletonList("com.zui.launcher");
    }
}
