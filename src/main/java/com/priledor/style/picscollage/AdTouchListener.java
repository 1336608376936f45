/*
 * Touch listener that forwards each MotionEvent to the object from zzbp.b(adHolder) when that
 * object is non-null. It returns false, so the view still gets its own touch handling.
 */
package com.priledor.style.picscollage;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.internal.zzbp;

/**
 * 添加触摸监听
 *
 */
public final class AdTouchListener implements View.OnTouchListener {
    private final zzbp adHolder;

    /**
     * 构造函数
     *
     * @param adHolder 广告持有者
     */
    public AdTouchListener(zzbp adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (zzbp.b(this.adHolder) != null) {
            zzbp.b(this.adHolder).zza(event);
        }
        return false;
    }
}
