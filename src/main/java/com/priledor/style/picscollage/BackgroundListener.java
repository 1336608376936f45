/*
 * Forwards background-state changes to the GoogleApiManager's handler: each callback sends message
 * 1 carrying the boxed flag, so the change is handled on that handler's thread rather than on the
 * caller's.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.BackgroundDetector;
import com.google.android.gms.common.api.internal.GoogleApiManager;

public final class BackgroundListener implements BackgroundDetector.BackgroundStateChangeListener {
    private final GoogleApiManager manager;

    public BackgroundListener(GoogleApiManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(boolean inBackground) {
        GoogleApiManager.a(this.manager).sendMessage(GoogleApiManager.a(this.manager).obtainMessage(1, Boolean.valueOf(inBackground)));
    }
}
