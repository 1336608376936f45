/*
 * Runnable that shows a loaded ad. If the response's zzehy.zzdym is set and zzbls.D exists, it
 * hands D a zzabb built from the holder and stops. Otherwise, or if that call fails, it gets a
 * zzbgg WebView from the holder. It then wires shared zzw click tracking into touch and click
 * listeners and stores zzapl.a's result in zzbls.h. WebViewTouchListener, WebViewClickListener and
 * AdFailureRunnable read this object's package-visible fields.
 */
package com.priledor.style.picscollage;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.zzbv;
import com.google.android.gms.ads.internal.zzbw;
import com.google.android.gms.ads.internal.zzh;
import com.google.android.gms.ads.internal.zzw;
import com.google.android.gms.internal.ads.zzaba;
import com.google.android.gms.internal.ads.zzabb;
import com.google.android.gms.internal.ads.zzapl;
import com.google.android.gms.internal.ads.zzawr;
import com.google.android.gms.internal.ads.zzaxg;
import com.google.android.gms.internal.ads.zzaxz;
import com.google.android.gms.internal.ads.zzayh;
import com.google.android.gms.internal.ads.zzbgg;
import com.google.android.gms.internal.ads.zzbgq;

/**
 * 加载runnable类
 *
 */
public final class WebViewLoadRunnable implements Runnable {
    /**
     * 广告持有者
     */
    final zzh adHolder;

    /**
     * 广告返回信息
     */
    final zzaxg adResponse;

    /**
     * 加载
     */
    final zzawr listener;

    /**
     * 持有者
     */
    private final zzaba listenerHolder;

    public WebViewLoadRunnable(zzh adHolder, zzaxg adResponse, zzawr listener,
                               zzaba listenerHolder) {
        this.adHolder = adHolder;
        this.adResponse = adResponse;
        this.listener = listener;
        this.listenerHolder = listenerHolder;
    }

    /**
     * 运行类
     */
    @Override
    public final void run() {
        if (this.adResponse.zzehy.zzdym && this.adHolder.zzbls.D != null) {
            String str = null;
            // The zzbde value is passed through zzayh.zzdx only when it is present; otherwise
            // zzabb gets a null string.
            if (this.adResponse.zzehy.zzbde != null) {
                zzbv.e();
                str = zzayh.zzdx(this.adResponse.zzehy.zzbde);
            }
            zzabb renderedAd = new zzabb(this.adHolder, str, this.adResponse.zzehy.zzdyb);
            // L is set to 1 on this remote path and to 0 on the WebView path.
            this.adHolder.zzbls.L = 1;
            try {
                // zzblq is cleared before the remote call and set back to true only when that call
                // throws, after which the WebView path runs.
                this.adHolder.zzblq = false;
                this.adHolder.zzbls.D.zza(renderedAd);
                return;
            } catch (RemoteException e) {
                zzaxz.d("#007 Could not call remote method.", e);
                this.adHolder.zzblq = true;
            }
        }
        // 未能交给远程渲染时，改为用 WebView 展示
        zzbgg webView;
        // One zzw instance is shared by the WebView request and both listeners, so touches and
        // clicks mark the same object.
        zzw clickState = new zzw(this.adHolder.zzbls.c, this.listener,
                this.adResponse.zzehy.zzdyv);
        try {
            webView = this.adHolder.a(this.adResponse, clickState, this.listener);
        } catch (zzbgq e2) {
            zzaxz.b("Could not obtain webview.", e2);
            // The failure is posted to zzayh.zzelc instead of running inline, and no listeners or
            // zzbls fields are set.
            zzayh.zzelc.post(new AdFailureRunnable(this));
            return;
        }
        // zzay takes its value from zzbls.k, not from this runnable's adResponse.
        webView.zzay(this.adHolder.zzbls.k.zzehy.zzdzf);
        webView.setOnTouchListener(new WebViewTouchListener(this, clickState));
        webView.setOnClickListener(new WebViewClickListener(this, clickState));
        this.adHolder.zzbls.L = 0;
        zzbw state = this.adHolder.zzbls;
        zzbv.d();
        state.h = zzapl.a(this.adHolder.zzbls.c, this.adHolder,
                this.adResponse, this.adHolder.zzbls.d, webView, this.adHolder.zzbma,
                this.adHolder, this.listenerHolder);
    }
}
