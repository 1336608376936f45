/*
 * Callback invoked when its implementer should refresh its content.
 */
package com.priledor.style.picscollage;

public interface RefreshableCallback {

    public void onRefresh();
}
