package net.vallara.ads.interstitialad.NativeInterstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.AdObject;
import com.priledor.style.picscollage.LibResources;
import com.priledor.style.picscollage.NativeAdBase2;
import com.priledor.style.picscollage.NativeAdContainer;
import com.priledor.style.picscollage.NativeInterstitialAd;

/**
 * Shows a native interstitial full screen, in the full native ad layout with a close button. The ad
 * is handed over through a (set just before the start); show, click and close are reported
 * through the interstitial.
 */
public class AcbNativeInterstitialActivity extends Activity {
    private static NativeInterstitialAd pendingAd;

    private NativeInterstitialAd interstitialAd;

    public static void a(NativeInterstitialAd ad) {
        pendingAd = ad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = pendingAd;
        pendingAd = null;
        if (interstitialAd == null || interstitialAd.ad == null) {
            finish();
            return;
        }
        setContentView(LibResources.layout.activity_native_full_ads);
        findViewById(LibResources.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LinearLayout rootView = (LinearLayout) findViewById(LibResources.id.root_view);
        NativeAdBase2 ad = interstitialAd.ad;
        View content = getLayoutInflater().inflate(LibResources.layout.native_full_ad, rootView, false);
        NativeAdContainer container = new NativeAdContainer(this);
        container.setContentView(content);
        container.setAdTitleView((TextView) content.findViewById(LibResources.id.ad_title));
        container.setAdSubTitleView((TextView) content.findViewById(LibResources.id.ad_subtitle));
        container.setAdBodyView((TextView) content.findViewById(LibResources.id.ad_body));
        container.setAdActionView(content.findViewById(LibResources.id.ad_action));
        container.setAdChoiceView((ViewGroup) content.findViewById(LibResources.id.ad_choice));
        container.fillAd(ad, true);
        rootView.addView(container, -1, -1);
        ad.secondaryListener = new NativeAdBase2.OnAdEventListener() {
            @Override
            public void onAd(AdObject adObject) {
                interstitialAd.reportClick();
            }
        };
        interstitialAd.reportShow();
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.ad.secondaryListener = null;
            interstitialAd.reportClose();
            interstitialAd.release();
            interstitialAd = null;
        }
        super.onDestroy();
    }
}
