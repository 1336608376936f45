package com.priledor.style.picscollage;

import android.content.Context;

/**
 * post and removeCallbacks match View's signatures, so a View subclass fulfils them without extra
 * code.
 */
public interface  ScrollHost {

     Context getContext();

    boolean removeCallbacks( Runnable runnable);

    boolean post( Runnable runnable);

    void onScrollMoved(int lastX, int lastY, int x, int y);

    void onScrollFinished();
}
