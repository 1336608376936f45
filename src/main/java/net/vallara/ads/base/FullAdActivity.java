/*
 * Shows one native ad full screen and closes when the user taps close or when the ad reports an
 * event. A caller puts the ad in the static pendingAd before starting the activity; onCreate takes
 * it, clears the slot, inflates the ad layout into a NativeAdContainer and fills it. The ad's
 * secondaryListener is pointed at this activity so any event it reports finishes the screen, and
 * onDestroy releases the ad's view and detaches that listener.
 */
package net.vallara.ads.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdObject;
import com.priledor.style.picscollage.BodyTextLayoutRunnable;
import com.priledor.style.picscollage.LibResources;
import com.priledor.style.picscollage.NativeAdBase2;
import com.priledor.style.picscollage.NativeAdContainer;

public class FullAdActivity extends Activity {
    /**
     * Static handoff slot: it must be set before the activity starts and is read once and cleared
     * in onCreate, so a later launch without a new ad shows nothing.
     */
    static NativeAdBase2 pendingAd;

    /**
     * The ad this instance owns from onCreate until onDestroy.
     */
    private NativeAdBase2 currentAd;
    private LinearLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdLog.logDebugWithTag("FullAdActivity", this + " onCreate");
        currentAd = pendingAd;
        pendingAd = null;
        // The no-title feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LibResources.layout.activity_native_full_ads);
        rootView = (LinearLayout) findViewById(LibResources.id.root_view);
        findViewById(LibResources.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullAdActivity.this.finish();
            }
        });
        // Without a pending ad the activity still shows the empty layout with a working close
        // button.
        if (currentAd == null) {
            return;
        }
        // Whenever the ad reports an event through secondaryListener, the activity finishes.
        currentAd.secondaryListener = new NativeAdBase2.OnAdEventListener() {
            @Override
            public void onAd(AdObject adObject) {
                FullAdActivity.this.finish();
            }
        };
        if (currentAd != null) {
            rootView.removeAllViews();
            LinearLayout linearLayout = rootView;
            NativeAdBase2 ad = currentAd;
            // Inflating with attachToRoot false gives the view layout params from rootView without
            // adding it there; it is placed in the container instead.
            View adView = LayoutInflater.from(this).inflate(LibResources.layout.native_full_ad, linearLayout, false);
            NativeAdContainer nativeAdContainer = new NativeAdContainer(this);
            nativeAdContainer.setContentView(adView);
            nativeAdContainer.setAdTitleView((TextView) adView.findViewById(LibResources.id.ad_title));
            nativeAdContainer.setAdSubTitleView((TextView) adView.findViewById(LibResources.id.ad_subtitle));
            nativeAdContainer.setAdBodyView((TextView) adView.findViewById(LibResources.id.ad_body));
            nativeAdContainer.setAdActionView(adView.findViewById(LibResources.id.ad_action));
            nativeAdContainer.setAdChoiceView((ViewGroup) adView.findViewById(LibResources.id.ad_choice));
            nativeAdContainer.setAdArrowView((ViewGroup) adView.findViewById(LibResources.id.ad_arrow));
            nativeAdContainer.fillAd(ad, true);
            if (TextUtils.isEmpty(ad.getBodyText())) {
                // An empty body text hides the body view.
                nativeAdContainer.getAdBodyView().setVisibility(View.GONE);
            }
            TextView textView =  (TextView) adView.findViewById(LibResources.id.ad_body);
            // Posting defers the body-text runnable until after onCreate returns, when the
            // TextView is in the window.
            textView.post(new BodyTextLayoutRunnable(textView, nativeAdContainer));
            nativeAdContainer.getAdPrimaryView().setImageViewScaleType(ImageView.ScaleType.CENTER_CROP);
            // The container fills the root view in both directions.
            linearLayout.addView(nativeAdContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onDestroy() {
        AdLog.logDebugWithTag("FullAdActivity", this + " onDestory");
        // Releasing the ad's view and clearing secondaryListener keeps the ad from holding this
        // destroyed activity or finishing it later.
        if (currentAd != null) {
            currentAd.onDestroyView();
            currentAd.secondaryListener = null;
            currentAd = null;
        }
        super.onDestroy();
    }
}
