/*
 * ContentObserver with no Handler; every onChange, whatever selfChange is, calls set(true) on the
 * object that zzy.zze() returns.
 */
package com.priledor.style.picscollage;

import android.database.ContentObserver;

import com.google.android.gms.internal.clearcut.zzy;

public final class SettingsObserver extends ContentObserver {
    public SettingsObserver() {
        super(null);
    }

    @Override
    public final void onChange(boolean selfChange) {
        zzy.zze().set(true);
    }
}
