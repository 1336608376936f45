package com.priledor.style.picscollage;

import android.content.Context;

/**
 * The express ad view of one placement, as most screens create it; NativeAdView does the work.
 */
public class ExpressAdView extends NativeAdView {
    public ExpressAdView(Context context, String placement) {
        super(context, placement);
    }
}
