/*
 * Mutable holder for one Handler reference, which starts as null.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

public final class HandlerHolder {
    public Handler handler;

    HandlerHolder() {
        this.handler = null;
    }

}
