/*
 * Adds FLAG_ACTIVITY_NEW_TASK to the given intent unless the context is an Activity that is also a
 * BaseActivity3.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class IntentUtils2 {
    public static void addNewTaskFlagIfNeeded(Context context, Intent intent) {
        if (!(context instanceof Activity) || !(context instanceof BaseActivity3)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
