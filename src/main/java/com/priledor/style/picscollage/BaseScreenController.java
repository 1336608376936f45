package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the root view a screen is attached to. getRootView and getContext are only usable after
 * attachTo has run.
 */
public abstract class BaseScreenController {
    protected ViewGroup rootView;

    public void attachTo(ViewGroup rootView, Bundle savedInstanceState) {
        this.rootView = rootView;
    }

    public final ViewGroup getRootView() {
        return rootView;
    }

    /**
     * Throws if called before attachTo, because rootView is still null then.
     */
    public final Context getContext() {
        return rootView.getContext();
    }

    public void setLockScreenHidden(Context context, boolean hidden) {
        int hideType = hidden ? View.VISIBLE : View.INVISIBLE;
        AdManagerHolder holder = AdManagerHolder.getInstance();
        // If the holder has no manager yet, nothing is hidden and no event is posted.
        if (holder.manager != null) {
            AdLoader3 manager = holder.manager;
            Logger.log("hideLockScreen(), hideType = " + hideType);
            manager.hide((hideType & View.INVISIBLE) == 0);
            EventBus.post("stop_keep_alive");
        }
    }
}
