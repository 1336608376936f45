/*
 * Pairs a mutable value with a handler that DeviceUtils supplies when the holder is constructed.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

public final class ValueHolder<T> {

    public T value;

    public Handler handler;

    public ValueHolder(T value) {
        this.value = value;
        this.handler = DeviceUtils.orMainLooperHandler((Handler) null);
    }

}
