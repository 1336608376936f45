package com.priledor.style.picscollage;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * An activity held for the view traversal without keeping it alive.
 */
public final class ActivityReference {
    public final WeakReference<Activity> reference;

    public ActivityReference(Activity activity) {
        this.reference = new WeakReference<>(activity);
    }
}
