/*
 * Wraps a DoneInterstitialController so the done-page interstitial placement can load it within a
 * time limit, show it and release it. The placement assigns content before calling load. Load
 * reports through its callback, show reports the close to the placement singleton, and release
 * clears both the controller and any pending timeout.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;

public final class AdInterstitialContent implements InterstitialContent {
	public static final String ID = "Ad";
	
	@Override
	public String getId() {
		return ID;
	}
	
	/**
	 * Main-looper handler, so the timeout runs on the UI thread; release clears every message on
	 * it.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	
	DoneInterstitialController content;

	@Override
	public void load(final ResultCallback callback) {
	    
        // With no controller assigned, the load fails at once and the placement moves on to its
        // next content.
        if (content == null) {
            callback.onResult(false);
            return;
        }
	    
		final Runnable timeoutRunnable = new Runnable() {
			@Override
			public void run() {
                if (content == null) {
                    return;
                }
                if (content.hasAd()) {
                    return;
                }
				content.release();
				content = null;
				callback.onResult(false);
			};
		};

		content.prepareAd(new DoneInterstitialLoadListener() {
            @Override
            public void onLoadResult(boolean result) {
                handler.removeCallbacks(timeoutRunnable);
                callback.onResult(result);
            }
        });
		// The delay comes from config and defaults to 1000 ms. If the ad is still not ready when
		// it fires, the ad is released and load reports false.
		handler.postDelayed(timeoutRunnable, ConfigManager.getInt(1000, "Application", "Modules", "Promote", "InterstitialAdLoadingTimeInMillisecond"));
	}

    @Override
    public void show() {
        if (content == null) {
            DonePageInterstitialPlacement.SingletonHolder.getInstance().onContentClosed2();
            return;
        }
        content.displayAd(new DoneInterstitialCloseListener() {
            @Override
            public void onClosed() {
                release();
                DonePageInterstitialPlacement.SingletonHolder.getInstance().onContentClosed2();
            }
        });
    }

	@Override
	public void release() {
		handler.removeCallbacksAndMessages(null);
		if (content != null) {
		    content.release();
		    content = null;
		}
	}

}
