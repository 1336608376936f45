// Stand-in for the display.io SDK's event listener (io.display.sdk.EventListener), which is not
// served here; the app names it DisplayioListener. The stand-in controller AdManager2 calls it.
package com.priledor.style.picscollage;

public abstract class DisplayioListener {
    public abstract void onInit();

    public abstract void onInitError(String message);

    public abstract void onAdShown(String placement);

    public abstract void onAdFailedToShow(String placement);

    public abstract void onNoAds(String placement);

    public abstract void onAdCompleted(String placement);

    public abstract void onAdClose(String placement);

    public abstract void onAdClick(String placement);

    public abstract void onAdReady(String placement);

    public abstract void onRewardedVideoCompleted(String placement);
}
