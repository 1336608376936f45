/*
 * Contract for putting an ad on screen and reporting readiness and dismissal through a callback.
 */
package com.priledor.style.picscollage;

public interface AdPresenter {

    void setCallback(Callback callback);

    void destroy();

    void showAd(boolean animated);

    interface Callback {

        void onAdDismissed();

        void onAdReady();

    }

}
