/*
 * RelativeLayout subclass that only holds public state for a flash button: presenter, view
 * provider, adapter, enabled, attached and flashing flags, plus a private callback set through
 * setCallBack.
 */
package com.priledor.style.picscollage;

import android.widget.RelativeLayout;

import com.bridazo.test.view.FlashButton;

public final class FlashButtonLayout extends RelativeLayout {
    public NativeAdBase2 presenter;

    public ViewProvider viewProvider;
    public FlashButton flashButton;
    public boolean enabled;
    private ContentMarker callBack;

    public final void setCallBack(ContentMarker callBack) {
        this.callBack = callBack;
    }
    public boolean attached;
    public boolean flashing;

    public PlacementRequest adapter;

    protected FlashButtonLayout() {
        super(null);
    }
}
