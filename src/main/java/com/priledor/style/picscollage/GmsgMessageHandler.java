/*
 * Gmsg handler that ignores the parameter map and passes the received object, cast to zzbgg, to
 * the holder's b method.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.ads.internal.gmsg.zzu;
import com.google.android.gms.ads.internal.zzh;
import com.google.android.gms.internal.ads.zzbgg;

import java.util.Map;

/**
 * Gmsg消息处理
 *
 */

public final class GmsgMessageHandler implements zzu {

    private final zzh adHolder;


    /**
     * 处理器
     *
     * @param adHolder 广告持有者
     */
    public GmsgMessageHandler(zzh adHolder) {
        this.adHolder = adHolder;
    }

    @Override


    public final void zza(Object obj, Map map) {
        // A sender object of any other type fails this cast with a ClassCastException.
        zzbgg adWebView = (zzbgg) obj;
        this.adHolder.b(adWebView);
    }
}
