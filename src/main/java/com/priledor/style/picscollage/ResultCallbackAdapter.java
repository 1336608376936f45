/*
 * Holds a ResultCallback and listens for ad events; onAd has an empty body, so events trigger
 * nothing.
 */
package com.priledor.style.picscollage;

public final class ResultCallbackAdapter implements NativeAdBase2.OnAdEventListener {
	final ResultCallbacks.ResultCallback callback;

	public ResultCallbackAdapter(ResultCallbacks.ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onAd(AdObject event) {
	}
}
