package com.priledor.style.picscollage;

import android.os.RemoteException;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.internal.zzbp;
import com.google.android.gms.internal.ads.zzaac;
import com.google.android.gms.internal.ads.zzaan;
import com.google.android.gms.internal.ads.zzaxz;
import com.google.android.gms.internal.ads.zzwu;

/**
 * 广告 WebView 的客户端
 *
 */
public final class AdWebViewClient extends WebViewClient {
    private final zzbp adHolder;

    /**
     * 构造函数
     * @param adHolder 广告持有者
     */
    public AdWebViewClient(zzbp adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets the WebView itself load URLs that start with the holder's b()
        // prefix.
        if (url.startsWith(this.adHolder.b())) {
            return false;
        }
        zzaac<String> noFillPrefix = zzaan.zzcvd;
        // Each prefix is read from zzwu.zzpz() on every call, so changes to the flag values take
        // effect without rebuilding this client.
        if (url.startsWith(zzwu.zzpz().zzd(noFillPrefix))) {
            if (zzbp.a(this.adHolder) != null) {
                try {
                    zzbp.a(this.adHolder).onAdFailedToLoad(3);
                } catch (RemoteException e) {
                    zzaxz.d("#007 Could not call remote method.", e);
                }
            }
            // Both failure branches finish by calling a(0) on the holder and return true, so the
            // WebView never loads these URLs.
            this.adHolder.a(0);
            return true;
        }
        zzaac<String> errorPrefix = zzaan.zzcve;
        if (url.startsWith(zzwu.zzpz().zzd(errorPrefix))) {
            if (zzbp.a(this.adHolder) != null) {
                try {
                    zzbp.a(this.adHolder).onAdFailedToLoad(0);
                } catch (RemoteException e2) {
                    zzaxz.d("#007 Could not call remote method.", e2);
                }
            }
            this.adHolder.a(0);
            return true;
        }
        zzaac<String> loadedPrefix = zzaan.zzcvf;
        if (url.startsWith(zzwu.zzpz().zzd(loadedPrefix))) {
            if (zzbp.a(this.adHolder) != null) {
                try {
                    zzbp.a(this.adHolder).onAdLoaded();
                } catch (RemoteException e22) {
                    zzaxz.d("#007 Could not call remote method.", e22);
                }
            }
            // For the loaded prefix, the holder derives an int from the URL with a(String) and
            // passes that to a(int) in place of 0.
            int parsedValue = this.adHolder.a(url);
            this.adHolder.a(parsedValue);
            return true;
        }
        if (url.startsWith("gmsg://")) {
            return true;
        } else {
            if (zzbp.a(this.adHolder) != null) {
                try {
                    zzbp.a(this.adHolder).onAdLeftApplication();
                } catch (RemoteException e222) {
                    zzaxz.d("#007 Could not call remote method.", e222);
                }
            }
            // The URL is transformed by zzbp.a(holder, url) and the result is given to zzbp.b;
            // returning true keeps the WebView from loading the original URL.
            String loadUrl = zzbp.a(this.adHolder, url);
            zzbp.b(this.adHolder, loadUrl);
            return true;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // A received error reports failure code 0 but, unlike the prefix branches, does not call
        // a(0) on the holder.
        if (zzbp.a(this.adHolder) != null) {
            try {
                zzbp.a(this.adHolder).onAdFailedToLoad(0);
            } catch (RemoteException e) {
                zzaxz.d("#007 Could not call remote method.", e);
            }
        }
    }
}
