/*
 * A notification row whose title and description widths are randomized once, right after the base
 * constructor inflates the views.
 */
package com.priledor.style.picscollage;

import android.content.Context;

public final class RandomWidthNotificationView extends NotificationItemView {
    public RandomWidthNotificationView(Context context, int appIconId) {
        super(context, appIconId);
        randomizeTextWidths();
    }
}
