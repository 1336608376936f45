// Stand-in for the Fyber Marketplace (Inneractive) SDK (com.fyber.inneractive.sdk.external), which
// is not served here. A request has no ad server: it fails with NO_FILL on the main thread, or
// fills with a test ad when the system property "standin.ads.fill" is "true".
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;
    private View adView;

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        eventsListener = listener;
    }

    public void addContentController(InneractiveAdViewVideoContentController controller) {
    }

    /**
     * Shows the test ad in the container and reports its impression.
     */
    public void bindView(ViewGroup container) {
        unbindView(container);
        TextView view = new TextView(container.getContext());
        view.setText("Test Ad");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventsListener != null) {
                    eventsListener.onAdClicked(adSpot);
                }
            }
        });
        adView = view;
        container.addView(view);
        if (eventsListener != null) {
            eventsListener.onAdImpression(adSpot);
        }
    }

    public void unbindView(ViewGroup container) {
        if (adView != null) {
            container.removeView(adView);
            adView = null;
        }
    }
}
