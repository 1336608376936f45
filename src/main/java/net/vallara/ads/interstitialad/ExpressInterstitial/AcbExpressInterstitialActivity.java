package net.vallara.ads.interstitialad.ExpressInterstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priledor.style.picscollage.ClickableAd;
import com.priledor.style.picscollage.ExpressInterstitialAd;

/**
 * Shows an express interstitial full screen: the wrapped ad's own view in the middle and a close
 * button. The ad is handed over through a (set just before the start); show, click and close are
 * reported through the interstitial.
 */
public class AcbExpressInterstitialActivity extends Activity {
    private static ExpressInterstitialAd pendingAd;

    private ExpressInterstitialAd interstitialAd;

    public static void a(ExpressInterstitialAd ad) {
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
        FrameLayout root = new FrameLayout(this);
        View adView = interstitialAd.ad.createView(this);
        if (adView != null) {
            root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        ImageView close = new ImageView(this);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        interstitialAd.ad.clickListener = new ClickableAd.ClickListener() {
            @Override
            public void onClick() {
                interstitialAd.reportClick();
            }
        };
        interstitialAd.reportShow();
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.reportClose();
            interstitialAd.release();
            interstitialAd = null;
        }
        super.onDestroy();
    }
}
