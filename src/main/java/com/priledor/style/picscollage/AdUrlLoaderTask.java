/*
 * AsyncTask that, on a background thread, waits a bounded time for the holder's zzcu future,
 * stores the result with zzbp.a, and asks the holder for a URL string. On the UI thread it loads
 * that URL into the object from zzbp.f when both are non-null.
 */
package com.priledor.style.picscollage;

import android.os.AsyncTask;

import com.google.android.gms.ads.internal.zzbp;
import com.google.android.gms.internal.ads.zzaac;
import com.google.android.gms.internal.ads.zzaan;
import com.google.android.gms.internal.ads.zzbbd;
import com.google.android.gms.internal.ads.zzcu;
import com.google.android.gms.internal.ads.zzwu;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 广告加载链接任务
 *
 */
public final class AdUrlLoaderTask extends AsyncTask {
    private final zzbp adHolder;

    private AdUrlLoaderTask(zzbp adHolder) {
        this.adHolder = adHolder;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    public AdUrlLoaderTask(zzbp adHolder, byte b) {
        this(adHolder);
    }

    private final String loadUrlInBackground() {
        String str = "";
    	try {
    		zzbp holder = this.adHolder;
    		Future future = zzbp.e(this.adHolder);
            // The wait limit in milliseconds is read as a Long from flag zzcvi through
            // zzwu.zzpz().zzd.
            zzaac timeoutFlag = zzaan.zzcvi;
            /**
             * 在超时时间内等待结果
             */
            zzcu info = (zzcu) future.get(((Long) zzwu.zzpz().zzd(timeoutFlag)).longValue(), TimeUnit.MILLISECONDS);
            zzbp.a(holder, info);
        } catch (InterruptedException | ExecutionException | TimeoutException e2) {
            zzbbd.c(str, e2);

        }
        // This runs even after an interrupt, a failure or a timeout, so a URL is still requested
        // when no zzcu was stored.
        return this.adHolder.a();
    }
    @Override
    protected final void onPostExecute(Object url) {
    	String str = (String) url;
        if (zzbp.f(this.adHolder) != null && str != null) {
            zzbp.f(this.adHolder).loadUrl(str);
        }
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return loadUrlInBackground();
    }
}
