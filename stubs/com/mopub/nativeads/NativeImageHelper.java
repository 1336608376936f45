// Stand-in for the MoPub SDK (com.mopub), which is not served here. There is no ad server: a
// request fails with NETWORK_NO_FILL on the main thread, or fills with a test ad when the system
// property "standin.ads.fill" is "true".
package com.mopub.nativeads;

import android.widget.ImageView;

public final class NativeImageHelper {
    /**
     * Images have no server to come from here; the view is left empty.
     */
    public static void loadImageView(String url, ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    private NativeImageHelper() {
    }
}
