package com.priledor.style.picscollage;

import android.content.Context;

/**
 * The first init call wins and later contexts are ignored. isManagerEnabled reports false until
 * ensureManager has run.
 */
public final class AdManagerHolder {
    private static AdManagerHolder instance;
    public AdLoader3 manager;
    public Context context;

    public static void init(Context context) {
        if (instance == null) {
            instance = new AdManagerHolder(context);
        }
    }

    public static AdManagerHolder getInstance() {
        init(AppContext.getContext());
        return instance;
    }

    private AdManagerHolder(Context context) {
        this.context = context;
    }

    public final synchronized void ensureManager() {
        if (manager == null) {
            manager = new AdLoader3(context);
        }
    }

    public final boolean isManagerEnabled() {
        if (manager == null) {
            return false;
        }
        return manager.enabled;
    }
}
