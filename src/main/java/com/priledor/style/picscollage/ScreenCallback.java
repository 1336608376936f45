/*
 * Callback interface with two no-argument hooks, onReset and onRefresh.
 */
package com.priledor.style.picscollage;

public interface ScreenCallback {
    public void onReset();

    public void onRefresh();
}
