package com.priledor.style.picscollage;

import android.content.Context;

public class ContextHolder {
    public static final String TAG = "ezn";
    public Context context;
    public String label;

    /**
     * Receives a success flag together with the holder it concerns.
     */
    public interface Callback {
        void onResult(boolean z, ContextHolder contextHolder);
    }

    public ContextHolder(Context context) {
        this.context = context;
    }
}
