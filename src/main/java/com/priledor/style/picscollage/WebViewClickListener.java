/*
 * Click listener for the ad WebView that sets the shared zzw's a flag and then calls zzxr() on the
 * load runner's listener when that listener exists.
 */
package com.priledor.style.picscollage;

import android.view.View;

import com.google.android.gms.ads.internal.zzw;

/**
 * 广告webViewclick类
 *
 */
final class WebViewClickListener implements View.OnClickListener {
    /**
     * WebView加载类
     */
    private final WebViewLoadRunnable loadRunner;

    /**
     * 点击类
     */
    private final zzw clickState;

    /**
     * 构造函数
     *
     * @param loadRunner WebView加载类
     * @param clickState 点击类
     */
    WebViewClickListener(WebViewLoadRunnable loadRunner, zzw clickState) {
        this.loadRunner = loadRunner;
        this.clickState = clickState;
    }

    @Override
    public final void onClick(View view) {
        // The flag is set before the null check, so a click is recorded even without a listener;
        // WebViewTouchListener sets the same object on touch.
        this.clickState.a = true;
        if (this.loadRunner.listener != null) {
            this.loadRunner.listener.zzxr();
        }
    }
}
