package com.priledor.style.picscollage;

import android.content.Context;

/**
 * The lock screen kept alive by KeepAliveService (through AdManagerHolder): enabled once made;
 * hide(true) takes it out of sight while a screen is over it, hide(false) brings it back.
 */
public final class AdLoader3 {
    final Context context;
    public boolean enabled;
    boolean hidden;

    public AdLoader3(Context context) {
        this.context = context;
        this.enabled = true;
    }

    public final void hide(boolean hide) {
        hidden = hide;
        Logger.log("lock screen " + (hide ? "hidden" : "shown"));
    }
}
