/*
 * Touch listener for the ad WebView that sets the shared zzw's a flag and calls zzxr() on the load
 * runner's listener, when one exists, for every MotionEvent, including moves.
 */
package com.priledor.style.picscollage;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.internal.zzw;

/**
 * 广告WebView的触摸监听类
 *
 */
final class WebViewTouchListener implements View.OnTouchListener {
	/**
	 * 广告加载类
	 */
    private final WebViewLoadRunnable loadRunner;

    /**
     * clickSate类
     */
    private final zzw clickState;

    /**
     * 构造函数
     *
     * @param loadRunner 广告加载类
     * @param clickState clickstate类
     */
    WebViewTouchListener(WebViewLoadRunnable loadRunner, zzw clickState) {
        this.loadRunner = loadRunner;
        this.clickState = clickState;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.clickState.a = true;
        if (this.loadRunner.listener != null) {
            this.loadRunner.listener.zzxr();
        }
        // Returning false leaves the event unconsumed, so the view's own handling and its click
        // listener still run.
        return false;
    }
}
